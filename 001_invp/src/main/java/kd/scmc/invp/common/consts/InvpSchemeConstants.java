/*
 * String keys for the inventory planning scheme's fields, entries and forms, grouped into demand,
 * supply and shared sections, plus two single-letter option codes. Each member is a compile-time
 * String constant, so callers get the text copied in when they compile, and a changed value only
 * reaches them after they are recompiled. Some names share one value: DEM_PRIORITY_ENTRY and
 * DEMPRIORITYENTRY are both "demprientry", DEM_COL_SIGN and DEMAND_ORDER_FIELD are both
 * "demcolsign", and INVP_CONDITIONSETUP and CONDITION_SET_CALLBACK are both "invp_conditionsetup".
 * Each is declared on its own, so editing one leaves its twin unchanged.
 */
package kd.scmc.invp.common.consts;

/**
 * Public static members of InvpBaseConstants can also be reached through this class name. Several
 * names differ from their values: BILLDATE holds "demanddate", SUP_DELAY_TYPE holds "scoutofdate",
 * and CAL_RULE_PLAN_TYPE holds "type" while PLAN_TYPE holds "plantype". AUTO_UPDATE_INVLEVEL
 * ("autoupdateinvlevel") and UPDATE_INV_LEVEL ("updateinvlevel") are separate keys despite having
 * the same comment. NOT_ADJUST "C" and WHOLE_ADJUST "A" are short option codes, not field keys.
 * INV_LEVEL and PLAN_ORG hold the same values as the fields of the same name in
 * InvpSafeStockSchemeConstants.
 */
public class InvpSchemeConstants extends InvpBaseConstants {
	/** 基准水位 */
	public final static String INV_LEVEL = "invlevel";
	/** 方案组织 */
	public final static String PLAN_ORG = "createorg";
	/** 平衡算法方案 */
	public final static String ALGORITHM_PLAN = "algorithmplan";
	/** 自动更新基准水位 */
	public final static String AUTO_UPDATE_INVLEVEL = "autoupdateinvlevel";
	/**	计算规则 */
	public final static String CALRULE = "calrule";
	/** 进行系数方案 */
	public final static String GENFACTOR_SCHEME = "genfactorscheme";

	/**
	 * 单据转换录入界面关闭自动更新基准水位按钮
	 */
	public final static String CLOSE_AUTOUPDATE_INVLEVEL = "close_autoupdate_invlevel";

	/**
	 * 修改计算规则计划类型
	 */
	public static final String CHANGE_PLAN_TYPE = "change_plan_type";

	/** 计划类型分录标识 */
	public final static String PLANTYPE_ENTRY = "plantypeentry";
	/** 计划类型 */
	public final static String PLAN_TYPE = "plantype";
	/** 计划类型 */
	public final static String CAL_RULE_PLAN_TYPE = "type";

	/** ============== 需求方案 begin ============== */
	/** 需求方参数分录 */
	public final static String ENTRY_DEMAND_ORG = "entrydemandorg";
	/** 组织参数页签 */
	public final static String ORGPARAMENTRY = "orgparamentry";
	/** 供应策略页签 */
	public final static String ENTRY_SUPPLYPOLICY = "entrysupplypolicy";
	/** 需求模型 */
	public final static String DEMAND_MODEL = "demandmodel";
	/** 需求方参数 */
	public final static String DEMAND_PARAM_ENTRY = "demandparamentry";
	/** 数据源 */
	public final static String DEMAND_SRC = "demandsrc";
	/**
	 * Key in the demand section with no comment of its own. It pairs with INSUPCAL in the supply
	 * section, and the two values differ only in "dem" versus "sup", so swapping them reads the
	 * other section's field without any error.
	 */
	public final static String INDEMCAL = "indemcal";
	/** ============== 需求方案 end ============== */

	/** ============== 供应方案 begin ============== */
	public final static String SUPPLY_MODEL = "supplymodel";
	/** 供应计算参数 */
	public final static String INSUPCAL = "insupcal";
	/** 供应计算参数 */
	public final static String SUP_PARAM_ENTRY = "supparamentry";
	/** 数据源 */
	public final static String SUPPLY_DATA_SRC = "supplydatasrc";
	/** 计划建议计算 */
	public final static String PLAN_ADVICE_MAP = "planadvicemap";

	/**
	 * 需求单据优先级分录
	 */
	public final static String DEM_PRIORITY_ENTRY = "demprientry";

	/**
	 * 方案关联的需求单据
	 */
	public final static String DEMAND_ENTITY = "demandentity";
	/**
	 * 业务设置中的需求单据名称
	 */
	public static final String DEM_COL_NAME = "demcolname";
	/**
	 * 业务设置中的需求单据标识
	 */
	public static final String DEM_COL_SIGN = "demcolsign";
	/**
	 * 需求日期
	 */
	public final static String BILLDATE = "demanddate";

	/**
	 * 方案关联的需求单据中的单据头
	 */
	public final static String BILL_HEAD = "billhead";

	/**
	 * 供需映射
	 */
	public final static String SUP_TO_DEM_MAPPING = "suptodemmapping";

	/**
	 * 需求与水位映射
	 */
	public final static String DEM_TO_LEVEL_MAPPING = "demtolevelmapping";
	/** ============== 供应方案 end ============== */

	/** ============== 需求、供应方案公共部分 begin ============== */
	/** 动态属性元数据 */
	public final static String INVP_SCHEME = "invp_scheme";
	/** 排序字段 */
	public final static String DEMAND_ORDER_FIELD = "demcolsign";
	/** 排序方式 */
	public final static String DEMAND_ORDER_TYPE = "demsorttype";
	/** 需求优先级 */
	public final static String DEMPRIORITYENTRY = "demprientry";
	/** 取消供应 */
	public final static String NOT_ADJUST = "C";
	/** 整体调整 */
	public final static String WHOLE_ADJUST = "A";
	/** 供应调整策略,是否取消供应的;是否整体调整的 */
	public final static String SUP_ADJUST_ENTRY = "supadjustentry";
	/** 实体类型 */
	public final static String ENTITYTYPE = "entitytype";


	/** ============== 供应方案从供应方案-输出原料输出单据类型 begin ============== */
	/** 动态属性元数据 */
	public final static String OUTPUT_RES_ENTRY = "outputresentry";
	/** 物料单据 */
	public final static String UNION_SRC_ENTITY = "unionsrcentity";
	/** 物料单据单据名称 */
	public final static String UNION_COL_NAME = "unioncolname";
	/** 物料单据标识 */
	public final static String UNION_COL_SIGN = "uniocolsign";

	/**
	 * 输出单据列中过滤条件
	 */
	public final static String FILTER_CONDITION = "filtercondition";

	/** 过滤值 */
	public final static String FILTER_VALUE = "filtervalue";
	/** ============== 供应方案从供应方案-输出原料输出单据类型 end ============== */

	/** 需求方案凭证-凭证中变动的表格明细分录 */
	public final static String OUTPUT_PARAM_ENTRY = "outputparamentry";

	/**
	 * 需求方案/供应方案-凭证-输出策略设置
	 */
	public final static String INVP_CONDITIONSETUP = "invp_conditionsetup";
	/**
	 * 输出策略设置回调前端校验
	 */
	public final static String CONDITION_SET_CALLBACK = "invp_conditionsetup";
	/** 目标单据 */
	public final static String TARGET_PUT_BILL = "targetputbill";
	/** 执行操作 */
	public final static String AUTOPUT_BOTP = "autoputbotp";
	/** 自动生成/指定状态 */
	public final static String AUTOPUT = "autoput";
	/** ============== 需求、供应方案公共部分 end ============== */
	/** 自动更新基准水位 */
	public final static String UPDATE_INV_LEVEL = "updateinvlevel";

	/** 展望的日期范围 */
	public final static String PLAN_OUT_LOOK = "planoutlook";
	/** 供应延期天数 */
	public final static String SUP_DELAY_DAY = "supdelayday";
	/** 需求延期天数 */
	public final static String DEM_DELAY_DAY = "demdelayday";
	/** 供应延期类型 */
	public final static String SUP_DELAY_TYPE = "scoutofdate";
	/** 需求延期类型 */
	public final static String DEM_DELAY_TYPE = "outofdate";
	/** 允许提前期 */
	public final static String ALLOW_LEAD_TIME = "allowleadtime";
	/** 允许延期期 */
	public final static String ALLOW_DELAY_TIME = "allowdelaytime";
	/** 供应调整策略 */
	public final static String ADJUST_STRATEGY = "adjuststrategy";

	/**
	 * 自动审核计划建议
	 */
	public static final String AUTO_AUDIT_ADVISE = "autoauditplanadv";

	/**
	 * 提前期缺口升序排序
	 */
	public static final String LEAD_TIME_LACK_ASC = "leadtimelackasc";

	/** 目标单据默认状态 **/
	public static final String TARGET_BILL_STATUS = "targetbillstatus";

}
