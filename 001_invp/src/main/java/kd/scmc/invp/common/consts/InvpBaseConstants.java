/*
 * Holds the shared string keys of the invp module: entity numbers such as invp_invlevel and the
 * model entities, field keys such as status, enable and org, and short value codes that are
 * compared against stored field values. Every member is a public static final String, so the
 * compiler inlines each value into the classes that use it, and those classes see a changed value
 * only after they are recompiled. InvpInitModelConstants extends this class, so these members can
 * also be reached through that subclass.
 */
package kd.scmc.invp.common.consts;

/**
 * 项目基础常量
 */
public class InvpBaseConstants {

    /**
     * 库存水位计算方案表
     */
    public static final String MSPLAN_INVLEVEL = "invp_invlevel";

    /**
     * 模型登记注册表
     */
    public static final String INVP_MODEL_REGISTER = "invp_model_register";

    /**
     * 水位算法配置表(基础水位算法, 安全库存算法, 需求算法, 供给算法, 等等)
     */
    public static final String INVP_ALGOCONFIG = "invp_algoconfig";

    /**
     * 水位计算规则表(基础水位算法, 安全库存算法, 需求算法(父), 供给算法(父)下的录规则的单据)
     */
    public static final String INVP_CALRULECFG = "invp_calrulecfg";

    /**
     * 水位查询方案表(需求算法/供给算法/安全库存算法第一步)
     */
    public static final String INVP_LEVELQUERYSCHEMA = "invp_levelqueryschema";

    /**
     * 启用/布控状态(1:启用/布控; 0:不启用/未布控)
     */
    public static final String ENABLE = "enable";
    public static final String ENABLED = "enabled";
    /**
     * ON and OFF are string codes, not booleans, so compare them with equals against the stored
     * value, e.g. "1".equals(value) for an enabled record.
     */
    public static final String ON = "1";
    public static final String OFF = "0";

    /**
     * 单据状态
     */
    public static final String STATUS = "status";

    /**
     * SUBMIT and STATUS_B both hold "B", so a status that equals one of them also equals the
     * other.
     */
    public static final String SUBMIT = "B";

    public static final String AUDIT = "C";

    public static final String STATUS_A = "A";

    public static final String STATUS_B = "B";
    public static final String ID = "id";

    /**
     * modeltype
     */
    public static final String MODELTYPE = "modeltype";

    /**
     * 库存水位影响因子 ==3
     */
    public static final String LEVEL_FACTOR = "3";

    /**
     * 注册: 模型类型表达层级关系取值 ==2
     */
    public static final String TWO = "2";

    public static final String INVP_CUS_SERVICELEVEL = "invp_cus_servicelevel";

    public static final String TGTENTITY = "tgtentity";

    public static final String SRCENTITY = "srcentity";

    public static final String NUMBER = "number";

    /**
     * 模型实体表
     */
    public static final String INVP_SAFESTOCK_MODEL = "invp_safestock_model";

    /**
     * Same value as InvpDacModelConst.DT and InvpModelRegisterConst.DAC_MODEL; these are separate
     * constants, so renaming the entity means changing each of them.
     */
    public static final String INVP_DAC_MODEL = "invp_dac_model";

    /**
     * OUTPUT_TYPE, OUTPUT_RESULT, BUSINESS_ENTITY, SRC_BILL_DS and ENTRY_ENTITY_DS have identical
     * values in InvpModelRegisterConst.
     */
    public static final String OUTPUT_TYPE = "outputtype";
    public static final String SRC_BILL_DS = "srcbillds";
    public static final String ENTRY_ENTITY_DS = "entryentityds";
    public static final String OUTPUT_RESULT = "outputresult";
    public static final String BUSINESS_ENTITY = "businessentity";
    public static final String INVP_PLAN_ADVICE = "invp_plan_advice";
    public static final String FILTER = "filter";
    public static final String ROW = "row";

    /**
     * Matches InvpModelRegisterConst.DEMAND_MODEL and InvpDemandBillConstants.ENTITY_NUM, and
     * INVP_SUPPLY_MODEL below matches InvpModelRegisterConst.SUPPLY_MODEL.
     */
    public static final String INVP_DEMAND_MODEL = "invp_demand_model";

    public static final String INVP_SUPPLY_MODEL = "invp_supply_model";

    public static final String SOURCEENTITY_NUMBER = "sourceentitynumber";

    public static final String TARGETENTITY_NUMBER = "targetentitynumber";

    public static final String SBS_BILLFIELDMAPPING = "sbs_billfieldmapping";
    public static final String COLSMAP = "colsmap";
    public static final String TARGETOBJCOL = "targetobjcol";

    public static final String INVP_INIT_MODEL = "invp_init_model";

    public static final String QUERY_PERM_ID = "47150e89000000ac";
    public static final String BOS_ORG = "bos_org";

    public static final String BOS_USER = "bos_user";

    public static final String ORG = "org";

    public static final String INVP = "invp";

    public static final String NAME = "name";

    public static final String REFRESH = "refresh";

    public static final String BOS_ORG_STRUCTURE = "bos_org_structure";

    public static final String MATERIAL = "material";

    public static final String SAFE_STOCK_SCHEME = "invp_safestock_scheme";




}
