package kd.scmc.invp.common.consts;

/**
 * <p>
 * 供应单据常量类
 * </p>
 *
 */
public class InvpSupplyBillConstants {
	/** 全渠道-库存方案-供应单据 */
	public final static String INVP_SUPPLY_BILL = "invp_supply_model";

	/** 供应组织 */
	public final static String SUPPLY_ORG_UNIT = "supplyorg";
	/** 供应单据类型 */
	public final static String SRC_BILL_TYPE = "srcbill";
	/** 供应日期 */
	public final static String SUPPLY_DATE = "supplydate";
	/** 需求单据编号 */
	public final static String BILL_NUMBER = "billno";
	/** 需求单据单据内码 */
	public final static String BILL_ID = "billid";
	/** 需求单据分录内码 */
	public final static String ENTRY_ID = "billentryid";
	/** 行号 */
	public final static String ENTRY_SEQ = "linenum";
	/** 所有者类型 */
	public final static String OWNER_TYPE = "onwertype";
	/** 物料 */
	public final static String MATERIAL = "materiel";
	/** 供应仓库 */
	public final static String SUPPLY_WAREHOUSE = "supplywarehouse";
	/** 供应仓位 */
	public final static String SUPPLY_LOCATION = "supplylocation";
	/** 库存组织 */
	public final static String INV_ORG = "invorg";
	/** 计量单位转换率id */
	public final static String FLEX_METRIC_ID = "flexmetricid";
	/** 库存类型 */
	public final static String STORE_TYPE = "invtype";
	/** 库存状态 */
	public final static String STORE_STATE = "invstatus";
	/** 所有者 */
	public final static String OWNER = "owner";
	/** 辅助属性 */
	public final static String ASSIST_PROP = "flexarea";
	/** 供应基本数量 */
	public final static String SUPPLY_BASE_QTY = "baseqty";
	/** 原始基本数量 */
	public final static String ORIGIN_BASE_QTY = "originbaseqty";
	/** 基本单位 */
	public final static String BASE_UNIT = "baseunit";
	/** 供应分录ID，是消费生产方案供应元数据手工编码与包含打平的供应实体的中间桥梁 */
	public final static String SUPPLY_ENTITY = "sy";
}
