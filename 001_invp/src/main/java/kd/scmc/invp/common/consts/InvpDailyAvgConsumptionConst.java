/*
 * Field keys of the invp_dailyavgcomsumption setting, which per planning organisation configures
 * daily average consumption: the inventory-level field that receives the result, match dimensions
 * and conditions, selection and pre-filter rules, the base date and date range, adjustment factors
 * and over/under percentages. Apart from the keys, the only value codes declared are the two for
 * BASEDATETYPE.
 */
package kd.scmc.invp.common.consts;

/**
 *日均消耗量设置DT
 *
 */
public class InvpDailyAvgConsumptionConst {

    /**dt表名*/
    public static final String DT="invp_dailyavgcomsumption";
    /**计划组织*/
    public static final String PLAN_ORG="createorg";
    /**库存水位*/
    public static final String INV_LEVEL="invlevel";
    /**记录库存水位的计算字段*/
    public static final String INVLEVELFIELD="invlevelfield";
    public static final String INVLEVELFIELDKEY="invlevelfieldkey";
    /**匹配维度*/
    public static final String MATCHDIMENSION="matchdimension";
    /**数据来源*/
    public static final String UPDATETYPE="updatetype";
    /**调整系数*/
    public static final String ADJUSTFACTOR="adjustfactor";
    /**匹配条件*/
    public static final String MATCH_ENTRY="matchentry";
    /**筛选规则*/
    public static final String SELECT_RULE="selectrule";
    /**
     * SELECT_RULE is paired with a JSON tag and a formula tag, and PRERULE follows the same
     * three-key pattern.
     */
    public static final String SELECT_RULE_JSON="selectrulejson_tag";
    public static final String SELECT_RULE_FORMULA="selectruleformula_tag";
    /**计算基准时点*/
    public static final String BASEDATETYPE="basedatetype";
    /**
     * The base-date codes are single letters compared as strings: a stored "A" equals
     * BASEDATETYPE_NOW and "B" equals BASEDATETYPE_EARLIER.
     */
    public static final String BASEDATETYPE_NOW="A";
    public static final String BASEDATETYPE_EARLIER="B";
    /**选择日期*/
    public static final String DATESELECTOR="dateselector";
    /**自定义起始日期*/
    public static final String BEGINDATE="begindate";
    /**自定义结束日期*/
    public static final String ENDDATE="enddate";
    /**调整系数*/
    public static final String FACTOR="factor";
    /**日均消耗量模型*/
    public static final String MODEL="consumptionmodel";
    /**可选字段异常处理*/
    public static final String EXCEPTIONENTRY="exceptionentry";
    /**前置筛选条件*/
    public static final String PRERULE="prerule";
    public static final String PRERULEJSON="prerulejson_tag";
    public static final String PRERULEFORMULA="preruleformula_tag";
    /**超限调整比例*/
    public static final String OVERPERCENT="overpercent";
    public static final String UNDERPERCENT="underpercent";


}
