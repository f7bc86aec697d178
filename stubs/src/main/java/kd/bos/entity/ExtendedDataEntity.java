package kd.bos.entity;

import kd.bos.dataentity.entity.DynamicObject;

/** Stand-in for the platform type of this name: only the members this module calls. */
public class ExtendedDataEntity {
    private Object billPkId;
    private DynamicObject dataEntity;

    public Object getBillPkId() {
        return billPkId;
    }

    public DynamicObject getDataEntity() {
        return dataEntity;
    }
}
