/*
 * Builds the calculation range for a plan run from the scheme's inventory-level bill: its entry
 * lines effective today, limited to the supply-policy organizations when the level has an
 * organization dimension. A line is kept only if its material is an audited, enabled material that
 * base-data control allows for the line's organization. The kept lines are stored in ctx as a map
 * from match key to field values, which the demand step reads to filter and complete demand; an
 * empty range marks the step as failed.
 */
package kd.scmc.invp.business.step.impl;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.algo.RowUtil;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.scmc.invp.business.pojo.InvLevel;
import kd.scmc.invp.business.pojo.MatchMappingConfig;
import kd.scmc.invp.business.step.AbstractInvPlanStep;
import kd.scmc.invp.common.consts.InvPlanLogConstants;
import kd.scmc.invp.common.helper.InvPlanHelper;

/**
 * 供需计划计算范围：实例为库存水位
 */
public class InvPlanGetMatRange extends AbstractInvPlanStep {

    @Override
    public void innerExecute() {
        initCalRange();
    }

    /**
     * 根据配置及组织提取库存水位行数据，作为计算范围
     */
    private void initCalRange() {
        //库存水位模型
        InvLevel invLevel = ctx.getScheme().getInvLevel();
        Long id = invLevel.getId();
        // A line is in effect when datestart <= today <= dateend.
        Date today = TimeServiceHelper.today();
        //加上日期过滤条件，找当前生效的
        QFilter filter = new QFilter("id", "=", id).and("entryentity.dateend", ">=", today)
                .and("entryentity.datestart", "<=", today);
        if (invLevel.getDimension().getDimensions().contains("bos_org")) {
            // The organizations are the keys of the scheme's supply-policy map.
            Set<Long> demandOrgs = ctx.getScheme().getSupplyPolicyMap().keySet();
            filter = filter.and("entryentity.bos_org", "in", demandOrgs);
        }
        MatchMappingConfig demand2LevelMatchCof = ctx.getScheme().getDemand2LevelMatchCof();
        List<String> fields = demand2LevelMatchCof.getFields("invp_invlevel");
        // The entry id is aliased to "id", the key the demand step reads to find the level line.
        StringBuilder selectorBuilder = new StringBuilder("entryentity.id id");
        for (String field : fields) {
            selectorBuilder.append(",").append(field);
        }
        Map<String, Map<String, Object>> calRange = new HashMap<>();
        // The converted set is copied so it can be read twice: once to gather materials per
        // organization and once to build the range.
        try (DataSet dataSet = QueryServiceHelper.queryDataSet(this.getClass().getName(), "invp_invlevel",
                selectorBuilder.toString(), filter.toArray(), "");
                DataSet targetSet = demand2LevelMatchCof.getTargetInfoMap(dataSet, "invp_invlevel");
                DataSet levelSet = targetSet.copy()) {
            Map<String, String> fieldMap = demand2LevelMatchCof.getFieldMap("invp_demand_model", "invp_invlevel");
            String orgField = fieldMap.get("org");
            String materialField = fieldMap.get("materiel");
            Map<Long, Set<Long>> orgMatIdSet = getOrgUsableMaterial(orgField, materialField, levelSet);
            for (Row row : targetSet) {
                // Every organization read from the level lines is a key in orgMatIdSet, so get
                // never returns null here.
                if (orgMatIdSet.get(row.getLong(orgField)).contains(row.get(materialField))) {
                    // Lines with the same match key overwrite each other, so the last one read is
                    // kept.
                    calRange.put(InvPlanHelper.getMatchKey(row, demand2LevelMatchCof.getFields("invp_invlevel")),
                            RowUtil.toMap(row));
                }
            }
        }
        // The count of range lines is reported as the number of processed rows.
        processDataCount = calRange.size();
        if (processDataCount == 0) {
            errorMsgBuilder.append(InvPlanHelper.loadKDString("无符合条件的物料，请检查库存水位信息配置", "InvPlanGetMatRange_0"));
            // Unlike the demand step's partial error, an empty range fails the step.
            stepResult.setStepResult(InvPlanLogConstants.STEP_RESULT_ERROR);
        }
        ctx.setCalRange(calRange);
    }

    /**
     * 获取组织下的可用物料
     * 
     * @param orgField org字段
     * @param materialField materiel字段
     * @param levelDataSet 库存水位行数据
     * @return key为组织id，value为组织下的物料集合
     */
    private Map<Long, Set<Long>> getOrgUsableMaterial(String orgField, String materialField, DataSet levelDataSet) {
        Map<Long, Set<Long>> orgMatIdSet = new HashMap<>();
        // Only materials with status "C" and enable "1" count as usable.
        QFilter statusFilter = new QFilter("status", "=", "C").and("enable", "=", "1");
        //按组织归集水位行上的物料
        Map<Long, Set<Long>> org2MatIdSet = new HashMap<>();
        for (Row row : levelDataSet) {
            Long orgId = row.getLong(orgField);
            org2MatIdSet.putIfAbsent(orgId, new HashSet<>());
            org2MatIdSet.get(orgId).add(row.getLong(materialField));
        }
        for (Map.Entry<Long, Set<Long>> orgMatEntry : org2MatIdSet.entrySet()) {
            Long orgId = orgMatEntry.getKey();
            // One query per organization, each restricted by that organization's base-data control
            // filter.
            QFilter baseDataFilter = BaseDataServiceHelper.getBaseDataFilter("bd_material", orgId);
            QFilter rangeFilter = new QFilter("id", "in", orgMatEntry.getValue());
            try (DataSet matDataSet = QueryServiceHelper.queryDataSet(this.getClass().getName(), "bd_material", "masterid",
                    new QFilter[] {statusFilter, baseDataFilter, rangeFilter}, "")) {
                orgMatIdSet.putIfAbsent(orgId, new HashSet<>());
                for (Row row : matDataSet) {
                    // Master ids are collected, so the check in initCalRange compares the line's
                    // material value with these ids.
                    orgMatIdSet.get(orgId).add(row.getLong("masterid"));
                }
            }
        }
        return orgMatIdSet;
    }
}
