package kd.bos.form.control.events;

import java.util.EventObject;

/** Stand-in for the platform type of this name: only the members this module calls. */
public class BeforeClickEvent extends EventObject {
    private boolean cancel;

    public BeforeClickEvent(Object source) {
        super(source);
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
