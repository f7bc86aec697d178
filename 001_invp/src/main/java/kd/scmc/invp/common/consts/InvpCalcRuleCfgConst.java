package kd.scmc.invp.common.consts;

/**
 *计算规则设置DT
 *
 *
 */
public class InvpCalcRuleCfgConst {

    /**dt表名*/
    public static final String DT="invp_calrulecfg";
    /**计划组织*/
    public static final String PLAN_ORG="createorg";
    /**计划类型*/
    public static final String PLAN_TYPE="plantype";
    /**录入规则绑定的实体*/
    public static final String ENTRY_ENTITY="calcruleentry";

    /**计算规则*/
    public static final String CALC_RULE="calcrule";
    /**计算规则Json*/
    public static final String CALC_RULE_JSON="calcrulejson_tag";
    /**水位影响因子*/
    public static final String LEVEL_FACTOR="levelfactor";
    /**计算方式说明*/
    public static final String CALC_DESC="calcdesc";

    /**计算规则水位影响因子*/
    public static final String LEVELFACTORS = "levelfactors";
}
