package kd.bos.form.field.events;

import java.util.EventObject;

/** Stand-in for the platform type of this name: only the members this module calls. */
public class BeforeF7ViewDetailEvent extends EventObject {
    private boolean cancel;
    private Object pkId;

    public BeforeF7ViewDetailEvent(Object source) {
        super(source);
    }

    public BeforeF7ViewDetailEvent(Object source, Object pkId) {
        super(source);
        this.pkId = pkId;
    }

    public boolean isCancel() {
        return cancel;
    }

    public Object getPkId() {
        return pkId;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
