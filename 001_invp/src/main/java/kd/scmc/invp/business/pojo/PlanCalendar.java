/*
 * Loads the plan org's calendar and answers working-day arithmetic over it. The constructor reads
 * the weekly rest flags and the dated rows into a date-ordered map, then links each dated day to
 * the nearest working day before and after it within each run of consecutive dates. getDate
 * follows those links where they exist and otherwise steps one day at a time. The three window
 * setters use getDate, and each getter returns null until its setter has run.
 */
package kd.scmc.invp.business.pojo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.util.StringUtils;
import kd.scmc.invp.common.consts.PlanCalendarConstants;
import kd.scmc.invp.common.enums.PlanCalendarDayType;
import kd.scmc.invp.common.errorcode.InvPlanErrors;

/**
 * @description: 计划日历
 * The org's default, audited and enabled plan calendar: its dated rows give the day types, days
 * without a row follow the weekly rest days. Whole and half working days count as working days.
 */
public class PlanCalendar {

    /**
     * Ordered Sunday to Saturday so that index Calendar.DAY_OF_WEEK - 1 finds a day's flag in
     * weekRest; the same keys also head the select list of the load.
     */
    private static final String[] WEEK_REST = {PlanCalendarConstants.ISSUNREST, PlanCalendarConstants.ISMONREST,
            PlanCalendarConstants.ISTUEREST, PlanCalendarConstants.ISWENREST, PlanCalendarConstants.ISTHUREST,
            PlanCalendarConstants.ISFRIREST, PlanCalendarConstants.ISSATREST};

    /** 日历明细，按日期 */
    private final TreeMap<Date, InvpDate> dates = new TreeMap<>();
    /** 每周休息日，下标 Calendar.DAY_OF_WEEK - 1 */
    private final boolean[] weekRest = new boolean[7];

    /**
     * Null until setRequireStartDate runs; the other two dates likewise wait for their own
     * setters.
     */
    private Date requireStartDate;
    private Date supplyStartDate;
    private Date endDate;

    public PlanCalendar(Long planOrgId) {
        QFilter filter = new QFilter(PlanCalendarConstants.CREATEORGID, "=", planOrgId).and("status", "=", "C")
                .and("enable", "=", "1").and(PlanCalendarConstants.ISDEFAULT, "=", true);
        // Only the weekly flags and the entry date and type are selected; if several calendars
        // match, only calendars[0] is read below.
        DynamicObject[] calendars = BusinessDataServiceHelper.load(PlanCalendarConstants.MRP_PLANCALENDAR,
                String.join(",", WEEK_REST) + "," + PlanCalendarConstants.ENTRYS + "." + PlanCalendarConstants.ENTRY_DATE
                        + "," + PlanCalendarConstants.ENTRYS + "." + PlanCalendarConstants.ENTRY_DATETYPE, filter.toArray());
        if (calendars.length == 0) {
            throw new KDBizException(InvPlanErrors.getNoWorkCalendar(), planOrgId);
        }
        // True once any weekday is not a rest day; a dated working day in the loop below can also
        // set it.
        boolean hasWorkDay = false;
        for (int i = 0; i < WEEK_REST.length; i++) {
            weekRest[i] = calendars[0].getBoolean(WEEK_REST[i]);
            hasWorkDay |= !weekRest[i];
        }
        DynamicObjectCollection entries = calendars[0].getDynamicObjectCollection(PlanCalendarConstants.ENTRYS);
        for (DynamicObject entry : entries) {
            // Rows are cut to midnight so that their keys equal the lookups made through
            // toCalendar.
            Calendar day = toCalendar(entry.getDate(PlanCalendarConstants.ENTRY_DATE));
            String dateType = entry.getString(PlanCalendarConstants.ENTRY_DATETYPE);
            // An empty type falls back to the weekly flag; otherwise the numeric code is parsed,
            // so a non-numeric code throws NumberFormatException.
            PlanCalendarDayType type = StringUtils.isEmpty(dateType) ? restType(day) : PlanCalendarDayType.valueOf(Integer.parseInt(dateType));
            dates.put(day.getTime(), new InvpDate(day, type, dates.size()));
        }
        // 链接上一/下一工作日，只在连续的日期之间
        InvpDate lastWorkDay = null;
        List<InvpDate> pending = new ArrayList<>();
        Calendar expected = null;
        for (InvpDate date : dates.values()) {
            // A skipped date ends the run, so links never span a day without a row; getDate steps
            // over such days one at a time.
            if (expected != null && !expected.equals(date.getDate())) {
                lastWorkDay = null;
                pending.clear();
            }
            date.setPreviousWorkDay(lastWorkDay);
            if (isWorkDay(date.getDayType())) {
                // Every day since the last working day, that day included, gets this day as its
                // next working day; with Mon work, Tue rest and Wed work, Tue's previous is Mon,
                // and Mon and Tue both get Wed as next.
                pending.forEach(before -> before.setNextWorkDay(date));
                pending.clear();
                hasWorkDay = true;
                lastWorkDay = date;
            }
            pending.add(date);
            // Cloned because add would otherwise move the row's own date.
            expected = (Calendar) date.getDate().clone();
            expected.add(Calendar.DATE, 1);
        }
        // Fails when neither the weekly flags nor any dated row gives a working day.
        if (!hasWorkDay) {
            throw new KDBizException(InvPlanErrors.getNoWorkDayInCalendar());
        }
    }

    /**
     * True when there are no dated rows, although the weekly flags still answer every date.
     */
    public boolean isEmpty() {
        return dates.isEmpty();
    }

    /** 需求开始日期：计划日期前推需求天数个工作日，-1 不限制 */
    public void setRequireStartDate(Date planDate, Integer demandOutOfDate) {
        requireStartDate = windowDate(planDate, true, demandOutOfDate);
    }

    /** 供应开始日期：计划日期前推供应天数个工作日，-1 不限制 */
    public void setSupplyStartDate(Date planDate, Integer supplyOutOfDate) {
        supplyStartDate = windowDate(planDate, true, supplyOutOfDate);
    }

    /** 结束日期：计划日期后推展望期个工作日，-1 不限制 */
    public void setEndDate(Date planDate, Integer planOutLook) {
        endDate = windowDate(planDate, false, planOutLook);
    }

    public Date getRequireStartDate() {
        return requireStartDate;
    }

    public Date getSupplyStartDate() {
        return supplyStartDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    /**
     * The day the given number of working days before (backward) or after the date; 0 gives the
     * date itself.
     */
    public Calendar getDate(Date date, boolean backward, int days) {
        Calendar day = toCalendar(date);
        for (int i = 0; i < days; i++) {
            // A dated day with a link jumps straight to it; the clone keeps later steps from
            // moving that row's own date.
            InvpDate known = dates.get(day.getTime());
            InvpDate next = known == null ? null : backward ? known.getPreviousWorkDay() : known.getNextWorkDay();
            if (next != null) {
                day = (Calendar) next.getDate().clone();
                continue;
            }
            // Otherwise step day by day until a working day. With Mon-Fri working and no rows,
            // Friday forward 1 steps over Sat and Sun to Monday, and Wednesday backward 2 gives
            // Tuesday, then Monday.
            do {
                day.add(Calendar.DATE, backward ? -1 : 1);
            } while (!isWorkDay(dayType(day)));
        }
        return day;
    }

    private Date windowDate(Date planDate, boolean backward, Integer days) {
        // A null or negative count returns the plan date moved 100 years back or forward instead
        // of counting working days.
        if (days == null || days < 0) {
            Calendar unlimited = toCalendar(planDate);
            unlimited.add(Calendar.YEAR, backward ? -100 : 100);
            return unlimited.getTime();
        }
        return getDate(planDate, backward, days).getTime();
    }

    private PlanCalendarDayType dayType(Calendar day) {
        InvpDate known = dates.get(day.getTime());
        return known != null ? known.getDayType() : restType(day);
    }

    private PlanCalendarDayType restType(Calendar day) {
        // Calendar.SUNDAY is 1, so Sunday maps to index 0 of weekRest.
        return weekRest[day.get(Calendar.DAY_OF_WEEK) - 1] ? PlanCalendarDayType.RESTDAY : PlanCalendarDayType.WORKDAY;
    }

    private static boolean isWorkDay(PlanCalendarDayType type) {
        return type == PlanCalendarDayType.WORKDAY || type == PlanCalendarDayType.HALFWORKDAY;
    }

    private static Calendar toCalendar(Date date) {
        Calendar day = Calendar.getInstance();
        day.setTime(date);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day;
    }
}
