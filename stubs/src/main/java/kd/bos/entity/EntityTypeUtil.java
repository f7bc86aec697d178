package kd.bos.entity;

import java.util.List;
import java.util.Map;

/** Stand-in for the platform type of this name: only the members this module calls. */
public class EntityTypeUtil {
    public EntityTypeUtil() {
    }

    public List<Map<String,Object>> getFilterColumns(MainEntityType entityType) {
        throw new UnsupportedOperationException("EntityTypeUtil.getFilterColumns");
    }

    public List<Map<String,Object>> getFilterColumns(MainEntityType entityType, boolean includeEntry) {
        throw new UnsupportedOperationException("EntityTypeUtil.getFilterColumns");
    }

    public static EntityTypeUtil getInstance() {
        throw new UnsupportedOperationException("EntityTypeUtil.getInstance");
    }
}
