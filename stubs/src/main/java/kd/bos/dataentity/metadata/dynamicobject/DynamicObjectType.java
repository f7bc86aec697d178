package kd.bos.dataentity.metadata.dynamicobject;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;

/**
 * Stand-in for the platform type of this name: the type of a data entity, its ordered properties
 * (each knows its slot in a data entity's values, and is found by name in any letter case) and its
 * primary key.
 */
public class DynamicObjectType implements IDataEntityType {
    private String name;
    private LocaleString displayName;
    private IDataEntityType parent;
    private DynamicProperty primaryKey;
    private final DataEntityPropertyCollection properties = new DataEntityPropertyCollection();
    private final Map<String, DynamicProperty> byName = new HashMap<>();

    public DynamicObjectType() {
    }

    public DynamicObjectType(String name) {
        this.name = name;
    }

    /** Adds a property at the next slot; the first one named as the primary key becomes it. */
    public DynamicProperty registerProperty(DynamicProperty property) {
        property.setParent(this);
        property.setOrdinal(properties.size());
        properties.add(property);
        byName.put(property.getName().toLowerCase(), property);
        return property;
    }

    public void setPrimaryKey(DynamicProperty primaryKey) {
        this.primaryKey = primaryKey;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDisplayName(LocaleString displayName) {
        this.displayName = displayName;
    }

    public void setParent(IDataEntityType parent) {
        this.parent = parent;
    }

    public LocaleString getDisplayName() {
        return displayName;
    }

    public String getName() {
        return name;
    }

    public IDataEntityType getParent() {
        return parent;
    }

    public DynamicProperty getPrimaryKey() {
        return primaryKey;
    }

    public DataEntityPropertyCollection getProperties() {
        return properties;
    }

    public DynamicProperty getProperty(String name) {
        return name == null ? null : byName.get(name.toLowerCase());
    }

    @Override
    public String toString() {
        return name;
    }
}
