package kd.bos.servicehelper.botp;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.ExtendedDataEntitySet;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.plugin.AbstractConvertPlugIn;
import kd.bos.entity.botp.plugin.args.AfterFieldMappingEventArgs;
import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;

/**
 * Stand-in for the platform's conversion engine: pushes the selected source rows into new target
 * bills by a stored conversion rule ({@code botp_crlist}). One target bill is made per source bill,
 * with one row per selected source entry row; each field of the rule's field map takes the value of
 * its source field (of the source entry row, else of the source header). Then the rule's conversion
 * plug-ins get {@code afterFieldMapping}.
 */
public class ConvertServiceHelper {
    public static ConvertOperationResult push(PushArgs pushArgs) {
        DynamicObject rule = BusinessDataServiceHelper.loadSingleFromCache(pushArgs.getRuleId(), "botp_crlist");
        String error = checkRule(rule, pushArgs);
        if (error != null) {
            return new ConvertOperationResult(List.of(), error);
        }
        MainEntityType targetType = EntityMetadataCache.getDataEntityType(pushArgs.getTargetEntityNumber());
        Map<Object, DynamicObject> targets = new LinkedHashMap<>();
        for (ListSelectedRow selected : pushArgs.getSelectedRows()) {
            DynamicObject source = BusinessDataServiceHelper.loadSingle(selected.getPrimaryKeyValue(), pushArgs.getSourceEntityNumber());
            DynamicObject sourceRow = null;
            for (DynamicObject row : source.getDynamicObjectCollection(selected.getEntryEntityKey())) {
                if (row.getPkValue().equals(selected.getEntryPrimaryKeyValue())) {
                    sourceRow = row;
                }
            }
            DynamicObject target = targets.computeIfAbsent(source.getPkValue(), pk -> BusinessDataServiceHelper.newDynamicObject(targetType.getName()));
            Map<String, DynamicObject> targetRows = new LinkedHashMap<>();
            for (DynamicObject map : rule.getDynamicObjectCollection("fieldmap")) {
                String sourceField = map.getString("sourcefield");
                Object value = sourceRow != null && sourceRow.getDataEntityType().getProperty(sourceField) != null
                        ? sourceRow.get(sourceField) : source.get(sourceField);
                IDataEntityProperty targetField = targetType.findProperty(map.getString("targetfield"));
                String owner = targetField.getParent().getName();
                DynamicObject holder = owner.equals(targetType.getName()) ? target
                        : targetRows.computeIfAbsent(owner, key -> target.getDynamicObjectCollection(key).addNew());
                holder.set(targetField.getName(), value);
            }
        }
        List<DynamicObject> bills = new ArrayList<>(targets.values());
        try {
            afterFieldMapping(rule, targetType, bills);
        } catch (RuntimeException e) {
            return new ConvertOperationResult(List.of(), e.getMessage() == null ? e.toString() : e.getMessage());
        }
        return new ConvertOperationResult(bills, null);
    }

    /** Pushes, then saves the target bills through their save operation. */
    public static ConvertOperationResult pushAndSave(PushArgs pushArgs) {
        // No source-to-target link records are written here, so bills saved this way have no
        // tracked upstream link, unlike the platform's conversion, which records the link between
        // source and target rows.
        ConvertOperationResult result = push(pushArgs);
        if (!result.isSuccess()) {
            return result;
        }
        List<DynamicObject> bills = result.loadTargetDataObjects(BusinessDataServiceHelper::loadRefence,
                EntityMetadataCache.getDataEntityType(pushArgs.getTargetEntityNumber()));
        OperationResult save = OperationServiceHelper.executeOperate("save", pushArgs.getTargetEntityNumber(),
                bills.toArray(new DynamicObject[0]), OperateOption.create());
        return save.isSuccess() ? result : new ConvertOperationResult(List.of(), save.getMessage());
    }

    private static String checkRule(DynamicObject rule, PushArgs pushArgs) {
        if (rule == null) {
            return "Conversion rule " + pushArgs.getRuleId() + " does not exist.";
        }
        if (!rule.getBoolean("enabled")) {
            return "Conversion rule " + rule.getString("number") + " is disabled.";
        }
        if (!pushArgs.getSourceEntityNumber().equals(rule.getString("sourceentitynumber_id"))
                || !pushArgs.getTargetEntityNumber().equals(rule.getString("targetentitynumber_id"))) {
            return "Conversion rule " + rule.getString("number") + " does not convert " + pushArgs.getSourceEntityNumber()
                    + " into " + pushArgs.getTargetEntityNumber() + ".";
        }
        return null;
    }

    private static void afterFieldMapping(DynamicObject rule, MainEntityType targetType, List<DynamicObject> bills) {
        String plugins = rule.getString("plugins");
        if (plugins == null || plugins.isBlank()) {
            return;
        }
        ExtendedDataEntitySet entitySet = new ExtendedDataEntitySet();
        for (int i = 0; i < bills.size(); i++) {
            entitySet.add(targetType.getName(), new ExtendedDataEntity(bills.get(i), i));
        }
        for (String className : plugins.split("[,\\s]+")) {
            AbstractConvertPlugIn plugin = TypesContainer.newInstance(className);
            plugin.setTgtMainType(targetType);
            // Only afterFieldMapping is raised here; the platform also raises the other conversion
            // plug-in events, such as afterCreateTarget and afterConvert, so overrides of those
            // never run in this stub.
            plugin.afterFieldMapping(new AfterFieldMappingEventArgs(entitySet));
        }
    }
}
