/*
 * Field keys of the plan run log header and of its step entry, plus the letter codes stored in its
 * status and step result fields.
 */
package kd.scmc.invp.common.consts;

/**
 * @description: 计划运算日志（invp_invplan_log）字段标识及状态值
 */
public class InvPlanLogConstants {

    public static final String INVP_INVPLAN_LOG = "invp_invplan_log";

    public static final String CAL_NUM = "calnum";
    public static final String PLAN_ORG = "planorg";
    public static final String SCHEME = "planscheme";
    public static final String STATUS = "status";
    public static final String EXECUTOR = "executor";
    public static final String START_TIME = "starttime";
    public static final String END_TIME = "endtime";
    public static final String TIME_SPAN = "timespan";
    public static final String PROCESS_RATE = "processrate";

    /**
     * The keys below belong to rows of this entry rather than to the header.
     */
    public static final String ENTRY_ENTITY = "entryentity";
    public static final String CAL_STEP = "calstep";
    public static final String PROCESS_DATA = "processdata";
    public static final String STEP_RESULT = "stepresult";
    public static final String STEP_TIME_SPAN = "steptimespan";
    public static final String DETAIL_MSG = "detailmsg";
    public static final String DETAIL_MSG_TAG = DETAIL_MSG + "_tag";

    /** 运算状态：A 运行中，B 成功，C 失败，D 手工终止 */
    public static final String STATUS_RUNNING = "A";
    public static final String STATUS_SUCCESS = "B";
    public static final String STATUS_FAIL = "C";
    public static final String STATUS_USER_STOP = "D";

    /** 步骤结果：A 完成，B 错误，C 部分错误，D 手工终止 */
    public static final String STEP_RESULT_FINISH = "A";
    /**
     * The step codes reuse the letters A to D with other meanings, so B means success as a status
     * but error as a step result; compare each field only with its own constants.
     */
    public static final String STEP_RESULT_ERROR = "B";
    public static final String STEP_RESULT_PART_ERROR = "C";
    public static final String STEP_RESULT_USER_STOP = "D";
}
