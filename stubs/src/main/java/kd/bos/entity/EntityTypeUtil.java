package kd.bos.entity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;

/**
 * Stand-in for the platform type of this name: the columns a filter over an entity may use, one map
 * per field ({@code fieldName}: the key, entry fields prefixed with their entry; {@code caption}; {@code type}).
 */
public class EntityTypeUtil {
    private static final EntityTypeUtil INSTANCE = new EntityTypeUtil();

    public EntityTypeUtil() {
    }

    public List<Map<String,Object>> getFilterColumns(MainEntityType entityType) {
        return getFilterColumns(entityType, true);
    }

    public List<Map<String,Object>> getFilterColumns(MainEntityType entityType, boolean includeEntry) {
        List<Map<String, Object>> columns = new ArrayList<>();
        for (EntityType entity : entityType.getAllEntities().values()) {
            if (entity != entityType && !includeEntry) {
                continue;
            }
            for (IDataEntityProperty field : entity.getFields().values()) {
                Map<String, Object> column = new LinkedHashMap<>();
                column.put("fieldName", path(entity, entityType) + field.getName());
                column.put("caption", field.getDisplayName() == null ? field.getName() : field.getDisplayName().getLocaleValue());
                column.put("type", field.getClass().getSimpleName());
                columns.add(column);
            }
        }
        return columns;
    }

    private static String path(IDataEntityType entity, MainEntityType main) {
        return entity == main ? "" : path(entity.getParent(), main) + entity.getName() + ".";
    }

    public static EntityTypeUtil getInstance() {
        return INSTANCE;
    }
}
