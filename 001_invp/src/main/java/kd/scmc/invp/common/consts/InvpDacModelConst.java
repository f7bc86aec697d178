/*
 * Field keys of the invp_dac_model entity: organisation, material, warehouse, auxpty, base unit
 * and quantity, the bill identity fields (date, type, id, entry id, number, entry sequence), and
 * flexmetricid with flexmetricvalue. DT repeats InvpBaseConstants.INVP_DAC_MODEL, so both must
 * change together.
 */
package kd.scmc.invp.common.consts;

/**
 * 单位库存平均日消耗量模型常量
 *
 */
public class InvpDacModelConst {
    public static final String DT = "invp_dac_model";
    public static final String ORG = "org";
    public static final String MATERIAL = "material";
    public static final String WAREHOUSE = "warehouse";
    public static final String AUXPTY = "auxpty";
    public static final String BASEUNIT = "baseunit";
    public static final String BASEQTY = "baseqty";
    public static final String BILLDATE = "billdate";
    public static final String BILLTYPE = "billtype";
    public static final String BILLID = "billid";
    public static final String BILLENTRYID = "billentryid";
    public static final String BILLNO = "billno";
    public static final String BILLENTRYSEQ = "billentryseq";
    public static final String FLEXMETRICID = "flexmetricid";
    public static final String FLEXMETRICVALUE = "flexmetricvalue";
}
