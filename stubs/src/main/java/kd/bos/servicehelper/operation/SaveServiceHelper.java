/*
 * Stores records directly through ORM::save, or passes them to the named "save" operation; update
 * ignores its option argument.
 */
package kd.bos.servicehelper.operation;

import java.util.Arrays;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.ORM;

/** Stand-in for the platform type of this name: stores records as they are, or through the save operation. */
public class SaveServiceHelper {
    public static Object[] save(DynamicObject[] dataEntities) {
        DB.required(() -> Arrays.stream(dataEntities).forEach(ORM::save));
        return dataEntities;
    }

    public static OperationResult saveOperate(String entityNumber, DynamicObject[] dataEntities) {
        return saveOperate(entityNumber, dataEntities, OperateOption.create());
    }

    public static OperationResult saveOperate(String entityNumber, DynamicObject[] dataEntities, OperateOption option) {
        return OperationServiceHelper.executeOperate("save", entityNumber, dataEntities, option);
    }

    public static void update(DynamicObject dataEntity, OperateOption option) {
        save(new DynamicObject[] {dataEntity});
    }

    public static void update(DynamicObject[] dataEntities) {
        save(dataEntities);
    }
}
