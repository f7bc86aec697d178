/*
 * Wraps sixteen of the string codes in PropertyDataTypeConst as enum constants and offers three
 * fixed groups of them: text, number and base data. BOOLEAN, DATE and ENUM belong to none of these
 * groups.
 */
package kd.scmc.invp.common.consts;

/**
 * <p>
 * 属性类型
 * </p>
 *
 */
public enum PropertyDataType {
	/** 布尔值 */
	BOOLEAN(PropertyDataTypeConst.BOOLEAN),

	/** 长文本 */
	LARGE_TEXT(PropertyDataTypeConst.LARGE_TEXT),

	/** 文本 */
	SIMPLE_TEXT(PropertyDataTypeConst.SIMPLE_TEXT),

	/** 金额 */
	AMOUNT(PropertyDataTypeConst.AMOUNT),

	/** 数量 */
	LONG(PropertyDataTypeConst.LONG),

	/** 数量INT */
	INT(PropertyDataTypeConst.INT),

	/** 数量(标准精度) */
	QTY(PropertyDataTypeConst.QTY),

	/** 其他数值 */
	OTHERNUMBER(PropertyDataTypeConst.OTHER_NUMBER),

	/** 日期 */
	DATE(PropertyDataTypeConst.DATE),
	/** 选择 */
	ENUM(PropertyDataTypeConst.ENUM),

	/** 物料 */
	MATERIAL(PropertyDataTypeConst.MATERIAL),

	/** 组织 */
	ORG(PropertyDataTypeConst.ORG),

	/** 所有者 */
	USER(PropertyDataTypeConst.USER),

	/** 多语基础资料 */
	MULTI_BASEDATA(PropertyDataTypeConst.MULTI_BASEDATA),

	/** 辅助属性 */
	FLEX(PropertyDataTypeConst.FLEX),

	/** 其他基础资料 */
	OTHER_BASEDATA(PropertyDataTypeConst.OTHER_BASEDATA)
	;

	/**
	 * The raw code from PropertyDataTypeConst, fixed for each constant.
	 */
	private final String dataType;

	private PropertyDataType(String dataType) {
		this.dataType = dataType;
	}

	/**
	 * Returns the varargs array itself, so each call builds a new array, and a caller that edits
	 * its copy does not change later results.
	 */
	public static PropertyDataType[] getDataTypeGroup(PropertyDataType... dataTypes) {
		return dataTypes;
	}

	/**
	 * 文本数据类型
	 */
	public static PropertyDataType[] getTextType() {
		return getDataTypeGroup(LARGE_TEXT, SIMPLE_TEXT);
	}

	/**
	 * 数字数据类型
	 */
	public static PropertyDataType[] getNumberType() {
		// The five numeric types; AMOUNT is included here even though PRICE has no enum constant.
		return getDataTypeGroup(AMOUNT, LONG, INT, QTY, OTHERNUMBER);
	}

	/**
	 * 基础资料数据类型
	 */
	public static PropertyDataType[] getBasedataType() {
		return getDataTypeGroup(MATERIAL, ORG, USER, MULTI_BASEDATA, FLEX, OTHER_BASEDATA);
	}

	/**
	 * Gives back the string code, for example "largeText" for LARGE_TEXT.
	 */
	public String getDataType() {
		return dataType;
	}

}
