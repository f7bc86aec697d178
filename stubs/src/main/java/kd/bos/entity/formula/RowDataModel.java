package kd.bos.entity.formula;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityType;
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

    /** The field of that key on the header or on any entry of the entity (a key may be prefixed with its entry, {@code entry.key}), or null. */
    public static DynamicProperty findProperty(MainEntityType mainEntityType, String fieldKey) {
        int dot = fieldKey.lastIndexOf('.');
        if (dot < 0) {
            return (DynamicProperty) mainEntityType.findProperty(fieldKey);
        }
        String entry = fieldKey.substring(fieldKey.lastIndexOf('.', dot - 1) + 1, dot);
        EntityType entity = mainEntityType.getAllEntities().get(entry);
        return entity == null || entity == mainEntityType ? null : (DynamicProperty) entity.getProperty(fieldKey.substring(dot + 1));
    }

    public void setRowContext(DynamicObject rowDataEntity) {
        this.rowContext = rowDataEntity;
    }
}
