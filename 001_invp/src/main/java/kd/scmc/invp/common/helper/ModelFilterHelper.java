/*
 * Turns model configuration records into query filters and select lists, then uses them to query
 * source entities and union the results. Entry rows of an inventory-level record become maps from
 * dimension field to value, optionally after a row filter expression removes rows.
 * buildModelDimensionQFilter combines one such map with the match rows of a rule into a bracketed
 * filter, and sends group-based rows to the two group helpers. buildSrcDataFilter and
 * buildSelectFields each return a map keyed by source entity number, and loadDataSet and
 * loadUnionDataSet read from both maps. Field mappings are reloaded in full through loadFullDym
 * before their rows are read.
 */
package kd.scmc.invp.common.helper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.CRCondition;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.formula.CalcExprParser;
import kd.bos.entity.formula.ExpressionParameter;
import kd.bos.entity.formula.RowDataModel;
import kd.bos.entity.function.FunctionManage;
import kd.bos.entity.property.BasedataProp;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

import org.apache.commons.collections4.BidiMap;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.bidimap.DualHashBidiMap;
import org.apache.commons.collections4.map.MultiKeyMap;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

public class ModelFilterHelper {

    /**
     * &#x5F97;&#x5230;&#x6A21;&#x578B;&#x7EF4;&#x5EA6;&#x6620;&#x5C04;&#x957F;&#x4FE1;&#x606F;
     */
    static List<Map<String, Object>> getDimensionMap(DynamicObject invlevelDym) {
        // &#x5C06;&#x7EF4;&#x5EA6;&#x7684;&#x6BCF;&#x4E2A;&#x4E3B;&#x952E;&#x5B57;&#x6BB5;&#x5BF9;&#x5E94;&#x7684;&#x503C;&#x662F;&#x51E0;&#x4E2A;map&#x5305;&#x88C5;&#x8D77;&#x6765;
        List<Map<String, Object>> mapList = new ArrayList<>(5);

        // The referenced dimension is reloaded by primary key from the cache so that its
        // entryentity rows can be read.
        DynamicObject dimension = loadFullDym(invlevelDym.getDynamicObject("dimension"));
        // &#x627E;&#x5230;&#x7EF4;&#x5EA6;&#x7684;&#x6240;&#x6709;&#x5B57;&#x6BB5;&#x4E3B;&#x952E;

        DynamicObjectCollection dimensions = dimension.getDynamicObjectCollection("entryentity");
        // A set, so repeated association object numbers collapse to one key; each number is then
        // used directly as a property name on the inventory-level entry rows.
        Set<String> dimensionFields = new HashSet<>();
        for (DynamicObject row : dimensions) {
            String entityKey = row.getString("associationobject.number");
            dimensionFields.add(entityKey);
        }

        // &#x5982;&#x4F55;&#x627E;&#x5230;&#x6BCF;&#x4E2A;&#x7EF4;&#x5EA6;&#x4E3B;&#x952E;&#x5BF9;&#x5E94;&#x7684;&#x503C;&#xFF1F;
        DynamicObjectCollection rows = invlevelDym.getDynamicObjectCollection("entryentity");
        // Builds one map per entry row, in row order. Each map holds every dimension field,
        // including fields whose value is null.
        for (DynamicObject row : rows) {
            Map<String, Object> dimensionMap = new HashMap<>(4);
            for (String dimensionField : dimensionFields) {
                Object val = row.get(dimensionField);
                // A base data value is replaced by its primary key, so a material reference, for
                // example, is stored as its id and can go straight into an equality or "in"
                // filter.
                if (val instanceof DynamicObject) {
                    dimensionMap.put(dimensionField, ((DynamicObject) val).getPkValue());
                } else {
                    dimensionMap.put(dimensionField, val);
                }
            }
            mapList.add(dimensionMap);
        }
        return mapList;
    }

    /**
     * &#x6784;&#x5EFA;&#x7EF4;&#x5EA6;&#x5339;&#x914D;&#x8FC7;&#x6EE4;&#x6761;&#x4EF6;
     *
     * @param dimensionMatchDym  &#x5C31;&#x662F;&#x6A21;&#x578B;&#x89C4;&#x5219;&#x7684;&#x8FC7;&#x6EE4;&#x4F53;,&#x91CC;&#x9762;&#x5B9A;&#x4E49;(&#x54EA;&#x51E0;&#x4E2A;&#x5B57;&#x6BB5;)&#x597D;
     * @param dimensionValMap &#x7EF4;&#x5EA6;&#x5BF9;&#x5E94;&#x7684;&#x503C;&#xFF1F;
     * @param fieldMap        &#x635E;&#x5B57;&#x6BB5;&#x7684;map(k&#x76EE;&#x6807;&#x4E3B;&#x952E;&#x5B57;&#x6BB5;,V&#x6E90;&#x5B57;&#x6BB5;)
     */
    public static QFilter buildModelDimensionQFilter(DynamicObject dimensionMatchDym, Map<String, Object> dimensionValMap,
                                                     BidiMap<String, String> fieldMap) {
        // The result is built as text and parsed back at the end. For each match row it appends
        // the previous row's logic operator, the left bracket, the row's filter padded with
        // spaces, and the right bracket.
        StringBuilder stringBuilder = new StringBuilder();
        String sourceEntity = dimensionMatchDym.getString("srcentity.number");
        MainEntityType entityType = MetadataServiceHelper.getDataEntityType(sourceEntity);
        DynamicObjectCollection rows = dimensionMatchDym.getDynamicObjectCollection("matchentry");
        String logic = "";
        for (DynamicObject row : rows) {
            // &#x6A21;&#x578B;&#x89C4;&#x5219;&#x7684;&#x8FC7;&#x6EE4;&#x5B57;&#x6BB5;
            String targetField = row.getString("tgtmatchfieldkey");
            String sourceField = row.getString("srcmatchfieldkey");
            // The cast requires the source match field to be a base data property. Its name is the
            // key into dimensionValMap, which getDimensionMap keys by association object number.
            BasedataProp property = (BasedataProp) RowDataModel.findProperty(entityType, sourceField);
            String fieldName = property.getName();

            // fieldMap maps a target field key to a source field, so the filter is placed on the
            // source entity's column.
            String srcFieldName = fieldMap.get(targetField);
            String matchtype = row.getString("matchtype");
            // &#x5C31;&#x662F;&#x6B64;&#x7EF4;&#x5EA6;&#x5BF9;&#x5E94;&#x7684;&#x503C;&#x662F;&#x4EC0;&#x4E48;?
            Object matchVal = dimensionValMap.get(fieldName);

            String leftBracket = row.getString("leftbracket");
            String rightBracket = row.getString("rightbracket");

            // &#x5F53;&#x524D;&#x8FD9;&#x6761;&#x8FC7;&#x6EE4;&#x89C4;&#x5219;&#x7684;&#x8FC7;&#x6EE4;&#x4F53;;
            QFilter qFilter;
            // Match type "A" is plain equality. Any other type is a group match. If the match
            // group's group object is the property's own base entity, the value is a group and is
            // expanded to its data ids. Otherwise the value is a data id and is replaced by the
            // ids of its groups.
            if ("A".equals(matchtype)) {
                qFilter = new QFilter(srcFieldName, "=", matchVal);
            } else {
                DynamicObject matchGroup = row.getDynamicObject("matchgroup");
                String groupObjNumber = matchGroup.getString("groupobj.number");
                if (property.getBaseEntityId().equals(groupObjNumber)) {

                    qFilter = buildQFilterWithGroup2Data(matchGroup, srcFieldName, matchVal);
                } else {
                    qFilter = buildQFilterWithData2Group(matchGroup, srcFieldName, matchVal);
                }
            }
            // Appends the logic read from the previous row. The first row therefore gets no
            // leading operator, and the last row's logic is never used.
            if (stringBuilder.length() != 0) {
                stringBuilder.append(logic);
            }

            logic = row.getString("logic");
            stringBuilder.append(leftBracket);
            // &#x65E0;&#x6CD5;&#x6784;&#x5EFA;&#x65F6;&#x4E0D;&#x5339;&#x914D;&#x4EFB;&#x4F55;&#x6570;&#x636E;
            if (null == qFilter) {
                // A filter that cannot be built (no match group or a null value) becomes "1 = 2".
                // This matches nothing, but it keeps its bracket and operator slot, so the
                // surrounding expression stays well formed.
                qFilter = new QFilter("1", "=", 2);
            }
            stringBuilder.append(StringUtils.wrap(qFilter.toString(), " "));
            stringBuilder.append(rightBracket);
        }
        // With no match rows the string is empty when it reaches QFilter.of.
        return QFilter.of(stringBuilder.toString());
    }

    /**
     * &#x6309;&#x6570;&#x636E;&#x53D6;&#x6240;&#x5C5E;&#x5206;&#x7EC4;&#xFF0C;&#x6309;&#x5206;&#x7EC4;&#x8FC7;&#x6EE4;&#x6E90;&#x5B57;&#x6BB5;
     *
     * @param srcField    &#x6E90;&#x5B9E;&#x4F53;&#x7684;&#x8FC7;&#x6EE4;&#x4F53;&#x5B57;&#x6BB5;
     */
    public static QFilter buildQFilterWithData2Group(DynamicObject groupEntity, String srcField, Object matchVal) {
        // A null return here makes buildModelDimensionQFilter put in its match-nothing filter.
        if (null == groupEntity || null == matchVal) {
            return null;
        }

        // The primary keys of the group object and the data object are cast to String and passed
        // as type identifiers to the remote service.
        String groupType = (String) groupEntity.getDynamicObject("groupobj").getPkValue();
        String dataType = (String) groupEntity.getDynamicObject("dataobj").getPkValue();

        // Remote call with the data type, a one-element set holding matchVal, and the group type.
        // The returned map is read by matchVal, and that entry's group id list becomes the "in"
        // list on srcField.
        Map<Long, List<Long>> groupMap = (Map<Long, List<Long>>) DispatchServiceHelper.invokeBizService("mpscmm", "mscommon", "DataGroupService",
                "getGroupIds", new Object[]{dataType, Collections.singleton(matchVal), groupType});
        return new QFilter(srcField, "in", groupMap.get(matchVal));
    }

    /**
     * &#x6309;&#x5206;&#x7EC4;&#x53D6;&#x5176;&#x4E0B;&#x6570;&#x636E;&#xFF0C;&#x6309;&#x6570;&#x636E;&#x8FC7;&#x6EE4;&#x6E90;&#x5B57;&#x6BB5;
     */
    public static QFilter buildQFilterWithGroup2Data(DynamicObject groupEntity, String srcField, Object matchVal) {
        if (null == groupEntity || null == matchVal) {
            return null;
        }
        // Reloaded in full because the relation type and key fields below are read from this
        // record.
        groupEntity = loadFullDym(groupEntity);
        String type = groupEntity.getString("relationtype");
        // With relation type "in", the data entity carries the group key itself, so the ids of the
        // data rows whose groupkey equals matchVal are collected. Otherwise a separate relation
        // entity links data to group, and its datakey column is collected for rows whose groupkey
        // equals matchVal. In both cases an empty query result gives an "in" filter with an empty
        // list.
        if ("in".equals(type)) {
            String dataEntity = groupEntity.getString("dataobj.number");
            String groupkey = groupEntity.getString("groupkey");
            DynamicObjectCollection collection = QueryServiceHelper.query(dataEntity, "id",
                    new QFilter(groupkey, "=", matchVal).toArray());
            List<Object> ids = collection.stream().map(item -> item.get("id")).collect(Collectors.toList());
            return new QFilter(srcField, "in", ids);

        } else {
            String relationEntity = groupEntity.getString("relationobj.number");
            String datakey = groupEntity.getString("datakey");
            String groupkey = groupEntity.getString("groupkey");
            DynamicObjectCollection collection = QueryServiceHelper.query(relationEntity, datakey,
                    new QFilter(groupkey, "=", matchVal).toArray());
            List<Object> ids = collection.stream().map(item -> item.get(datakey)).collect(Collectors.toList());
            return new QFilter(srcField, "in", ids);
        }
    }

    /**
     * &#x5C06;&#x4E00;&#x7EC4;filter&#x4F7F;&#x7528;&#x6307;&#x5B9A;&#x7684;&#x903B;&#x8F91;&#x62FC;&#x63A5;&#x8D77;&#x6765;
     *
     * @param isAnd      true and; false or;
     */
    public static QFilter joinFilter(List<QFilter> filterList, boolean isAnd) {
        // A null or empty list returns null, which callers such as mergeFilter pass on.
        if (CollectionUtils.isEmpty(filterList)) {
            return null;
        }

        // The return values of and/or are ignored, so the join relies on them changing qFilter in
        // place. Each filter is copied before it is joined. The filters are combined left to
        // right: [a, b, c] with isAnd gives a and b and c.
        QFilter qFilter = filterList.get(0).copy();
        for (int i = 1; i < filterList.size(); i++) {
            if (isAnd) {
                qFilter.and(filterList.get(i).copy());
            } else {
                qFilter.or(filterList.get(i).copy());
            }
        }
        return qFilter;
    }

    /**
     * &#x6784;&#x5EFA;&#x5404;&#x6570;&#x636E;&#x6E90;&#x7684;&#x8FC7;&#x6EE4;&#x6761;&#x4EF6;
     */
    public static Map<String, QFilter> buildSrcDataFilter(DynamicObject cfgDym) {
        // Keyed by source entity number. If two rows name the same entity, the later row
        // overwrites the earlier one.
        Map<String, QFilter> filterMap = new HashMap<>(4);
        DynamicObjectCollection rows = cfgDym.getDynamicObjectCollection("entryentityds");
        for (DynamicObject row : rows) {
            String entityKey = row.getDynamicObject("srcbillds").getString("number");
            String filterJson = row.getString("filtervalueds");
            QFilter filter;
            // A blank filter becomes "1 = 1", which matches everything, so every configured entity
            // gets a non-null filter for loadDataSet.
            if (StringUtils.isBlank(filterJson)) {
                filter = new QFilter("1", "=", 1);
            } else {
                // The stored JSON condition is deserialized and compiled against the entity's
                // metadata into a QFilter.
                FilterCondition condition = SerializationUtils.fromJsonString(filterJson, FilterCondition.class);
                FilterBuilder filterBuilder = new FilterBuilder(MetadataServiceHelper.getDataEntityType(entityKey),
                        condition);
                filterBuilder.buildFilter();
                filter = filterBuilder.getQFilter();
            }
            filterMap.put(entityKey, filter);
        }
        return filterMap;
    }

    /**
     * &#x6784;&#x5EFA;&#x5404;&#x6570;&#x636E;&#x6E90;&#x7684;&#x67E5;&#x8BE2;&#x5B57;&#x6BB5;
     */
    public static Map<String, String> buildSelectFields(DynamicObject cfgDym) {
        // For each source entity, builds a comma-separated list of "source as target" terms. The
        // target-column aliases give every source the same column names.
        Map<String, String> selectFieldMap = new HashMap<>(4);
        DynamicObjectCollection rows = cfgDym.getDynamicObjectCollection("entryentityds");
        for (DynamicObject row : rows) {
            String entityKey = row.getDynamicObject("srcbillds").getString("number");
            DynamicObject fieldMappingDym = loadFullDym(row.getDynamicObject("billfieldmap"));
            DynamicObjectCollection fieldRows = fieldMappingDym.getDynamicObjectCollection("colsmap");
            StringJoiner selectFields = new StringJoiner(",");
            for (DynamicObject fieldRow : fieldRows) {
                String targetobjcol = fieldRow.getString("targetobjcol");
                String sourcebillcol = fieldRow.getString("sourcebillcol");
                // A direct source column takes precedence. The formula is read only when
                // sourcebillcol is blank.
                if (StringUtils.isNotBlank(sourcebillcol)) {
                    selectFields.add(sourcebillcol + " as " + targetobjcol);
                    continue;
                }
                String formula = fieldRow.getString("formula_tag");
                CRCondition condition = SerializationUtils.fromJsonString(formula, CRCondition.class);
                if (StringUtils.isNotBlank(condition.getExpression())) {
                    String field = condition.getExpression();
                    // An expression containing a dot is selected as a field path. An expression
                    // equal to the entity number becomes a string constant column: for entity "x"
                    // the term is "'x' as col". Any other expression adds nothing.
                    if (field.contains(".")) {
                        selectFields.add(field + " as " + targetobjcol);
                    } else if (entityKey.equals(field)) {
                        selectFields.add("'" + field + "' as " + targetobjcol);
                    }
                }
            }
            selectFieldMap.put(entityKey, selectFields.toString());
        }
        return selectFieldMap;
    }

    /**
     * &#x67E5;&#x8BE2;&#x5355;&#x4E2A;&#x6570;&#x636E;&#x6E90;
     */
    public static DataSet loadDataSet(String entityKey, Map<String, String> fieldMap, QFilter qFilter) {
        // Precondition: qFilter must not be null, because toArray is called on it.
        // buildSrcDataFilter supplies a non-null filter for every entity it configures.
        String selectFields = fieldMap.get(entityKey);
        return QueryServiceHelper.queryDataSet(ModelFilterHelper.class.getName(), entityKey, selectFields,
                qFilter.toArray(), null);
    }

    /**
     * &#x67E5;&#x8BE2;&#x5E76;&#x5408;&#x5E76;&#x591A;&#x4E2A;&#x6570;&#x636E;&#x6E90;
     */
    public static DataSet loadUnionDataSet(Set<String> entityKeySet, Map<String, String> fieldMap,
                                           Map<String, QFilter> filterMap) {
        // Datasets are queried in the set's iteration order, one per entity, using that entity's
        // filter and select list.
        List<DataSet> dataSetList = new ArrayList<>(entityKeySet.size());
        for (String entityKey : entityKeySet) {
            QFilter qFilter = filterMap.get(entityKey);
            DataSet dataSet = loadDataSet(entityKey, fieldMap, qFilter);
            dataSetList.add(dataSet);
        }
        // Precondition: entityKeySet must not be empty, because reading index 0 of an empty list
        // throws. The remaining datasets are unioned one after another onto the first, which
        // relies on the shared target-column aliases.
        DataSet returnDataSet = CollectionUtils.get(dataSetList, 0);
        for (int i = 1; i < dataSetList.size(); i++) {
            returnDataSet = returnDataSet.union(dataSetList.get(i));
        }
        return returnDataSet;
    }

    /**
     * &#x5C06;&#x591A;&#x6E90;&#x7684;&#x8FC7;&#x6EE4;&#x62FC;&#x63A5;&#x8D77;&#x6765;&#xFF1B;
     */
    public static QFilter mergeFilter(QFilter... qFilters) {
        // A null or empty argument returns null. Null filters are skipped. If every filter is
        // null, joinFilter receives an empty list and also returns null.
        if (ArrayUtils.isEmpty(qFilters)) {
            return null;
        }
        List<QFilter> filterList = new ArrayList<>(qFilters.length);
        for (QFilter qFilter : qFilters) {
            if (null != qFilter) {
                filterList.add(qFilter);
            }
        }
        return joinFilter(filterList, Boolean.TRUE);
    }

    /**
     * &#x6784;&#x5EFA;(&#x76EE;&#x6807;&#x5B9E;&#x4F53;,&#x6E90;&#x5B9E;&#x4F53;)&#x5230;&#x5B57;&#x6BB5;&#x6620;&#x5C04;&#x7684; MultiKeyMap
     */
    static MultiKeyMap<String, BidiMap<String, String>> buildFieldMap(DynamicObject modelDym) {
        // Keyed by the pair (target entity, source entity). When a pair repeats, the later row's
        // mapping wins.
        MultiKeyMap<String, BidiMap<String, String>> entityFieldMap = new MultiKeyMap<>();
        DynamicObjectCollection rows = modelDym.getDynamicObjectCollection("entryentityds");
        for (DynamicObject row : rows) {
            DynamicObject fieldMappingDym = loadFullDym(row.getDynamicObject("billfieldmap"));
            String srcEntityKey = fieldMappingDym.getString("sourcebill.number");
            String targetEntityKey = fieldMappingDym.getString("targetobj.number");
            BidiMap<String, String> fieldMap = buildCommonFieldMap(fieldMappingDym);
            entityFieldMap.put(targetEntityKey, srcEntityKey, fieldMap);
        }
        return entityFieldMap;
    }

    /**
     * &#x52A0;&#x8F7D;&#x5168;&#x90E8;&#x4FE1;&#x606F;
     */
    public static DynamicObject loadFullDym(DynamicObject dym) {
        // Loads by primary key using the entity type looked up by the object's type name, and
        // returns the cached full record.
        return BusinessDataServiceHelper.loadSingleFromCache(dym.getPkValue(),
                MetadataServiceHelper.getDataEntityType(dym.getDataEntityType().getName()));
    }

    /**
     * &#x52A0;&#x8F7D;&#x4E00;&#x7EC4;&#x5168;&#x90E8;&#x4FE1;&#x606F;
     */
    public static Collection<DynamicObject> batchLoadFullDym(String entityKey, Collection<Long> ids) {
        // The result is the values of the map returned by loadFromCache for the given ids.
        QFilter qFilter = new QFilter("id", "in", ids);
        return BusinessDataServiceHelper.loadFromCache(entityKey, qFilter.toArray()).values();
    }

    /**
     * &#x6784;&#x5EFA;&#x8F93;&#x51FA;&#x7ED3;&#x679C;&#x7684;&#x5B57;&#x6BB5;&#x6620;&#x5C04;
     */
    public static BidiMap<String, String> buildResultFieldMap(DynamicObject modelDym) {
        // The output result mapping is read with the same rules as the source field mappings.
        DynamicObject outputResult = modelDym.getDynamicObject("outputresult");
        return buildCommonFieldMap(outputResult);
    }

    /**
     * &#x6839;&#x636E;&#x5B57;&#x6BB5;&#x6620;&#x5C04;&#x6784;&#x5EFA;&#x76EE;&#x6807;&#x5B57;&#x6BB5;&#x5230;&#x6E90;&#x5B57;&#x6BB5;&#x7684;&#x6620;&#x5C04;
     */
    public static BidiMap<String, String> buildCommonFieldMap(DynamicObject billFieldMapping) {
        DynamicObject fieldMappingDym = loadFullDym(billFieldMapping);
        String srcEntityKey = fieldMappingDym.getString("sourcebill.number");
        // ,sourcebillcol,targetobjcol,formula_tag;
        DynamicObjectCollection fieldRows = fieldMappingDym.getDynamicObjectCollection("colsmap");
        // A bidirectional map requires unique values as well as unique keys. Mapping target a to x
        // and then target b to x leaves only b to x. This allows lookups from source field back to
        // target.
        BidiMap<String, String> fieldMap = new DualHashBidiMap<>();
        for (DynamicObject fieldRow : fieldRows) {
            String targetobjcol = fieldRow.getString("targetobjcol");
            String sourcebillcol = fieldRow.getString("sourcebillcol");
            // Same precedence as buildSelectFields: a direct column first, then a dotted formula
            // expression, then an expression equal to the source bill number.
            if (StringUtils.isNotBlank(sourcebillcol)) {
                fieldMap.put(targetobjcol, sourcebillcol);
                continue;
            }
            String formula = fieldRow.getString("formula_tag");
            CRCondition condition = SerializationUtils.fromJsonString(formula, CRCondition.class);
            if (StringUtils.isNotBlank(condition.getExpression())) {
                String field = condition.getExpression();
                if (field.contains(".")) {
                    fieldMap.put(targetobjcol, field);
                } else {
                    if (srcEntityKey.equals(field)) {
                        fieldMap.put(targetobjcol, field);
                    }
                }
            }
        }
        return fieldMap;
    }

    /**
     * &#x6784;&#x5EFA;&#x7EF4;&#x5EA6;&#x5B9E;&#x4F53;&#x5230;&#x5B57;&#x6BB5;&#x7684;&#x6620;&#x5C04;&#x5173;&#x7CFB;
     */
    public static BidiMap<String, String> buildDimensionFieldMap() {
        // A fixed map of five base data entity numbers to dimension column names. It can be looked
        // up in both directions.
        BidiMap<String, String> fieldMap = new DualHashBidiMap<>();
        fieldMap.put("bd_material", "material");
        fieldMap.put("bd_materialgroupstandard", "GROUPSTANDARD");
        fieldMap.put("bd_materialgroup", "materialgroup");
        fieldMap.put("bos_org", "bizorg");
        fieldMap.put("bd_warehouse", "warehouse");
        return fieldMap;
    }

    /**
     * &#x5F97;&#x5230;&#x6A21;&#x578B;&#x7EF4;&#x5EA6;&#x6620;&#x5C04;&#x957F;&#x4FE1;&#x606F;;&#x622A;&#x53D6;&#x4E00;&#x90E8;&#x5206;&#x6570;&#x636E;&#x964D;&#x4F4E;&#x8303;&#x56F4;&#xFF1B;
     *
     * @param filterExp   &#x8FC7;&#x6EE4;&#x4E00;&#x90E8;&#x5206;&#x7EF4;&#x5EA6;&#x884C;&#x6240;&#x9700;&#x8981;&#x7684;filter&#x4FE1;&#x606F;&#xFF1B;
     */
    public static List<Map<String, Object>> getDimensionMap(DynamicObject invlevelDym, String filterExp) {
        // A blank expression skips filtering and keeps every entry row.
        if (StringUtils.isNotBlank(filterExp)) {
            // The expression is evaluated against single entryentity rows; setActiveRow below
            // selects the row for each evaluation.
            RowDataModel rowDataModel = new RowDataModel("entryentity", (MainEntityType) invlevelDym.getDataEntityType());
            ExpressionParameter expressionParameter = new ExpressionParameter(filterExp, rowDataModel);
            expressionParameter.setFcunLib(FunctionManage.get());
            // &#x5C06;&#x4E0D;&#x7B26;&#x5408;&#x89C4;&#x5219;&#x7684;&#x884C;&#x5220;&#x9664;&#xFF1B;&#x5982;&#x6B64;&#x7684;&#x8BDD;&#x53EF;&#x4EE5;&#x63A5;&#x7740;&#x4F7F;&#x7528;&#x7684;;
            DynamicObjectCollection rows = invlevelDym.getDynamicObjectCollection("entryentity");
            DynamicObjectCollection newRows = new DynamicObjectCollection();
            for (DynamicObject row : rows) {
                expressionParameter.setActiveRow(row);
                // The expression must evaluate to a Boolean. A null result would fail on unboxing.
                if ((Boolean) CalcExprParser.getExpressionValue(expressionParameter)) {
                    newRows.add(row);
                }
            }
            // Replaces the entry collection on the record passed in, so rows that fail the
            // expression are also gone for any later use of invlevelDym.
            invlevelDym.set("entryentity", newRows);
        }
        return getDimensionMap(invlevelDym);
    }

}
