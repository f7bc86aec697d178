/*
 * Deletes the current scheme's plan advices that still have bill status A, in a transaction of its
 * own, and reports how many were removed and how many remain. The id lookup runs twice: once
 * before the delete to choose what to remove, and once after it to count what is still there.
 */
package kd.scmc.invp.business.step.impl;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.OperateOption;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.util.StringUtils;
import kd.scmc.invp.business.step.AbstractInvPlanStep;
import kd.scmc.invp.common.consts.InvPlanLogConstants;
import kd.scmc.invp.common.helper.InvPlanHelper;

/**
 * @description: 清理历史数据服务
 */
public class InvPlanClearHistoryData extends AbstractInvPlanStep {

	@Override
	public void innerExecute() {
		clearHistoryPlanAdvise();		
	}
	
	/**
	 * Success is processDataCount minus the ids still found after the delete; e.g. with
	 * processDataCount at 0 beforehand, 10 status-A advices found and 2 left gives 8 succeeded and
	 * 2 failed. With nothing to clear, the info line reports 0 and 0.
	 */
	private void clearHistoryPlanAdvise(){
		int successCount = 0;
		int failCount = 0;
		// 获取需要清理的计划建议id
		List<Long> idList = getNeedClearIds();
		if (!idList.isEmpty()) {	
			processDataCount += idList.size();
			// 清理放在独立的事务中执行
			try (TXHandle txHandle = TX.requiresNew()) {
				try{
					OperationResult result = OperationServiceHelper.executeOperate("delete", "invp_plan_advice",
							idList.toArray(), OperateOption.create());
					if (!result.isSuccess()) {
						errorMsgBuilder.append(InvPlanHelper.loadKDString("清理历史计划建议失败：", "InvPlanClearHistoryData_0"))
								.append("\n");
						errorMsgBuilder.append(InvPlanHelper.getBillOperateErrorMsg(result));
					}
				}catch(Exception e){
					errorMsgBuilder.append(InvPlanHelper.loadKDString("清理历史计划建议失败：", "InvPlanClearHistoryData_0"))
					.append("\n");
					errorMsgBuilder.append(InvPlanHelper.getExceptionMessage(e));
					txHandle.markRollback();
				}
			}
			idList = getNeedClearIds();
			failCount = idList.size();
			successCount = processDataCount - failCount;
		}
		infoMsgBuilder
				.append(InvPlanHelper.loadKDString("清理历史数据：成功{0}条，失败{1}条。", "InvPlanClearHistoryData_1",successCount,failCount))
				.append("\n");
		if (!StringUtils.isEmpty(errorMsgBuilder.toString())) {
			stepResult.setStepResult(InvPlanLogConstants.STEP_RESULT_PART_ERROR);
		}
	}

	private List<Long> getNeedClearIds() {
		Long schemeId = ctx.getSchemeId();
		List<Long> idList = new ArrayList<>();
		// Matches advices of this scheme id in status A; both the pre-delete lookup and the
		// recount use this filter.
		QFilter filter = new QFilter("planscheme", "=", schemeId).and(new QFilter("billstatus", "=", "A"));	
		try (DataSet dataSet = QueryServiceHelper.queryDataSet(this.getClass().getName(), "invp_plan_advice",
				"id", filter.toArray(), "")) {
			for (Row row : dataSet) {
				idList.add(row.getLong("id"));
			}
		}
		return idList;
	}
}
