package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

/** Stand-in for the platform type of this name: only the members this module calls. */
public class EntryProp extends DynamicProperty {
    private DynamicObjectType itemType;

    public DynamicObjectType getItemType() {
        return itemType;
    }
}
