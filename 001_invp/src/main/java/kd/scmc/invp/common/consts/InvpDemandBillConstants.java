/*
 * Field keys of the demand model entity invp_demand_model, whose rows point back to a source bill
 * entry through the bill type, number, id, entry id and line number keys. Quantities come as a
 * pair: qty for the current base quantity and originqty for the original one, both in baseunit.
 * Demand and supply organisation, owner and owner type, warehouse, flexarea and flexmetricid
 * describe where the demand sits. The material key here is "materiel", which differs from the
 * "material" used by other entities in this package, so copy it exactly.
 */
package kd.scmc.invp.common.consts;

public class InvpDemandBillConstants {

    /**
     * 需求维度实体编码
     */
    public static final String ENTITY_NUM = "invp_demand_model";
    /**
     * 物料
     */
    public static final String MATERIAL = "materiel";
    /**
     * 辅助属性
     */
    public static final String ASSIST_PROP = "flexarea";
    /**
     * 需求组织
     */
    public static final String DEMAND_ORG = "org";
    /**
     * 需求日期
     */
    public static final String DEMAND_DATE = "demanddate";
    /**
     * 需求仓库
     */
    public static final String WAREHOUSE = "demandwarehouse";
    /**
     * 来源单据类型
     */
    public static final String SRC_BILL_TYPE = "srcbill";
    /**
     * 单据编号
     */
    public static final String BILL_NUMBER = "billno";
    /**
     * 单据ID
     */
    public static final String BILL_ID = "billid";
    /**
     * 分录ID
     */
    public static final String ENTRY_ID = "billentryid";
    /**
     * 分录序号
     */
    public static final String ENTRY_SEQ = "linenum";

    /**
     * 辅助属性Id(业务键)
     */
    public static final String FLEX_METRIC_ID = "flexmetricid";
    /**
     * 货主
     */
    public static final String OWNER = "owner";
    /**
     * 货主类型
     */
    public static final String OWNER_TYPE = "ownertype";
    /**
     * 需求基本数量(需动态更新)
     */
    public static final String DEMAND_BASE_QTY = "qty";
    /**
     * 原始需求基本定量
     */
    public static final String ORIGIN_DEMAND_BASE_QTY = "originqty";
    /**
     * 基本单位
     */
    public static final String BASE_UNIT = "baseunit";
    /**
     * 记录库存水位计算字段组
     */
    public static final String INV_LEVEL_MATCH_KEY = "invlevelmatchkey";
    /**
     * 供给组织
     */
    public static final String SUPPLY_ORG = "supplyorg";
}
