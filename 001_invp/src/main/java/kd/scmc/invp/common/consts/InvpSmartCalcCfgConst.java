package kd.scmc.invp.common.consts;

/**
 * 计算单据配置常量
 *
 */
public class InvpSmartCalcCfgConst {

	/** 业务元数据 */
	public final static String DT = "invp_smartcalccfg";

	/** 基准水位 */
	public final static String INVLEVEL = "invlevel";
	
	/** 计算单据规则配置 */
	public final static String CALCRULECFG = "calcrulecfg";
	
	/** 过滤方案 */
	public final static String QUERYSCHEMA = "queryschema";
	
}
