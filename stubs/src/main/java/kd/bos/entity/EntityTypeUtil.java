package kd.bos.entity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import kd.bos.dataentity.metadata.IDataEntityProperty;

/** Stand-in for the platform type of this name: the fields of an entity a condition can be set on. */
public class EntityTypeUtil {
    public EntityTypeUtil() {
    }

    /** A column (field key and caption) per field of the header. */
    public List<Map<String,Object>> getFilterColumns(MainEntityType entityType) {
        return getFilterColumns(entityType, false);
    }

    /** A column (field key and caption) per field of the header and, if asked, of its entries. */
    public List<Map<String,Object>> getFilterColumns(MainEntityType entityType, boolean includeEntry) {
        Map<String, IDataEntityProperty> fields = includeEntry ? entityType.getAllFields() : entityType.getFields();
        List<Map<String,Object>> columns = new ArrayList<>();
        for (IDataEntityProperty field : fields.values()) {
            Map<String,Object> column = new LinkedHashMap<>();
            column.put("fieldName", field.getName());
            column.put("caption", field.getDisplayName() == null ? field.getName() : field.getDisplayName().toString());
            columns.add(column);
        }
        return columns;
    }

    public static EntityTypeUtil getInstance() {
        return new EntityTypeUtil();
    }
}
