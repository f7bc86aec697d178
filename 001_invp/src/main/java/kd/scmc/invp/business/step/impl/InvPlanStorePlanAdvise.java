/*
 * Saves the plan advice objects held in the context in a new transaction. It writes save errors
 * and generated bill numbers back into the match detail entries. When the scheme's auto-audit flag
 * is on, it submits the saved ids and then audits those that were submitted, adding the audited
 * ids to the context. The info and error builders get a message with the counts for each stage.
 */
package kd.scmc.invp.business.step.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scmc.invp.business.step.AbstractInvPlanStep;
import kd.scmc.invp.common.helper.InvPlanHelper;

/**
 * 保存计划结果
 */
public class InvPlanStorePlanAdvise extends AbstractInvPlanStep {
	@Override
	public void innerExecute() {
		storePlanAdvise();
	}

	private void storePlanAdvise() {
		Map<String, DynamicObject> planAdviseMap = ctx.getPlanAdviseMap();
		List<DynamicObject> planAdvises = new ArrayList<>(planAdviseMap.values());
		// Adds to the existing count rather than replacing it.
		processDataCount += planAdvises.size();
		List<Object> resultIds = savePlanResult(planAdvises);
		autoAuditResult(resultIds);
	}

	private void autoAuditResult(List<Object> resultIds) {
		// Runs only with auto-audit on and at least one saved id. Audit is attempted only for the
		// ids whose submit succeeded, so three saved and two submitted leads to at most two
		// audited.
		if(ctx.getScheme().getAutoAudit() && !resultIds.isEmpty()) {
			String resultName = MetadataServiceHelper.getDataEntityType("invp_plan_advice").getDisplayName().getLocaleValue();
			infoMsgBuilder.append(InvPlanHelper.loadKDString("提交的{0}数量：{1}条","InvPlanStorePlanAdvise_4", resultName,resultIds.size())).append("\n");
			String message = InvPlanHelper.loadKDString("{0}提交失败：","InvPlanStorePlanAdvise_2", resultName);
			Set<Object> submitIds = InvPlanHelper.doBillOperation("submit", "invp_plan_advice", resultIds.toArray(), message, errorMsgBuilder);
			if (!submitIds.isEmpty()) {
				infoMsgBuilder.append(InvPlanHelper.loadKDString("审核的{0}数量：{1}条","InvPlanStorePlanAdvise_5", resultName,submitIds.size())).append("\n");
				message = InvPlanHelper.loadKDString("{0}审核失败：","InvPlanStorePlanAdvise_3", resultName);
				Set<Object> auditIds = InvPlanHelper.doBillOperation("audit", "invp_plan_advice", submitIds.toArray(), message, errorMsgBuilder);
				ctx.getAuditAdviseIds().addAll(auditIds);
			}
		}

	}

	/**
	 * Ids are returned only when the whole save result reports success; otherwise the list stays
	 * empty and the error text is appended. The info message counts the objects passed in, not
	 * those saved.
	 */
	private List<Object> savePlanResult(List<DynamicObject> planResults) {
		String entityName = MetadataServiceHelper.getDataEntityType("invp_plan_advice").getDisplayName().getLocaleValue();
		infoMsgBuilder.append(InvPlanHelper.loadKDString("保存的{0}数量：{1}条。","InvPlanStorePlanAdvise_0", entityName,planResults.size())).append("\n");
		List<Object> successPkIds = new ArrayList<>();
		if (planResults != null && !planResults.isEmpty()) {
			// The save runs in its own new transaction. Any throwable from the save or from
			// processMatchDetail marks it for rollback, and the error text is appended.
			try (TXHandle txHandle = TX.requiresNew()) {
				try {
					OperationResult result = SaveServiceHelper.saveOperate("invp_plan_advice", planResults.toArray(new DynamicObject[]{}));
					if (!result.isSuccess()) {
						String saveErrorMsg = InvPlanHelper.getBillOperateErrorMsg(result);
						errorMsgBuilder.append(InvPlanHelper.loadKDString("{0}保存失败：","InvPlanStorePlanAdvise_1", entityName)).append("\n");
						errorMsgBuilder.append(saveErrorMsg);
					}
					else {
						successPkIds = result.getSuccessPkIds();
					}
					processMatchDetail(result);
				} catch (Throwable e) {
					errorMsgBuilder.append(InvPlanHelper.loadKDString("{0}保存失败：","InvPlanStorePlanAdvise_1", entityName)).append("\n");
					errorMsgBuilder.append(InvPlanHelper.getExceptionMessage(e));
					txHandle.markRollback();
				}
			}
			// Clears only the local list built from the map's values; the context map keeps its
			// entries.
			planResults.clear();
		}
		return successPkIds;
	}

	/**
	 * Each entry's supplybillno is used as the key into both maps. A matching error is written
	 * into exception, and a matching bill number replaces the key. For example, key k1 with bill
	 * numbers {k1: PA-001} becomes PA-001.
	 */
	private void processMatchDetail(OperationResult result) {
		Map<String, String> errorMap = null;
		if (!result.isSuccess()) {
			List<IOperateInfo> allErrorOrValidateInfo = result.getAllErrorOrValidateInfo();
			errorMap = InvPlanHelper.getOperateErrorMsg(allErrorOrValidateInfo);
		}
		Map<Object, String> billNos = result.getBillNos();
		DynamicObject matchResultInfo = ctx.getMatchDetailInfo();
		DynamicObjectCollection entries = matchResultInfo.getDynamicObjectCollection("entryentity");
		for (DynamicObject entry : entries) {
			String id = entry.getString("supplybillno");
			if (errorMap != null && errorMap.containsKey(id)) {
				entry.set("exception", errorMap.get(id));
			}
			if (billNos.containsKey(id)) {
				entry.set("supplybillno", billNos.get(id));
			}
		}
	}

}
