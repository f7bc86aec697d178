/*
 * Keys of the invp_model_register entity, which registers models against a business entity: entry
 * fields for model sign id, name, data type and model type, JSON tags for the source bill, field
 * map, filter description and value, and callback ids for model-type, condition and
 * business-entity changes. The model entity numbers at the end repeat values in InvpBaseConstants,
 * and OLD_VALUE and NEW_VALUE match InvpMatchConfigConst, so a rename must be applied to each
 * copy.
 */
package kd.scmc.invp.common.consts;

public class InvpModelRegisterConst {

    // 模型注册表 -- entry
    public static final String ENTRY_NUMBER = "invp_model_register";

    // 所属实体 || 单据类型
    public static final String BUSINESS_ENTITY = "businessentity";

    // 输出类型
    public static final String OUTPUT_TYPE = "outputtype";

    // 输出结果表
    public static final String OUTPUT_RESULT = "outputresult";

    //输出表字段与 供需模型实体字段对应
    public static final String OUTPUT_TO_SUPPLY_MAPPING = "outputmappingsupply";

    // 单据实体
    public static final String ENTRY_ENTITY = "entryentity";

    // 模型标识
    public static final String SIGN_ID = "signid";

    // 模型名称
    public static final String SIGN_NAME = "signname";

    // 数据类型
    public static final String DATA_TYPE = "datatype";

    // 模型类型
    public static final String MODEL_TYPE = "modeltype";

    /**
     * Model type codes are SUPPLY "1", DEMAND "2" and WATER_LEVEL_FACTOR "3";
     * InvpBaseConstants.LEVEL_FACTOR also holds "3" and InvpBaseConstants.TWO holds "2".
     */
    public static final String SUPPLY = "1";

    public static final String DEMAND = "2";

    public static final String WATER_LEVEL_FACTOR = "3";

    // 源单单据 json标签
    public static final String SRC_BILL_DS = "srcbillds";

    // 字段值映射 json标签
    public static final String BILL_FIELD_MAP = "billfieldmap";

    // 过滤表达式描述 json标签
    public static final String FILTER_DESC_DS = "filterdescds";

    // 过滤表达式值 json标签
    public static final String FILTER_VALUE_DS = "filtervalueds";

    // 条目实体 json标签
    public static final String ENTRY_ENTITY_DS = "entryentityds";

    //是否预制
    public static final String IS_PRESET = "ispreset";

    //应用类型
    public static final String APP_TYPE = "apptype";

    //插件实现类
    public static final String TARGET_OBJ = "targetobj";

    //源单据
    public static final String SOURCE_BILL = "sourcebill";

    //模型类型-触发事件
    public static final String MODEL_TYPE_CALLBACK = "modelTypeCallback";
    //过滤表达式配置界面-触发事件
    public static final String  CONDITION_CALLBACK= "conditionSetCallback";

    //单据实体-触发事件
    public static final String BUSINESS_ENTRY_CALLBACK = "businessEntryCallback";

    //变更实体旧值
    public static final String OLD_VALUE = "oldValue";

    //变更实体新值
    public static final String NEW_VALUE = "newValue";

    //供给模型实体
    public static final String SUPPLY_MODEL = "invp_supply_model";

    //需求模型实体
    public static final String DEMAND_MODEL = "invp_demand_model";

    //安全库存模型
    public static final String SAFE_STOCK_MODEL ="invp_safestock_model";

    //日均消耗量模型
    public static final String DAC_MODEL = "invp_dac_model";
}
