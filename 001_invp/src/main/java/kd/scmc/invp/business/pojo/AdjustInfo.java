/*
 * Holds one adjustment record: a type code, a quantity and a date, set through the constructor and
 * replaceable through the setters.
 */
package kd.scmc.invp.business.pojo;

import java.math.BigDecimal;
import java.util.Date;

/**
 * @description: 调整信息
 */
public class AdjustInfo {
    // 调整类型
    private String adjustType;
    // 调整数量
    private BigDecimal adjustQty;
    // 调整日期
    private Date adjustDate;

    /**
     * No argument is checked, so any of the three values may be null, and toString then prints
     * that field as the word null.
     */
    public AdjustInfo(String adjustType, BigDecimal adjustQty, Date adjustDate) {
        this.adjustType = adjustType;
        this.adjustQty = adjustQty;
        this.adjustDate = adjustDate;
    }

    public String getAdjustType() {
        return adjustType;
    }

    public void setAdjustType(String adjustType) {
        this.adjustType = adjustType;
    }

    public BigDecimal getAdjustQty() {
        return adjustQty;
    }

    public void setAdjustQty(BigDecimal adjustQty) {
        this.adjustQty = adjustQty;
    }

    public Date getAdjustDate() {
        return adjustDate;
    }

    public void setAdjustDate(Date adjustDate) {
        this.adjustDate = adjustDate;
    }

    @Override
    public String toString() {
        return "AdjustInfo{" +
                "adjustType='" + adjustType + '\'' +
                ", adjustQty=" + adjustQty +
                ", adjustDate=" + adjustDate +
                '}';
    }
}
