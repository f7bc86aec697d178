package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;

/** Stand-in for the platform type of this name: only the members this module calls. */
public class DynamicProperty implements IDataEntityProperty {
    private LocaleString displayName;
    private String name;
    private IDataEntityType parent;

    public LocaleString getDisplayName() {
        return displayName;
    }

    public String getName() {
        return name;
    }

    public IDataEntityType getParent() {
        return parent;
    }

    public void setValue(Object dataEntity, Object value) {
        throw new UnsupportedOperationException("DynamicProperty.setValue");
    }
}
