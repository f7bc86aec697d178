package kd.bos.list;

import java.util.List;
import kd.bos.orm.query.QFilter;

/** Stand-in for the platform type of this name: only the members this module calls. */
public class ListFilterParameter {
    private QFilter filter;
    private List<QFilter> qFilters;

    public List<QFilter> getQFilters() {
        return qFilters;
    }

    public void setFilter(QFilter filter) {
        this.filter = filter;
    }
}
