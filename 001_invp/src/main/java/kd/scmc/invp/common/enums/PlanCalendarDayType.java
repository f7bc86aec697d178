/*
 * Maps the integer codes 1 to 4 of a planning-calendar day to workday, half workday, holiday and
 * rest day. valueOf(int) converts a stored code back to a constant and throws KDBizException,
 * naming the enum and the code, for anything else.
 */
package kd.scmc.invp.common.enums;

import kd.bos.exception.KDBizException;

public enum PlanCalendarDayType {

	/**
	 * 工作日
	 */
	WORKDAY(1),

	/**
	 * 工作半天
	 */
	HALFWORKDAY(2),

	/**
	 * 节假日
	 */
	HOLIDAY(3),

	/**
	 * 休息日
	 */
	RESTDAY(4);

	private int value;

	private PlanCalendarDayType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	public static PlanCalendarDayType valueOf(int dt) {
		switch (dt) {
		case 1:
			return WORKDAY;
		case 2:
			return HALFWORKDAY;
		case 3:
			return HOLIDAY;
		case 4:
			return RESTDAY;
		default:
			throw new KDBizException(String.format("unknown enum[%s] value: %d", PlanCalendarDayType.class.getName(), dt));
		}
	}

}
