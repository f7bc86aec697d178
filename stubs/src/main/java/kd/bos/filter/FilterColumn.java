package kd.bos.filter;

/** Stand-in for the platform type of this name: a column of a list's filter, on one field. */
public class FilterColumn {
    private final String fieldName;

    public FilterColumn(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getFieldName() {
        return fieldName;
    }
}
