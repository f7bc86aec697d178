/*
 * Fixed reorder-point ordering: when usable stock is at or below the reorder level, the order is
 * always the minimum economic batch, whatever the current quantity.
 */
package kd.scmc.invp.business.step.strategy;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 定量订购点
 */
public class InvPlanReorderPointStrategy implements IInvPlanStrategy {
    @Override
    public BigDecimal calcOrderQty(BigDecimal usableBaseQty, DynamicObject invLevelEntryInfo) {

        //最小经济批量
        return invLevelEntryInfo.getBigDecimal("ecobatch");
    }

    @Override
    public Boolean needCreateAdvise(BigDecimal usableBaseQty, DynamicObject invLevelEntryInfo) {
        //订购点
        return usableBaseQty.compareTo(invLevelEntryInfo.getBigDecimal("reorder")) <= 0;
    }
}
