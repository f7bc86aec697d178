/*
 * Builds error codes for planning-calendar problems. Each call returns a new ErrorCode whose
 * message is loaded localized from the scmc-invp-form resources.
 */
package kd.scmc.invp.common.errorcode;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.ErrorCode;

/**
 * @description 错误码定义与获取方法
 */

public class InvPlanErrors {

	public static ErrorCode getNoWorkDayInCalendar() {
		return new ErrorCode("NO_WORK_DAY_IN_CALENDAR",
				ResManager.loadKDString("计划日历设置错误 - 每天都是休日。", "InvPlanErrors_0", "scmc-invp-form"));
	}

	public static ErrorCode getNoWorkCalendar() {
		return new ErrorCode("NO_WORK_CALENDAR",
				ResManager.loadKDString("计划日历未设置: %s", "InvPlanErrors_1", "scmc-invp-form"));
	}

}
