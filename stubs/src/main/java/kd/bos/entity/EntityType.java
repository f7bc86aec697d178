package kd.bos.entity;

import java.util.Map;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

/** Stand-in for the platform type of this name: only the members this module calls. */
public class EntityType extends DynamicObjectType {
    private Map<String,IDataEntityProperty> fields;

    public IDataEntityProperty findProperty(String name) {
        throw new UnsupportedOperationException("EntityType.findProperty");
    }

    public Map<String,IDataEntityProperty> getFields() {
        return fields;
    }
}
