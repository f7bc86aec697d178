package kd.bos.servicehelper;

import kd.bos.entity.MainEntityType;

/** Stand-in for the platform type of this name: only the members this module calls. */
public class MetadataServiceHelper {
    public static MainEntityType getDataEntityType(String entityNumber) {
        throw new UnsupportedOperationException("MetadataServiceHelper.getDataEntityType");
    }
}
