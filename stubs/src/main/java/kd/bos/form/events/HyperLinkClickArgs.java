package kd.bos.form.events;

import java.util.EventObject;

/** Stand-in for the platform type of this name: only the members this module calls. */
public class HyperLinkClickArgs extends EventObject {
    private boolean cancel;
    private String fieldName;
    private HyperLinkClickEvent hyperLinkClickEvent;

    public HyperLinkClickArgs(Object source) {
        super(source);
    }

    public String getFieldName() {
        return fieldName;
    }

    public HyperLinkClickEvent getHyperLinkClickEvent() {
        return hyperLinkClickEvent;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
