package kd.scmc.invp.common.consts;

/**
 * <p>
 * 定时任务方案---引导界面变量常量类.
 * </p>
 */
public class ScheduleSchemeConst {
	/**
	 * Suffix string; its point of use does not appear in this class.
	 */
	public final static String SKDJ = "_SKDJ";

	/**
	 * Form key of the schedule scheme itself.
	 */
	public final static String BILL_NUMBER = "invp_schedule_scheme";

	/** 定时任务元数据 */
	public final static String SCH_JOB = "sch_job";

	/**
	 * The values from ORG through WATER_LEVEL are field keys or entity form keys used in the
	 * schedule scheme. INVP_PLAN through WATER_LEVEL name the target scheme and bill forms, and
	 * INVP_PLAN reads the same as InvpSchemeConstants.INVP_SCHEME.
	 */
	public final static String ORG = "org";

	public final static String SCHEME_TYPE = "schemetype";

	public final static String INVP_PLAN = "invp_scheme";

	public final static String SAFE_INV_DAYS = "invp_safestock_scheme";

	public final static String PRE_DAILY_USE = "invp_dailyavgcomsumption";

	public final static String WATER_LEVEL = "invp_invlevel";

	/**
	 * 定时方案
	 */
	public final static String PLAN_SCHEME = "planscheme";

	/**
	 * 定时方案状态
	 */
	public final static String STATUS = "status";
	/**
	 * 定时方案状态
	 */
	public final static String ENABLE = "enable";

	/**
	 * 定时任务元数据
	 */
	public final static String SCHEME_JOB = "schemejob";


	/**
	 * 查询定时任务方案的任务策略参数
	 */
	public final static String QUERY_SCHEME_TASK = "queryschemetask";

	/**
	 * 定时任务ID标识
	 */
	public final static String SCH_JOB_NUM = "schemejob_number";

}
