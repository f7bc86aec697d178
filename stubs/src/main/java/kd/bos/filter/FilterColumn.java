package kd.bos.filter;

/** Stand-in for the platform type of this name: only the members this module calls. */
public class FilterColumn {
    private String fieldName;

    public String getFieldName() {
        return fieldName;
    }
}
