/*
 * Maps plan type codes A to D to the boolean plan-property field names and back, and builds a
 * filter that requires the property for a code to be true.
 */
package kd.scmc.invp.common.helper;

import kd.bos.orm.query.QFilter;

public class PlanTypeHelper {

    /**
     * 返回计划属性名称
     */
    public static String getFieldName(String planType) {
        // An unknown code returns null. A null code throws, because switching on a null string
        // fails.
        switch (planType) {
            case "A":
                return "isreorderpoint";
            case "B":
                return "ismaxandmin";
            case "C":
                return "isbalanceinv";
            case "D":
                return "isfixedperiod";
            default:
                return null;
        }
    }

    /**
     * For example, "B" gives the filter ismaxandmin = true.
     */
    public static QFilter buildFilter(String planType) {
        String fieldName = getFieldName(planType);
        return new QFilter(fieldName, "=", Boolean.TRUE);
    }

    /**
     * 根据计划属性取得计划类型
     */
    public static String findPlanType(String propName) {
        // The inverse of getFieldName. An unrecognised property name returns null.
        switch (propName) {
            case "isreorderpoint":
                return "A";
            case "ismaxandmin":
                return "B";
            case "isbalanceinv":
                return "C";
            case "isfixedperiod":
                return "D";
            default:
                return null;
        }
    }
}
