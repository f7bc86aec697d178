package kd.scmc.invp.common.consts;

/**
 *库存水位举例表
 *
 *
 */
public class InvpInvLevelDataConst {

    /**dt表名*/
    public static final String DT="invp_invleveldata";
    /**计划组织*/
    public static final String ORG="createorg";
    /**主计划类型*/
    public static final String MAINPLANTYPE="mainplantype";
    /**库存水位*/
    public static final String INV_LEVEL = "invlevel";
    /**库存固定维度取值*/
    public static final String DIMENSION="dimension";
    /**数据实体*/
    public static final String ENTRYENTITY="entryentity";

}
