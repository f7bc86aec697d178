package kd.bos.entity.datamodel.events;

/** Stand-in for the platform type of this name: one changed value of a field, with its row. */
public class ChangeData {
    private final Object newValue;
    private final Object oldValue;
    private final int rowIndex;

    public ChangeData(int rowIndex, Object oldValue, Object newValue) {
        this.rowIndex = rowIndex;
        this.oldValue = oldValue;
        this.newValue = newValue;
    }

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
