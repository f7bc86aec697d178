package kd.bos.entity;

import java.util.Map;
import kd.bos.dataentity.metadata.IDataEntityProperty;

/** Stand-in for the platform type of this name: only the members this module calls. */
public class MainEntityType extends EntityType {
    private Map<String,EntityType> allEntities;
    private Map<String,IDataEntityProperty> allFields;

    public Map<String,EntityType> getAllEntities() {
        return allEntities;
    }

    public Map<String,IDataEntityProperty> getAllFields() {
        return allFields;
    }
}
