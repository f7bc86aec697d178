package kd.scmc.invp.business.pojo;

import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;

/**
 * @description: 匹配映射配置
 */
public class MatchMappingConfig {

    public MatchMappingConfig(DynamicObject matchMappingConfig) {
        throw new UnsupportedOperationException("MatchMappingConfig");
    }

    public List<String> getFields(String entityNumber) {
        throw new UnsupportedOperationException("MatchMappingConfig.getFields");
    }

    public Map<String, String> getFieldMap(String sourceEntity, String targetEntity) {
        throw new UnsupportedOperationException("MatchMappingConfig.getFieldMap");
    }

    public DataSet getTargetInfoMap(DataSet dataSet, String entityNumber) {
        throw new UnsupportedOperationException("MatchMappingConfig.getTargetInfoMap");
    }
}
