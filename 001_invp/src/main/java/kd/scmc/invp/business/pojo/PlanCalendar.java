package kd.scmc.invp.business.pojo;

import java.util.Calendar;
import java.util.Date;

/**
 * @description: 计划日历
 */
public class PlanCalendar {

    public PlanCalendar(Long planOrgId) {
        throw new UnsupportedOperationException("PlanCalendar");
    }

    public boolean isEmpty() {
        throw new UnsupportedOperationException("PlanCalendar.isEmpty");
    }

    public void setRequireStartDate(Date planDate, Integer demandOutOfDate) {
        throw new UnsupportedOperationException("PlanCalendar.setRequireStartDate");
    }

    public void setSupplyStartDate(Date planDate, Integer supplyOutOfDate) {
        throw new UnsupportedOperationException("PlanCalendar.setSupplyStartDate");
    }

    public void setEndDate(Date planDate, Integer planOutLook) {
        throw new UnsupportedOperationException("PlanCalendar.setEndDate");
    }

    public Date getRequireStartDate() {
        throw new UnsupportedOperationException("PlanCalendar.getRequireStartDate");
    }

    public Date getSupplyStartDate() {
        throw new UnsupportedOperationException("PlanCalendar.getSupplyStartDate");
    }

    public Date getEndDate() {
        throw new UnsupportedOperationException("PlanCalendar.getEndDate");
    }

    public Calendar getDate(Date date, boolean forward, int days) {
        throw new UnsupportedOperationException("PlanCalendar.getDate");
    }
}
