package kd.bos.entity.datamodel.events;

/** Stand-in for the platform type of this name: only the members this module calls. */
public class ChangeData {
    private Object newValue;
    private Object oldValue;
    private int rowIndex;

    public Object getNewValue() {
        return newValue;
    }

    public Object getOldValue() {
        return oldValue;
    }

    public int getRowIndex() {
        return rowIndex;
    }
}
