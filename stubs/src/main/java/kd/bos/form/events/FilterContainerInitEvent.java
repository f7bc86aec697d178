package kd.bos.form.events;

import java.util.EventObject;
import java.util.List;
import kd.bos.filter.FilterColumn;

/** Stand-in for the platform type of this name: only the members this module calls. */
public class FilterContainerInitEvent extends EventObject {
    private List<FilterColumn> commonFilterColumns;

    public FilterContainerInitEvent(Object source) {
        super(source);
    }

    public List<FilterColumn> getCommonFilterColumns() {
        return commonFilterColumns;
    }
}
