/*
 * Field keys of invp_match_detail, a temporary entity that records one calculation run by plan
 * calculation number, scheme, creation date and planning organisation. Each entryentity row sets a
 * demand line (organisation, bill type, number and line, material, date) beside a supply line
 * (organisation, bill type, number and line, warehouse, location, inventory status and type,
 * date). Both sides keep an original and a current quantity in the base unit. The result columns
 * hold an adjust advice code, the adjusted quantity and date, and an exception message with its
 * tag field.
 */
package kd.scmc.invp.common.consts;

/**
 * 匹配明细取数临时表常量
 *
 *
 */
public class InvpMatchDetailConstants {
    /**
     * 计算编码
     */
    public static final String CALC_NUM = "plancalnum";
    /**
     * 模型实体编码
     */
    public static final String INVP_MATCH_DETAIL = "invp_match_detail";
    /**
     * 计划方案
     */
    public static final String INVP_SCHEME = "planscheme";
    /**
     * 创建时间
     */
    public static final String CREATE_TIME = "createdate";
    /**
     * 计划组织
     */
    public static final String PLAN_ORG = "planorg";
    /**
     * 实体
     */
    public static final String ENTRY_ENTITY = "entryentity";
    /**
     * 组织
     */
    public static final String DEMAND_ORG = "demandorg";
    /**
     * 需求单据类型
     */
    public static final String DEMAND_BILL_TYPE = "dembilltype";
    /**
     * 需求单据编码
     */
    public static final String DEMAND_BILL_NUM = "billno";
    /**
     * 需求单据行号
     */
    public static final String DEMAND_BILL_SEQ = "dembillseq";
    /**
     * 物料
     */
    public static final String MATERIAL = "material";
    /**
     * 原始需求数量
     */
    public static final String ORIGIN_DEMAND_QTY = "srcdemandqty";
    /**
     * 当前需求数量
     */
    public static final String CURRENT_DEMAND_QTY = "demandqty";
    /**
     * 基本单位
     */
    public static final String BASE_UNIT = "baseunit";
    /**
     * 需求日期
     */
    public static final String DEMAND_DATE = "demanddate";
    /**
     * 供给组织
     */
    public static final String SUPPLY_ORG = "supplyorg";
    /**
     * 供给单据类型
     */
    public static final String SUPPLY_BILL_TYPE = "supplybilltype";
    /**
     * 供给单据编码
     */
    public static final String SUPPLY_BILL_NUM = "supplybillno";
    /**
     * 供给单据行号
     */
    public static final String SUPPLY_BILL_SEQ = "supplybillseq";
    /**
     * 仓库
     */
    public static final String SUPPLY_WAREHOUSE = "warehouse";
    /**
     * 仓位
     */
    public static final String SUPPLY_LOCATION = "location";
    /**
     * 供给存货状态
     */
    public static final String SUPPLY_STORE_STATE = "supinvstatus";
    /**
     * 供给存货类型
     */
    public static final String SUPPLY_STORE_TYPE = "supinvtype";
    /**
     * 原始供给数量
     */
    public static final String ORIGIN_SUPPLY_QTY = "srcsupplyqty";
    /**
     * 供给数量
     */
    public static final String CURRENT_SUPPLY_QTY = "supplyqty";
    /**
     * 调整建议
     */
    public static final String ADJUST_ADVISE = "adjustsuggest";
    /**
     * 调整数量
     */
    public static final String ADJUST_QTY = "adjustqty";
    /**
     * 供给日期
     */
    public static final String SUPPLY_DATE = "supplydate";
    /**
     * 建议调整日期
     */
    public static final String ADJUST_DATE = "adjustdate";
    /**
     * 异常信息
     */
    public static final String EXCEPTION_MSG = "exception";
    /**
     * 异常信息备注
     */
    public static final String EXCEPTION_MSG_TAG = "exception_tag";

    /**
     * 建议提前
     */
    public static final String ADVISE_ADVANCE = "B";
    /**
     * 建议延后
     */

    public static final String ADVISE_DELAY = "D";
    /**
     * 建议取消
     */
    public static final String ADVISE_CANCEL = "F";

    /**
     * This completes the advice codes A, B, D and F, which are plain letters compared as strings.
     */
    public static final String ADVISE_NOT_CHANGE = "A";


}
