package kd.bos.servicehelper.util;

import kd.bos.dataentity.metadata.IDataEntityType;

/** Stand-in for the platform type of this name: only the members this module calls. */
public class DynamicObjectSerializeUtil {
    public static Object[] deserialize(String json, IDataEntityType dataEntityType) {
        throw new UnsupportedOperationException("DynamicObjectSerializeUtil.deserialize");
    }
}
