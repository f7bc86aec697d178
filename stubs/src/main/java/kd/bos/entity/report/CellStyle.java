package kd.bos.entity.report;

/** Stand-in for the platform type of this name: only the members this module calls. */
public class CellStyle {
    private String fieldKey;
    private String foreColor;
    private int row;

    public CellStyle() {
    }

    public String getFieldKey() {
        return fieldKey;
    }

    public String getForeColor() {
        return foreColor;
    }

    public int getRow() {
        return row;
    }

    public void setFieldKey(String fieldKey) {
        this.fieldKey = fieldKey;
    }

    public void setForeColor(String foreColor) {
        this.foreColor = foreColor;
    }

    public void setRow(int row) {
        this.row = row;
    }
}
