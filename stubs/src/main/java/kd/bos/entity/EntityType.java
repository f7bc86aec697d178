package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.PKFieldProp;

/** Stand-in for the platform type of this name: the header or an entry of an entity, with its storage table. */
public class EntityType extends DynamicObjectType {
    private String tableName;

    public IDataEntityProperty findProperty(String name) {
        return getProperty(name);
    }

    /** The fields of this level (not its entries, key or id twins), by name, in order. */
    public Map<String, IDataEntityProperty> getFields() {
        Map<String, IDataEntityProperty> fields = new LinkedHashMap<>();
        for (IDataEntityProperty property : getProperties()) {
            if (isField(property)) {
                fields.put(property.getName(), property);
            }
        }
        return fields;
    }

    static boolean isField(IDataEntityProperty property) {
        return property instanceof FieldProp && !(property instanceof PKFieldProp)
                || property instanceof BasedataProp || property instanceof MulBasedataProp;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }
}
