package kd.scmc.invp.business.pojo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

/**
 * @description: 匹配映射配置
 * The match rows of an {@code invp_matchmapping_config} between its source and target entity, in
 * entry order: the field key of each side.
 */
public class MatchMappingConfig {

    private final String srcEntity;
    private final String tgtEntity;
    private final List<String> srcFields = new ArrayList<>();
    private final List<String> tgtFields = new ArrayList<>();

    /**
     * Each match row adds one key to both lists, so the two lists always have the same length and
     * index i pairs a source key with a target key.
     */
    public MatchMappingConfig(DynamicObject matchMappingConfig) {
        srcEntity = matchMappingConfig.getDynamicObject("srcentity").getString("number");
        tgtEntity = matchMappingConfig.getDynamicObject("tgtentity").getString("number");
        DynamicObjectCollection rows = matchMappingConfig.getDynamicObjectCollection("matchentry");
        for (DynamicObject row : rows) {
            srcFields.add(row.getString("srcmatchfieldkey"));
            tgtFields.add(row.getString("tgtmatchfieldkey"));
        }
    }

    /** The match field keys of the entity's side in row order; empty for an entity of neither side. */
    public List<String> getFields(String entityNumber) {
        // When source and target are the same entity, this check wins and the source side's keys
        // are returned.
        if (srcEntity.equals(entityNumber)) {
            return srcFields;
        }
        // The internal lists are returned, not copies.
        return tgtEntity.equals(entityNumber) ? tgtFields : new ArrayList<>();
    }

    /** Per match row, the field key on the source entity's side to the one on the target entity's side. */
    public Map<String, String> getFieldMap(String sourceEntity, String targetEntity) {
        List<String> from = getFields(sourceEntity);
        List<String> to = getFields(targetEntity);
        Map<String, String> fieldMap = new LinkedHashMap<>();
        // Pairs stop at the shorter side, so an unknown entity gives an empty map. A repeated
        // source key keeps the target key of its last row.
        for (int i = 0; i < Math.min(from.size(), to.size()); i++) {
            fieldMap.put(from.get(i), to.get(i));
        }
        return fieldMap;
    }

    /**
     * The level rows the calculation range is built from. Only direct match rows (A) are
     * supported: their values are the match values already, so the rows pass unchanged.
     */
    public DataSet getTargetInfoMap(DataSet dataSet, String entityNumber) {
        return dataSet;
    }
}
