/*
 * Prepares one inventory planning run and aborts it as soon as a gate fails. It takes the context
 * lock, loads the plan scheme record and replaces its references (demand and supply models, their
 * field mappings, match configs, algorithm plan) with fully loaded objects. It then validates that
 * record, wraps it in an InvPlanScheme and cross-checks the water-level dimensions. Finally it
 * seeds the shared context with a match result header, the model field lists, the record-to-match
 * field maps and the water-level entries valid today. Failures append localized text to
 * errorMsgBuilder and mark the step result as error before returning.
 */
package kd.scmc.invp.business.step.impl;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.dlock.DLock;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.util.StringUtils;
import kd.scmc.invp.business.pojo.InvLevel;
import kd.scmc.invp.business.pojo.InvPlanScheme;
import kd.scmc.invp.business.step.AbstractInvPlanStep;
import kd.scmc.invp.common.consts.InvPlanLogConstants;
import kd.scmc.invp.common.helper.InvPlanHelper;

public class InvPlanPrepare extends AbstractInvPlanStep {
    @Override
    public void innerExecute() {
        // Set before any gate, so the value is already in place when a check ends the step early.
        processDataCount = -1;
        // 获取运算锁，进行互斥检查
        Boolean result = checkMutex();
        // Without the lock nothing is loaded or validated, and the step stops with the mutex
        // message already recorded.
        if (!result) {
            return;
        }
        // 读取参数
        DynamicObject invPlanObj = getInvPlanSchemeDynamicObj();
        // 检查方案配置
        result = checkScheme(invPlanObj);
        // checkScheme returns false whenever any validation message was produced, so no scheme
        // object is built from an invalid record.
        if (!result) {
            return;
        }
        // 初始化方案
        buildInvPlanScheme(invPlanObj);
        // 需求参数和水位参数，检查匹配维度
        result = checkMatchLevel();
        if (!result) {
            return;
        }
        // 初始化匹配结果
        initMatchResultInfo();

        // Only runs once every gate has passed, so the context is filled only for a run that will
        // go ahead.
        initBillFields();
        // 初始化供需明细到匹配结果单的映射
        initBill2MatchResultMatchMap();
        // 初始化水位
        initInvLevel();
    }

    /**
     * Runs a two-way comparison between the water-level dimensions and the demand-to-level match
     * fields, which carry an "entryentity." prefix. For example, dimensions [bos_org, bd_material]
     * with fields [entryentity.bos_org] fail the first direction. Fields [entryentity.bos_org,
     * entryentity.bd_material, entryentity.x] fail the second. Both directions are always
     * evaluated, so both messages can be appended in one run.
     */
    private Boolean checkMatchLevel(){
        InvPlanScheme scheme = ctx.getScheme();
        List<String> dimensions = scheme.getInvLevel().getDimension().getDimensions();
        List<String> levelField = scheme.getDemand2LevelMatchCof().getFields("invp_invlevel");

        boolean result = true;
        for (String field : dimensions) {
            // The material group standard dimension is exempt only in this direction; a match
            // field for it still passes the reverse check because it is in the dimension list.
            if(field.equals("bd_materialgroupstandard")){
                continue;
            }
            // 检查水位的维度字段是否都在需求与水位匹配字段中
            if(!levelField.contains("entryentity."+field)){
                result = false;
                break;
            }
        }
        if(!result){
            errorMsgBuilder.append(InvPlanHelper.loadKDString("需求与水位匹配维度中，需包含库存水位维度中的所有维度字段。", "InvPlanPrepare_19"));
            stepResult.setStepResult(InvPlanLogConstants.STEP_RESULT_ERROR);
        }
        // The first outcome is kept here because result is reused for the reverse check.
        boolean allDimensionsMatched = result;
        // 检查匹配字段是否都在水位维度中
        result = true;
        for (String field : levelField) {
            // Every occurrence of the prefix is removed; a match field without the prefix is
            // compared to the dimension names as-is.
            if(!dimensions.contains(field.replace("entryentity.", ""))){
                result = false;
                break;
            }
        }
        if(!result){
            errorMsgBuilder.append(InvPlanHelper.loadKDString("需求与水位匹配维度中，不能包含库存水位维度以外的维度字段。", "InvPlanPrepare_13"));
            stepResult.setStepResult(InvPlanLogConstants.STEP_RESULT_ERROR);
        }
        return allDimensionsMatched && result;
    }

    /**
     * Loads into the level's entry map the water-level rows of this scheme's level whose entry
     * date range includes today. Both bounds are inclusive: an entry ending today still qualifies.
     */
    private void initInvLevel() {
        InvLevel invLevel = ctx.getScheme().getInvLevel();
        Long id = invLevel.getId();
        String planType = invLevel.getPlanType();
        String selector = invLevel.getSelector(planType);
        Date today = TimeServiceHelper.today();
        // today comes from TimeServiceHelper, so the date window follows the service's notion of
        // the current day.
        QFilter filter = new QFilter("id", "=", id).and("entryentity.dateend", ">=", today).and("entryentity.datestart", "<=", today);
        // 如果水位包含组织维度，则加组织条件
        if (invLevel.getDimension().getDimensions().contains("bos_org")) {
            // 需求组织条件
            Set<Long> demandOrgs = ctx.getScheme().getSupplyPolicyMap().keySet();
            filter = filter.and("entryentity.bos_org", "in", demandOrgs);
        }
        DynamicObjectCollection invLevelEntries = QueryServiceHelper.query("invp_invlevel", selector, filter.toArray());
        // Rows are keyed by the "id" value the query returns; rows sharing that value overwrite
        // one another, keeping the last.
        for (DynamicObject invLevelEntry : invLevelEntries) {
            invLevel.getInvLevelEntryMap().put(invLevelEntry.getLong("id"),invLevelEntry);
        }
    }

    /**
     * Keys are field names on supply or demand records and values are field names on the match
     * result record. Later steps read both maps from the context. The supply map carries no
     * material or quantity entry, only the original supply quantity.
     */
    private void initBill2MatchResultMatchMap() {
        // 供应到匹配单字段映射
        Map<String,String> fieldMap = new HashMap<>();
        fieldMap.put("supplyorg","supplyorg");
        // 单据类型，entitytype
        fieldMap.put("srcbill","supplybilltype");
        fieldMap.put("billno","supplybillno");
        fieldMap.put("linenum","supplybillseq");
        fieldMap.put("supplywarehouse","warehouse");
        fieldMap.put("supplylocation","location");
        fieldMap.put("invstatus","supinvstatus");
        fieldMap.put("invtype","supinvtype");
        // 原始供应数量
        fieldMap.put("originbaseqty","srcsupplyqty");
        fieldMap.put("supplydate","supplydate");
        ctx.setSupply2MatchMap(fieldMap);
        // 需求到匹配单字段映射
        fieldMap = new HashMap<>();
        fieldMap.put("org","demandorg");
        fieldMap.put("srcbill","dembilltype");
        fieldMap.put("billno","billno");
        fieldMap.put("linenum","dembillseq");
        fieldMap.put("materiel","material");
        fieldMap.put("qty","demandqty");
        fieldMap.put("originqty","srcdemandqty");
        fieldMap.put("baseunit","baseunit");
        fieldMap.put("demanddate","demanddate");

        ctx.setDemand2MatchMap(fieldMap);
    }

    /**
     * Stores the names of all fields declared on the demand and supply model entities, copied into
     * new lists, for later steps to read.
     */
    private void initBillFields() {
        MainEntityType dataEntityType = MetadataServiceHelper.getDataEntityType("invp_demand_model");
        List<String> fields = new ArrayList<>(dataEntityType.getAllFields().keySet());
        ctx.setDemandFields(fields);

        dataEntityType = MetadataServiceHelper.getDataEntityType("invp_supply_model");
        fields = new ArrayList<>(dataEntityType.getAllFields().keySet());
        ctx.setSupplyFields(fields);
    }

    /**
     * Loads the scheme from cache, then swaps each referenced object for a fully loaded one so
     * checkScheme and InvPlanScheme can read nested fields. Field mappings and match configs are
     * gathered into id sets and fetched in one batch each, then written back.
     */
    private DynamicObject getInvPlanSchemeDynamicObj() {
        Long schemeId = ctx.getSchemeId();
        DynamicObject scheme = BusinessDataServiceHelper.loadSingleFromCache(schemeId, "invp_scheme");

        // 加载方案的基础数据相关字段
        // 需求模型
        DynamicObject demandModel = BusinessDataServiceHelper.loadSingle(scheme.getDynamicObject("demandmodel").getLong("id"), "invp_model_register");
        scheme.set("demandmodel", demandModel);

        // 供应模型
        DynamicObject supplyModel = BusinessDataServiceHelper.loadSingle(scheme.getDynamicObject("supplymodel").getLong("id"), "invp_model_register");
        scheme.set("supplymodel", supplyModel);

        // 水位配置中的维度
        if(scheme.getDynamicObject("invlevel") != null){
            DynamicObject invDimensionInfo = BusinessDataServiceHelper.loadSingle(scheme.getDynamicObject("invlevel").getDynamicObject("dimension").getLong("id"), "msplan_plan_dimension");
            scheme.getDynamicObject("invlevel").set("dimension", invDimensionInfo);
        }

        // A set, so a mapping shared by several data source entries or by an output config is
        // requested once.
        Set<Long> filedMapIdSet = new HashSet<>();
        // 需求数据源实体中的字段映射配置
        DynamicObjectCollection demandEntries = demandModel.getDynamicObjectCollection("entryentityds");
        for (DynamicObject entry : demandEntries) {
            filedMapIdSet.add(entry.getDynamicObject("billfieldmap").getLong("id"));
        }
        // 需求模型中的输出结果配置中的字段映射配置
        long outPutResultMapId = demandModel.getDynamicObject("outputresult").getLong("id");
        filedMapIdSet.add(outPutResultMapId);
        // 供应数据源实体中的字段映射配置
        DynamicObjectCollection supplyEntries = supplyModel.getDynamicObjectCollection("entryentityds");
        for (DynamicObject entry : supplyEntries) {
            filedMapIdSet.add(entry.getDynamicObject("billfieldmap").getLong("id"));
        }
        // 供应模型中的输出供应配置中的字段映射配置
        long out2SupplyMapId = supplyModel.getDynamicObject("outputmappingsupply").getLong("id");
        filedMapIdSet.add(out2SupplyMapId);
        // 一次性加载所有字段映射，再塞回去
        Map<Object, DynamicObject> fieldMap = BusinessDataServiceHelper.loadFromCache(filedMapIdSet.toArray(), "sbs_billfieldmapping");
        // 回填需求
        for (DynamicObject demandEntry : demandEntries) {
            long fieldMapId = demandEntry.getDynamicObject("billfieldmap").getLong("id");
            demandEntry.set("billfieldmap", fieldMap.get(fieldMapId));
        }
        demandModel.set("outputresult", fieldMap.get(outPutResultMapId));
        // 回填供应
        for (DynamicObject supplyEntry : supplyEntries) {
            long fieldMapId = supplyEntry.getDynamicObject("billfieldmap").getLong("id");
            supplyEntry.set("billfieldmap", fieldMap.get(fieldMapId));
        }
        supplyModel.set("outputmappingsupply", fieldMap.get(out2SupplyMapId));

        // 匹配配置
        Set<Long> matchMappingIds = new HashSet<>();
        long sup2DemandMappingId = scheme.getDynamicObject("suptodemmapping").getLong("id");
        long demand2LevelMappingId = scheme.getDynamicObject("demtolevelmapping").getLong("id");
        matchMappingIds.add(sup2DemandMappingId);
        matchMappingIds.add(demand2LevelMappingId);
        Map<Object, DynamicObject> matchMappingMap = BusinessDataServiceHelper.loadFromCache(matchMappingIds.toArray(), "invp_matchmapping_config");
        scheme.set("suptodemmapping", matchMappingMap.get(sup2DemandMappingId));
        scheme.set("demtolevelmapping", matchMappingMap.get(demand2LevelMappingId));

        // 算法方案
        long algoId = scheme.getDynamicObject("algorithmplan").getLong("id");
        // Only the listed properties are loaded; these cover what checkAlgoPlan reads: number,
        // enable, status, batchcal and each entry's algorithm type.
        DynamicObject algoPlan = BusinessDataServiceHelper.loadSingle(algoId, "invp_algoconfig",
                "number,entryentity,batchcal,enable,status,entryentity.algorithm,entryentity.algorithm.algotype");
        scheme.set("algorithmplan", algoPlan);

        return scheme;
    }

    /**
     * 检查数据是否存在错误
     */
    private Boolean checkScheme(DynamicObject invPlanObj) {
        // 检查方案是否可用
        if ("0".equals(invPlanObj.getString("enable"))) {
            errorMsgBuilder.append(InvPlanHelper.loadKDString("库存计划方案（编码：{0}）已禁用，请检查。", "InvPlanPrepare_15", invPlanObj.getString("number")));
        }

        // 检查方案是否为审核态
        if (!"C".equals(invPlanObj.getString("status"))) {
            errorMsgBuilder.append(InvPlanHelper.loadKDString("库存计划方案（编码：{0}）未审核，请检查。", "InvPlanPrepare_16", invPlanObj.getString("number")));
        }

        // 检查库存水位是否有效
        DynamicObject invLevelInfo = invPlanObj.getDynamicObject("invlevel");
        errorMsgBuilder.append(checkInvLevel(invLevelInfo));
        // 检查组织参数中的库存供应策略是否有效
        DynamicObjectCollection orgEntries = invPlanObj.getDynamicObjectCollection("orgparamentry");
        errorMsgBuilder.append(checkDemandOrgEntry(orgEntries));
        // 检查需求模型是否可用
        DynamicObject demandModelInfo = invPlanObj.getDynamicObject("demandmodel");
        errorMsgBuilder.append(checkDemandModel(demandModelInfo));
        // 检查供应模型是否可用
        DynamicObject supplyModelInfo = invPlanObj.getDynamicObject("supplymodel");
        errorMsgBuilder.append(checkSupplyModel(supplyModelInfo));

        // 检查供需匹配配置是否有效
        DynamicObject matchDimension = invPlanObj.getDynamicObject("suptodemmapping");
        errorMsgBuilder.append(checkMatchMapConfig(matchDimension));
        // 检查需求与水位匹配配置是否有效
        DynamicObject demand2LevelMap = invPlanObj.getDynamicObject("demtolevelmapping");
        errorMsgBuilder.append(checkMatchMapConfig(demand2LevelMap));

        // 检查需求参数中数据来源是否有效
        DynamicObjectCollection demandSrcEntries = invPlanObj.getDynamicObjectCollection("demandparamentry");
        errorMsgBuilder.append(checkDemandDsEntry(demandSrcEntries, demandModelInfo));
        // 检查供应参数的数据来源是否有效
        DynamicObjectCollection supplySrcEntries = invPlanObj.getDynamicObjectCollection("supparamentry");
        errorMsgBuilder.append(checkSupplyDsEntry(supplySrcEntries, supplyModelInfo));

        // 检查投放参数明细所配置的单据转换规则是否有效
        DynamicObjectCollection outPutEntries = invPlanObj.getDynamicObjectCollection("outputparamentry");
        errorMsgBuilder.append(checkOutPutEntry(outPutEntries));
        // 检查算法方案是否有效
        DynamicObject algoPlan = invPlanObj.getDynamicObject("algorithmplan");
        errorMsgBuilder.append(checkAlgoPlan(algoPlan));

        // Tests the whole shared builder, not just what this method appended.
        if (!StringUtils.isEmpty(errorMsgBuilder.toString())) {
            stepResult.setStepResult(InvPlanLogConstants.STEP_RESULT_ERROR);
            return false;
        }

        return true;
    }

    /**
     * Collects messages for a disabled algorithm plan, one not in status C, and a
     * batch-calculation plan with fewer than three distinct algorithm types.
     */
    private String checkAlgoPlan(DynamicObject algoPlan) {
        StringBuilder checkBuilder = new StringBuilder();
        String enable = algoPlan.getString("enable");
        if ("0".equals(enable)) {
            String number = algoPlan.getString("number");
            checkBuilder.append(InvPlanHelper.loadKDString("算法方案（编码：{0}）已禁用，请检查。", "InvPlanPrepare_14", number));
        }

        // 检查方案是否为审核态
        if (!"C".equals(algoPlan.getString("status"))) {
            checkBuilder.append(InvPlanHelper.loadKDString("算法方案（编码：{0}）未审核，请检查。", "InvPlanPrepare_18", algoPlan.getString("number")));
        }
        // 启用分批运算时，算法至少需要三种不同的算法类型
        if (algoPlan.getBoolean("batchcal")) {
            DynamicObjectCollection entries = algoPlan.getDynamicObjectCollection("entryentity");
            Set<String> algoType = new HashSet<>();
            for (DynamicObject entry : entries) {
                algoType.add(entry.getDynamicObject("algorithm").getString("algotype"));
            }
            // Counts distinct algotype values only. For example, entries typed A, A, B give a set
            // of size 2 and trigger the message, even with three entries.
            if (algoType.size() < 3) {
                checkBuilder.append(InvPlanHelper.loadKDString("算法方案启用分批运算时必须包含运算准备、运算执行、结果处理三种类型的算法，当前算法方案（编码：{0}）不满足条件，请检查。", "InvPlanPrepare_20", algoPlan.getString("number")));
            }
        }
        return checkBuilder.toString();
    }

    /**
     * Validates the supply policy of every organization parameter row; an empty collection yields
     * an empty string.
     */
    private String checkDemandOrgEntry(DynamicObjectCollection orgEntries) {
        StringBuilder msgBuilder = new StringBuilder();
        for (DynamicObject orgEntry : orgEntries) {
            DynamicObject invStrategy = orgEntry.getDynamicObject("entrysupplypolicy");
            msgBuilder.append(checkInvStrategy(invStrategy));
        }
        return msgBuilder.toString();
    }

    /**
     * Flags each supply parameter row whose source entity number is not among the model's data
     * source numbers. It also requires at least one row marked for calculation, so an empty
     * parameter collection always yields the "no source" message.
     */
    private String checkSupplyDsEntry(DynamicObjectCollection supplySrcEntries, DynamicObject supplyModelInfo) {
        StringBuilder msgBuilder = new StringBuilder();
        // 先获取供应模型中所有的供应数据源实体
        DynamicObjectCollection modelEntries = supplyModelInfo.getDynamicObjectCollection("entryentityds");
        Set<String> supplyEntitySet = new HashSet<>(modelEntries.size());
        for (DynamicObject modelEntry : modelEntries) {
            supplyEntitySet.add(modelEntry.getDynamicObject("srcbillds").getString("number"));
        }

        // 保证至少有一个供应参与运算
        Boolean hasDataSource = false;
        for (DynamicObject supplySrcEntry : supplySrcEntries) {
            DynamicObject entityInfo = supplySrcEntry.getDynamicObject("supplydatasrc");
            // 供应参数中的供应数据来源不在供应模型配置的供应数据源实中，也就是已经删除了
            if (!supplyEntitySet.contains(entityInfo.getString("number"))) {
                msgBuilder.append(ResManager.loadKDString("供应参数的供应数据来源中供应来源实体-{0}，已从供应模型的供应数据源配置中删除，请检查。", "InvPlanPrepare_6", "scmc-invp-form", new Object[]{entityInfo.getString("name")})).append("\n");
            }

            if (supplySrcEntry.getBoolean("insupcal")) {
                hasDataSource = true;
            }
        }

        if (!hasDataSource) {
            msgBuilder.append(InvPlanHelper.loadKDString("供应参数无参与运算的供应来源实体，请检查。", "InvPlanPrepare_12")).append("\n");
        }
        return msgBuilder.toString();
    }

    /**
     * Same rules as the supply check, applied to demand rows: each source entity must still exist
     * in the demand model, and at least one row must have indemcal set. An empty collection
     * produces the "no source" message.
     */
    private String checkDemandDsEntry(DynamicObjectCollection demandSrcEntries, DynamicObject demandModelInfo) {
        StringBuilder msgBuilder = new StringBuilder();
        // 先获取需求模型中所有的需求数据源实体
        DynamicObjectCollection modelEntries = demandModelInfo.getDynamicObjectCollection("entryentityds");
        Set<String> demandEntitySet = new HashSet<>(modelEntries.size());
        for (DynamicObject modelEntry : modelEntries) {
            demandEntitySet.add(modelEntry.getDynamicObject("srcbillds").getString("number"));
        }

        Boolean hasDataSource = false;
        for (DynamicObject demandSrcEntry : demandSrcEntries) {
            DynamicObject entityInfo = demandSrcEntry.getDynamicObject("demandsrc");
            // 需求参数中的需求数据来源不在需求模型配置的需求数据源实中，也就是已经删除了
            if (!demandEntitySet.contains(entityInfo.getString("number"))) {
                msgBuilder.append(ResManager.loadKDString("需求参数的需求数据来源中需求来源实体-{0}，已从需求模型的需求数据源配置中删除，请检查。", "InvPlanPrepare_5", "scmc-invp-form", new Object[]{entityInfo.getString("name")})).append("\n");
            }

            if (demandSrcEntry.getBoolean("indemcal")) {
                hasDataSource = true;
            }
        }

        if (!hasDataSource) {
            msgBuilder.append(InvPlanHelper.loadKDString("需求参数无参与运算的需求来源实体，请检查。", "InvPlanPrepare_11")).append("\n");
        }
        return msgBuilder.toString();
    }

    /**
     * Only the enable flag is checked; a value of "0" means disabled.
     */
    private String checkMatchMapConfig(DynamicObject matchMapConf) {
        StringBuilder msgBuilder = new StringBuilder();
        // 如果匹配配置被禁用了，返回错误提示
        if ("0".equals(matchMapConf.getString("enable"))) {
            msgBuilder.append(ResManager.loadKDString("匹配映射配置（编码：{0}）已禁用，请检查。", "InvPlanPrepare_7", "scmc-invp-form", new Object[]{matchMapConf.get("number")})).append("\n");
        }
        return msgBuilder.toString();
    }

    /**
     * Checks the model's enable flag, each data source entry's field mapping and the
     * output-to-supply mapping. It relies on the mappings already having been replaced by loaded
     * objects in getInvPlanSchemeDynamicObj.
     */
    private String checkSupplyModel(DynamicObject supplyModelInfo) {
        StringBuilder msgBuilder = new StringBuilder();
        //如果供应模型被禁用了，插入错误信息
        if ("0".equals(supplyModelInfo.getString("enable"))) {
            msgBuilder.append(ResManager.loadKDString("供应模型（编码：{0}）已禁用，请检查。", "InvPlanPrepare_4", "scmc-invp-form", new Object[]{supplyModelInfo.get("number")})).append("\n");
        }
        // 校验供应模型中的字段映射配置
        DynamicObjectCollection modelEntries = supplyModelInfo.getDynamicObjectCollection("entryentityds");
        for (DynamicObject modelEntry : modelEntries) {
            DynamicObject billFieldMapInfo = modelEntry.getDynamicObject("billfieldmap");
            msgBuilder.append(checkFieldMapConfig(billFieldMapInfo));
        }
        // 校验输出参数的字段映射配置
        msgBuilder.append(checkFieldMapConfig(supplyModelInfo.getDynamicObject("outputmappingsupply")));
        return msgBuilder.toString();
    }

    /**
     * Same as the supply model check, except the per-entry mapping test is written inline, with
     * the same message key as checkFieldMapConfig. The output result mapping goes through
     * checkFieldMapConfig.
     */
    private String checkDemandModel(DynamicObject demandModelInfo) {
        StringBuilder msgBuilder = new StringBuilder();
        //如果需求模型被禁用了，插入错误信息
        if ("0".equals(demandModelInfo.getString("enable"))) {
            msgBuilder.append(ResManager.loadKDString("需求模型（编码：{0}）已禁用，请检查。", "InvPlanPrepare_2", "scmc-invp-form", new Object[]{demandModelInfo.get("number")})).append("\n");
        }
        // 校验需求模型中的字段映射配置
        DynamicObjectCollection modelEntries = demandModelInfo.getDynamicObjectCollection("entryentityds");
        for (DynamicObject modelEntry : modelEntries) {
            DynamicObject billFieldMapInfo = modelEntry.getDynamicObject("billfieldmap");
            if (!billFieldMapInfo.getBoolean("isenable")) {
                msgBuilder.append(ResManager.loadKDString("字段映射配置（编码：{0}）已禁用，请检查。", "InvPlanPrepare_3", "scmc-invp-form", new Object[]{billFieldMapInfo.get("number")})).append("\n");
            }
        }
        // 校验输出参数的字段映射配置
        msgBuilder.append(checkFieldMapConfig(demandModelInfo.getDynamicObject("outputresult")));
        return msgBuilder.toString();
    }

    /**
     * Reports the strategy when its enable value is "0"; any other value passes.
     */
    private String checkInvStrategy(DynamicObject invStrategy) {
        StringBuilder msgBuilder = new StringBuilder();
        String enable = invStrategy.getString("enable");
        if ("0".equals(enable)) {
            msgBuilder.append(ResManager.loadKDString("库存供应策略（编码：{0}）已禁用，请检查。", "InvPlanPrepare_1", "scmc-invp-form", new Object[]{invStrategy.get("number")})).append("\n");
        }
        return msgBuilder.toString();
    }

    /**
     * A null level passes silently; otherwise the level must be enabled and in status C, and each
     * failure adds its own line.
     */
    private String checkInvLevel(DynamicObject invLevelInfo) {
        StringBuilder msgBuilder = new StringBuilder();
        if (invLevelInfo != null) {
            if ("0".equals(invLevelInfo.getString("enable"))) {
                msgBuilder.append(ResManager.loadKDString("库存水位（编码：{0}）已禁用，请检查。", "InvPlanPrepare_0", "scmc-invp-form", new Object[]{invLevelInfo.get("number")})).append("\n");
            }
            if (!"C".equals(invLevelInfo.getString("status"))) {
                msgBuilder.append(InvPlanHelper.loadKDString("库存水位（编码：{0}）未审核，请检查。", "InvPlanPrepare_17",invLevelInfo.get("number"))).append("\n");
            }
        }
        return msgBuilder.toString();
    }

    /**
     * Field mappings use the boolean isenable flag, unlike the string enable flag used by models
     * and configs.
     */
    private String checkFieldMapConfig(DynamicObject fieldMapConf) {
        StringBuilder msgBuilder = new StringBuilder();
        //如果字段映射配置被禁用了，插入错误信息
        if (!fieldMapConf.getBoolean("isenable")) {
            msgBuilder.append(ResManager.loadKDString("字段映射配置（编码：{0}）已禁用，请检查。", "InvPlanPrepare_3", "scmc-invp-form", new Object[]{fieldMapConf.get("number")})).append("\n");
        }
        return msgBuilder.toString();
    }

    /**
     * Only rows with automatic push enabled need a conversion rule; a missing rule and a disabled
     * rule produce different messages.
     */
    private String checkOutPutEntry(DynamicObjectCollection outPutEntries) {
        StringBuilder msgBuilder = new StringBuilder();
        // 序号
        int seq = 0;
        for (DynamicObject outPutEntry : outPutEntries) {
            // Incremented for every row, including rows without automatic push, so the reported
            // number is the row's 1-based position. For example, a failing third row reports row
            // 3.
            seq++;
            // 如果配置有投放自动下推
            Boolean autoput = outPutEntry.getBoolean("autoput");
            if (autoput) {
                DynamicObject botpInfo = outPutEntry.getDynamicObject("autoputbotp");
                // 这时对应的单据转换规则必须存在
                if (botpInfo == null) {
                    msgBuilder.append(ResManager.loadKDString("投放参数第{0}行单据转换规则已被删除，请检查。", "InvPlanPrepare_8", "scmc-invp-form", new Object[]{seq})).append("\n");
                } else if (!botpInfo.getBoolean("enabled")) {//如果对应的单据转换规则被禁用了，插入错误信息
                    msgBuilder.append(ResManager.loadKDString("单据转换规则（编码：{0}）已禁用，请检查。", "InvPlanPrepare_9", "scmc-invp-form", new Object[]{botpInfo.get("number")})).append("\n");
                }
            }
        }
        return msgBuilder.toString();
    }

    /**
     * Creates the match result header with a newly generated global id and stamps it with the
     * run's calculation number, scheme, plan organization and the current time. The header is held
     * in the context, not saved here.
     */
    private void initMatchResultInfo() {
        DynamicObject matchDetailInfo = BusinessDataServiceHelper.newDynamicObject("invp_match_detail");
        matchDetailInfo.set("id", DB.genGlobalLongId());
        matchDetailInfo.set("plancalnum", ctx.getCalcNum());
        matchDetailInfo.set("planscheme", ctx.getSchemeId());
        matchDetailInfo.set("createdate", TimeServiceHelper.now());
        matchDetailInfo.set("planorg", ctx.getPlanOrg());
        ctx.setMatchDetailInfo(matchDetailInfo);
    }

    /**
     * 根据参数构建方案对象
     */
    private void buildInvPlanScheme(DynamicObject invPlanObj) {
        // The scheme object is built from the fully expanded record, so it sees loaded models,
        // mappings and configs instead of bare references.
        InvPlanScheme scheme = new InvPlanScheme(invPlanObj);
        ctx.setScheme(scheme);
    }

    /**
     * 获取锁失败时，当前计划组织无法进行运算。
     */
    private Boolean checkMutex() {
        //先获取分布式锁，如果获取不到就返回互斥异常
        DLock lock = ctx.getLock();
        // tryLock does not wait: a run that cannot get the lock fails immediately instead of
        // queueing.
        if (!lock.tryLock()) {
            errorMsgBuilder.append(InvPlanHelper.loadKDString("当前计划组织正在进行库存计划运算，请稍后再试。", "InvPlanPrepare_10"));
            stepResult.setStepResult(InvPlanLogConstants.STEP_RESULT_ERROR);
            return false;
        }

        return true;
    }
}
