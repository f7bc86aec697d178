package kd.bos.form.events;

import java.util.EventObject;
import kd.bos.entity.datamodel.ListSelectedRowCollection;

/** Stand-in for the platform type of this name: only the members this module calls. */
public class BeforeDoOperationEventArgs extends EventObject {
    private boolean cancel;
    private ListSelectedRowCollection listSelectedData;

    public BeforeDoOperationEventArgs(Object source) {
        super(source);
    }

    public BeforeDoOperationEventArgs(Object source, ListSelectedRowCollection listSelectedData) {
        super(source);
        this.listSelectedData = listSelectedData;
    }

    public boolean isCancel() {
        return cancel;
    }

    public ListSelectedRowCollection getListSelectedData() {
        return listSelectedData;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
