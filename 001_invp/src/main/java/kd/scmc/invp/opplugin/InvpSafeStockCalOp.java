/*
 * Calculates safe stock for each selected safe strategy bill. It loads the consumption, inventory
 * level, demand mapping, service level, coefficient, trace days, update type and calc plugin
 * fields. It registers the same save validator as the save operation. Then, at the start of the
 * operation transaction, it hands each entity to InvpSafeStockCalHelper.calculateSafeStock one by
 * one, in array order.
 */
package kd.scmc.invp.opplugin;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.scmc.invp.common.helper.InvpSafeStockCalHelper;
import kd.scmc.invp.validator.InvpSafeStockSaveValidator;

/**
 * 安全策略单据 - 计算操作插件
 *
 */
public class InvpSafeStockCalOp extends AbstractOperationServicePlugIn {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        // These fields are added so they are loaded on the entities that the validator and the
        // calculation helper receive.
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

    /**
     * 事务开始时 - 计算安全库存
     */
    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        DynamicObject[] dataEntities = e.getDataEntities();
        for (DynamicObject dataEntity : dataEntities) {
            // Each entity is calculated separately, so the order of results follows the order of
            // the data entities.
            InvpSafeStockCalHelper.calculateSafeStock(dataEntity);
        }
    }

}
