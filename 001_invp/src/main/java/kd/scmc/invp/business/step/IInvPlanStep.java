/*
 * Step contract: the executor loads implementations by class name and calls execute.
 */
package kd.scmc.invp.business.step;

import kd.scmc.invp.business.pojo.InvPlanContext;
import kd.scmc.invp.business.pojo.InvPlanStepResult;

public interface IInvPlanStep {

    public InvPlanStepResult execute(InvPlanContext ctx);
}
