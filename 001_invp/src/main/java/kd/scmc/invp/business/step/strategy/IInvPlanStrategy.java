/*
 * Defines how a stock-level entry decides whether to raise a replenishment advice, and for what
 * quantity.
 */
package kd.scmc.invp.business.step.strategy;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;

public interface IInvPlanStrategy {
    BigDecimal calcOrderQty(BigDecimal usableBaseQty, DynamicObject invLevelEntryInfo);
    Boolean needCreateAdvise(BigDecimal usableBaseQty, DynamicObject invLevelEntryInfo);
}
