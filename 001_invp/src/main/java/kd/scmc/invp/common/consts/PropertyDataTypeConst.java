/*
 * Plain string codes for property data types. PropertyDataType wraps most of them, but TEXT,
 * PRICE, NUMBER, BASEDATA and UNKNOWN have no enum constant, so code that handles these must use
 * the strings directly.
 */
package kd.scmc.invp.common.consts;

/**
 * <p>
 * 属性类型常量类
 * </p>
 *
 */
public class PropertyDataTypeConst {
	/** 布尔值 */
	public final static String BOOLEAN = "boolean";

	/** 长文本 */
	public final static String LARGE_TEXT = "largeText";

	/** 文本 */
	public final static String SIMPLE_TEXT = "simpleText";

	/** 文本 */
	public final static String TEXT = "text";

	/** 金额 */
	public final static String AMOUNT = "amount";

	/** 金额 */
	public final static String PRICE = "price";

	/** 数量 */
	public final static String LONG = "long";

	/** 数量 */
	public final static String INT = "int";

	/** 数量(标准精度) */
	public final static String QTY = "qty";

	/** 其他数值 */
	public final static String OTHER_NUMBER = "othernumber";

	/** 其他数值 */
	public final static String NUMBER = "number";

	/** 日期 */
	public final static String DATE = "date";

	/** 下拉选择 */
	public final static String ENUM = "enum";

	/** 物料 */
	public final static String MATERIAL = "material";

	/** 组织 */
	public final static String ORG = "org";

	/** 所有者 */
	public final static String USER = "user";

	/** 多语基础资料 */
	public final static String MULTI_BASEDATA = "multibasedata";

	/** 辅助属性 */
	public final static String FLEX = "flex";

	/** 其他基础资料 */
	public final static String OTHER_BASEDATA = "otherbasedata";

	/**
	 * This value has no comment and no enum constant. It is different from "otherbasedata" and
	 * "multibasedata", so getBasedataType never returns a type with this code.
	 */
	public final static String BASEDATA = "basedata";

	/** 未知类型 */
	public static final String UNKNOWN = "unknown";
}
