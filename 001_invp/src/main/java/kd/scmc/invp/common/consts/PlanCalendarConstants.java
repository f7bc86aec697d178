package kd.scmc.invp.common.consts;

/**
 * <p>
 * 供需计划--计划日历设置常量类 .<br>
 * mrp_plancalendar
 * </p>
 */
public class PlanCalendarConstants {
	/** 创建组织 */
	public static final String CREATEORGID = "createorg.id";
	/** 辅助工作日历设置形态 */
	public final static String MRP_PLANCALENDAR = "mrp_plancalendar";
	/** 是否默认 */
	public final static String ISDEFAULT = "isfault";
	/** 工作日历明细 */
	public final static String ENTRYS = "dateentry";
	/** 日期 */
	public final static String ENTRY_DATE = "workdate";
	/** 日期类别 */
	public final static String ENTRY_DATETYPE = "datetype";
	/** 工作日类别值 */
	public final static String DATETYPE_WORKDAY = "1";
	/** 半休日类别值 */
	public final static String DATETYPE_HALFRESTDAY = "2";
	/** 法定休假日类别值 */
	public final static String DATETYPE_HOLIDAY = "3";
	/** 休息日类别值 */
	public final static String DATETYPE_RESTDAY = "4";

	/** 周日 */
	public final static String ISSUNREST = "issunrest";
	/** 周一 */
	public final static String ISMONREST = "ismonrest";
	/** 周二 */
	public final static String ISTUEREST = "istuerest";
	/** 周三 */
	public final static String ISWENREST = "iswedrest";
	/** 周四 */
	public final static String ISTHUREST = "isthurest";
	/** 周五 */
	public final static String ISFRIREST = "isfrirest";
	/** 周六 */
	public final static String ISSATREST = "issatrest";
}
