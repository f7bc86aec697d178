/*
 * Turns the plan advices that the context lists as audited into target bills. It makes one pass
 * for each output parameter of the scheme that has automatic output switched on, then saves,
 * submits and audits the bills as that parameter asks. Each pass narrows the audited advice ids
 * with the parameter's stored filter and pushes the matching advice entries through the
 * parameter's conversion rule without saving. It then saves the converted bills in a separate
 * transaction, submits the saved ids and audits only the ids that submitted. Errors go to the
 * inherited error builder, and counts of saved, submitted and audited bills for each bill type go
 * to the info builder.
 */
package kd.scmc.invp.business.step.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.botp.ConvertServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.util.StringUtils;
import kd.scmc.invp.business.pojo.InvPlanScheme;
import kd.scmc.invp.business.step.AbstractInvPlanStep;
import kd.scmc.invp.common.consts.InvPlanLogConstants;
import kd.scmc.invp.common.helper.InvPlanHelper;

/**
 * @description:自动输出计划建议
 */
public class InvPlanAutoOutPut extends AbstractInvPlanStep {

	@Override
	public void innerExecute() {
		autoOutPut();
	}

	/**
	 * Runs only when the scheme's auto-audit flag is on and the context holds at least one audited
	 * advice id; otherwise it returns before writing any count or message. The three maps are
	 * keyed by the target bill's localized display name, so two output parameters naming the same
	 * target bill add into one line of each summary.
	 */
	private void autoOutPut() {
		InvPlanScheme scheme =  ctx.getScheme();
		if(!scheme.getAutoAudit()){
			return;
		}
		// 审核的计划建议Ids
		Set<Object> adviseIdSet = ctx.getAuditAdviseIds();
		if(adviseIdSet == null || adviseIdSet.isEmpty()){
			return;
		}
		DynamicObjectCollection outPutParamColl = scheme.getOutPutParams();
		// 统计数量
		Map<String,Integer> saveBillCountMap = new HashMap<>();
		Map<String,Integer> submitBillCountMap = new HashMap<>();
		Map<String,Integer> auditBillCountMap = new HashMap<>();
		
		for (DynamicObject outPutParam : outPutParamColl) {
			// Parameters with automatic output off are skipped and add nothing to any count.
			boolean autoOutPut = outPutParam.getBoolean("autoput");
			if (!autoOutPut) {
				continue;
			}
			String targetEntityNum = outPutParam.getDynamicObject("targetputbill").getString("number");
			String targetBillName = MetadataServiceHelper.getDataEntityType(targetEntityNum).getDisplayName().getLocaleValue();
			// Seeded before the row lookup so that a bill type still reports a saved count of 0
			// when the filter leaves no advice rows to push.
			saveBillCountMap.putIfAbsent(targetBillName, 0);
			// 根据输出参数方案过滤出下推的计划建议
			List<ListSelectedRow> outPutSelectedRow = getOutPutSelectedRow(adviseIdSet, outPutParam);
			if (outPutSelectedRow == null || outPutSelectedRow.isEmpty()) {
				continue;
			}
			// 转换成单据			
			ConvertOperationResult result = convertBill("invp_plan_advice", targetEntityNum, outPutSelectedRow, outPutParam.getDynamicObject("autoputbotp").getString("id"), false);
			// The push runs with isSave false so that the save can happen in its own transaction
			// below. A failed conversion only records its message; the loop still loads whatever
			// target objects the result holds.
			if(!result.isSuccess()){
				errorMsgBuilder.append(InvPlanHelper.loadKDString("{0}转换失败：", "InvPlanStorePlanAdvise_6", targetBillName)).append("\n");
				errorMsgBuilder.append(getConvertErrorMsg(result));
			}
			// Converted bills are loaded through loadRefence against the target entity type, so
			// referenced data is filled in before they are counted and saved.
			MainEntityType targetEntityType = EntityMetadataCache.getDataEntityType(targetEntityNum);
			List<DynamicObject> targetBillList = result.loadTargetDataObjects((objects, dataEntityType) ->
					BusinessDataServiceHelper.loadRefence(objects, dataEntityType), targetEntityType);
			// 统计
			saveBillCountMap.put(targetBillName, saveBillCountMap.get(targetBillName) + targetBillList.size());
			// The saved count and processDataCount take the number of converted bills, not the
			// number that actually saved.
			processDataCount += targetBillList.size();	
			// 保存转换出来的单据
			OperationResult saveResult = saveBills(targetEntityNum, targetBillName, targetBillList);
			// 根据单据状态对下推单据进行操作
			if(saveResult == null){
				// A null result means saveOperate threw and the save was marked for rollback, so
				// nothing is submitted for this parameter; otherwise only the primary keys that
				// saved go on to submit.
				continue;
			}
			List<Object> targetBillIds = saveResult.getSuccessPkIds();
			if(targetBillIds == null || targetBillIds.isEmpty()){
				continue;
			}
			String billOp = outPutParam.getString("targetbillstatus");
			// Target status B means submit only and C means submit then audit; any other value
			// leaves the bills saved.
			if(billOp.equals("B") || billOp.equals("C")){// 提交或审核
				// 统计提交数量
				submitBillCountMap.putIfAbsent(targetBillName, 0);
				// 提交
				String message = InvPlanHelper.loadKDString("{0}提交失败：", "InvPlanStorePlanAdvise_2", targetBillName);
				// doBillOperation is given the failure message and errorMsgBuilder and returns a
				// set of ids; the submitted count adds that set's size, e.g. 5 saved bills with 4
				// ids returned add 4.
				Set<Object> submitIdSet = InvPlanHelper.doBillOperation("submit", targetEntityNum, targetBillIds.toArray(), message, errorMsgBuilder);
				// Only the ids that submitted are counted.
				submitBillCountMap.put(targetBillName, submitBillCountMap.get(targetBillName) + submitIdSet.size());
				// Audit runs only on ids that came back from submit, so a bill that did not submit
				// is never audited. The audited count is added before the audit call and comes
				// from the submitted set, not from the audit outcome.
				if(billOp.equals("C") && submitIdSet != null && !submitIdSet.isEmpty()){// 审核
					// 统计审核数量
					auditBillCountMap.putIfAbsent(targetBillName, 0);
					auditBillCountMap.put(targetBillName, auditBillCountMap.get(targetBillName) + submitIdSet.size());
					// 审核
					message = InvPlanHelper.loadKDString("{0}审核失败：", "InvPlanStorePlanAdvise_3", targetBillName);
					InvPlanHelper.doBillOperation("audit", targetEntityNum, submitIdSet.toArray(), message, errorMsgBuilder);
				}
			}
		}
		// 输出统计
		for (Map.Entry<String, Integer> saveBillCountEntry : saveBillCountMap.entrySet()) {
			// Summary lines follow HashMap iteration order, so the order of bill types in the info
			// message is not fixed.
			infoMsgBuilder.append(InvPlanHelper.loadKDString("保存的{0}数量：{1}条。", "InvPlanStorePlanAdvise_0", saveBillCountEntry.getKey(), saveBillCountEntry.getValue())).append("\n");
		}
		for (Map.Entry<String, Integer> submitBillCountEntry : submitBillCountMap.entrySet()) {
			infoMsgBuilder.append(InvPlanHelper.loadKDString("提交的{0}数量：{1}条。", "InvPlanStorePlanAdvise_7", submitBillCountEntry.getKey(), submitBillCountEntry.getValue())).append("\n");
		}
		for (Map.Entry<String, Integer> auditBillCountEntry : auditBillCountMap.entrySet()) {
			infoMsgBuilder.append(InvPlanHelper.loadKDString("审核的{0}数量：{1}条。", "InvPlanStorePlanAdvise_8", auditBillCountEntry.getKey(), auditBillCountEntry.getValue())).append("\n");
		}
		// Any text collected in errorMsgBuilder, from conversion, save, submit or audit, sets the
		// step result to partial error.
		if(!StringUtils.isEmpty(errorMsgBuilder.toString())){
			stepResult.setStepResult(InvPlanLogConstants.STEP_RESULT_PART_ERROR);
		}
	}	

	/**
	 * Saves under TX.requiresNew, so a rollback here touches only this save. A save that fails
	 * without throwing returns its result with the errors logged and no rollback marked. A
	 * Throwable is logged, the new transaction is marked for rollback, and null is returned.
	 */
	private OperationResult saveBills(String targetEntityNum, String targetBillName, List<DynamicObject> targetBillList) {
		OperationResult saveResult = null;
		try (TXHandle txHandle = TX.requiresNew()) {
			try{
			saveResult = SaveServiceHelper.saveOperate(targetEntityNum, targetBillList.toArray(new DynamicObject[0]),
                                OperateOption.create());
			if (!saveResult.isSuccess()) {
				errorMsgBuilder.append(InvPlanHelper.loadKDString("{0}保存失败：", "InvPlanStorePlanAdvise_1", targetBillName)).append(
						"\n");
				errorMsgBuilder.append(InvPlanHelper.getBillOperateErrorMsg(saveResult));
			}
			} catch (Throwable e) {
			errorMsgBuilder.append(InvPlanHelper.loadKDString("{0}保存失败：", "InvPlanStorePlanAdvise_1", targetBillName)).append(
						"\n");
			errorMsgBuilder.append(InvPlanHelper.getExceptionMessage(e));
			txHandle.markRollback();
            }
		}
		return saveResult;
	}

	/**
	 * Restricts the advice ids to the audited set and, when filtervalue holds JSON, ANDs in the
	 * parameter's condition, which is deserialized into a FilterCondition and compiled into a
	 * QFilter against the invp_plan_advice entity.
	 */
	private List<ListSelectedRow> getOutPutSelectedRow(Set<Object> adviseIdSet, DynamicObject outPutParam) {
		// 根据输出参数方案过滤出下推的计划建议
		QFilter outPutFilter = new QFilter("id", "in", adviseIdSet);
		String filterJson = outPutParam.getString("filtervalue");
		if(!StringUtils.isEmpty(filterJson)){
			FilterCondition filterCondition = SerializationUtils.fromJsonString(filterJson, FilterCondition.class);
			MainEntityType adviseEntityType = MetadataServiceHelper.getDataEntityType("invp_plan_advice");
			FilterBuilder builder = new FilterBuilder(adviseEntityType,filterCondition );
			builder.buildFilter();
			outPutFilter.and(builder.getQFilter());
		}
		// 查出计划建议单和计划建议分录id
		// 构造单据本体转换所需的参数
		List<ListSelectedRow> rowList = new ArrayList<ListSelectedRow>(16);
		// Selecting entryentity.id yields one row per advice entry, so each entry becomes its own
		// selected row carrying its bill's id and number; e.g. two advices with three entries each
		// give six rows.
		try (DataSet bills = QueryServiceHelper.queryDataSet(this.getClass().getName(), "invp_plan_advice",
				"id,billno,entryentity.id", outPutFilter.toArray(), "")) {
			for (Row bill : bills) {
				ListSelectedRow selectedRow = new ListSelectedRow();
				selectedRow.setBillNo(bill.getString("billno"));
				selectedRow.setPrimaryKeyValue(bill.getLong("id"));
				selectedRow.setEntryEntityKey("entryentity");
				selectedRow.setEntryPrimaryKeyValue(bill.getLong("entryentity.id"));
				rowList.add(selectedRow);
			}
		}
		return rowList;
	}
	
	/**
	 * 根据selectedRows与botpRule中的规则，下推成目标单据.
	 */
	private ConvertOperationResult convertBill(String sourceEntity, String targetEntity, List<ListSelectedRow> selectedRows, String botpRuleId,
			boolean isSave) {
		// The rule id is set only when one is supplied, and isSave chooses pushAndSave over push.
		PushArgs pushArgs = new PushArgs();
		pushArgs.setSourceEntityNumber(sourceEntity);
		pushArgs.setTargetEntityNumber(targetEntity);
		pushArgs.setSelectedRows(selectedRows);
		pushArgs.setShowReport(true); // 是否显示提示报告
		pushArgs.setHasRight(false); // 权限校验
		pushArgs.setBuildConvReport(true);// 是否生成转换过程报告
		if (botpRuleId != null) {
			pushArgs.setRuleId(botpRuleId);
		}

		ConvertOperationResult covertResult;
		if (isSave) {
			covertResult = ConvertServiceHelper.pushAndSave(pushArgs);
		} else {
			covertResult = ConvertServiceHelper.push(pushArgs);
		}
		return covertResult;
	}
	
	/**
	 * Joins the result's message and the string form of its bill reports, each followed by a
	 * newline, and skips either one when it is empty; the returned text is empty when neither is
	 * present.
	 */
	private String getConvertErrorMsg(ConvertOperationResult result){
		StringBuilder convertMsgBuilder = new StringBuilder();
		if(!StringUtils.isEmpty(result.getMessage())){
			convertMsgBuilder.append(result.getMessage()).append("\n");
		}
		if(result.getBillReports() != null && !result.getBillReports().isEmpty()){
			convertMsgBuilder.append(result.getBillReports().toString()).append("\n");
		}
		return convertMsgBuilder.toString();
	}

}
