/*
 * Validates plan strategy detail records (invp_invleveldata) on save in two passes over the batch.
 * checkBaseData reports empty inventory-dimension fields in entry rows and drops failing records
 * from the working list. For each record it also checks, through diffDimension, that no two entry
 * rows share the same dimension values. checkMustInput then requires every numeric must-input
 * entry field of the remaining records to be greater than zero, using field rules loaded per main
 * plan type and cached. The organization and material id sets are filled during the first pass.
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

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntryType;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.formula.RowDataModel;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.scmc.invp.common.consts.InventoryDimension;
import kd.scmc.invp.common.helper.BalKeyHelper;
import kd.scmc.invp.common.helper.InvpLevelFactorHelper;
import kd.scmc.invp.common.helper.ModelFilterHelper;

import org.apache.commons.collections4.keyvalue.MultiKey;
import org.apache.commons.collections4.map.MultiKeyMap;

/**
 * 计划策略明细保存单据校验器:计划策略明细基础字段校验、可维护字段必填性校验
 * 
 * 
 */
public class InvpInvLevelDataSaveValidator extends AbstractValidator {

    @Override
    public void validate() {
        List<ExtendedDataEntity> dataEntityList = new ArrayList<>(Arrays.asList(this.dataEntities));
        if (dataEntityList.size() == 0) {
            return;
        }
        //获取实体类型
        DynamicObject firstData = dataEntityList.get(0).getDataEntity();
        // The entry layout is read from the first record's type and applied to the whole batch.
        IDataEntityType dataEntityType = firstData.getDataEntityType();
        //获取分录属性
        EntryProp entryProp = (EntryProp) dataEntityType.getProperties().get("entryentity");
        //获取分录序号属性
        IDataEntityProperty seqProp = ((EntryType) entryProp.getItemType()).getSeqProperty();
        if (seqProp == null) {
            // seqProp为null说明没有分录要校验
            return;
        }

        Set<Long> orgSet = new HashSet<>(16);
        // checkBaseData must run before checkMustInput, because records it removes from
        // dataEntityList are then skipped by the required-field check.
        Set<Long> materielSet = new HashSet<>(16);
        // 校验失败的数据从dataEntityList中移除，分录的组织和物料id收集到orgSet、materielSet中
        this.checkBaseData(dataEntityList, orgSet, materielSet);

        // 分录必填字段校验
        this.checkMustInput(dataEntityList);
    }

    // 校验分录必填字段
    private void checkMustInput(List<ExtendedDataEntity> dataEntityList) {
        // 缓存各个不同计划类型的必填字段
        Map<String, Set<IDataEntityProperty>> cacheMap = new HashMap<>(4);
        for (ExtendedDataEntity extendedDataEntity : dataEntityList) {
            DynamicObject invlevelDataDym = extendedDataEntity.getDataEntity();
            String mainplantype = invlevelDataDym.getString("mainplantype");
            // Rules are fetched once per mainplantype; later records with the same type reuse the
            // cached set, even when it is empty.
            Set<IDataEntityProperty> mustInputFields = cacheMap.get(mainplantype);
            if (null == mustInputFields) {
                // In the returned map, the first key part is a field name and the value is that
                // field's ismustinput flag, as read by getMustInputFields.
                MultiKeyMap<String, Boolean> fieldCtlMap = InvpLevelFactorHelper.loadLevelFactorCtlMap(
                        "invp_invleveldata", mainplantype, "ismustinput");
                mustInputFields = this.getMustInputFields(fieldCtlMap);
                cacheMap.put(mainplantype, mustInputFields);
            }
            // 计划策略明细的分录
            DynamicObjectCollection rows = invlevelDataDym.getDynamicObjectCollection("entryentity");
            for (DynamicObject row : rows) {
                for (IDataEntityProperty mustInputField : mustInputFields) {
                    Object val = row.get(mustInputField.getName());
                    // Only a numeric zero or a negative number is reported. Null and non-numeric
                    // values pass this check.
                    if (val instanceof BigDecimal) {
                        // BigDecimal values are compared directly, so 0.00 compares equal to ZERO
                        // and is reported just like -1.
                        if (((BigDecimal) val).compareTo(BigDecimal.ZERO) <= 0) {
                            String name = mustInputField.getDisplayName().getDefaultItem();
                            // The row is identified by its seq field value, and the field by its
                            // default display name.
                            String message = String.format(
                                    ResManager.loadKDString("第%d行：字段“%s”值需要大于0。", "InvpInvLevelSaveValidator_3", "scmc-invp-form"),
                                    row.getInt("seq"), name);
                            this.addErrorMessage(extendedDataEntity, message);
                        }
                    } else if (val instanceof Number) {
                        // Other Number types such as Integer or Long are converted through their
                        // string form before the same test, e.g. -5 fails and 3 passes.
                        if (BigDecimal.ZERO.compareTo(new BigDecimal(String.valueOf(val))) >= 0) {
                            String name = mustInputField.getDisplayName().getDefaultItem();
                            String message = String.format(
                                    ResManager.loadKDString("第%d行：字段“%s”值需要大于0。", "InvpInvLevelSaveValidator_3", "scmc-invp-form"),
                                    row.getInt("seq"), name);
                            this.addErrorMessage(extendedDataEntity, message);
                        }
                    }
                }
            }
        }
    }

    private Set<IDataEntityProperty> getMustInputFields(MultiKeyMap<String, Boolean> fieldCtlMap) {
        // Field names are resolved against the invp_invleveldata metadata; names that do not
        // resolve, or that are not entry fields, are left out of the result.
        MainEntityType mainEntityType = MetadataServiceHelper.getDataEntityType("invp_invleveldata");
        Set<IDataEntityProperty> fields = new HashSet<>(fieldCtlMap.size());
        for (Map.Entry<MultiKey<? extends String>, Boolean> entry : fieldCtlMap.entrySet()) {
            String field = entry.getKey().getKey(0);
            Boolean isMustInput = entry.getValue();
            // findProperty may return header fields as well; the parent check below keeps only
            // fields whose parent is an entry type.
            IDataEntityProperty property = RowDataModel.findProperty(mainEntityType, field);
            // 分录字段且是必填字段
            if (property != null && property.getParent() instanceof EntryType && isMustInput) {
                fields.add(property);
            }
        }
        return fields;
    }

    // 校验计划策略明细的基础校验
    private void checkBaseData(List<ExtendedDataEntity> dataEntityList, Set<Long> orgSet, Set<Long> materielSet) {
        Iterator<ExtendedDataEntity> iterator = dataEntityList.iterator();
        while (iterator.hasNext()) {
            ExtendedDataEntity dataEntity = iterator.next();
            DynamicObject invlevelDataDym = dataEntity.getDataEntity();
            // The InventoryDimension built from this id supplies the field-to-name map and the
            // hasMtAndGrp flag used by checkSaveData.
            Object dimensionId = invlevelDataDym.getDynamicObject("dimension").getPkValue();
            InventoryDimension dim = new InventoryDimension(dimensionId);
            DynamicObjectCollection entryentity = invlevelDataDym.getDynamicObjectCollection("entryentity");
            // 分录基础数据校验错误列表
            List<String> errList = checkSaveData(entryentity, dim, orgSet, materielSet);
            if (!errList.isEmpty()) {
                for (String err : errList) {
                    this.addErrorMessage(dataEntity, err);
                }
                // 校验失败的数据，后续不用再校验
                iterator.remove();
            }
            // The overlap check runs for every record, including one just removed for missing
            // dimension values, so a record can receive both kinds of error.
            this.diffDimension(dataEntity);
        }
    }

    /**
     * 校验计划策略单据分录的维度字段是否为空，错误信息输出到返回列表，同时收集分录行的组织和物料id。
     * 
     * @param rows 分录
     * @param dim 库存维度
     * @param orgSet 收集分录行的组织id
     * @param materielSet 收集分录行的物料id
     * @return 维度字段为空的错误信息
     */
    private List<String> checkSaveData(DynamicObjectCollection rows, InventoryDimension dim, Set<Long> orgSet,
            Set<Long> materielSet) {
        // Messages accumulate across all rows, so one call can return several errors for different
        // rows.
        List<String> errResults = new ArrayList<>(4);
        Map<String, String> entityToNameMap = dim.getEntityToNameMap();
        // When hasAll is true, an empty bd_material field is not reported; every other dimension
        // field must still be filled.
        boolean hasAll = dim.hasMtAndGrp();
        //遍历分录行
        for (DynamicObject row : rows) {
            int seq = row.getInt("seq");
            // 获取行的组织
            if (row.getDynamicObject("bos_org") != null) {
                // Organization and material ids are collected from every row with a value, before
                // its dimension fields are checked and whether or not it later fails.
                orgSet.add(row.getDynamicObject("bos_org").getLong("id"));
            }
            // 物料属性判空
            if (row.getDynamicObject("bd_material")!=null) {
                materielSet.add(row.getDynamicObject("bd_material").getLong("id"));
            }
            for (Map.Entry<String, String> entry : entityToNameMap.entrySet()) {
                // 获取维度字段的值
                DynamicObject val = row.getDynamicObject(entry.getKey());
                // 物料的情况，有选择分组的不用检查物料的基础资料
                if (val == null && (!hasAll || !"bd_material".equals(entry.getKey()))) {
                    // E.g. with hasAll false and row 3 missing bd_material, one message is added
                    // for row 3; with hasAll true the same row passes unless some other dimension
                    // field is empty.
                    String message = String.format(
                            ResManager.loadKDString("请填写第%d行：“%s”。", "InvpInvLevelSaveValidator_4", "scmc-invp-form"), seq,
                            entry.getValue());
                    errResults.add(message);
                }
            }
            if (!errResults.isEmpty()) {
                continue;
            }

        }
        if (errResults.isEmpty()) {
            // An empty result means the record passed; checkBaseData decides removal with isEmpty.
            return Collections.emptyList();
        }
        return errResults;
    }

    // 检查分录行之间数据范围是否重叠
    private void diffDimension(ExtendedDataEntity dataEntity) {
        DynamicObject invlevelDataDym = dataEntity.getDataEntity();
        // 记录相同维度值首次出现的行号：维度key -> 行号
        Map<String, Integer> dimensionMap = new HashMap<>(4);
        // The full dimension object is loaded so its entry rows can be read, each naming one
        // dimension field through associationobject.number.
        DynamicObject dimension = ModelFilterHelper.loadFullDym(invlevelDataDym.getDynamicObject("dimension"));
        DynamicObjectCollection dimensions = dimension.getDynamicObjectCollection("entryentity");
        Set<String> dimensionFields = new HashSet<>();
        for (DynamicObject row : dimensions) {
            // 维度字段
            String entityKey = row.getString("associationobject.number");
            // A set keeps each field once, so repeated dimension rows add nothing to the row key.
            dimensionFields.add(entityKey);
        }
        DynamicObjectCollection rows = invlevelDataDym.getDynamicObjectCollection("entryentity");
        //遍历每一个分录行
        for (int rowIdx = 0; rowIdx < rows.size(); rowIdx++) {
            DynamicObject row = rows.get(rowIdx);
            // 当前行的维度值,存放分录行的维度数据
            Map<String, Object> keyMap = new HashMap<>(4);
            for (String dimensionField : dimensionFields) {
                // 维度字段的值
                Object val = row.get(dimensionField);
                if (val instanceof DynamicObject) {
                    // Reference values are keyed by primary key and plain values as they are, so
                    // two rows pointing at the same base data produce equal keys.
                    keyMap.put(dimensionField, ((DynamicObject) val).getPkValue());
                } else {
                    keyMap.put(dimensionField, val);
                }
            }
            // Rows whose values match on all dimension fields produce the same key string.
            String key = BalKeyHelper.calKeyStr(keyMap);
            // 第二次出现报错
            if (dimensionMap.containsKey(key)) {
                // 获取之前相同数据范围key出现的位置
                int firstRowIdx = dimensionMap.get(key);
                // Positions are reported as collection index plus 1, not seq: rows at index 0 and
                // 2 with equal keys give row 3 overlapping row 1. A third duplicate is also
                // reported against row 1, since only the first index is stored.
                this.addErrorMessage(dataEntity, ResManager.loadKDString("分录{0}行：与分录行{1}数据范围重叠。",
                        "InvpInvLevelDataSaveValidator_0", "scmc-invp-form", rowIdx + 1, firstRowIdx + 1));
            } else {
                dimensionMap.put(key, rowIdx);
            }
        }

    }

}
