/*
 * Min-max replenishment: an advice is due once usable stock falls to the entry's min, and the
 * order refills stock up to max.
 */
package kd.scmc.invp.business.step.strategy;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;

public class InvPlanMinMaxStrategy implements IInvPlanStrategy {
    @Override
    public BigDecimal calcOrderQty(BigDecimal usableBaseQty, DynamicObject invLevelEntryInfo) {
        BigDecimal maxInv = invLevelEntryInfo.getBigDecimal("max");
        // E.g. max 100 with 30 usable gives 70; usable above max gives a negative result.
        return maxInv.subtract(usableBaseQty);
    }

    @Override
    public Boolean needCreateAdvise(BigDecimal usableBaseQty, DynamicObject invLevelEntryInfo) {
        return usableBaseQty.compareTo(invLevelEntryInfo.getBigDecimal("min")) <= 0;
    }
}
