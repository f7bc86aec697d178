package kd.bos.form.control.events;

import java.util.EventObject;

/** Stand-in for the platform type of this name: only the members this module calls. */
public class CellClickEvent extends EventObject {
    private String fieldKey;
    private int row;

    public CellClickEvent(Object source) {
        super(source);
    }

    public CellClickEvent(Object source, String fieldKey, int row) {
        super(source);
        this.fieldKey = fieldKey;
        this.row = row;
    }

    public String getFieldKey() {
        return fieldKey;
    }

    public int getRow() {
        return row;
    }
}
