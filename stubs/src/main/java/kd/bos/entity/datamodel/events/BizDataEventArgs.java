package kd.bos.entity.datamodel.events;

import java.util.EventObject;

/** Stand-in for the platform type of this name: only the members this module calls. */
public class BizDataEventArgs extends EventObject {
    private Object dataEntity;

    public BizDataEventArgs(Object source) {
        super(source);
    }

    public Object getDataEntity() {
        return dataEntity;
    }

    public void setDataEntity(Object dataEntity) {
        this.dataEntity = dataEntity;
    }
}
