/*
 * Checks that the plan organization has at least one plan calendar with status C and enable 1, and
 * that at least one of these has the default flag isfault set. If the check passes, a PlanCalendar
 * is built for the organization and stored on the context. When that calendar is not empty, its
 * demand start, supply start and end dates are derived from the context plan date and the scheme's
 * offsets. If the check fails, an error naming the organization is appended, the step result is
 * set to error, and no calendar is stored.
 */
package kd.scmc.invp.business.step.impl;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scmc.invp.business.pojo.InvPlanScheme;
import kd.scmc.invp.business.pojo.PlanCalendar;
import kd.scmc.invp.business.step.AbstractInvPlanStep;
import kd.scmc.invp.common.consts.InvPlanLogConstants;
import kd.scmc.invp.common.helper.InvPlanHelper;

public class InvPlanInitCalendar extends AbstractInvPlanStep {
	@Override
	public void innerExecute() {
		InvPlanScheme scheme = ctx.getScheme();
		Long planOrg = ctx.getPlanOrg();
		//计划组织需有可用的计划日历
		if(!checkCalender(planOrg))
			return;
		// Dates are set only for a non-empty calendar, but an empty one is still put on the
		// context.
		PlanCalendar planCalendar = new PlanCalendar(planOrg);
		if (!planCalendar.isEmpty()) {
			planCalendar.setRequireStartDate(ctx.getPlanDate(), scheme.getDemandOutOfDate());
			planCalendar.setSupplyStartDate(ctx.getPlanDate(), scheme.getSupplyOutOfDate());
			planCalendar.setEndDate(ctx.getPlanDate(), scheme.getPlanOutLook());
		}
		processDataCount = 1;
		ctx.setPlanCalendar(planCalendar);
	}

	/**
	 * Appends one of two messages: one when no matching calendar exists, and one when calendars
	 * exist but none has the default flag. The return value tests the whole error builder, so any
	 * text already in it also makes this method return false.
	 */
	private boolean checkCalender(Long planOrg) {
		ORM orm = ORM.create();
		QFilter[] filters = new QFilter[] { new QFilter("createorg.id", "=",planOrg),
				new QFilter("status", "=", "C"),
				new QFilter("enable", "=", "1")};
		DynamicObjectCollection calenders = orm.query("mrp_plancalendar", "id,isfault", filters);
		//如果这个组织不存在可用的计划日历
		String planOrgInfo = getPlanOrgInfo(planOrg);
		if(calenders==null || calenders.isEmpty())
		{
			errorMsgBuilder.append(InvPlanHelper.loadKDString("计划组织：{0}，未设置可用的计划日历。", "InvPlanInitCalendar_0", planOrgInfo)).append("\n");
		}
		else
		{
			boolean hasDefault = false;
			for (DynamicObject calender : calenders) {
				if(calender.getBoolean("isfault")) {
					hasDefault = true;
					break;
				}
			}
			if(!hasDefault)
				errorMsgBuilder.append(InvPlanHelper.loadKDString("计划组织：{0}，未设置可用的默认计划日历。", "InvPlanInitCalendar_1",planOrgInfo)).append("\n");
		}
		if (errorMsgBuilder.length() > 0) {
			stepResult.setStepResult(InvPlanLogConstants.STEP_RESULT_ERROR);
			return false;
		}
		return true;
	}

	/**
	 * Formats the organization as name(number), joined with commas if the query returns several
	 * rows. It returns an empty string when the id matches nothing.
	 */
	private String getPlanOrgInfo(Long planOrg) {
		StringBuilder message = new StringBuilder();
		String selectFields = "id,name,number";
		QFilter[] filters = new QFilter[] { new QFilter("id", "=", planOrg) };
		try (DataSet dataSet = QueryServiceHelper.queryDataSet(getClass().getName(), "bos_org", selectFields, filters, "")) {
			if (dataSet != null) {
				for (Row row : dataSet) {
					if (message.length() != 0) {
						message.append(',');
					}
					message.append(row.getString("name")).append('(').append(row.getString("number")).append(')');
				}
			}
		}
		return message.toString();
	}
}
