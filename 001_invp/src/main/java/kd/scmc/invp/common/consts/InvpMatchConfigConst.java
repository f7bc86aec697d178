/*
 * Field keys of the invp_matchmapping_config entity, whose matchentry rows pair a target entity
 * field with a source entity field under a match type, a group, brackets and a logic operator. The
 * last four keys are the callback id and the value keys used when the entity selection changes.
 */
package kd.scmc.invp.common.consts;

/**
 *匹配映射表常量类
 *
 *
 */
public class InvpMatchConfigConst {

    public static final String BILL_NUMBER="invp_matchmapping_config";

    public static final String MATCH_ENTRY="matchentry";

    public static final String TARGET_ENTITY="tgtentity";

    public static final String TARGET_MATCH_FIELD="tgtmatchfield";

    public static final String TARGET_MATCH_FIELD_KEY="tgtmatchfieldkey";

    public static final String SOURCE_ENTITY="srcentity";

    public static final String SOURCE_MATCH_FIELD="srcmatchfield";

    public static final String SOURCE_MATCH_FIELD_KEY="srcmatchfieldkey";

    public static final String MATCH_TYPE="matchtype";

    public static final String MATCH_GROUP="matchgroup";

    /**
     * Same codes as InvpQueryRuleConst.MATCH_TYPE_DIR and MATCH_TYPE_GROUP: "A" for an independent
     * row and "B" for a grouped one.
     */
    public static final String MATCH_TYPE_A ="A";

    public static final String MATCH_TYPE_B ="B";

    public static final String LEFT_BRACKET="leftbracket";

    public static final String RIGHT_BRACKET="rightbracket";

    public static final String LOGIC="logic";

    /**实体变更处触发事件-改变是否可修改状态*/
    public static final String ENTITY_CHANGE_CALLBACK="changeCallBack";

    /**实体变更时取旧值*/
    public static final String OLD_VALUE="oldValue";

    /**单据实体取新值*/
    public static final String NEW_VALUE="newValue";

    /**实体变更时取变更值*/
    public static final String CHANGE_VALUE="changeValue";
}
