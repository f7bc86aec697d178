/*
 * Runs the calculation of the schedule scheme named by the schemeId parameter. It loads the
 * scheme, takes the referenced scheme's id and switches on the scheme type: a plan run through
 * InvPlanHelper, safe stock or daily average consumption through business services, or a level's
 * smart calculation through InvpSmartCalcHelper. Any other type does nothing.
 */
package kd.scmc.invp.business.task;

import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.schedule.AbstractTask;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.scmc.invp.common.helper.InvPlanHelper;
import kd.scmc.invp.common.helper.InvpSmartCalcHelper;

/**
 * The job of a schedule scheme (invp_schedule_scheme) runs this with {"schemeId": scheme id}: the
 * calculation of the chosen scheme, by the scheme type.
 */
public class ExecuteInvpPlanTask extends AbstractTask {

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> params) {
        // Goes through String.valueOf so that both numeric and text parameters parse; a missing
        // parameter becomes "null" and throws NumberFormatException.
        Long scheduleSchemeId = Long.valueOf(String.valueOf(params.get("schemeId")));
        DynamicObject scheduleScheme = BusinessDataServiceHelper.loadSingle(scheduleSchemeId, "invp_schedule_scheme");
        // planscheme points into the entity named by schemetype, so only its id is read here.
        Long schemeId = scheduleScheme.getLong("planscheme_id");
        Map<String, Object> calParams = new HashMap<>(4);
        switch (scheduleScheme.getString("schemetype")) {
            case "invp_scheme":
                // A plan run uses the scheme's org and today as the plan date.
                calParams.put("planOrg", scheduleScheme.getDynamicObject("org").getPkValue());
                calParams.put("planDate", TimeServiceHelper.today());
                calParams.put("schemeId", schemeId);
                InvPlanHelper.doInvPlan(calParams);
                break;
            case "invp_safestock_scheme":
                // Both services read the scheme id under the key schemaId, not schemeId.
                calParams.put("schemaId", schemeId);
                DispatchServiceHelper.invokeBizService("scmc", "invp", "SafeStockService", "executeCal", calParams);
                break;
            case "invp_dailyavgcomsumption":
                calParams.put("schemaId", schemeId);
                DispatchServiceHelper.invokeBizService("scmc", "invp", "DailyAvgConsumptionService", "calc", calParams);
                break;
            case "invp_invlevel":
                InvpSmartCalcHelper.calc(BusinessDataServiceHelper.loadSingle(schemeId, "invp_invlevel"));
                break;
            default:
                break;
        }
    }
}
