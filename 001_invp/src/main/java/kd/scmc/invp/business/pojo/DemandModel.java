/*
 * Adds one more field-mapping configuration to the base data-source model, built from the model's
 * output result object.
 */
package kd.scmc.invp.business.pojo;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * @description: 需求模型配置
 */
public class DemandModel extends BaseModel {

    private FieldMapConf resultMapConf;

    public DemandModel(DynamicObject modelObj) {
        super(modelObj);
        init(modelObj);
    }

    /**
     * Runs after the base constructor has filled the data-source maps.
     */
    private void init(DynamicObject modelObj) {
        resultMapConf = new FieldMapConf(modelObj.getDynamicObject("outputresult"));
    }

    public FieldMapConf getResultMapConf() {
        return resultMapConf;
    }
}
