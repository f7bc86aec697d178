package kd.bos.entity.formula;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;

/** Stand-in for the platform type of this name: only the members this module calls. */
public class RowDataModel {
    private DynamicObject rowContext;
    private String entityKey;
    private MainEntityType mainEntityType;

    public RowDataModel(String entityKey, MainEntityType mainEntityType) {
        this.entityKey = entityKey;
        this.mainEntityType = mainEntityType;
    }

    /**
     * The field of that key on the header or on any entry of the entity, or null. The key may be
     * led by entry keys ({@code entryentity.safeinv}) and may go on into base data
     * ({@code material.number} gives the field {@code material}).
     */
    public static DynamicProperty findProperty(MainEntityType mainEntityType, String fieldKey) {
        String[] parts = fieldKey.split("\\.");
        int i = 0;
        while (i < parts.length - 1 && mainEntityType.getAllEntities().containsKey(parts[i])) {
            i++;
        }
        return (DynamicProperty) mainEntityType.findProperty(parts[i]);
    }

    public void setRowContext(DynamicObject rowDataEntity) {
        this.rowContext = rowDataEntity;
    }
}
