package kd.bos.entity.datamodel;

import java.util.ArrayList;

/** Stand-in for the platform type of this name: the rows selected in a list. */
public class ListSelectedRowCollection extends ArrayList<ListSelectedRow> {
    public Object[] getPrimaryKeyValues() {
        return stream().map(ListSelectedRow::getPrimaryKeyValue).toArray();
    }
}
