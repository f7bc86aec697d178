package kd.bos.list;

import java.util.ArrayList;
import java.util.List;
import kd.bos.orm.query.QFilter;

/** Stand-in for the platform type of this name: the filters a list is opened with. */
public class ListFilterParameter {
    private QFilter filter;
    private final List<QFilter> qFilters = new ArrayList<>();

    public QFilter getFilter() {
        return filter;
    }

    public List<QFilter> getQFilters() {
        return qFilters;
    }

    public void setFilter(QFilter filter) {
        this.filter = filter;
    }
}
