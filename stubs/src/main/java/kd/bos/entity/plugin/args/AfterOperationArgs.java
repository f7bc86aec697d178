package kd.bos.entity.plugin.args;

import kd.bos.dataentity.entity.DynamicObject;

/** Stand-in for the platform type of this name: only the members this module calls. */
public class AfterOperationArgs {
    private DynamicObject[] dataEntities;

    public DynamicObject[] getDataEntities() {
        return dataEntities;
    }
}
