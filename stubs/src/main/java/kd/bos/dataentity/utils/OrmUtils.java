package kd.bos.dataentity.utils;

import kd.bos.dataentity.metadata.IDataEntityType;

/** Stand-in for the platform type of this name: only the members this module calls. */
public class OrmUtils {
    public static Object clone(Object dataEntity, IDataEntityType dataEntityType, boolean onlyDbProperty, boolean clearPrimaryKeyValue) {
        throw new UnsupportedOperationException("OrmUtils.clone");
    }
}
