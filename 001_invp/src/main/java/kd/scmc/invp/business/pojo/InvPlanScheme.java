/*
 * Reads one plan scheme record in the constructor and turns its fields and entry tables into typed
 * values, lists and maps, which the getters then return as they are. The org parameter rows build
 * a map from demand org id to an InvSupplyPolicy. The key set of that map also supplies the demand
 * org ids and the demand org filter. Demand and supply source lists keep only the rows whose flag
 * is ticked. The two day limits become -1 when their no-limit flag equals 1.
 */
package kd.scmc.invp.business.pojo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.util.StringUtils;

/**
 * @Description 计划方案对象封装
 */
public class InvPlanScheme {
    //业务字段
    private Boolean updateInvLevel;             //更新库存水位
    /**
     * Built from the record's "invlevel" reference.
     */
    private InvLevel invLevel;                  //库存水位
    private Integer planOutLook;                //计划展望期
    /**
     * Key is the demand org id. Two rows with the same org keep only the policy of the later row,
     * because HashMap.put replaces the earlier value.
     */
    private Map<Long, InvSupplyPolicy> supplyPolicyMap; //库存供给策略
    private DemandModel demandModel;     //需求过滤
    private MatchMappingConfig demand2SupplyMatchCof;                 //需求与供给默认匹配配置
    private MatchMappingConfig demand2LevelMatchCof;                 //需求与水位默认匹配配置
    private List<String> demandDsList;          //需求计算来源
    /**
     * Holds demdelayday, or -1 when outofdate is 1; the same rule applies to supplyOutOfDate with
     * scoutofdate.
     */
    private Integer demandOutOfDate;                     //需求天数
    /**
     * Each element is a field and a sort direction joined by one space, in table row order.
     */
    private String[] demandOrder;               //需求排序
    private SupplyModel supplyModel;     //供给过滤
    private Integer supplyOutOfDate;                     //供给天数
    private List<String> supplyDsList;          //供给计算来源
    private Boolean autoAudit;          //自动审核补货单
    private Boolean leadTimeLackAsc;    //考虑采购提前期的缺料只升不降
    private List<String> mergeBillFields;       //合单字段
    private Integer allowLeadTime;                       //允许提前多久补货
    private Integer allowDelayTime;                      //允许延后多久补货
    /**
     * Entity type id maps to its adjust strategy string; a later row for the same entity type
     * replaces the earlier one.
     */
    private Map<String, String> adjustPolicyMap;        //调整策略
    private DynamicObjectCollection outPutParams;       //输出参数

    /**
     * All state is filled in once by init; there are no setters, but the returned lists and maps
     * can still be changed by callers.
     */
    public InvPlanScheme(DynamicObject invPlanScheme) {
        init(invPlanScheme);
    }

    private void init(DynamicObject invPlanScheme) {
        //需求排序
        this.demandOrder = getDemandOrder(invPlanScheme);
        //更新库存水位
        this.updateInvLevel = invPlanScheme.getBoolean("updateinvlevel");
        //库存水位
        this.invLevel = new InvLevel(invPlanScheme.getDynamicObject("invlevel"));
        //计划展望期
        this.planOutLook = invPlanScheme.getInt("planoutlook");
        //库存供给策略
        this.supplyPolicyMap = new HashMap<>();
        // Each row gives one map entry, and the key set of this map later drives
        // getDemandOrgFilter and getDemandOrgIds.
        DynamicObjectCollection orgParamEntries = invPlanScheme.getDynamicObjectCollection("orgparamentry");
        for (DynamicObject orgParamEntry : orgParamEntries) {
            this.supplyPolicyMap.put(orgParamEntry.getDynamicObject("entrydemandorg").getLong("id"),
                    new InvSupplyPolicy(orgParamEntry.getDynamicObject("entrysupplypolicy")));
        }
        //需求过滤
        this.demandModel = new DemandModel(invPlanScheme.getDynamicObject("demandmodel"));
        //需求与供给默认匹配配置
        this.demand2SupplyMatchCof = new MatchMappingConfig(invPlanScheme.getDynamicObject("suptodemmapping"));
        //需求与水位默认匹配配置
        this.demand2LevelMatchCof = new MatchMappingConfig(invPlanScheme.getDynamicObject("demtolevelmapping"));
        //需求天数
        this.demandOutOfDate = invPlanScheme.getInt("demdelayday");
        // The flag overrides the day count: demdelayday 7 with outofdate 1 ends as -1.
        if (1 == invPlanScheme.getInt("outofdate")) {   //不限制
            this.demandOutOfDate = -1;
        }
        //需求计算来源
        this.demandDsList = new ArrayList<>();
        DynamicObjectCollection demandParamEntries = invPlanScheme.getDynamicObjectCollection("demandparamentry");
        for (DynamicObject demandParamEntry : demandParamEntries) {
            // Only rows with indemcal set add their source id, kept as a string; unticked rows are
            // skipped.
            if (demandParamEntry.getBoolean("indemcal")) {
                this.demandDsList.add(demandParamEntry.getDynamicObject("demandsrc").getString("id"));
            }
        }
        //供给过滤
        this.supplyModel = new SupplyModel(invPlanScheme.getDynamicObject("supplymodel"));
        //供给天数
        this.supplyOutOfDate = invPlanScheme.getInt("supdelayday");
        // Same rule as for demand: supdelayday 5 with scoutofdate 1 ends as -1.
        if (1 == invPlanScheme.getInt("scoutofdate")) {   // 不限制
            this.supplyOutOfDate = -1;
        }
        //供给计算来源
        this.supplyDsList = new ArrayList<>();
        DynamicObjectCollection supplyParamEntries = invPlanScheme.getDynamicObjectCollection("supparamentry");
        for (DynamicObject supplyParamEntry : supplyParamEntries) {
            // Only rows with insupcal set add their supply data source id.
            if (supplyParamEntry.getBoolean("insupcal")) {
                this.supplyDsList.add(supplyParamEntry.getDynamicObject("supplydatasrc").getString("id"));
            }
        }
        //允许提前多久补货
        this.allowLeadTime = invPlanScheme.getInt("allowleadtime");
        //允许延后多久补货
        this.allowDelayTime = invPlanScheme.getInt("allowdelaytime");
        //调整策略
        this.adjustPolicyMap = new HashMap<>();
        DynamicObjectCollection supAdjustEntries = invPlanScheme.getDynamicObjectCollection("supadjustentry");
        for (DynamicObject supAdjustEntry : supAdjustEntries) {
            // A repeated entity type overwrites the earlier strategy, so the last row wins.
            this.adjustPolicyMap.put(supAdjustEntry.getDynamicObject("entitytype").getString("id"),
                    supAdjustEntry.getString("adjuststrategy"));
        }
        //自动审核补货单
        this.autoAudit = invPlanScheme.getBoolean("autoauditplanadv");
        //考虑采购提前期的缺料只升不降
        this.leadTimeLackAsc = invPlanScheme.getBoolean("leadtimelackasc");
        //合单字段
        this.mergeBillFields = new ArrayList<>();
        // Every output row adds its uniocolsign in row order, and duplicates are kept.
        DynamicObjectCollection mergeBillEntries = invPlanScheme.getDynamicObjectCollection("outputresentry");
        for (DynamicObject mergeBillEntry : mergeBillEntries) {
            this.mergeBillFields.add(mergeBillEntry.getString("uniocolsign"));
        }
        //输出参数
        this.outPutParams = invPlanScheme.getDynamicObjectCollection("outputparamentry");
    }

    /**
     * 获取需求排序
     *
     * @param invPlanScheme 方案
     * @return 例如  materialid.masterid asc
     */
    public String[] getDemandOrder(DynamicObject invPlanScheme) {
        // Builds the sort strings from the record passed in, not from the demandOrder field; the
        // no-argument overload returns the array stored by init.
        DynamicObjectCollection demandOrderCol = invPlanScheme.getDynamicObjectCollection("demprientry");
        List<String> orderList = new ArrayList<>();
        for (DynamicObject demandOrderEntry : demandOrderCol) {
            String demandOrderField = demandOrderEntry.getString("demcolsign");
            String demandOrderType = demandOrderEntry.getString("demsorttype");
            // A row with demcolsign "materialid.masterid" and demsorttype "asc" gives
            // "materialid.masterid asc".
            orderList.add(demandOrderField + " " + demandOrderType);
        }
        // An empty priority table gives a zero-length array.
        return orderList.toArray(new String[0]);
    }

    /**
     * 获取需求组织过滤条件
     * @param orgField 目标字段
     * @return QFilter
     */
    public QFilter getDemandOrgFilter(String orgField) {
        // A null or empty field name returns null, so callers must handle having no filter. With
        // no org rows, the "in" set is empty.
        if(!StringUtils.isEmpty(orgField)) {
            return new QFilter(orgField,"in",this.supplyPolicyMap.keySet());
        }
        return null;
    }

    /**
     * 获取需求组织ID集合
     *
     * @return 需求组织ID集合
     */
    public Set<Long> getDemandOrgIds() {
        // Returns the live key-set view of the HashMap, so removing an id here also removes that
        // org's policy from supplyPolicyMap.
        return this.supplyPolicyMap.keySet();
    }

    public Integer getPlanOutLook() {
        return planOutLook;
    }

    public DemandModel getDemandModel() {
        return demandModel;
    }

    public List<String> getDemandDsList() {
        return demandDsList;
    }

    public Map<Long, InvSupplyPolicy> getSupplyPolicyMap() {
        return supplyPolicyMap;
    }

    public Integer getDemandOutOfDate() {
        return demandOutOfDate;
    }

    public String[] getDemandOrder() {
        return demandOrder;
    }

    public SupplyModel getSupplyModel() {
        return supplyModel;
    }

    public Integer getSupplyOutOfDate() {
        return supplyOutOfDate;
    }

    public List<String> getSupplyDsList() {
        return supplyDsList;
    }

    public Boolean getAutoAudit() {
        return autoAudit;
    }

    public List<String> getMergeBillFields() {
        return mergeBillFields;
    }

    public Integer getAllowLeadTime() {
        return allowLeadTime;
    }

    public Integer getAllowDelayTime() {
        return allowDelayTime;
    }

    public Map<String, String> getAdjustPolicyMap() {
        return adjustPolicyMap;
    }

    public DynamicObjectCollection getOutPutParams() {
        return outPutParams;
    }

    public InvLevel getInvLevel() {
        return invLevel;
    }

    public MatchMappingConfig getDemand2SupplyMatchCof() {
        return demand2SupplyMatchCof;
    }

    public MatchMappingConfig getDemand2LevelMatchCof() {
        return demand2LevelMatchCof;
    }

    public Boolean getUpdateInvLevel() {
        return updateInvLevel;
    }

    public Boolean getLeadTimeLackAsc() {
        return leadTimeLackAsc;
    }
}
