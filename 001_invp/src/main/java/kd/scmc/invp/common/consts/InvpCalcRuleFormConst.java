package kd.scmc.invp.common.consts;

/**
 * 计算规则表达式DT
 */
public class InvpCalcRuleFormConst {

    /**dt表名*/
    public static final String DT="invp_calcruleform";
    /**单据字段*/
    public static final String ENTRY_ENTITY="calcruleentry";

    /**计算规则-被父DT引用*/
    public static final String CALC_RULE="calcrule";
    /**计算规则表达式*/
    public static final String FEXPRESSION="fexpression";
    /**转换后的计算公式*/
    public static final String FTRANEXPR="ftranexpr";
    /**描述*/
    public static final String FDESCRIPTION="fdescription";
}
