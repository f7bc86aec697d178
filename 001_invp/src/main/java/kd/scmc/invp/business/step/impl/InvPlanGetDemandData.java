/*
 * Collects the demand rows for a plan run from every demand entity on the scheme and stores them
 * in ctx as Object arrays, together with a field-name-to-column-index map. Each entity is queried
 * with date, organization, data-source and calculation-range filters, then its formulas and the
 * supply match key are applied. The merged rows are tagged with an inventory-level match key,
 * filtered and sorted. Every calculation-range key (the map InvPlanGetMatRange stores through
 * ctx.setCalRange) that no demand row matched gets a zero-quantity placeholder row built from its
 * level line, so the stored list covers each level line.
 */
package kd.scmc.invp.business.step.impl;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.algo.RowUtil;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.StringUtils;
import kd.scmc.invp.business.func.ExpressionCalcFunc;
import kd.scmc.invp.business.func.MatchDimensionTransFunc;
import kd.scmc.invp.business.pojo.FieldMapConf;
import kd.scmc.invp.business.pojo.InvLevel;
import kd.scmc.invp.business.pojo.InvPlanScheme;
import kd.scmc.invp.business.pojo.MatchMappingConfig;
import kd.scmc.invp.business.pojo.PlanCalendar;
import kd.scmc.invp.business.step.AbstractInvPlanStep;
import kd.scmc.invp.common.consts.InvPlanLogConstants;
import kd.scmc.invp.common.helper.InvPlanHelper;

/**
 * 获取需求数据
 */
public class InvPlanGetDemandData extends AbstractInvPlanStep {

    @Override
    public void innerExecute() {
        getDemandData();
    }

    private void getDemandData() {
        InvPlanScheme scheme = ctx.getScheme();
        //获取方案的需求实体列表
        List<String> demandDsList = scheme.getDemandDsList();
        // Stays null only when the scheme lists no demand entities, because mergeDataSet returns
        // null only when both inputs are null.
        DataSet allDemandData = null;
        //依次获取各需求实体的数据，并获取并集，后续就可以当成一个已合并的数据集使用了
        for (String entityNum : demandDsList) {
            DataSet dataSet = getDemandDataSet(scheme, entityNum);
            allDemandData = mergeDataSet(allDemandData, dataSet);
        }
        List<Object[]> demandBills = new ArrayList<>(16);
        //需求齐套性
        Set<String> noDemandLevelMatchKeys = new HashSet<>();
        // Starts with every level-line key; each key that a kept demand row carries is removed
        // below, leaving the lines with no demand.
        noDemandLevelMatchKeys.addAll(ctx.getCalRange().keySet());
        //取到需求数据后
        if (allDemandData != null) {
            //新增一列需求原数量，用于动态库存水位
            allDemandData = allDemandData.addField("qty", "originqty");
            //新增一列库存水位匹配字段默认值，用于后续重新计算
            allDemandData = allDemandData.addField("'0'", "invlevelmatchkey");
            //匹配维度转换，计算库存水位匹配字段invlevelmatchkey
            allDemandData = allDemandData
                    .map(new MatchDimensionTransFunc(allDemandData.getRowMeta(),
                            scheme.getDemand2LevelMatchCof().getFields("invp_demand_model"), "invlevelmatchkey"));
            //去除数量为0的需求行或者没查到对应库存水位的需求行
            allDemandData = allDemandData.filter("invlevelmatchkey<> '0' and qty>0");
            //排序
            allDemandData = allDemandData.orderBy(scheme.getDemandOrder());
            // The index map is taken after all columns are added and selected, so the placeholder
            // arrays built in transLevel2Demand use the same column layout as the real demand
            // rows.
            ctx.setDemandFieldIndexMap(InvPlanHelper.getFieldIndexMap(allDemandData.getRowMeta()));
            for (Row row : allDemandData) {
                demandBills.add(RowUtil.toArray(row));
                // Removing a key here means the level line has at least one real demand, so it
                // gets no placeholder.
                noDemandLevelMatchKeys.remove(row.get("invlevelmatchkey"));
            }
            // Closed only after every row is copied into demandBills; the arrays are independent
            // of the dataset from here on.
            allDemandData.close();
        }
        // An empty result marks the step as only partly failed, and the placeholder rows are still
        // added below.
        if (demandBills.isEmpty()) {
            stepResult.setStepResult(InvPlanLogConstants.STEP_RESULT_PART_ERROR);
            errorMsgBuilder.append(InvPlanHelper.loadKDString("无符合条件的需求，请检查需求模型配置", "InvPlanGetDemandData_0"));
        } else {
            // Adds to the existing counter instead of replacing it.
            processDataCount = processDataCount + demandBills.size();
            infoMsgBuilder.append(InvPlanHelper.loadKDString("获取的需求数据共：{0}条。", "InvPlanGetDemandData_1", processDataCount));
        }
        //补充无需求齐套的数据，需求数量均用0，同时填充物料基本单位
        Map<Long, Long> materialUnitMap = getMaterialUnitMap(noDemandLevelMatchKeys);
        for (String noDemandKey : noDemandLevelMatchKeys) {
            Map<String, Object> levelValueMap = ctx.getCalRange().get(noDemandKey);
            demandBills.add(transLevel2Demand(noDemandKey, levelValueMap, materialUnitMap));
        }
        ctx.setDemandBills(demandBills);
    }

    /**
     * 获取一个需求实体的数据
     * 
     * @param scheme
     * @param entityNum
     * @return
     */
    private DataSet getDemandDataSet(InvPlanScheme scheme, String entityNum) {
        //需求字段集合
        List<String> selectorFields = ctx.getDemandFields();
        //需求实体的字段映射
        FieldMapConf fieldMapConf = scheme.getDemandModel().getFieldMapConf(entityNum);
        //需求实体的过滤条件
        QFilter[] filter = getFilters(scheme, entityNum);
        //需要查询的字段：由需求字段结合字段映射配置确定
        String selector = fieldMapConf.getMatchSelector(selectorFields);
        // The filter array may hold null entries for filters that are not configured, and an empty
        // order string is passed, so rows come back unsorted until orderBy.
        DataSet dataSet = QueryServiceHelper.queryDataSet(this.getClass().getName(), entityNum, selector, filter, "");
        Map<String, String> formulaMap = fieldMapConf.getFormulaMap();
        Map<String, String> condExpressionMap = fieldMapConf.getCondExpressionMap();
        //获取方案当中需求模型与供应匹配的相应字段
        List<String> matchFields = scheme.getDemand2SupplyMatchCof().getFields("invp_demand_model");
        // Both map functions receive this metadata of the raw query result.
        RowMeta rowMeta = dataSet.getRowMeta();
        //依次执行自定义的需求表的计算公式，匹配值转换（转成$拼接的字符串），并选取需求字段
        dataSet = dataSet.map(new ExpressionCalcFunc(rowMeta, formulaMap, condExpressionMap))
                .map(new MatchDimensionTransFunc(rowMeta, matchFields, "flexmetricid"))
                .select(selectorFields.toArray(new String[0]));
        // Ends with only the demand fields, in the order ctx.getDemandFields gives, so datasets
        // from different entities share one structure for the union in mergeDataSet.
        return dataSet;
    }

    /**
     * 需求数据集的过滤条件
     * 
     * @param scheme
     * @param entityNum
     * @return
     */
    private QFilter[] getFilters(InvPlanScheme scheme, String entityNum) {
        FieldMapConf fieldMapConf = scheme.getDemandModel().getFieldMapConf(entityNum);
        //需求日期
        QFilter dateFilter = getDateFilter(fieldMapConf);
        //需求组织
        QFilter orgFilter = getOrgFilter(scheme.getDemandOrgIds(), fieldMapConf);
        //自定义数据源
        QFilter dataSourceFilter = scheme.getDemandModel().getDataSourceFilter(entityNum);
        //数据范围：根据库存水位来提取需求范围
        QFilter rangeFilter = getRangeFilter(fieldMapConf);
        // Any of the four entries is null when its field or range is not configured (see
        // getDateFilter, getOrgFilter and getRangeFilter).
        return new QFilter[] {dateFilter, orgFilter, dataSourceFilter, rangeFilter};
    }

    /**
     * 获取无需求的库存水位物料相应基本单位
     * 
     * @param noDemandLevelMatchKeys 无需求的库存水位匹配键
     * @return key：物料id，value：物料基本单位id
     */
    private Map<Long, Long> getMaterialUnitMap(Set<String> noDemandLevelMatchKeys) {
        Map<Long, Long> materialUnitMap = new HashMap<>();
        Map<String, String> demand2LevelFieldMap = ctx.getScheme().getDemand2LevelMatchCof()
                .getFieldMap("invp_demand_model", "invp_invlevel");
        // materialKey is the level-side field that is mapped to the demand field "materiel"; if it
        // is not mapped, an empty map is returned and placeholder rows get no base unit.
        String materialKey = demand2LevelFieldMap.get("materiel");
        if (!StringUtils.isEmpty(materialKey)) {
            Set<Object> materialIds = new HashSet<>(noDemandLevelMatchKeys.size());
            for (String noDemandKey : noDemandLevelMatchKeys) {
                // Every key in the set comes from ctx.getCalRange(), so this lookup finds a map.
                Object materialId = ctx.getCalRange().get(noDemandKey).get(materialKey);
                materialIds.add(materialId);
            }
            QFilter filter = new QFilter("id", "in", materialIds);
            try (DataSet dataSet = QueryServiceHelper.queryDataSet(this.getClass().getName(), "bd_material", "id,baseunit",
                    filter.toArray(), "")) {
                for (Row row : dataSet) {
                    // Keyed by material id, which transLevel2Demand looks up with the material
                    // value taken from the level line.
                    materialUnitMap.put(row.getLong("id"), row.getLong("baseunit"));
                }
            }
        }
        return materialUnitMap;
    }

    /**
     * 转换无齐套补充的需求数量记录
     * 
     * @param noDemandKey
     * @param levelValueMap
     * @param materialUnitMap
     * @return
     */
    private Object[] transLevel2Demand(String noDemandKey, Map<String, Object> levelValueMap,
            Map<Long, Long> materialUnitMap) {
        Map<String, Integer> demandFieldIndexMap = ctx.getDemandFieldIndexMap();
        // Sized to the demand column count; columns not set below stay null.
        Object[] demandBill = new Object[demandFieldIndexMap.size()];
        //每次循环填充一个字段
        Map<String, String> level2DemandFieldMap = ctx.getScheme().getDemand2LevelMatchCof()
                .getFieldMap("invp_invlevel", "invp_demand_model");
        // Copies each level field into the demand column it is mapped to; every mapped demand
        // field must exist in the index map, or unboxing the null index throws.
        for (Map.Entry<String, String> matchEntry : level2DemandFieldMap.entrySet()) {
            String levelKey = matchEntry.getKey();
            String demandKey = matchEntry.getValue();
            demandBill[demandFieldIndexMap.get(demandKey)] = levelValueMap.get(levelKey);
            //物料字段同时填充基本单位
            if ("materiel".equals(demandKey)) {
                // Null when the material has no row in materialUnitMap, for example when no
                // material mapping is configured.
                Long basUnit = materialUnitMap.get(levelValueMap.get(levelKey));
                demandBill[demandFieldIndexMap.get("baseunit")] = basUnit;
            }
        }
        InvLevel invLevel = ctx.getScheme().getInvLevel();
        DynamicObject invLevelEntry =
            invLevel.getInvLevelEntry((Long)levelValueMap.get("id"));
        // Zero quantities make the row a placeholder that carries the level line without adding
        // demand.
        demandBill[demandFieldIndexMap.get("qty")] = BigDecimal.ZERO;
        demandBill[demandFieldIndexMap.get("originqty")] = BigDecimal.ZERO;
        // Placeholder rows are dated on the plan date, since a level line has no demand date.
        demandBill[demandFieldIndexMap.get("demanddate")] = ctx.getPlanDate();
        demandBill[demandFieldIndexMap.get("billid")] = invLevel.getId();
        demandBill[demandFieldIndexMap.get("billentryid")] = levelValueMap.get("id");
        demandBill[demandFieldIndexMap.get("linenum")] = invLevelEntry.get("seq");
        demandBill[demandFieldIndexMap.get("billno")] = invLevel.getNumber();
        demandBill[demandFieldIndexMap.get("srcbill")] = "invp_invlevel";
        demandBill[demandFieldIndexMap.get("invlevelmatchkey")] = noDemandKey;
        //计算一下匹配值：方便后续对照
        List<String> matchFields = ctx.getScheme().getDemand2SupplyMatchCof().getFields("invp_demand_model");
        // Built from the already filled columns, so it must come after the field copy above.
        String matchValue = getMatchValue(demandFieldIndexMap, demandBill, matchFields);
        demandBill[demandFieldIndexMap.get("flexmetricid")] = matchValue;
        return demandBill;
    }

    /**
     * Joins the match fields' values, each followed by "$"; a DynamicObject contributes its id and
     * null becomes the text "null", for example fields [org, materiel] with an org object of id
     * 100 and no material give "100$null$".
     */
    private String getMatchValue(Map<String, Integer> demandFieldIndexMap, Object[] demandBill,
            List<String> matchFields) {
        StringBuilder matchValueBuilder = new StringBuilder();
        for (String matchField : matchFields) {
            Object fieldValue = demandBill[demandFieldIndexMap.get(matchField)];
            if (fieldValue instanceof DynamicObject) {
                fieldValue = ((DynamicObject)fieldValue).get("id");
            }
            if (fieldValue == null) {
                fieldValue = "null";
            }
            matchValueBuilder.append(fieldValue).append("$");
        }
        return matchValueBuilder.toString();
    }

    /**
     * 获取日期过滤条件
     * 
     * @param fieldMapConf 方案与实体的字段映射
     * @return 日期过滤器
     */
    private QFilter getDateFilter(FieldMapConf fieldMapConf) {
        // Looks up the entity's own field mapped to the scheme's "demanddate" field.
        String dateField = fieldMapConf.getFieldMap().get("demanddate");
        if (StringUtils.isEmpty(dateField)) {
            //如果没配置日期字段，则不需要对日期做约束
            return null;
        }
        //需求日期介于计划日历的需求开始日期与结束日期之间
        PlanCalendar planCalendar = ctx.getPlanCalendar();
        Date demandStartDate = planCalendar.getRequireStartDate();
        Date endDate = planCalendar.getEndDate();
        // Both bounds are inclusive, from the calendar's demand start date to its end date.
        return new QFilter(dateField, ">=", demandStartDate).and(dateField, "<=", endDate);
    }

    /**
     * 获取水位范围过滤器
     * 
     * @param fieldMapConf 字段关联配置
     * @return 水位范围过滤器
     */
    private QFilter getRangeFilter(FieldMapConf fieldMapConf) {
        MatchMappingConfig demand2LevelMatchCof = ctx.getScheme().getDemand2LevelMatchCof();
        // Maps each level field to the demand-model field it matches.
        Map<String, String> target2SourceMap = demand2LevelMatchCof.getFieldMap("invp_invlevel", "invp_demand_model");
        Map<String, String> fieldMap = fieldMapConf.getFieldMap();
        Map<String, Map<String, Object>> calRange = ctx.getCalRange();
        //水位字段对应的值
        Map<String, Set<Object>> valueMap = new HashMap<>();
        // Collects, for each entity field, every value the level lines hold, e.g. lines (org 1,
        // material 9) and (org 1, material 10) give org in {1} and material in {9, 10}.
        for (Map<String, Object> range : calRange.values()) {
            range.forEach((field, value) -> {
                //需求字段
                String sourDemandField = fieldMap.get(target2SourceMap.get(field));
                // Level fields with no demand mapping, or whose demand field has no entity field,
                // are skipped.
                if (!StringUtils.isEmpty(sourDemandField)) {
                    valueMap.putIfAbsent(sourDemandField, new HashSet<>());
                    valueMap.get(sourDemandField).add(value);
                }
            });
        }
        QFilter rangeFilter = null;
        if (!valueMap.isEmpty()) {
            // Chains one IN condition per field with AND; the lists are independent, so value
            // combinations that are no level line can also pass this filter.
            for (Map.Entry<String, Set<Object>> valueEntry : valueMap.entrySet()) {
                if (rangeFilter == null) {
                    rangeFilter = new QFilter(valueEntry.getKey(), "in", valueEntry.getValue());
                } else {
                    rangeFilter = rangeFilter.and(valueEntry.getKey(), "in", valueEntry.getValue());
                }
            }
        }
        // Null when the calculation range is empty or no field is mapped.
        return rangeFilter;
    }

    /**
     * 获取需求的组织过滤条件
     * 
     * @param fieldMapConf 字段关联配置
     * @return 组织过滤器
     */
    private QFilter getOrgFilter(Set<Long> demandOrgIds, FieldMapConf fieldMapConf) {
        String orgField = fieldMapConf.getFieldMap().get("org");
        QFilter orgFilter = null;
        if (!StringUtils.isEmpty(orgField)) {
            // Restricts to the scheme's demand organizations; no org filter is built when the
            // entity maps no org field.
            orgFilter = new QFilter(orgField, "in", demandOrgIds);
        }
        return orgFilter;
    }

    /**
     * 获取需求匹配的齐套行水位行ID
     * 
     * @param demandBill 需求
     * @return 库存水位关联的ID
     */
    public Long getMatchInvLevelEntry(Row demandBill) {
        MatchMappingConfig matchMappingConfig = ctx.getScheme().getDemand2LevelMatchCof();
        //需求单据的字段
        List<String> demandMatchField = matchMappingConfig.getFields("invp_demand_model");
        //获取需求匹配的齐套行水位行
        String matchKey = InvPlanHelper.getMatchKey(demandBill, demandMatchField);
        // Throws a NullPointerException when the row's key is not in the calculation range, so
        // callers must pass rows that match a level line.
        return (Long)ctx.getCalRange().get(matchKey).get("id");
    }

    /**
     * 合并两个数据集，每个数据集结构一致
     * 
     * @param dataSet1
     * @param dataSet2
     * @return
     */
    private DataSet mergeDataSet(DataSet dataSet1, DataSet dataSet2) {
        // Union requires both datasets to have the same columns, which getDemandDataSet ensures by
        // selecting the same demand fields.
        if (dataSet1 != null && dataSet2 != null) {
            return dataSet1.union(dataSet2);
        } else if (dataSet1 != null) {
            return dataSet1;
        } else if (dataSet2 != null) {
            return dataSet2;
        }
        return null;
    }

}
