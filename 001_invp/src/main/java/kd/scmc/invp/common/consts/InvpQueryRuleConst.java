/*
 * Field keys of invp_queryrule, which filters a source entity through a condition stored as JSON
 * and formula tags. Its matchentry rows compare source fields with level dimension fields, grouped
 * and bracketed according to matchtype, and its orderentry rows give the sort fields and
 * direction. Besides keys, it holds the match-type codes and literal bracket characters.
 */
package kd.scmc.invp.common.consts;

/**
 *查询规则DT
 *
 */
public class InvpQueryRuleConst {

    /**dt表名*/
    public static final String DT="invp_queryrule";
    /**源单据*/
    public static final String SRCENTITY="srcentity";
    /**源单据显示*/
    public static final String SRCFIELD="srcfield";
    /**
     * Each field chooser has a display key and a separate key field: SRCFIELD/SRCFIELDKEY,
     * LDMATCHFIELD/LDMATCHFIELDKEY and SRCMATCHFIELD/SRCMATCHFIELDKEY.
     */
    public static final String SRCFIELDKEY="srcfieldkey";
    /**源单据过滤条件*/
    public static final String SRCFILTERCONDITION="srcfiltercondition";
    public static final String SRCFILTERJSON="srcfilterjson_tag";
    public static final String SRCFILTERFORMULA="srcfilterformula_tag";
    /**配置的数据比对条件*/
    public static final String MATCHENTRY="matchentry";
    /**库存水位计算影响因子对应的工作表(isshow=true or islock=true)*/
    public static final String LEVELDIMENSION="leveldimension";
    /**事实单据对应字段，事实单据默认库存水位计算DT*/
    public static final String LDMATCHFIELD="ldmatchfield";
    public static final String LDMATCHFIELDKEY="ldmatchfieldkey";
    /**源单据匹配字段*/
    public static final String SRCMATCHFIELD="srcmatchfield";
    public static final String SRCMATCHFIELDKEY="srcmatchfieldkey";
    /**配置的数据比对条件中的匹配组*/
    public static final String MATCHGROUP="matchgroup";
    /**A：每条独立，B：一组*/
    public static final String MATCHTYPE="matchtype";
    /**
     * These are the "A" and "B" values of MATCHTYPE. MATCH_GROUP repeats MATCHGROUP's value
     * "matchgroup", so either constant reads the same field.
     */
    public static final String MATCH_TYPE_DIR="A";
    public static final String MATCH_TYPE_GROUP="B";
    public static final String MATCH_GROUP="matchgroup";
    /**
     * Literal bracket characters, distinct from LEFT_BRACKET and RIGHT_BRACKET below, which are
     * field keys.
     */
    public static final String LETTER_LEFT_BRACKET="(";
    public static final String LETTER_RIGHT_BRACKET=")";
    /**左括号*/
    public static final String LEFT_BRACKET="leftbracket";
    /**右括号*/
    public static final String RIGHT_BRACKET="rightbracket";
    /**源单据排序字段*/
    public static final String ORDERENTRY="orderentry";
    /**排序字段*/
    public static final String ORDERFIELD="orderfield";
    /**排序字段key*/
    public static final String ORDERFIELDKEY="orderfieldkey";
    /**排序方式*/
    public static final String ORDER="order";



}
