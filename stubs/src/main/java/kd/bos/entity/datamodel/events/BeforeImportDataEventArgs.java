package kd.bos.entity.datamodel.events;

import java.util.EventObject;

/** Stand-in for the platform type of this name: only the members this module calls. */
public class BeforeImportDataEventArgs extends EventObject {
    public BeforeImportDataEventArgs(Object source) {
        super(source);
    }
}
