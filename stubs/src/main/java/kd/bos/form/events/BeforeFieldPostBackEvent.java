package kd.bos.form.events;

import java.util.EventObject;

/** Stand-in for the platform type of this name: only the members this module calls. */
public class BeforeFieldPostBackEvent extends EventObject {
    private boolean cancel;
    private String key;
    private int rowIndex;

    public BeforeFieldPostBackEvent(Object source) {
        super(source);
    }

    public BeforeFieldPostBackEvent(Object source, String key, int rowIndex) {
        super(source);
        this.key = key;
        this.rowIndex = rowIndex;
    }

    public boolean isCancel() {
        return cancel;
    }

    public String getKey() {
        return key;
    }

    public int getRowIndex() {
        return rowIndex;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
