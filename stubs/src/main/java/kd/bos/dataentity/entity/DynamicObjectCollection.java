package kd.bos.dataentity.entity;

import java.util.ArrayList;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

/** Stand-in for the platform type of this name: only the members this module calls. */
public class DynamicObjectCollection extends ArrayList<DynamicObject> {
    private DynamicObjectType dynamicObjectType;
    private Object parent;
    private int rowCount;

    public DynamicObjectCollection() {
    }

    public DynamicObjectCollection(DynamicObjectType dynamicObjectType, Object parent) {
        this.dynamicObjectType = dynamicObjectType;
        this.parent = parent;
    }

    public DynamicObject addNew() {
        throw new UnsupportedOperationException("DynamicObjectCollection.addNew");
    }

    public DynamicObjectType getDynamicObjectType() {
        return dynamicObjectType;
    }

    public int getRowCount() {
        return rowCount;
    }
}
