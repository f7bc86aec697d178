/*
 * Adds two validators to the daily average consumption save: one for the bill itself, then one for
 * its match mapping, in that order.
 */
package kd.scmc.invp.opplugin;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.scmc.invp.validator.InvpDailyAvgConsumptionMatchMappingSaveValidator;
import kd.scmc.invp.validator.InvpDailyAvgConsumptionSaveValidator;

/**
 * 日均消耗 - 保存操作插件
 *
 */
public class InvpDailyAvgConsumptionSaveOp extends AbstractOperationServicePlugIn {

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.addValidator(new InvpDailyAvgConsumptionSaveValidator());
        e.addValidator(new InvpDailyAvgConsumptionMatchMappingSaveValidator());
    }
}
