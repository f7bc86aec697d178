/*
 * Describes a day window shifted back a number of years and turns it into a half-open query filter
 * on any date field; factor is only carried along.
 */
package kd.scmc.invp.business.bean;

import java.math.BigDecimal;
import java.util.Date;

import kd.bos.login.utils.DateUtils;
import kd.bos.orm.query.QFilter;

public class DateRangeFilter {
    private Date startDate;
    private Date endDate;
    private BigDecimal periodDays;
    private BigDecimal factor;

    /**
     * 根据相差n年的日期，获取起始日期
     */
    public DateRangeFilter(Date today, int year, int start, int end, BigDecimal factor){
        // start and end are day offsets from the same date n years back. With year 1, start 0 and
        // end 30, the window is the 30 days from one year ago, and periodDays is 30.
        Date preYear = DateUtils.addYears(today, -year);
        this.startDate = DateUtils.addDays(preYear, start);
        this.endDate = DateUtils.addDays(preYear, end);
        this.periodDays = new BigDecimal(end - start);
        this.factor = factor;
    }

    public QFilter getQFilter(String dateField){
        // The start is inclusive and the end exclusive, so windows that meet end to start never
        // both match one record.
        return new QFilter(dateField,">=", this.startDate).and(dateField,"<", this.endDate);
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }


    public BigDecimal getPeriodDays() {
        return periodDays;
    }

    public BigDecimal getFactor() {
        return factor;
    }
}
