/*
 * Checks a stock-planning scheme before it is saved and adds an error message to the entity for
 * each rule that fails, without stopping at the first failure. The checks cover: at least one
 * demand row and one supply row flagged for calculation, the auto-release target bill and BOTP
 * rule, a demand-date priority field, and registered-model data sources that map every referenced
 * field. The priority-field check reads a sign-to-name map built from the priority rows. A shared
 * set of already-reported keys keeps each missing field to one message per check.
 */
package kd.scmc.invp.validator;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class InvpSchemeSaveValidator extends AbstractValidator {

    @Override
    public void validate() {
        // Filled by checkDemAndSupEntry with the id of each entity's creating organisation;
        // entities without one add nothing.
        Set<Long> planOrgs = new HashSet<>(dataEntities.length);
        for (ExtendedDataEntity dataEntity : dataEntities) {
            // The map and the reported-key set are new for each entity, so one entity's fields
            // never suppress another entity's messages.
            Map<String, String> signToNameMapping = new HashMap<>(dataEntities.length);
            Set<String> noticedFields = new HashSet<>(dataEntities.length);
            checkDemAndSupEntry(dataEntity, planOrgs);
            checkMustInput(dataEntity);
            checkDemDateMustInput(dataEntity);
            // getFieldMapping must run before checkPriorityFieldRef, which reads the map it fills;
            // with the order swapped the map would be empty and no missing priority field would be
            // reported.
            getFieldMapping(dataEntity, signToNameMapping);
            checkPriorityFieldRef(dataEntity, signToNameMapping, noticedFields);
            checkSupToDemMappingRef(dataEntity);
        }
    }

    /**
     * 校验需求参数的供需匹配维度是否引用了资源注册模型的字段
     */
    private void checkSupToDemMappingRef(ExtendedDataEntity dataEntity) {
        // Match fields are sorted by model rather than by side. If both target and source are the
        // demand model, both sides' keys go into the demand map. If neither is a demand or supply
        // model, both maps stay empty and only the data-source checks can fail.
        Map<String, String> demandSignToNameMapping = new HashMap<>(dataEntities.length);
        Map<String, String> supplySignToNameMapping = new HashMap<>(dataEntities.length);
        DynamicObject entity = dataEntity.getDataEntity();
        DynamicObject mappingDimen = entity.getDynamicObject("suptodemmapping");
        DynamicObject targetObj = mappingDimen.getDynamicObject("tgtentity");
        DynamicObject sourceObj = mappingDimen.getDynamicObject("srcentity");
        DynamicObjectCollection matchEntry = mappingDimen.getDynamicObjectCollection("matchentry");
        for (DynamicObject entry : matchEntry) {
            // 收集目标实体的字段信息
            if (targetObj.getString("number").equals("invp_demand_model")) {
                demandSignToNameMapping.put(entry.getString("tgtmatchfieldkey"), entry.getString("tgtmatchfield"));
            } else if (targetObj.getString("number").equals("invp_supply_model")) {
                supplySignToNameMapping.put(entry.getString("tgtmatchfieldkey"), entry.getString("tgtmatchfield"));
            }
            // 收集来源实体的字段信息
            if (sourceObj.getString("number").equals("invp_demand_model")) {
                demandSignToNameMapping.put(entry.getString("srcmatchfieldkey"), entry.getString("srcmatchfield"));
            } else if (sourceObj.getString("number").equals("invp_supply_model")) {
                supplySignToNameMapping.put(entry.getString("srcmatchfieldkey"), entry.getString("srcmatchfield"));
            }
        }
        // The wording names the demand model as target when the target is the demand model,
        // otherwise as source; supplyTip below mirrors this for the supply model.
        String demandTip = targetObj.getString("number").equals("invp_demand_model") ? ResManager.loadKDString("需求参数的供需匹配维度，目标实体“库存计划需求模型”的字段“%1$s”在编码为“%2$s”的资源注册模型字段映射中为必须映射的字段。", "InvpSchemeSaveValidator_11", "scmc-invp-form")
                : ResManager.loadKDString("需求参数的供需匹配维度，来源实体“库存计划需求模型”的字段“%1$s”在编码为“%2$s”的资源注册模型字段映射中为必须映射的字段。", "InvpSchemeSaveValidator_12", "scmc-invp-form");

        String supplyTip = sourceObj.getString("number").equals("invp_supply_model") ? ResManager.loadKDString("需求参数的供需匹配维度，来源实体“库存计划供应模型”的字段“%1$s”在编码为“%2$s”的资源注册字段映射中为必须映射的字段。", "InvpSchemeSaveValidator_13", "scmc-invp-form")
                : ResManager.loadKDString("需求参数的供需匹配维度，目标实体”库存计划供应模型“的字段“%1$s”在编码为“%2$s”的资源注册字段映射中为必须映射的字段。", "InvpSchemeSaveValidator_14", "scmc-invp-form");
        // Each call gets its own new reported-key set, so demand and supply fields are
        // deduplicated separately, and apart from the priority-field check.
        checkFieldMapping(dataEntity, demandSignToNameMapping, new HashSet<>(1), "demandmodel", demandTip, true);
        checkFieldMapping(dataEntity, supplySignToNameMapping, new HashSet<>(1), "supplymodel", supplyTip, true);
    }

    /**
     * 校验需求优先级分录是否引用了资源注册模型的字段
     */
    private void checkPriorityFieldRef(ExtendedDataEntity dataEntity, Map<String, String> signToNameMapping, Set<String> noticedFields) {
        String tipMsg = ResManager.loadKDString("需求优先级分录的字段“%1$s”，在编码为“%2$s”的资源注册模型实体字段映射中为必须映射的字段。", "InvpSchemeSaveValidator_10", "scmc-invp-form");
        // Shares noticedFields with nothing else in validate, so each priority field missing from
        // the demand model's mappings is reported at most once.
        checkFieldMapping(dataEntity, signToNameMapping, noticedFields, "demandmodel", tipMsg, true);
    }

    /**
     * 检查资源注册模型字段映射
     */
    private void checkFieldMapping(ExtendedDataEntity dataEntity, Map<String, String> signToNameMapping, Set<String> noticedFields, String modelFieldKey, String tipMsg,
                                   boolean nameFirst) {
        DynamicObject entity = dataEntity.getDataEntity();
        DynamicObject model = entity.getDynamicObject(modelFieldKey);
        // 数据源配置
        DynamicObjectCollection dataSrcCfg = model.getDynamicObjectCollection("entryentityds");
        // With no data-source rows there is nothing to compare, so one error is added and no field
        // is checked.
        if (dataSrcCfg.isEmpty()) {
            this.addErrorMessage(dataEntity,
                    String.format(ResManager.loadKDString("编码为“%s”的资源注册模型，“数据源配置”为必录。", "InvpSchemeSaveValidator_8", "scmc-invp-form"), model.getString("number")));
            return;
        }
        for (int i = 0; i < dataSrcCfg.size(); i++) {
            DynamicObject dsEntry = dataSrcCfg.get(i);
            // Reported with a 1-based row number; the row is then skipped, so a missing mapping
            // never counts as covering or lacking fields.
            if (dsEntry.get("billfieldmap") == null) {
                this.addErrorMessage(dataEntity, String.format(ResManager.loadKDString("编码为“%1$s”的资源注册模型，“数据源配置”第%2$s行“实体字段映射编码”为必录。", "InvpSchemeSaveValidator_9", "scmc-invp-form"),
                        model.getString("number"), i + 1));
                continue;
            }
            DynamicObject srcBillDs = dsEntry.getDynamicObject("srcbillds");
            // Rows whose source bill is invp_invlevel are exempt from field coverage, but only
            // after the mapping-required check above, so such a row without a mapping still gets
            // an error.
            if ("invp_invlevel".equals(srcBillDs.getString("number"))) {
                continue;
            }
            DynamicObject fieldMap = dsEntry.getDynamicObject("billfieldmap");
            // The mapping is reloaded by primary key from sbs_billfieldmapping and replaces the
            // referenced object, so colsmap below is read from the loaded record.
            fieldMap = BusinessDataServiceHelper.loadSingle(fieldMap.getPkValue(), "sbs_billfieldmapping");
            DynamicObjectCollection colsMap = fieldMap.getDynamicObjectCollection("colsmap");
            // An empty column map covers nothing, so every required field is reported; add returns
            // false for a key already reported, so a second empty row adds no duplicate.
            if(colsMap.isEmpty()){
                for (Map.Entry<String, String> fieldEntry : signToNameMapping.entrySet()) {
                    String fieldKey = fieldEntry.getKey();
                    if(noticedFields.add(fieldKey)){
                        String fieldName = fieldEntry.getValue();
                        if(nameFirst){
                            this.addErrorMessage(dataEntity, String.format(tipMsg, fieldName, model.getString("number")));
                        }else{
                            this.addErrorMessage(dataEntity, String.format(tipMsg, model.getString("number"), fieldName));
                        }
                    }
                }
            }else{
                // For example, with required keys {demanddate, qty} and a mapping whose
                // targetobjcol values are {qty}, only demanddate is reported. A later row lacking
                // it as well adds nothing, because the key is now in noticedFields.
                Set<String> signSet = new HashSet<>(colsMap.size());
                for (DynamicObject colMap : colsMap) {
                    signSet.add(colMap.getString("targetobjcol"));
                }
                for (Map.Entry<String, String> fieldEntry : signToNameMapping.entrySet()) {
                    String fieldKey = fieldEntry.getKey();
                    String fieldName = fieldEntry.getValue();
                    if (!signSet.contains(fieldKey) && !noticedFields.contains(fieldKey)) {
                        if(nameFirst){
                            this.addErrorMessage(dataEntity, String.format(tipMsg, fieldName, model.getString("number")));
                        }else{
                            this.addErrorMessage(dataEntity, String.format(tipMsg, model.getString("number"), fieldName));
                        }
                        noticedFields.add(fieldKey);
                    }
                }
            }
            
        }
    }

    /**
     * 获取需求优先级分录字段标识与字段名称的映射
     */
    private void getFieldMapping(ExtendedDataEntity dataEntity, Map<String, String> signToNameMapping) {
        DynamicObject entity = dataEntity.getDataEntity();
        DynamicObjectCollection priorityFieldMapping = entity.getDynamicObjectCollection("demprientry");
        for (DynamicObject mapping : priorityFieldMapping) {
            String sign = mapping.getString("demcolsign");
            String name = mapping.getString("demcolname");
            // Rows with an empty sign or name are left out, so they are never required; a repeated
            // sign keeps the name from its last row.
            if (!StringUtils.isEmpty(sign) && !StringUtils.isEmpty(name)) {
                signToNameMapping.put(sign, name);
            }
        }
    }

    /**
     * 校验”需求优先级“引用的字段是否包含”需求日期“字段
     */
    private void checkDemDateMustInput(ExtendedDataEntity dataEntity) {
        DynamicObject entity = dataEntity.getDataEntity();
        DynamicObjectCollection priorityEntry = entity.getDynamicObjectCollection("demprientry");
        boolean hasDemandDate = false;
        // Only the sign is compared; an empty priority entry finds nothing and gets the error.
        for (DynamicObject entry : priorityEntry) {
            String colSign = entry.getString("demcolsign");
            if ("demanddate".equals(colSign)) {
                hasDemandDate = true;
                break;
            }
        }
        if (!hasDemandDate) {
            this.addErrorMessage(dataEntity, ResManager.loadKDString("需求优先级分录，需求日期为必须配置的字段。", "InvpSchemeSaveValidator_7", "scmc-invp-form"));
        }
    }

    /**
     * 供应自动投放时，投放生成单据目标和botp规则为必填
     */
    private void checkMustInput(ExtendedDataEntity dataEntity) {
        DynamicObject entity = dataEntity.getDataEntity();
        DynamicObjectCollection outputEntries = entity.getDynamicObjectCollection("outputparamentry");
        for (int i = 0; i < outputEntries.size(); i++) {
            DynamicObject entry = outputEntries.get(i);
            // Rows with auto-release off are not checked, even if both fields are empty.
            if (entry.getBoolean("autoput")) {
                Object targetBill = entry.get("targetputbill");
                Object botp = entry.get("autoputbotp");
                // One message per row lists whichever fields are missing. With both missing it
                // reads row prefix, target bill, separator, BOTP rule, suffix; the separator is
                // added only when the target bill text precedes the BOTP text.
                if (targetBill == null || botp == null) {
                    String tip = String.format(ResManager.loadKDString("投放参数第%s行，自动投放为是时，", "InvpSchemeSaveValidator_2", "scmc-invp-form"), i + 1);
                    if (targetBill == null) {
                        tip += ResManager.loadKDString("“投放生成目标单”", "InvpSchemeSaveValidator_3", "scmc-invp-form");
                    }
                    if (botp == null) {
                        if (targetBill == null) {
                            tip += ResManager.loadKDString("、", "InvpSchemeSaveValidator_6", "scmc-invp-form");
                        }
                        tip += ResManager.loadKDString("“BOTP规则”", "InvpSchemeSaveValidator_4", "scmc-invp-form");
                    }
                    tip += ResManager.loadKDString("为必填。", "InvpSchemeSaveValidator_5", "scmc-invp-form");
                    this.addErrorMessage(dataEntity, tip);
                }
            }
        }
    }

    /**
     * 需求、供应分录中必须有一行的【参与运算】为是
     */
    private void checkDemAndSupEntry(ExtendedDataEntity dataEntity, Set<Long> planOrgs) {
        DynamicObject entity = dataEntity.getDataEntity();
        DynamicObject planOrg = entity.getDynamicObject("createorg");
        // Without a creating organisation the entity is not recorded and neither entry check runs,
        // so it can pass with no calculation row flagged.
        if (planOrg == null) {
            return;
        }
        planOrgs.add(planOrg.getLong("id"));
        if (!checkData(dataEntity, "demandparamentry", "indemcal")) {
            this.addErrorMessage(dataEntity, ResManager.loadKDString("需求参数分录，必须有一行的 “参与运算”为是。", "InvpSchemeSaveValidator_0", "scmc-invp-form"));
        }
        if (!checkData(dataEntity, "supparamentry", "insupcal")) {
            this.addErrorMessage(dataEntity, ResManager.loadKDString("供应参数分录，必须有一行的 “参与运算”为是。", "InvpSchemeSaveValidator_1", "scmc-invp-form"));
        }
    }

    /**
     * Returns true only when the entry named by entityKey has at least one row whose inCalKey flag
     * is true; an empty entry yields false.
     */
    private boolean checkData(ExtendedDataEntity dataEntity, String entityKey, String inCalKey) {
        DynamicObject bill = dataEntity.getDataEntity();
        DynamicObjectCollection entries = bill.getDynamicObjectCollection(entityKey);
        if (entries.isEmpty()) {
            return false;
        }
        boolean hasInCalRow = false;
        for (DynamicObject entry : entries) {
            if (entry.getBoolean(inCalKey)) {
                hasInCalRow = true;
                break;
            }
        }
        return hasInCalRow;
    }

}
