/*
 * Field keys of the invp_dac_record entity, where the daily average consumption is stored under
 * consumeperday against organisation, material, warehouse, material group and unit.
 */
package kd.scmc.invp.common.consts;

public class InvpDacRecordConst {
    public static final String DT = "invp_dac_record";
    public static final String CREATETIME = "createtime";
    public static final String BIZORG = "bizorg";
    public static final String MATERIAL = "material";
    public static final String WAREHOUSE = "warehouse";
    /**
     * GROUPSTANDARD is the only upper-case value in this class; keep it exactly as written.
     */
    public static final String GROUPSTANDARD = "GROUPSTANDARD";
    /**物料组*/
    public static final String MATERIALGROUP = "materialgroup";
    /**库存单位*/
    public static final String BASEUNIT = "baseunit";
    /**日均消耗量*/
    public static final String DAC = "consumeperday";
    /**匹配维度*/
    public static final String SCHEMA = "schema";
    public static final String KEYCOL = "keycol";
}
