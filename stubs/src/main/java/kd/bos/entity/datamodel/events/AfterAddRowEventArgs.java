package kd.bos.entity.datamodel.events;

import java.util.EventObject;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.property.EntryProp;

/** Stand-in for the platform type of this name: only the members this module calls. */
public class AfterAddRowEventArgs extends EventObject {
    private EntryProp entryProp;
    private RowDataEntity[] rowDataEntities;

    public AfterAddRowEventArgs(Object source) {
        super(source);
    }

    public AfterAddRowEventArgs(Object source, EntryProp entryProp, RowDataEntity[] rowDataEntities) {
        super(source);
        this.entryProp = entryProp;
        this.rowDataEntities = rowDataEntities;
    }

    public EntryProp getEntryProp() {
        return entryProp;
    }

    public RowDataEntity[] getRowDataEntities() {
        return rowDataEntities;
    }
}
