/*
 * Keys of invp_queryschema: planning organisation and plan type on the header, and entryentity
 * rows that pair a level factor and a level dimension with a query rule, plus a nextstep key.
 */
package kd.scmc.invp.common.consts;

/**
 *查询方案DT
 *
 */
public class InvpQuerySchemaConst {

    /**dt表名*/
    public static final String DT="invp_queryschema";
    /**计划组织*/
    public static final String PLANORG="createorg";
    /**计划类型*/
    public static final String PLANTYPE="plantype";
    /**库存水位计算影响因子字段*/
    public static final String LEVELFACTOR="levelfactor";
    /**库存水位计算维度*/
    public static final String LEVELDIMENSION="leveldimension";
    /**影响因子绑定的实体*/
    public static final String ENTRYENTITY="entryentity";
    /**查询规则*/
    public static final String QUERYRULE="queryrule";
    public static final String NEXTSTEP="nextstep";
}
