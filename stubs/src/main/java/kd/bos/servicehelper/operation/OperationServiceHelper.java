package kd.bos.servicehelper.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;

/** Stand-in for the platform type of this name: only the members this module calls. */
public class OperationServiceHelper {
    public static OperationResult executeOperate(String operationKey, String entityNumber, Object[] pkIds, OperateOption option) {
        throw new UnsupportedOperationException("OperationServiceHelper.executeOperate");
    }

    public static OperationResult executeOperate(String operationKey, String entityNumber, DynamicObject[] dataEntities, OperateOption option) {
        throw new UnsupportedOperationException("OperationServiceHelper.executeOperate");
    }
}
