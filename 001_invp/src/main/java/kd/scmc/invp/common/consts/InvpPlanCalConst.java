/*
 * Keys of the invp_plancal bill: planning organisation, scheme, plan date and the startcalculate
 * operation. PLAN_VIEW_ID repeats InvpInitModelConstants.PLAN_VIEW_ID.
 */
package kd.scmc.invp.common.consts;

/**
 * 计划计算单DT
 *
 *
 */
public class InvpPlanCalConst {

    /**
     * 单据编号
     */
    public static final String BILL_NUMBER="invp_plancal";
    /**
     * 计划组织
     */
    public static final String PLAN_ORG="org";
    /**
     * 计划方案
     */
    public static final String PLAN_SCHEME="planscheme";
    /**
     * 计划日期
     */
    public static final String PLAN_DATE="plandate";
    /**
     * 执行计划计算
     */
    public static final String START_CALCULATE="startcalculate";

    public static final long PLAN_VIEW_ID = 914427355726916608L;
}
