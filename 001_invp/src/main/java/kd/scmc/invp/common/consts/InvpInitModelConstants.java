/*
 * Field keys and the gen_inititem and exec_init operation names for the init model. Through
 * inheritance it also exposes STATUS, ENABLE and the other keys of InvpBaseConstants.
 */
package kd.scmc.invp.common.consts;

/**
 * 期初库存
 *
 */
public class InvpInitModelConstants extends InvpBaseConstants {

    public static final String GEN_INITITEM = "gen_inititem";
    public static final String EXEC_INIT = "exec_init";
    /**
     * Same literal as InvpPlanCalConst.PLAN_VIEW_ID but declared separately, so changing one
     * leaves the other unchanged.
     */
    public static final long PLAN_VIEW_ID = 914427355726916608L;
    public static final String VIEW = "view";
    public static final String ISCTRLUNIT = "isctrlunit";
    public static final String MODIFYTIME = "modifytime";
    public static final String CREATETIME = "createtime";
    public static final String CREATOR = "creator";
    public static final String MODIFIER = "modifier";
    public static final String MODELITEM = "modelitem";
    public static final String INITTEXT = "inittext";
    public static final String INITSTATUS = "initstatus";
    public static final String INIT_IDS = "init_ids";
}
