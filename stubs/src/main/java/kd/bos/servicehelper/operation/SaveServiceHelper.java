package kd.bos.servicehelper.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;

/** Stand-in for the platform type of this name: only the members this module calls. */
public class SaveServiceHelper {
    public static Object[] save(DynamicObject[] dataEntities) {
        throw new UnsupportedOperationException("SaveServiceHelper.save");
    }

    public static OperationResult saveOperate(String entityNumber, DynamicObject[] dataEntities) {
        throw new UnsupportedOperationException("SaveServiceHelper.saveOperate");
    }

    public static OperationResult saveOperate(String entityNumber, DynamicObject[] dataEntities, OperateOption option) {
        throw new UnsupportedOperationException("SaveServiceHelper.saveOperate");
    }

    public static void update(DynamicObject dataEntity, OperateOption option) {
        throw new UnsupportedOperationException("SaveServiceHelper.update");
    }

    public static void update(DynamicObject[] dataEntities) {
        throw new UnsupportedOperationException("SaveServiceHelper.update");
    }
}
