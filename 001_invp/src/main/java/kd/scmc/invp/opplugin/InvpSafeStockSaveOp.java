/*
 * Prepares the safe strategy save by loading the same field set as the calculation operation and
 * registering InvpSafeStockSaveValidator. It adds no transaction step, so saving does not
 * calculate safe stock.
 */
package kd.scmc.invp.opplugin;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.scmc.invp.validator.InvpSafeStockSaveValidator;

/**
 * 安全策略单据 - 保存操作插件
 *
 */
public class InvpSafeStockSaveOp extends AbstractOperationServicePlugIn {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        e.getFieldKeys().add("consumptionmodel");
        e.getFieldKeys().add("invlevel");
        e.getFieldKeys().add("invlevelcol");
        e.getFieldKeys().add("invlevelcolsign");
        e.getFieldKeys().add("demmapping");
        e.getFieldKeys().add("servicelevel");
        e.getFieldKeys().add("coefficient");
        e.getFieldKeys().add("tracedays");
        e.getFieldKeys().add("updatetype");
        e.getFieldKeys().add("calplugin");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        e.addValidator(new InvpSafeStockSaveValidator());
    }

}
