package kd.bos.entity;

/** Stand-in for the platform type of this name: only the members this module calls. */
public class EntityMetadataCache {
    public static MainEntityType getDataEntityType(String entityNumber) {
        throw new UnsupportedOperationException("EntityMetadataCache.getDataEntityType");
    }
}
