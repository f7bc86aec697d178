package kd.scmc.invp.common.consts;

/**
 *影响因子DT
 *
 */
public class InvpLevelFactorConst {

    /**dt表名*/
    public static final String DT="invp_levelfactor";
    /**计划组织*/
    public static final String PLAN_ORG="createorg";

    /**类型*/
    public static final String TYPE="type";
    /**是否适用再订货点*/
    public static final String ISREORDERPOINT="isreorderpoint";
    /**是否业最大最小值*/
    public static final String ISMAXANDMIN="ismaxandmin";
    /**是否适用定期法*/
    public static final String ISFIXEDPERIOD="isfixedperiod";
    /**是否业均衡库存*/
    public static final String ISBALANCEINV="isbalanceinv";
    /**影响因子绑定的实体*/
    public static final String ENTRYENTITY="entryentity";
    /**关联实体*/
    public static final String RELENTITY="relentity";
    /**实体字段*/
    public static final String RELFIELD="relfield";
    /**实体字段标识*/
    public static final String RELFIELDKEY="relfieldkey";
    /**是否展示*/
    public static final String ISSHOW="isshow";
    /**是否锁定*/
    public static final String ISLOCK="islock";
    /**是否必录*/
    public static final String ISMUSTINPUT="ismustinput";
    /**计划方案类型*/
    public static final String PLANTYPE="plantype";

    /**关联实体标识数组*/
    public static final String[] RELENTITY_ARRAY= new String[]{InvpInvLevelConst.DT,InvpInvLevelDataConst.DT};
}
