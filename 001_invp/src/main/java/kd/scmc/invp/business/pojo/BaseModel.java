/*
 * Builds lookups from one configuration model object. Each row of its data-source entry collection
 * is keyed by the number of the source bill it references. For each row the model keeps both the
 * row itself and a field-mapping configuration built from the row's bill field map. Callers then
 * pass a source bill number to get that source's compiled query filter or its field mapping.
 */
package kd.scmc.invp.business.pojo;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.util.StringUtils;

/**
 * @description: 配置模型基类
 */
public class BaseModel {
    private Map<String, DynamicObject> dataSourceMap;

    private Map<String, FieldMapConf> fieldMapConfMap;

    public BaseModel(DynamicObject modelObj) {
        dataSourceMap = new HashMap<>();
        fieldMapConfMap = new HashMap<>();
        init(modelObj);
    }

    /**
     * If two rows reference the same source bill number, the later row replaces the earlier one in
     * both maps.
     */
    private void init(DynamicObject dataModel) {
        DynamicObjectCollection dataSourceEntries = dataModel.getDynamicObjectCollection("entryentityds");
        for (DynamicObject dataSourceEntry : dataSourceEntries) {
            String entityNumber = dataSourceEntry.getDynamicObject("srcbillds").getString("number");
            dataSourceMap.put(entityNumber, dataSourceEntry);

            FieldMapConf fieldMapConf = new FieldMapConf(dataSourceEntry.getDynamicObject("billfieldmap"));
            fieldMapConfMap.put(entityNumber, fieldMapConf);
        }
    }

    /**
     * Returns null when the row holds no filter JSON. Otherwise the JSON is deserialized into a
     * filter condition and compiled against the entity's metadata into a query filter. The number
     * must be one that init loaded, because the looked-up row is used without a null check.
     */
    public QFilter getDataSourceFilter(String entityNumber) {
        DynamicObject dataSource = dataSourceMap.get(entityNumber);
        String filterJson = dataSource.getString("filtervalueds");
        if (StringUtils.isEmpty(filterJson)) {
            return null;
        }

        FilterCondition filterCondition = SerializationUtils.fromJsonString(filterJson, FilterCondition.class);
        MainEntityType dataEntityType = MetadataServiceHelper.getDataEntityType(entityNumber);
        FilterBuilder filterBuilder = new FilterBuilder(dataEntityType, filterCondition);
        filterBuilder.buildFilter();
        return filterBuilder.getQFilter();
    }

    /**
     * Returns null for a number that init did not load.
     */
    public FieldMapConf getFieldMapConf(String entityNumber) {
        return fieldMapConfMap.get(entityNumber);
    }
}
