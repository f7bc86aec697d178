/*
 * Validates inventory water-level documents before they are saved and attaches an error message to
 * each document that breaks a rule. validate copies the incoming entities into a working list;
 * checkImportSave and checkBaseData remove the documents they reject, so later checks see only the
 * documents that passed. checkBaseData also fills two shared id sets, one of organizations and one
 * of materials, from every entry row, and checkMtPlan later queries material plans with them, so
 * it must run first. The type of the first document chooses the remaining path: type "A" runs the
 * shared-data and material-plan checks, and any other type runs the required-numeric-field check.
 * Entry rows are grouped by their dimension values, and their date ranges are compared for overlap
 * through the private Range holder.
 */
package kd.scmc.invp.validator;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntryType;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.formula.RowDataModel;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.scmc.invp.common.consts.InventoryDimension;
import kd.scmc.invp.common.consts.InvpInvLevelConst;
import kd.scmc.invp.common.helper.InvpLevelFactorHelper;
import kd.scmc.invp.common.helper.PlanViewOrgHelper;

import org.apache.commons.collections4.keyvalue.MultiKey;
import org.apache.commons.collections4.map.MultiKeyMap;

/**
 * 库存水位保存校验。
 */
public class InvpInvLevelSaveValidator extends AbstractValidator {

    /**
     * Runs the checks in a fixed order over a working copy of this.dataEntities. The type is read
     * only from the first document, so every document in the batch takes that document's branch.
     * If the entry type declares no sequence property, the method returns without running any
     * check.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void validate() {
        // A resizable ArrayList is needed because the iterator removals in checkImportSave and
        // checkBaseData would throw on the fixed-size list from Arrays.asList. Removing from the
        // copy leaves this.dataEntities unchanged.
        List<ExtendedDataEntity> dataEntityList = new ArrayList<>(Arrays.asList(this.dataEntities));
        // 无数据，直接通过校验
        if (dataEntityList.size() == 0) {
            return;
        }
        DynamicObject firstData = dataEntityList.get(0).getDataEntity();
        String type = firstData.getString("type");
        IDataEntityType dataEntityType = firstData.getDataEntityType();
        EntryProp entryProp = (EntryProp)dataEntityType.getProperties().get("entryentity");
        IDataEntityProperty seqProp = ((EntryType)entryProp.getItemType()).getSeqProperty();
        if (seqProp == null) {
            return;
        }
        checkImportSave(dataEntityList);
        // Both sets start empty and receive the organization and material ids of every entry row,
        // including rows of documents that checkBaseData then rejects.
        Set<Long> orgSet = new HashSet<>(16);
        Set<Long> materielSet = new HashSet<>(16);
        checkBaseData(dataEntityList, orgSet, materielSet);
        if ("A".equals(type)) {
            checkExist(dataEntityList);
            checkMtPlan(dataEntityList, orgSet, materielSet);
        } else {
            checkMustInput(dataEntityList);
        }
    }

    /**
     * <p>校验必填的数字字段，值为0时报错
     * <p>校验逻辑：按主计划类型加载字段配置，取出勾选“必填”的分录字段，判断保存的数据中这些字段值是否为0
     * @param dataEntityList, 库存水位数据列表
     */
    private void checkMustInput(List<ExtendedDataEntity> dataEntityList) {
        // Required-field sets are cached by main plan type, so the factor configuration is loaded
        // once for each distinct type. For example, documents with plan types X, X and Y cause two
        // loads.
        Map<String, Set<IDataEntityProperty>> cacheMap = new HashMap<>(4);
        for (ExtendedDataEntity extendedDataEntity : dataEntityList) {
            DynamicObject invLevel = extendedDataEntity.getDataEntity();
            String mainplantype = invLevel.getString("mainplantype");
            Set<IDataEntityProperty> mustInputFields = cacheMap.get(mainplantype);
            if (null == mustInputFields) {
                MultiKeyMap<String, Boolean> fieldCtlMap = InvpLevelFactorHelper.loadLevelFactorCtlMap(
                    "invp_invlevel", mainplantype, "ismustinput");
                mustInputFields = getMustInputFields(fieldCtlMap);
                cacheMap.put(mainplantype, mustInputFields);
            }
            // Each row is checked against every required field, and each failing field adds its
            // own message that cites the row's seq.
            DynamicObjectCollection rows = invLevel.getDynamicObjectCollection("entryentity");
            for (DynamicObject row : rows) {
                for (IDataEntityProperty mustInputField : mustInputFields) {
                    // 根据是否必填校验表体数据
                    Object val = row.get(mustInputField.getName());
                    // Zero is treated as not filled, and a negative number is refused too. BigDecimal is
                    // compared by value so 0.00 counts as zero; other numeric types are converted
                    // through their string form.
                    if (val instanceof BigDecimal && ((BigDecimal)val).compareTo(BigDecimal.ZERO) <= 0) {
                        String name = mustInputField.getDisplayName().getDefaultItem();
                        String message =
                            String.format(ResManager.loadKDString("第%d行：字段“%s”值需要大于0。", "InvpInvLevelSaveValidator_3",
                                "scmc-invp-form", new Object[0]), row.getInt("seq"), name);
                        this.addErrorMessage(extendedDataEntity, message);
                    } else if (val instanceof Number
                        && BigDecimal.ZERO.compareTo(new BigDecimal(String.valueOf(val))) >= 0) {
                        String name = mustInputField.getDisplayName().getDefaultItem();
                        String message =
                            String.format(ResManager.loadKDString("第%d行：字段“%s”值需要大于0。", "InvpInvLevelSaveValidator_3",
                                "scmc-invp-form", new Object[0]), row.getInt("seq"), name);
                        this.addErrorMessage(extendedDataEntity, message);
                    }
                }
            }
        }
    }

    /**
     * Builds the set of required entry fields. The first part of each multi-key is taken as the
     * field key and resolved against the invp_invlevel metadata. A key is kept only when it
     * resolves to a property whose parent is an entry type and whose flag is true, so header
     * fields and unknown keys are dropped.
     */
    private Set<IDataEntityProperty> getMustInputFields(MultiKeyMap<String, Boolean> fieldCtlMap) {
        MainEntityType mainEntityType = MetadataServiceHelper.getDataEntityType("invp_invlevel");
        Set<IDataEntityProperty> fields = new HashSet<>(fieldCtlMap.size());
        for (Map.Entry<MultiKey<? extends String>, Boolean> entry : fieldCtlMap.entrySet()) {
            String field = entry.getKey().getKey(0);
            Boolean isMustInput = entry.getValue();
            IDataEntityProperty property = RowDataModel.findProperty(mainEntityType, field);
            if (property != null && property.getParent() instanceof EntryType && isMustInput) {
                fields.add(property);
            }
        }
        return fields;
    }

    /**
     * Runs checkSaveData on each document with that document's inventory dimension. When any
     * messages come back, every message is added to the document and the document is removed from
     * the working list, so the existence, material-plan and required-field checks skip it. Both id
     * sets are filled before a document is removed.
     */
    private void checkBaseData(List<ExtendedDataEntity> dataEntityList, Set<Long> orgSet, Set<Long> materielSet) {
        Iterator<ExtendedDataEntity> iterator = dataEntityList.iterator();
        while (iterator.hasNext()) {
            ExtendedDataEntity dataEntity = iterator.next();
            DynamicObject invLevel = dataEntity.getDataEntity();
            Object dimensionId = invLevel.getDynamicObject("dimension").getPkValue();
            InventoryDimension dim = new InventoryDimension(dimensionId);
            DynamicObjectCollection entryentity = invLevel.getDynamicObjectCollection("entryentity");
            List<String> errList = checkSaveData(entryentity, dim, orgSet, materielSet);
            if (!errList.isEmpty()) {
                for (String err : errList) {
                    this.addErrorMessage(dataEntity, err);
                }
                iterator.remove();
            }
        }
    }

    /**
     * Applies only when the operation key is "save": each document whose status is not "A" gets an
     * error and is removed from the working list. Under any other operation key the list is left
     * unchanged.
     */
    private void checkImportSave(List<ExtendedDataEntity> dataEntityList) {
        String operateKey = this.getOperateKey();
        Iterator<ExtendedDataEntity> iterator = dataEntityList.iterator();
        while (iterator.hasNext()) {
            ExtendedDataEntity dataEntity = iterator.next();
            String status = dataEntity.getDataEntity().getString("status");
            if ("save".equals(operateKey) && !"A".equals(status)) {
                this.addErrorMessage(dataEntity, ResManager.loadKDString("只有暂存的数据才能保存。", "InvpInvLevelSaveValidator_0",
                    "scmc-invp-form", new Object[0]));
                iterator.remove();
            }
        }
    }
    
    /**
     * Looks for other stored type "A" water-level records with control strategy "5" or "6". If a
     * strategy "5" record exists, every document being saved with strategy 5 or 6 is rejected as
     * clashing with global shared data. Otherwise each org that created a strategy "6" record gets
     * a scope made of its superior and subordinate orgs in the plan control view. A document with
     * strategy 5 or 6 is then rejected when its creating org owns such a record or falls inside
     * any recorded scope.
     */
    private void checkExist(List<ExtendedDataEntity> dataEntityList) {
    	//获取视图ID 
    	String ctrlView = PlanViewOrgHelper.getCtrlViewByEntityType("invp_invlevel");
    	// The ids of the documents being saved are excluded from the query, so a document that is
    	// saved again does not clash with its own stored copy.
    	Set<Long> idSet = new HashSet<>(dataEntityList.size());
        for (ExtendedDataEntity extendedDataEntity : dataEntityList) {
            if (null != extendedDataEntity && null != extendedDataEntity.getDataEntity()) {
                idSet.add(extendedDataEntity.getDataEntity().getLong("id"));
            }
        }
    	QFilter[] qFilters = new QFilter[]{new QFilter("type", "=", "A"), new QFilter("ctrlstrategy", "in", new String[]{"5","6"}), new QFilter("id", "not in", idSet)};
        String shareData = "";
        String shareOrg = "";
        Map<Long, Set<Long>> scopeControlMap = new HashMap<>(16);
        Map<Long, String> orgToNameMap = new HashMap<>(16);
        Map<Long, String> orgToNumberMap = new HashMap<>(16);
        boolean hasScopeControlDatas = false;
        String scopeControlOrgName = "";
        String scopeControlInvNumber = "";
        try (DataSet dataSet = QueryServiceHelper.queryDataSet("InventoryLevelSaveValidator", "invp_invlevel", "id,number,createorg,createorg.name,type,status,enable,ctrlstrategy", qFilters, null)) {
            while(dataSet.hasNext()) {
                Row row = dataSet.next();
                // Scanning stops at the first strategy "5" record. Its number and org name are all
                // the global branch below needs.
                if ("5".equals(row.getString("ctrlstrategy"))) {
                        shareData = row.getString("number");
                        shareOrg = row.getString("createorg.name");
                        break;
                } else if (row.get("createorg") != null && row.getLong("createorg") != 0) {
                	Long createorg = row.getLong("createorg");
                	String number = row.getString("number");
                	String createOrgName = row.getString("createorg.name");
                	// Only the first org name and number read are kept; the strategy "5" case
                	// below quotes them.
                	if(StringUtils.isEmpty(scopeControlOrgName)){
                		scopeControlOrgName = createOrgName;
                	}
                	if(StringUtils.isEmpty(scopeControlInvNumber)){
                		scopeControlInvNumber = number;
                	}
                	// When one org created several records, the later record overwrites the
                	// earlier one, so messages quote the last number read for that org.
                	orgToNameMap.put(createorg, createOrgName);
                	orgToNumberMap.put(createorg, number);
                	// The org hierarchy is walked only once for each distinct creating org; later
                	// records from the same org reuse the stored set.
                	if(scopeControlMap.get(createorg) == null){
                		List<Long> orgList = new ArrayList<>(2);
                		orgList.add(createorg);
                		Set<Long> orgSet = new HashSet<>(16);
                		List<Long> superOrgs = OrgUnitServiceHelper.getAllSuperiorOrgs(ctrlView, createorg);
                		List<Long> subOrgs = OrgUnitServiceHelper.getAllSubordinateOrgs(ctrlView, orgList, true);
                		addScopeOrgs(orgSet, superOrgs);
                		addScopeOrgs(orgSet, subOrgs);
                		scopeControlMap.put(createorg, orgSet);
                	}
                	hasScopeControlDatas = true;
                }
            }
        }
        //已存在全局共享数据
        if(!shareData.isEmpty()){
    		for(ExtendedDataEntity extendedDataEntity : dataEntityList) {
                StringBuilder errorMessage = new StringBuilder();
                DynamicObject invLevel = extendedDataEntity.getDataEntity();
                if (invLevel.get("ctrlstrategy") != null && ("5".equals(invLevel.getString("ctrlstrategy")) || "6".equals(invLevel.getString("ctrlstrategy")))) {
                        errorMessage.append(ResManager.loadKDString("创建组织：【", "InvpInvLevelSaveValidator_20", "scmc-invp-form", new Object[0])).append(shareOrg).append(ResManager.loadKDString("】下已存在", "InvpInvLevelSaveValidator_21", "scmc-invp-form", new Object[0])).append('【').append(shareData).append('】').append(ResManager.loadKDString("全局共享数据。", "InvpInvLevelSaveValidator_22", "scmc-invp-form", new Object[0]));
                        this.addErrorMessage(extendedDataEntity, errorMessage.toString());
                    }
            }
        } else if(!scopeControlMap.isEmpty()){
        	for(ExtendedDataEntity extendedDataEntity : dataEntityList){
                StringBuilder errorMessage = new StringBuilder();
                DynamicObject invLevel = extendedDataEntity.getDataEntity();
                // A document with strategy "5" clashes with any scoped record and is reported with
                // the first org name and number read.
                if("5".equals(invLevel.getString("ctrlstrategy")) && hasScopeControlDatas){
                	errorMessage.append(ResManager.loadKDString("创建组织：【", "InvpInvLevelSaveValidator_20", "scmc-invp-form", new Object[0])).append(scopeControlOrgName).append(ResManager.loadKDString("】下已存在", "InvpInvLevelSaveValidator_21", "scmc-invp-form", new Object[0])).append('【').append(scopeControlInvNumber).append('】').append(ResManager.loadKDString("管控范围内共享数据。", "InvpInvLevelSaveValidator_27", "scmc-invp-form", new Object[0]));
                	this.addErrorMessage(extendedDataEntity, errorMessage.toString());
                	errorMessage.setLength(0);
                } else if (invLevel.get("ctrlstrategy") != null && ("5".equals(invLevel.getString("ctrlstrategy")) || "6".equals(invLevel.getString("ctrlstrategy"))) && invLevel.get("createorg") != null) {
                	DynamicObject createOrg = (DynamicObject)invLevel.get("createorg");
                	Long createOrgId = createOrg.getLong("id");
                	// The first test is direct: an existing scoped record was created by the same
                	// org as this document.
                	if(scopeControlMap.get(createOrgId) != null){
                		errorMessage.append(ResManager.loadKDString("创建组织：【", "InvpInvLevelSaveValidator_20", "scmc-invp-form", new Object[0])).append(orgToNameMap.get(createOrgId)).append(ResManager.loadKDString("】下已存在", "InvpInvLevelSaveValidator_21", "scmc-invp-form", new Object[0])).append('【').append(orgToNumberMap.get(createOrgId)).append('】').append(ResManager.loadKDString("管控范围内共享数据。", "InvpInvLevelSaveValidator_27", "scmc-invp-form", new Object[0]));
                		this.addErrorMessage(extendedDataEntity, errorMessage.toString());
                    } else {
                    	// Otherwise every existing org whose scope contains this document's org
                    	// adds its own message, so one document can collect several. For example,
                    	// records from orgs 10 and 20 whose scopes both include org 30 give a
                    	// document of org 30 two errors.
                    	Iterator<Map.Entry<Long,Set<Long>>> scopeControlMapIterator = scopeControlMap.entrySet().iterator();
                    	while (scopeControlMapIterator.hasNext()) {
                            Map.Entry<Long,Set<Long>> entry = scopeControlMapIterator.next();
                            Long orgId = entry.getKey();
                            Set<Long> scopes = entry.getValue();
                            if(scopes.contains(createOrgId)){
                            	// The builder is cleared before each append, so each message names
                            	// only one org.
                            	errorMessage.setLength(0);
                            	errorMessage.append(ResManager.loadKDString("创建组织：【", "InvpInvLevelSaveValidator_20", "scmc-invp-form", new Object[0])).append(orgToNameMap.get(orgId)).append(ResManager.loadKDString("】下已存在", "InvpInvLevelSaveValidator_21", "scmc-invp-form", new Object[0])).append('【').append(orgToNumberMap.get(orgId)).append('】').append(ResManager.loadKDString("管控范围内共享数据。", "InvpInvLevelSaveValidator_27", "scmc-invp-form", new Object[0]));
                            	this.addErrorMessage(extendedDataEntity, errorMessage.toString());
                            }
                    	}
                    }
                }
            }
         }
    }
    
    /**
     * Adds each id to the set, so an org that appears in both the superior and the subordinate
     * list is stored once.
     */
    private void addScopeOrgs(Set<Long> orgSet, List<Long> orgs){
    	for (Long org : orgs){
    		orgSet.add(org);
    	}
    }

    /**
     * Rejects entry rows whose organization-material pair already has a material plan. A row with
     * no organization or no material keeps the id 0 and is skipped. The key must have the same
     * form as the keys built in mtPlanInfoSet: org 100 with material 200 gives "100-200".
     */
    private void checkMtPlan(List<ExtendedDataEntity> successEntity, Set<Long> orgSet, Set<Long> materielSet) {
        Set<String> mtPlanInfoSet = this.getMtPlanInfoSet(orgSet, materielSet);
        for (ExtendedDataEntity dataEntity : successEntity) {
            DynamicObject invLevel = dataEntity.getDataEntity();
            DynamicObjectCollection entryentity = invLevel.getDynamicObjectCollection("entryentity");
            for (DynamicObject row : entryentity) {
                Long orgId = 0L;
                if (row.getDynamicObject("bos_org") != null) {
                    orgId = ((DynamicObject)row.get("bos_org")).getLong("id");
                }
                Long materialId = 0L;
                if (row.getDynamicObject("bd_material") != null) {
                    materialId = ((DynamicObject)row.get("bd_material")).getLong("id");
                }
                if (orgId.longValue() != 0L && materialId.longValue() != 0L) {
                    StringBuilder orgMaterialKey = new StringBuilder();
                    orgMaterialKey.append(orgId).append('-').append(materialId);
                    int seq = row.getInt("seq");
                    if (mtPlanInfoSet.contains(orgMaterialKey.toString())) {
                        String message = String.format(
                            ResManager.loadKDString("第%d行组织 + 物料已经存在物料计划信息不能新增修改库存水位信息。", "InvpInvLevelSaveValidator_2",
                                "scmc-invp-form", new Object[0]),
                            seq);
                        this.addErrorMessage(dataEntity, message);
                    }
                }
            }
        }
    }

    /**
     * Delegates to mtPlanInfoSet with the id sets that checkBaseData collected.
     */
    private Set<String> getMtPlanInfoSet(Set<Long> orgSet, Set<Long> materielSet) {
        return mtPlanInfoSet(orgSet, materielSet);
    }

    /**
     * Checks the entries of one document in stages and returns the messages of the first stage
     * that fails: field checks per row, then the consistency of each new row, then overlaps among
     * new rows, then overlaps between new and old rows. An empty list means every stage passed. As
     * side effects, it adds each row's organization and material ids to the shared sets and zeroes
     * the fields that the row's plan type does not use.
     */
    private List<String> checkSaveData(DynamicObjectCollection rows, InventoryDimension dim, Set<Long> orgSet,
        Set<Long> materielSet) {
        List<Range> errList = new ArrayList<>(4);
        List<String> errResults = new ArrayList<>(4);
        List<String> entityNames = dim.getEntityNames();
        Map<String, String> entityToNameMap = dim.getEntityToNameMap();
        // When material group standard is one of the dimensions, rows of the same organization
        // must share one standard; this flag turns that check on.
        boolean hasMtType = entityNames.contains("bd_materialgroupstandard");

        // 跟物料组织匹配唯一， 组织-物料分类
        Map<Long, Long> orgToMttype = new HashMap<>(4);

        // 之前存在的数据。 维度-数据
        Map<List<Object>, List<Range>> oldDataMap = new HashMap<>();
        // 新分录的数据
        Map<List<Object>, List<Range>> newDataMap = new HashMap<>();
        // Rows with no stored id (0) get ids 1, 2, 3… in row order, so the id comparison in
        // checkRanges can tell these rows apart.
        long fakeId = 1L;
        // When the dimension holds both a material and a group, a blank material is allowed and is
        // not reported as missing.
        boolean hasAll = dim.hasMtAndGrp();
        for (DynamicObject row : rows) {
            int seq = row.getInt("seq");
            if (row.getDynamicObject("bos_org") != null) {
                orgSet.add(((DynamicObject)row.get("bos_org")).getLong("id"));
            }
            if (row.getDynamicObject("bd_material") != null) {
                materielSet.add(((DynamicObject)row.get("bd_material")).getLong("id"));
            }
            for (Map.Entry<String, String> entry : entityToNameMap.entrySet()) {
                DynamicObject val = row.getDynamicObject(entry.getKey());
                if (val == null) {
                    if (hasAll && "bd_material".equals(entry.getKey())) {
                        continue;
                    }
                    String message = String.format(
                        ResManager.loadKDString("请填写第%d行：“%s”。", "InvpInvLevelSaveValidator_4", "scmc-invp-form", new Object[0]),
                        seq, entry.getValue());
                    errResults.add(message);
                }
            }
            String planType = row.getString("plantype");
            // Reorder plan: max and min are cleared, and the economic batch must be strictly
            // greater than the reorder point. A reorder point of 50 with a batch of 50 fails, and
            // a batch of 60 passes. The comparison is skipped when either value is null.
            if (InvpInvLevelConst.PlanType.get(planType) == InvpInvLevelConst.PlanType.REORDER) {
                row.set("max", 0.0);
                row.set("min", 0.0);

                BigDecimal reorder = row.getBigDecimal("reorder");
                BigDecimal ecobatch = row.getBigDecimal("ecobatch");
                if (null != reorder && null != ecobatch && ecobatch.compareTo(reorder) <= 0) {
                    String err = ResManager.loadKDString("第{0}行：经济批量必须大于再订货点。", "InvpInvLevelSaveValidator_29",
                        "scmc-invp-form", new Object[] {seq });
                    errResults.add(err);
                }

            } else if (InvpInvLevelConst.PlanType.get(planType) == InvpInvLevelConst.PlanType.MAXMIN) {
                // Max-min plan: the reorder fields are cleared, and max must be strictly greater
                // than min. A max of 100 with a min of 100 fails.
                row.set("reorder", 0.0);
                row.set("ecobatch", 0.0);
                row.set("dailyconsume", 0.0);
                BigDecimal max = row.getBigDecimal("max");
                BigDecimal min = row.getBigDecimal("min");
                if (max.compareTo(min) <= 0) {
                    String err = String.format(
                        ResManager.loadKDString("第%d行：最大值需要大于最小值。", "InvpInvLevelSaveValidator_9", "scmc-invp-form",
                            new Object[0]),
                        seq);
                    errResults.add(err);
                }
            } else if (InvpInvLevelConst.PlanType.get(planType) == InvpInvLevelConst.PlanType.FIXEDPEROID) {
                // Fixed-period plan: supply type "A" allows supply days 1 to 7, and any other
                // supply type allows 1 to 28. A value of 0 fails under both.
                String supplyType = row.getString("supplytype");
                int supplyday = row.getInt("supplyday");
                if ("A".equals(supplyType)) {
                    if (supplyday < 1 || supplyday > 7) {
                        String err = ResManager.loadKDString("第{0}行：补货周期类型=周，范围为1~7。", "InvpInvLevelSaveValidator_26",
                            "scmc-invp-form", new Object[] {seq });
                        errResults.add(err);
                    }
                } else {
                    if (supplyday < 1 || supplyday > 28) {
                        String err = ResManager.loadKDString("第{0}行：补货周期类型=月，范围为1~28。",
                            "InvpInvLevelSaveValidator_28", "scmc-invp-form", new Object[] {seq });
                        errResults.add(err);
                    }
                }
            }
            if (row.getDate("datestart") == null) {
                String err = String.format(
                    ResManager.loadKDString("第%d行：生效日期必录。", "InvpInvLevelSaveValidator_10", "scmc-invp-form", new Object[0]),
                    seq);
                errResults.add(err);
            }
            if (row.getDate("dateend") == null) {
                String err = String.format(
                    ResManager.loadKDString("第%d行：失效日期必录。", "InvpInvLevelSaveValidator_11", "scmc-invp-form", new Object[0]),
                    seq);
                errResults.add(err);
            }
            // After any error in this document, from this row or an earlier one, no Range is built
            // for this row or any later row, because the method then returns errResults without
            // using them.
            if (!errResults.isEmpty()) {
                continue;
            }
            long id = row.getLong("id");
            Range range = new Range();
            range.id = id == 0L ? fakeId++ : id;

            // 组装维度
            List<Object> grps = new ArrayList<>(8);
            for (String entityName : entityNames) {
                DynamicObject dimensionValue = row.getDynamicObject(entityName);
                grps.add(dimensionValue == null ? null : dimensionValue.getPkValue());
            }
            // 是否为新分录，用状态判断
            boolean newData = row.getDataEntityState().isChanged();
            if (newData) {
                newDataMap.computeIfAbsent(grps, k -> new ArrayList<>(2)).add(range);
            } else {
                oldDataMap.computeIfAbsent(grps, k -> new ArrayList<>(2)).add(range);
            }

            Long org = (Long)row.getDynamicObject("bos_org").getPkValue();

            // 校验同组织下物料分类标准不一致
            if (hasMtType) {
                Long mttype = (Long)row.getDynamicObject("bd_materialgroupstandard").getPkValue();
                range.mtType = mttype;
                if (newData) {
                    orgToMttype.putIfAbsent(org, mttype);
                } else {
                    orgToMttype.put(org, mttype);
                }
            }

            range.org = org;

            // Dates are kept as epoch milliseconds, so isIntersect compares plain long values.
            range.startDate = row.getDate("datestart").getTime();
            range.endDate = row.getDate("dateend").getTime();
            range.dyn = row;
            range.seq = seq;
            range.planType = row.getString("plantype");
        }

        // 1.先校验单行单据 2.再校验新行 3.新旧行校验
        if (!errResults.isEmpty()) {
            return errResults;
        }
        // ---------------- 校验单行
        Map<List<Object>, String> dimPlanType = new HashMap<>(4);
        for (Map.Entry<List<Object>, List<Range>> entry : oldDataMap.entrySet()) {
            List<Object> key = entry.getKey();
            List<Range> value = entry.getValue();
            if (value.size() > 0) {
                dimPlanType.put(key, value.get(0).planType);
            }
        }

        for (Map.Entry<List<Object>, List<Range>> entry : newDataMap.entrySet()) {
            List<Object> key = entry.getKey();
            List<Range> ranges = entry.getValue();
            // When a bucket has no stored rows, its first new row sets the expected plan type for
            // the rows after it. For example, new rows with types A and then B: the B row is
            // reported as inconsistent.
            String firstPlanType = dimPlanType.get(key);
            for (Range range : ranges) {
                int seq = range.seq;
                StringBuilder sb = new StringBuilder(
                    ResManager.loadKDString("分录行", "InvpInvLevelSaveValidator_12", "scmc-invp-form", new Object[0]));
                sb.append(seq).append('：');
                // The prefix length is saved so that a longer builder shows a problem was
                // appended. Several problems in one row are joined into a single message.
                int length = sb.length();
                if (hasMtType) {
                    Long srcMttype = orgToMttype.get(range.org);
                    if (!range.mtType.equals(srcMttype)) {
                        sb.append(ResManager.loadKDString("同组织下物料分类标准不一致。", "InvpInvLevelSaveValidator_13",
                            "scmc-invp-form", new Object[0]));
                    }
                }
                // A start date equal to the end date is accepted.
                if (range.startDate > range.endDate) {
                    sb.append(ResManager.loadKDString("失效日期不能小于生效日期。", "InvpInvLevelSaveValidator_14", "scmc-invp-form",
                        new Object[0]));
                }
                if (firstPlanType == null) {
                    firstPlanType = range.planType;
                } else {
                    if (!firstPlanType.equals(range.planType)) {
                        sb.append(ResManager.loadKDString("同一维度下，计划类型不一致。", "InvpInvLevelSaveValidator_15",
                            "scmc-invp-form", new Object[0]));
                    }
                }
                if (sb.length() > length) {
                    range.errInfo = sb.toString();
                    errList.add(range);
                }
            }
        }
        if (!errList.isEmpty()) {
            return errList.stream().map(x -> x.errInfo).collect(Collectors.toList());
        }

        // ---------------- 校验单据新行内容
        for (List<Range> ranges : newDataMap.values()) {
            int size = ranges.size();
            for (int i = 0; i < size - 1; i++) {
                Range range = ranges.get(i);
                List<Range> subRanges = ranges.subList(i + 1, size);

                errList.addAll(checkRanges(Collections.singletonList(range), subRanges));
            }
        }
        if (!errList.isEmpty()) {
            return errList.stream().map(x -> x.errInfo).collect(Collectors.toList());
        }

        // ---------------- 校验单据新行与旧行
        for (Map.Entry<List<Object>, List<Range>> entry : newDataMap.entrySet()) {
            List<Object> key = entry.getKey();
            List<Range> ranges = entry.getValue();
            List<Range> destRanges = oldDataMap.get(key);
            if (destRanges != null) {
                errList.addAll(checkRanges(ranges, destRanges));
            }
        }
        return errList.stream().map(x -> x.errInfo).collect(Collectors.toList());
    }

    /**
     * For each source range, collects the destination ranges with a different id whose closed date
     * ranges intersect the source. If any are found, the source's errInfo is set to a message that
     * lists their seqs, and the source is returned. Ranges with no overlap are not returned and
     * keep their earlier errInfo.
     */
    private List<Range> checkRanges(List<Range> srcRange, List<Range> destRange) {
        List<Range> errRanges = new ArrayList<>(4);
        for (Range src : srcRange) {
            StringBuilder errMsg = new StringBuilder();
            List<Range> overlapRanges = new ArrayList<>(destRange.size());
            for (Range dest : destRange) {
                if (src.id != dest.id && isIntersect(src.startDate, src.endDate, dest.startDate, dest.endDate)) {
                    overlapRanges.add(dest);
                }
            }
            if (!overlapRanges.isEmpty()) {
                // This seq comes from the row itself, while the overlapping rows are listed by
                // their stored Range.seq; the two are the same value for a given row.
                int seq = src.dyn.getInt("seq");
                List<Integer> seqLst = new ArrayList<>(8);
                for (Range range : overlapRanges) {
                    seqLst.add(range.seq);
                }
                errMsg.append(
                    ResManager.loadKDString("分录", "InvpInvLevelSaveValidator_16", "scmc-invp-form", new Object[0])).append(
                        seq).append(
                            ResManager.loadKDString("行：", "InvpInvLevelSaveValidator_17", "scmc-invp-form", new Object[0]));
                if (!seqLst.isEmpty()) {
                    errMsg.append(
                        ResManager.loadKDString("与分录行", "InvpInvLevelSaveValidator_18", "scmc-invp-form", new Object[0]))
                        .append(wrapList(seqLst)).append(
                            ResManager.loadKDString("数据范围重叠。", "InvpInvLevelSaveValidator_19", "scmc-invp-form",
                                new Object[0]));
                }
                src.errInfo = errMsg.toString();
                errRanges.add(src);
            }
        }
        return errRanges;
    }

    /**
     * Swaps the square brackets of List.toString for full-width brackets, so [2, 5] becomes 【2,
     * 5】.
     */
    private <T> String wrapList(List<T> list) {
        return list.toString().replace('[', '【').replaceAll("]", "】");
    }

    /**
     * Treats both ranges as closed. The result is true when the first start lies inside the second
     * range, when the first end lies inside it, or when the first range covers the second. [1,5]
     * and [5,9] intersect through the end test because shared endpoints count; [1,10] and [3,4]
     * intersect only through the last test.
     */
    private <T extends Comparable<T>> boolean isIntersect(T s1, T e1, T s2, T e2) {
        // [s1,e1] 被[s2,e2]切割
        if (s1.compareTo(s2) >= 0 && s1.compareTo(e2) <= 0) {
            return true;
        } else if (e1.compareTo(s2) >= 0 && e1.compareTo(e2) <= 0) {
            return true;
        } else {
            return s1.compareTo(s2) < 0 && e1.compareTo(e2) > 0;
        }
    }

    /**
     * 查询已存在物料计划的“组织-物料”组合
     */
    private Set<String> mtPlanInfoSet(Set<Long> orgSet, Set<Long> materielSet) {
        // The two filters restrict organizations and materials separately, so the set can hold
        // plan pairs that no entry row uses. checkMtPlan only looks up exact pairs, so those extra
        // keys do no harm.
        Set<String> set = new HashSet<>();
        QFilter[] qFilter = new QFilter[] {new QFilter("createorg", "in", orgSet),
            new QFilter("masterid", "in", materielSet)};
        DynamicObjectCollection materialPlans =
            QueryServiceHelper.query("mpdm_materialplan", "masterid,createorg", qFilter);
        for (DynamicObject plan : materialPlans) {
            long orgId = plan.getLong("createorg");
            long materialId = plan.getLong("masterid");
            StringBuilder materialPlan = new StringBuilder();
            // Uses the same "org-material" key format as checkMtPlan; the two must stay identical
            // for the lookup to match.
            materialPlan.append(orgId).append('-').append(materialId);
            set.add(materialPlan.toString());
        }
        return set;
    }

    /**
     * Holds the values of one valid entry row that the consistency and overlap stages need.
     */
    private static class Range {
        /**
         * Either the row's stored id or a temporary id from checkSaveData, and compared only to
         * avoid matching a range with itself.
         */
        private long id = 0;
        /**
         * startDate and endDate are epoch milliseconds of the row's start and end dates.
         */
        private long startDate = 0;
        private long endDate = 0;
        private int seq;
        private String planType;
        private Long org;
        /**
         * Filled only when material group standard is a dimension; otherwise it stays null.
         */
        private Long mtType;
        /**
         * The entry row itself; checkRanges reads its seq for the message.
         */
        private DynamicObject dyn;
        /**
         * The message for this row, set by the stage that found the problem and returned by
         * checkSaveData.
         */
        private String errInfo;
    }
}
