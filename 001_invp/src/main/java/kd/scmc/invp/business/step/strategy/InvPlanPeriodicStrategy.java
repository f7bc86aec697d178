/*
 * Periodic ordering: an advice is due when usable stock is at or below the urgent buffer (daily
 * consumption times urgent days), or otherwise when today is the configured supply day, weekly for
 * type A or monthly for type B. The order quantity refills stock to daily consumption times target
 * days.
 */
package kd.scmc.invp.business.step.strategy;

import java.math.BigDecimal;
import java.util.Calendar;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 定期订购点
 */
public class InvPlanPeriodicStrategy implements IInvPlanStrategy {
    @Override
    public BigDecimal calcOrderQty(BigDecimal usableBaseQty, DynamicObject invLevelEntryInfo) {
        //日消耗量
        BigDecimal dailyConsume = invLevelEntryInfo.getBigDecimal("dailyconsume");
        //目标库存天数
        int tarInvDay = invLevelEntryInfo.getInt("tgtinvdays");
        // E.g. 5 per day for 10 days with 20 usable gives 30; the result turns negative when
        // usable stock exceeds the target.
        return dailyConsume.multiply(new BigDecimal(tarInvDay)).subtract(usableBaseQty);
    }

    @Override
    public Boolean needCreateAdvise(BigDecimal usableBaseQty, DynamicObject invLevelEntryInfo) {

        //紧急天数
        int urgentInvDays = invLevelEntryInfo.getInt("urgentinvdays");
        // 库存小于紧急点参考库存
        BigDecimal dailyConsume = invLevelEntryInfo.getBigDecimal("dailyconsume");
        if (usableBaseQty.compareTo(dailyConsume.multiply(new BigDecimal(urgentInvDays))) <= 0) {
            return true;
        }
        //供货频率
        String supplyType = invLevelEntryInfo.getString("supplytype");
        //供货日
        int supplyDay = invLevelEntryInfo.getInt("supplyday");
        // The day is taken from the current date in the default time zone and locale, so the
        // answer depends on when the check runs.
        Calendar calendar = Calendar.getInstance();
        if ("A".equals(supplyType)) {
            int weekDay = transWeekDay(supplyDay);
            return weekDay ==calendar.get(Calendar.DAY_OF_WEEK);
        }else if ("B".equals(supplyType)){
            // Month days are compared as stored, so a supply day of 31 never matches in shorter
            // months.
            return supplyDay == calendar.get(Calendar.DAY_OF_MONTH);
        }
        // Any other supply type never triggers on the date alone.
        return false;
    }

    /**
     * Transform Week Day (1 = Monday ... 7 = Sunday) to Calendar.DAY_OF_WEEK
     */
    private int transWeekDay(int supplyDay) {
        int weekDay = -1;
        // Inputs outside 1..7 leave -1, which no Calendar weekday equals, so no advice is raised.
        switch(supplyDay) {
            case 1:
                weekDay = 2;
                break;
            case 2:
                weekDay = 3;
                break;
            case 3:
                weekDay = 4;
                break;
            case 4:
                weekDay = 5;
                break;
            case 5:
                weekDay = 6;
                break;
            case 6:
                weekDay = 7;
                break;
            case 7:
                weekDay = 1;
        }

        return weekDay;
    }
}
