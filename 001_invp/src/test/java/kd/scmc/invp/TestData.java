package kd.scmc.invp;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/** Records for the tests, stored the way the platform stores them. */
public final class TestData {

    private TestData() {
    }

    /** A new record of the entity with the given field values (name, value, name, value, ...). */
    public static DynamicObject record(String entity, Object... values) {
        DynamicObject record = BusinessDataServiceHelper.newDynamicObject(entity);
        set(record, values);
        return record;
    }

    /** Adds a row to an entry of the record. */
    public static DynamicObject row(DynamicObject record, String entry, Object... values) {
        DynamicObject row = record.getDynamicObjectCollection(entry).addNew();
        set(row, values);
        return row;
    }

    public static DynamicObject saved(DynamicObject record) {
        // The pk is read back from the record after saving, so callers of save need an entity with
        // a long pk.
        SaveServiceHelper.save(new DynamicObject[] {record});
        return record;
    }

    public static long save(String entity, Object... values) {
        return (Long) saved(record(entity, values)).getPkValue();
    }

    public static OperationResult operate(String operation, DynamicObject record) {
        return OperationServiceHelper.executeOperate(operation, record.getDataEntityType().getName(),
                new DynamicObject[] {record}, OperateOption.create());
    }

    /** The messages of the records the operation refused. */
    public static String errors(OperationResult result) {
        StringBuilder messages = new StringBuilder();
        // Errors and validation messages, one per line; an empty string when there are none.
        for (IOperateInfo info : result.getAllErrorOrValidateInfo()) {
            messages.append(info.getMessage()).append('\n');
        }
        return messages.toString();
    }

    /** A stored plan dimension ({@code msplan_plan_dimension}) with a row per entity number and name given (number, name, ...). */
    public static DynamicObject dimension(String... entityAndName) {
        // nanoTime keeps numbers distinct across calls, so repeated runs don't clash on the
        // number.
        DynamicObject dimension = record("msplan_plan_dimension", "number", "DIM-" + System.nanoTime());
        // Arguments must come in pairs; an odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < entityAndName.length; i += 2) {
            row(dimension, "entryentity", "associationobject", entityAndName[i], "dimensionname", entityAndName[i + 1]);
        }
        return saved(dimension);
    }

    /** A stored enabled org ({@code bos_org}) that is a control unit of the plan view ({@code bos_org_structure}). */
    public static long planOrg(String number) {
        long org = save("bos_org", "number", number, "name", number, "enable", "1");
        save("bos_org_structure", "org", org, "view", 914427355726916608L, "isctrlunit", true);
        return org;
    }

    public static DynamicObject load(String entity, Object pk) {
        return BusinessDataServiceHelper.loadSingleFromCache(pk, entity);
    }

    private static void set(DynamicObject record, Object[] values) {
        // Values must alternate a String field name with its value; an odd count throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < values.length; i += 2) {
            record.set((String) values[i], values[i + 1]);
        }
    }
}
