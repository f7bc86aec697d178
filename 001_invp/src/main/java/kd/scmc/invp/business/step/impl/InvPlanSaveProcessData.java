/*
 * Saves the entries of the context's match detail as separate objects. It then points each saved
 * entry row at the header id with a batch SQL update. Last, it saves the header only if no
 * invp_match_detail record with that id exists yet.
 */
package kd.scmc.invp.business.step.impl;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scmc.invp.business.step.AbstractInvPlanStep;

public class InvPlanSaveProcessData extends AbstractInvPlanStep {
	@Override
	public void innerExecute() {
		saveMatchDetail();
	}

	private void saveMatchDetail() {
		DynamicObject matchResultInfo = ctx.getMatchDetailInfo();
		DynamicObjectCollection entries = matchResultInfo.getDynamicObjectCollection("entryentity");
		processDataCount = 1;
		// After this save the entries are cleared from the header, so the header save below
		// carries no entry rows.
		Object[] results = SaveServiceHelper.save(entries.toArray(new DynamicObject[] {}));
		entries.clear();
		List<Object[]> params = new ArrayList<>(results.length);
		long matchResultId = matchResultInfo.getLong("id");
		for (Object result : results) {
			params.add(new Object[] { matchResultId, ((DynamicObject) result).getLong("id") });
		}
		if (!params.isEmpty()) {
			// Each parameter pair is the header id and one saved entry id; nothing runs when the
			// save returned no results.
			String sql = "update t_invp_matchdetail_entry set fid = ? where fentryid = ?";
			DB.executeBatch(DBRoute.of("scm"), sql, params);
		}
		boolean exists = QueryServiceHelper.exists("invp_match_detail", matchResultId);
		if (!exists) {
			SaveServiceHelper.save(new DynamicObject[] { matchResultInfo });
		}
	}
}
