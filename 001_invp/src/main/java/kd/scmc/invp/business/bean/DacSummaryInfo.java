/*
 * Keeps a running sum and count of quantities, both starting at zero, and gives their mean.
 */
package kd.scmc.invp.business.bean;

import java.math.BigDecimal;

public class DacSummaryInfo {
    private BigDecimal summary;
    private Long count;

    public DacSummaryInfo(){
        this.summary = new BigDecimal(0);
        this.count = 0L;
    }

    public BigDecimal getSummary() {
        return summary;
    }

    public Long getCount() {
        return count;
    }

    public DacSummaryInfo add(BigDecimal baseqty){
        this.count++;
        this.summary = this.summary.add(baseqty);
        return this;
    }

    /**
     * An empty accumulator averages to zero rather than dividing by zero. Otherwise the mean is
     * rounded half-up to two places, so a sum of 10 over 3 gives 3.33.
     */
    public BigDecimal avg(){
        if (0L == this.count){
            return BigDecimal.ZERO;
        }
        return this.summary.divide(new BigDecimal(this.count), 2, BigDecimal.ROUND_HALF_UP);
    }
}
