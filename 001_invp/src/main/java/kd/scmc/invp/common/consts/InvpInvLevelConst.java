/*
 * Field keys of the invp_invlevel scheme, the base-data entity types a level can refer to, and the
 * PlanType codes A to D. The four plan-method field arrays and the MRP array group the level field
 * keys, and ALL_FIELDS is their union, built once in the static block when the class is first
 * initialised. Callers look up a PlanType by its stored code with get, and can test whether a key
 * is a level field through ALL_FIELDS.
 */
package kd.scmc.invp.common.consts;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 *库存水位计算方案DT
 *
 *
 */
public class InvpInvLevelConst {

    /**dt表名*/
    public static final String DT="invp_invlevel";
    /** 物料组 */
    public static final String TYPE_MT_GRP_STAND  = "bd_materialgroupstandard";
    /** 物料组细类 */
    public static final String TYPE_MT_DETAIL = "bd_materialgroupdetail";
    /** 物料分组 */
    public static final String TYPE_MT_GRP = "bd_materialgroup";
    /** 物料 */
    public static final String TYPE_MT = "bd_material";
    /** 物理组织 */
    public static final String TYPE_BOS_ORG = "bos_org";
    /** 仓库 */
    public static final String TYPE_WAREHOUSE = "bd_warehouse";
    /** 物料清单孙单据体 */
    public static final String ENTRYENTITY = "entryentity";
    /** 库存维度 */
    public static final String DIMENSION = "dimension";
    /** 计划组织*/
    public static final String ORG = "createorg";
    /** 子计划类型*/
    public static final String PLANTYPE = "plantype";
    /** 主计划类型*/
    public static final String MAINPLANTYPE = "mainplantype";
    /** 生效日期*/
    public static final String DATESTART = "datestart";
    /** 失效日期*/
    public static final String DATEEND = "dateend";
    /** 计划员*/
    public static final String PLANNER = "planner";
    /** 计划组*/
    public static final String PLANGROUP = "plangroup";
    /** 再订货点*/
    public static final String REORDER = "reorder";
    /** 经济批量*/
    public static final String ECOBATCH = "ecobatch";
    /** 日均消耗量*/
    public static final String DAILYCONSUME = "dailyconsume";
    /** 安全库存*/
    public static final String SAFEINV = "safeinv";
    /** 最大库存*/
    public static final String MAX = "max";
    /** 最小库存*/
    public static final String MIN = "min";
    /** 目标可用天数*/
    public static final String TGTINVDAYS = "tgtinvdays";
    /** 紧急天数*/
    public static final String URGENTINVDAYS = "urgentinvdays";
    /** 组合供给类型*/
    public static final String SUPPLYTYPE = "supplytype";
    /** 组合供给天数*/
    public static final String SUPPLYDAY = "supplyday";
    /** 采购提前期*/
    public static final String DELIVERYTIME = "deliverytime";
    /** 物料属性*/
    public static final String MATERIALATTR = "materialattr";
    /** 运算符*/
    public static final String OPERATOR = "operator";
    /** 预留类型*/
    public static final String RESERVEDTYPE = "reservedtype";
    /** 产出率*/
    public static final String YIELD = "yield";
    /** 损耗率*/
    public static final String WASTAGERATE = "wastagerate";
    /** 损耗率公式*/
    public static final String WASTAGERATEFORMULA = "wastagerateformula";
    /** 累计提前期*/
    public static final String LEADTIME = "leadtime";
    /** 检验提前期*/
    public static final String INSPECTIONLEADTIME = "inspectionleadtime";
    /** 预处理时间*/
    public static final String PREPROCESSINGTIME = "preprocessingtime";
    /** 后处理时间*/
    public static final String POSTPROCESSINGTIME = "postprocessingtime";
    /** 计划系数*/
    public static final String PLANTAG = "plantag";

    /**
     * getValue(), not name() or ordinal(), gives the code that get accepts: REORDER has code "A",
     * while its name is "REORDER" and its ordinal is 0.
     */
    public static enum PlanType {

        REORDER("A"),

        MAXMIN("B"),

        BALANCEINV("C"),

        FIXEDPEROID("D");

        /**
         * 编码
         */
        private String value = null;

        private PlanType(final String value) {

            this.value = value;
        }

        /**
         * 获得实例
         *
         * @param value
         *            编码
         * @return 对应的计划类型, 未找到时为null
         */
        public static PlanType get(final String value) {

            // Linear scan over the four constants that returns the first one whose code equals the
            // argument, e.g. get("B") returns MAXMIN; the match is case-sensitive, so get("b")
            // finds nothing.
            for (final PlanType planType : PlanType.values()) {

                if (planType.getValue().equals(value)) {

                    return planType;
                }
            }
            // Reached for an unknown code and also for null, because equals(null) is false, so
            // callers must null-check the result.
            return null;
        }

        /**
         * 获得枚举值
         *
         * @return 编码
         */
        public String getValue() {

            return this.value;
        }
    }

    /**
     * Groups of level field keys named after the four plan methods; nothing in this class ties an
     * array to a PlanType constant, and LEADTIME appears in three of the groups.
     */
    public static final String[] ISREORDERPOINT_FIELDS = {REORDER,ECOBATCH,DAILYCONSUME,SAFEINV,LEADTIME};

    public static final String[] ISMAXANDMIN_FIELDS = {MAX,MIN,LEADTIME};

    public static final String[] ISBALANCEINV_FIELDS = {SAFEINV,LEADTIME};

    public static final String[] ISFIXEDPERIOD_FIELDS = {TGTINVDAYS,DAILYCONSUME,URGENTINVDAYS,SUPPLYTYPE,SUPPLYDAY,PREPROCESSINGTIME,POSTPROCESSINGTIME,DELIVERYTIME};

    /**
     * Shares PREPROCESSINGTIME and POSTPROCESSINGTIME with ISFIXEDPERIOD_FIELDS.
     */
    public static final String[] MRP_FIELDS = {MATERIALATTR,OPERATOR,RESERVEDTYPE,YIELD,WASTAGERATE,WASTAGERATEFORMULA,INSPECTIONLEADTIME,PREPROCESSINGTIME,POSTPROCESSINGTIME,PLANTAG};


    /**
     * The set grows past its initial capacity of 16 as it is filled: the arrays hold 28 entries,
     * and 6 of them are repeats (LEADTIME twice, plus SAFEINV, DAILYCONSUME, PREPROCESSINGTIME and
     * POSTPROCESSINGTIME once each), so the set ends with 22 keys.
     */
    public static final Set<String> ALL_FIELDS = new HashSet<>(16);

    static {
        // This block must stay below the array and set declarations, because static initialisers
        // run in textual order and reading these fields before they are declared is an illegal
        // forward reference.
        ALL_FIELDS.addAll(Arrays.asList(ISREORDERPOINT_FIELDS));
        ALL_FIELDS.addAll(Arrays.asList(ISMAXANDMIN_FIELDS));
        ALL_FIELDS.addAll(Arrays.asList(ISBALANCEINV_FIELDS));
        ALL_FIELDS.addAll(Arrays.asList(ISFIXEDPERIOD_FIELDS));
        ALL_FIELDS.addAll(Arrays.asList(MRP_FIELDS));
    }

}
