/*
 * Carries mutable state shared through one inventory plan calculation: scheme and organisation
 * settings, a lock, the calendar, the loaded demand and supply rows with their field metadata,
 * match field mappings, plan advice and the calculation range. Nothing is computed here. Every
 * field except auditAdviseIds and matchEntrySeq stays null until its setter is called, so a reader
 * depends on an earlier step having set the value it needs. The getters return the stored objects
 * themselves, so collections changed through them are seen by every holder of the context.
 */
package kd.scmc.invp.business.pojo;

import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dlock.DLock;

/**
 * @Description： 库存计划上下文信息
 */
public class InvPlanContext {
    // 库存计划方案
    private InvPlanScheme scheme;

    // 计划组织
    private Long planOrg;

    // 计划日期
    private Date planDate;
    private String calcNum;
    private DynamicObject matchDetailInfo;
    /**
     * The context only stores the lock and neither acquires nor releases it.
     */
    private DLock lock;
    private Long schemeId;

    private PlanCalendar planCalendar;

    /**
     * Supply rows are grouped under a String key, and both demand and supply rows are untyped
     * object arrays. The String-to-Integer maps below are the field-name-to-position data held
     * alongside them.
     */
    private Map<String, List<Object[]>> supplyBillMap;
    private List<Object[]> demandBills;
    private Map<String, Integer> demandFieldIndexMap;
    private Map<String, Integer> supplyFieldIndexMap;

    private List<String> demandFields;
    private List<String> supplyFields;

    /**
     * Maps from demand and supply field names to the field names used for matching.
     */
    private Map<String, String> demand2MatchMap;
    private Map<String, String> supply2MatchMap;

    private Map<String, DynamicObject> planAdviseMap;

    /**
     * Starts as an empty set so ids can be added without calling the setter first. The setter
     * replaces the whole set.
     */
    private Set<Object> auditAdviseIds = new HashSet<>();

    /**
     * A nested map: each String key leads to its own map of named values.
     */
    private Map<String, Map<String, Object>> calRange;

    // 匹配明细分录序号
    private AtomicInteger matchEntrySeq = new AtomicInteger(1);

    public InvPlanScheme getScheme() {
        return scheme;
    }

    public void setScheme(InvPlanScheme scheme) {
        this.scheme = scheme;
    }

    public Long getPlanOrg() {
        return planOrg;
    }

    public void setPlanOrg(Long planOrg) {
        this.planOrg = planOrg;
    }

    public String getCalcNum() {
        return calcNum;
    }

    public void setCalcNum(String calcNum) {
        this.calcNum = calcNum;
    }

    public DynamicObject getMatchDetailInfo() {
        return matchDetailInfo;
    }

    public void setMatchDetailInfo(DynamicObject matchDetailInfo) {
        this.matchDetailInfo = matchDetailInfo;
    }

    public DLock getLock() {
        return lock;
    }

    public void setLock(DLock lock) {
        this.lock = lock;
    }

    public Long getSchemeId() {
        return schemeId;
    }

    public void setSchemeId(Long schemeId) {
        this.schemeId = schemeId;
    }

    public Date getPlanDate() {
        return planDate;
    }

    public void setPlanDate(Date planDate) {
        this.planDate = planDate;
    }

    public PlanCalendar getPlanCalendar() {
        return planCalendar;
    }

    public void setPlanCalendar(PlanCalendar planCalendar) {
        this.planCalendar = planCalendar;
    }

    public Map<String, List<Object[]>> getSupplyBillMap() {
        return supplyBillMap;
    }

    public void setSupplyBillMap(Map<String, List<Object[]>> supplyBillMap) {
        this.supplyBillMap = supplyBillMap;
    }

    public List<Object[]> getDemandBills() {
        return demandBills;
    }

    public void setDemandBills(List<Object[]> demandBills) {
        this.demandBills = demandBills;
    }

    public Map<String, String> getDemand2MatchMap() {
        return demand2MatchMap;
    }

    public void setDemand2MatchMap(Map<String, String> demand2MatchMap) {
        this.demand2MatchMap = demand2MatchMap;
    }

    public Map<String, String> getSupply2MatchMap() {
        return supply2MatchMap;
    }

    public void setSupply2MatchMap(Map<String, String> supply2MatchMap) {
        this.supply2MatchMap = supply2MatchMap;
    }

    public Map<String, DynamicObject> getPlanAdviseMap() {
        return planAdviseMap;
    }

    public void setPlanAdviseMap(Map<String, DynamicObject> planAdviseMap) {
        this.planAdviseMap = planAdviseMap;
    }

    public Set<Object> getAuditAdviseIds() {
        return auditAdviseIds;
    }

    public void setAuditAdviseIds(Set<Object> auditAdviseIds) {
        this.auditAdviseIds = auditAdviseIds;
    }

    public Map<String, Integer> getDemandFieldIndexMap() {
        return demandFieldIndexMap;
    }

    public void setDemandFieldIndexMap(Map<String, Integer> demandFieldIndexMap) {
        this.demandFieldIndexMap = demandFieldIndexMap;
    }

    public Map<String, Integer> getSupplyFieldIndexMap() {
        return supplyFieldIndexMap;
    }

    public void setSupplyFieldIndexMap(Map<String, Integer> supplyFieldIndexMap) {
        this.supplyFieldIndexMap = supplyFieldIndexMap;
    }

    public List<String> getDemandFields() {
        return demandFields;
    }

    public void setDemandFields(List<String> demandFields) {
        this.demandFields = demandFields;
    }

    public List<String> getSupplyFields() {
        return supplyFields;
    }

    public void setSupplyFields(List<String> supplyFields) {
        this.supplyFields = supplyFields;
    }

    public Map<String, Map<String, Object>> getCalRange() {
        return calRange;
    }

    public void setCalRange(Map<String, Map<String, Object>> calRange) {
        this.calRange = calRange;
    }

    /**
     * Returns the counter itself, so increments made by any holder are seen by all.
     */
    public AtomicInteger getMatchEntrySeq() {
        return matchEntrySeq;
    }
}
