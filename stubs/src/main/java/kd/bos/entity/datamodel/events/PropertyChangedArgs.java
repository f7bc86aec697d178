package kd.bos.entity.datamodel.events;

import java.util.EventObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;

/** Stand-in for the platform type of this name: only the members this module calls. */
public class PropertyChangedArgs extends EventObject {
    private ChangeData[] changeSet;
    private IDataEntityProperty property;

    public PropertyChangedArgs(Object source) {
        super(source);
    }

    public PropertyChangedArgs(Object source, IDataEntityProperty property, ChangeData[] changeSet) {
        super(source);
        this.property = property;
        this.changeSet = changeSet;
    }

    public ChangeData[] getChangeSet() {
        return changeSet;
    }

    public IDataEntityProperty getProperty() {
        return property;
    }
}
