package kd.bos.entity.filter;

import java.io.Serializable;
import java.util.List;

/** Stand-in for the platform type of this name: only the members this module calls. */
public class FilterCondition implements Serializable {
    private List<SimpleFilterRow> filterRow;

    public FilterCondition() {
    }

    public List<SimpleFilterRow> getFilterRow() {
        return filterRow;
    }

    public void setFilterRow(List<SimpleFilterRow> filterRow) {
        this.filterRow = filterRow;
    }
}
