package kd.scmc.invp.common.helper;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * @description: 安全库存计算
 */
public class InvpSafeStockCalHelper {

    public static void calculateSafeStock(DynamicObject safeStockScheme) {
        throw new UnsupportedOperationException("InvpSafeStockCalHelper.calculateSafeStock");
    }
}
