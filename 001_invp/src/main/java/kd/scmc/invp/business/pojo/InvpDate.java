/*
 * Holds one calendar day with its day type and sequence index. It also links to the previous and
 * next work days, which stay null until a caller sets them, so days can form a chain walked
 * through those links.
 */
package kd.scmc.invp.business.pojo;

import java.util.Calendar;

import kd.scmc.invp.common.enums.PlanCalendarDayType;

public class InvpDate {
    private Calendar date;
    private InvpDate previousWorkDay;    // 上一工作日
    private InvpDate nextWorkDay;        // 下一工作日
    private PlanCalendarDayType dayType;        // 日期类型
    /**
     * Set only in the constructor and exposed by getPeriod.
     */
    private int dateIdx;    //日期顺序

    public InvpDate(Calendar date, PlanCalendarDayType dateType, int dateIdx) {
        this.date = date;
        this.dayType = dateType;
        this.dateIdx = dateIdx;
    }

    public InvpDate getPreviousWorkDay() {
        return previousWorkDay;
    }

    public void setPreviousWorkDay(InvpDate previousWorkDay) {
        this.previousWorkDay = previousWorkDay;
    }

    public InvpDate getNextWorkDay() {
        return nextWorkDay;
    }

    public void setNextWorkDay(InvpDate nextWorkDay) {
        this.nextWorkDay = nextWorkDay;
    }

    public Calendar getDate() {
        return date;
    }

    public PlanCalendarDayType getDayType() {
        return dayType;
    }

    public int getPeriod() {
        return dateIdx;
    }
}
