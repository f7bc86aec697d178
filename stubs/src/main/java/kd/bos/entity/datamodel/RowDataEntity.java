package kd.bos.entity.datamodel;

/** Stand-in for the platform type of this name: only the members this module calls. */
public class RowDataEntity {
    private final int rowIndex;

    public RowDataEntity(int rowIndex) {
        this.rowIndex = rowIndex;
    }

    public int getRowIndex() {
        return rowIndex;
    }
}
