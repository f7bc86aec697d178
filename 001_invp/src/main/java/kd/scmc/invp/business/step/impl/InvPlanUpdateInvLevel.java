/*
 * When the scheme's update flag is on, loads the scheme's inventory level by id and recalculates
 * it through InvpSmartCalcHelper. The processed count is the entry count of the scheme's own level
 * object, not the reloaded one.
 */
package kd.scmc.invp.business.step.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scmc.invp.business.step.AbstractInvPlanStep;
import kd.scmc.invp.common.helper.InvpSmartCalcHelper;

public class InvPlanUpdateInvLevel extends AbstractInvPlanStep {
	@Override
	public void innerExecute() {
		if(ctx.getScheme().getUpdateInvLevel())
		{
			Object id = ctx.getScheme().getInvLevel().getId();
			DynamicObject invLevel = BusinessDataServiceHelper.loadSingle(id, "invp_invlevel");
			//重算明细
			InvpSmartCalcHelper.calc(invLevel);
			processDataCount = ctx.getScheme().getInvLevel().getInvLevelEntryMap().size();
		}
	}
}
