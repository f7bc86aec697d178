/*
 * Adds one field mapping to the base model, built from the model's outputmappingsupply reference
 * after the base constructor has run, and afterwards only read through its getter.
 */
package kd.scmc.invp.business.pojo;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * @description: 供应模型配置
 */
public class SupplyModel extends BaseModel {

    private FieldMapConf result2supMapConf;

    public SupplyModel(DynamicObject modelObj) {
        super(modelObj);
        init(modelObj);
    }

    private void init(DynamicObject modelObj) {
        result2supMapConf = new FieldMapConf(modelObj.getDynamicObject("outputmappingsupply"));
    }

    /**
     * 计划建议到供应单据的字段映射
     */
    public FieldMapConf getResult2supMapConf() {
        return result2supMapConf;
    }
}
