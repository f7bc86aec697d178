package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.db.DB;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityOperation;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.property.BillStatusProp;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.exception.KDBizException;
import kd.bos.orm.ORM;

/**
 * Stand-in for the platform type of this name: runs an entity's operation as its metadata binds
 * it. It creates the operation's plug-ins and calls them in the platform's order (prepare
 * properties, add validators, then the validators: the metadata's, then those the plug-ins added;
 * a record with an error is left out), then in one transaction begin-transaction and the standard
 * action, and after commit after-transaction.
 */
public class OperationServiceHelper {
    public static OperationResult executeOperate(String operationKey, String entityNumber, Object[] pkIds, OperateOption option) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(entityNumber);
        List<DynamicObject> records = ORM.load(type, Arrays.asList(pkIds));
        return executeOperate(operationKey, entityNumber, records.toArray(new DynamicObject[0]), option);
    }

    public static OperationResult executeOperate(String operationKey, String entityNumber, DynamicObject[] dataEntities, OperateOption option) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(entityNumber);
        EntityOperation operation = type.getOperations().get(operationKey);
        if (operation == null) {
            throw new KDBizException("Entity " + entityNumber + " has no operation " + operationKey + ".");
        }
        List<AbstractOperationServicePlugIn> plugins = new ArrayList<>();
        operation.getPlugins().forEach(name -> plugins.add(TypesContainer.newInstance(name)));
        plugins.forEach(plugin -> plugin.onPreparePropertys(new PreparePropertysEventArgs()));
        AddValidatorsEventArgs validatorArgs = new AddValidatorsEventArgs();
        operation.getValidators().forEach(name -> validatorArgs.addValidator(TypesContainer.newInstance(name)));
        plugins.forEach(plugin -> plugin.onAddValidators(validatorArgs));

        OperationResult result = new OperationResult();
        Map<DynamicObject, ExtendedDataEntity> valid = new LinkedHashMap<>();
        for (int i = 0; i < dataEntities.length; i++) {
            valid.put(dataEntities[i], new ExtendedDataEntity(dataEntities[i], i));
            result.getBillNos().put(dataEntities[i].getPkValue(), billNo(dataEntities[i]));
        }
        for (AbstractValidator validator : validatorArgs.getValidators()) {
            if (valid.isEmpty()) {
                break;
            }
            for (Object[] error : validator.validate(operationKey, valid.values().toArray(new ExtendedDataEntity[0]))) {
                DynamicObject record = ((ExtendedDataEntity) error[0]).getDataEntity();
                result.getAllErrorOrValidateInfo().add(new OperateErrorInfo(record.getPkValue(), (String) error[1]));
                valid.remove(record);
            }
        }
        DynamicObject[] acting = valid.keySet().toArray(new DynamicObject[0]);
        if (acting.length > 0) {
            try {
                DB.required(() -> {
                    if ("save".equals(operation.getAction())) {
                        Arrays.stream(acting).forEach(ORM::assignId);
                    }
                    // Only beginOperationTransaction and, after commit,
                    // afterExecuteOperationTransaction reach the plug-ins; the platform also
                    // raises beforeExecuteOperationTransaction, endOperationTransaction and
                    // rollbackOperation, so overrides of those never run here.
                    plugins.forEach(plugin -> plugin.beginOperationTransaction(new BeginOperationTransactionArgs(acting)));
                    for (DynamicObject record : acting) {
                        act(operation.getAction(), type, record);
                    }
                });
            } catch (RuntimeException e) {
                result.setMessage(e.getMessage() == null ? e.toString() : e.getMessage());
                return result;
            }
            for (DynamicObject record : acting) {
                result.getSuccessPkIds().add(record.getPkValue());
                result.getBillNos().put(record.getPkValue(), billNo(record));
            }
            plugins.forEach(plugin -> plugin.afterExecuteOperationTransaction(new AfterOperationArgs(acting)));
        }
        if (!result.getAllErrorOrValidateInfo().isEmpty()) {
            List<String> messages = new ArrayList<>();
            result.getAllErrorOrValidateInfo().forEach(info -> messages.add(info.getMessage()));
            result.setMessage(String.join("\n", messages));
        }
        return result;
    }

    private static void act(String action, MainEntityType type, DynamicObject record) {
        switch (action) {
            case "save":
                ORM.save(record);
                break;
            case "submit":
            case "unaudit":
                setAndSave(record, statusField(type), "B");
                break;
            case "audit":
                setAndSave(record, statusField(type), "C");
                break;
            case "unsubmit":
                setAndSave(record, statusField(type), "A");
                break;
            case "enable":
                setAndSave(record, "enable", "1");
                break;
            case "disable":
                setAndSave(record, "enable", "0");
                break;
            case "delete":
                ORM.delete(type, record.getPkValue());
                break;
            default:
                break;
        }
    }

    private static void setAndSave(DynamicObject record, String field, String value) {
        record.set(field, value);
        ORM.save(record);
    }

    private static String statusField(MainEntityType type) {
        for (IDataEntityProperty property : type.getProperties()) {
            if (property instanceof BillStatusProp) {
                return property.getName();
            }
        }
        throw new KDBizException("Entity " + type.getName() + " has no status field.");
    }

    private static String billNo(DynamicObject record) {
        for (String field : new String[] {"billno", "number"}) {
            if (record.getDataEntityType().getProperty(field) != null) {
                return record.getString(field);
            }
        }
        return null;
    }
}
