/*
 * Sets fields on an IDataModel to null, either always or only when a condition holds. Header
 * fields are set directly. Entry fields are set on one given row inside a beginInit/endInit
 * bracket. Nothing happens when the condition is false or when props is null or empty.
 */
package kd.scmc.invp.common.helper;

import kd.bos.entity.datamodel.IDataModel;

import org.apache.commons.lang3.ArrayUtils;

public class DataModelHelper {

	/**
	 * 批量清除值（set null）
	 * @param iDataModel
	 * @param props
	 */
	public static void clearField(IDataModel iDataModel, String... props) {
		clearField(true, iDataModel, props);
	}

	/**
	 * 根据条件清除值（set null）
	 * @param condition
	 * @param props
	 */
	public static void clearField(boolean condition, IDataModel iDataModel, String... props) {
		// ArrayUtils.isNotEmpty also rejects a null varargs array, so a null props is not an
		// error.
		if (condition && ArrayUtils.isNotEmpty(props)) {
			for (String prop : props) {
				iDataModel.setValue(prop, null);
			}
		}
	}

	public static void clearEntryField(boolean condition, IDataModel iDataModel, int rowIdx, String... props) {
		if (condition && ArrayUtils.isNotEmpty(props)) {
			// The row-level writes run while the model is in initialization mode, unlike
			// clearField, which sets values outside it.
			iDataModel.beginInit();
			for (String prop : props) {
				iDataModel.setValue(prop, null, rowIdx);
			}
			iDataModel.endInit();
		}
	}

	public static void clearEntryField(IDataModel iDataModel, int rowIdx, String... props) {
		// Unconditional form; rowIdx must be a valid row of the entry that each prop belongs to.
		clearEntryField(true, iDataModel, rowIdx, props);
	}

}
