package kd.scmc.invp.common.helper;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * @description: 取数方案
 */
public class InvpQuerySchemaHelper {

    public static Object queryByRule(DynamicObject invLevelRow, DynamicObject querySchema) {
        throw new UnsupportedOperationException("InvpQuerySchemaHelper.queryByRule");
    }
}
