package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;

/** Stand-in for the platform type of this name: only the members this module calls. */
public class DynamicObjectType implements IDataEntityType {
    private LocaleString displayName;
    private String name;
    private IDataEntityType parent;
    private IDataEntityProperty primaryKey;
    private DataEntityPropertyCollection properties;

    public LocaleString getDisplayName() {
        return displayName;
    }

    public String getName() {
        return name;
    }

    public IDataEntityType getParent() {
        return parent;
    }

    public IDataEntityProperty getPrimaryKey() {
        return primaryKey;
    }

    public DataEntityPropertyCollection getProperties() {
        return properties;
    }

    public IDataEntityProperty getProperty(String name) {
        throw new UnsupportedOperationException("DynamicObjectType.getProperty");
    }
}
