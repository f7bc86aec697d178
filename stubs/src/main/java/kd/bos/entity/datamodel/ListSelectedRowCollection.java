package kd.bos.entity.datamodel;

import java.util.ArrayList;

/** Stand-in for the platform type of this name: only the members this module calls. */
public class ListSelectedRowCollection extends ArrayList<ListSelectedRow> {
    private Object[] primaryKeyValues;

    public Object[] getPrimaryKeyValues() {
        return primaryKeyValues;
    }
}
