package kd.bos.form.events;

import java.util.EventObject;

/** Stand-in for the platform type of this name: only the members this module calls. */
public class HyperLinkClickArgs extends EventObject {
    private boolean cancel;
    private final String fieldName;
    private final HyperLinkClickEvent hyperLinkClickEvent;

    public HyperLinkClickArgs(Object source, String fieldName, HyperLinkClickEvent hyperLinkClickEvent) {
        super(source);
        this.fieldName = fieldName;
        this.hyperLinkClickEvent = hyperLinkClickEvent;
    }

    public String getFieldName() {
        return fieldName;
    }

    public HyperLinkClickEvent getHyperLinkClickEvent() {
        return hyperLinkClickEvent;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
