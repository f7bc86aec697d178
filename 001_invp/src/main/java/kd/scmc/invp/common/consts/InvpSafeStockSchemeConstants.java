package kd.scmc.invp.common.consts;

/**
 * 安全库存方案属性
 */
public class InvpSafeStockSchemeConstants extends InvpBaseConstants {

	/** 基准水位 */
	public final static String INV_LEVEL = "invlevel";
	/** 方案组织 */
	public final static String PLAN_ORG = "createorg";
	/** 消耗模型 */
	public final static String CONSUMPTION_MODEL = "consumptionmodel";
	/** 服务水平 */
	public final static String SERVICE_LEVEL = "servicelevel";
	/** 加选服务水平 */
	public final static String CHOSE_SEVICELEVEL = "chose_sevicelevel";
	/** 波动系数 */
	public final static String COEFFICIENT = "coefficient";
	/** 需求方案映射 */
	public final static String DEMMAPPING = "demmapping";
	/** 安全库存水位列 */
	public final static String INVLEVELCOL = "invlevelcol";
	/** 目标水位标识 */
	public final static String INVLEVELCOLSIGN = "invlevelcolsign";
	/** 追溯天数 */
	public final static String TRACEDAYS = "tracedays";
	/** 更新基准水位的方式 */
	public final static String UPDATETYPE = "updatetype";
	/** 日均消耗计算插件 */
	public final static String CALPLUGIN = "calplugin";

	/**
	 * 安全库存方案明细页签相关属性
	 */
	/** 安全库存方案记录 */
	public final static String INVP_SAFESTOCK_RECORD = "invp_safestock_record";
	/** 创建时间 */
	public final static String CREATETIME = "createtime";
	/** 安全库存方案 */
	public final static String SCHEME = "scheme";
	/** 业务组织 */
	public final static String BIZORG = "bizorg";
	/** 物料分组标准 */
	public final static String GROUPSTANDARD = "groupstandard";
	/** 物料分组 */
	public final static String MATERIALGROUP = "materialgroup";
	/** 基本单位 */
	public final static String BASEUNIT = "baseunit";
	/** 安全库存量 */
	public final static String SAFESTOCK = "safestock";
	/** 日均消耗量 */
	public final static String CONSUMEPERDAY = "consumeperday";
	/** 安全库存可用天数 */
	public final static String SAFESTOCKDAYS = "safestockdays";
	/** 关键字段 */
	public final static String KEYCOL = "keycol";
	/** 手工录入 */
	public final static String MANUALCALCULATE = "manualcalculate";
	/** 暂存 */
	public final static String SAVE = "save";
	/** 物料 */
	public final static String MATERIAL = "material";
	/** 仓库 */
	public final static String WAREHOUSE = "warehouse";
	
	
}
