package kd.bos.form.field.events;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import kd.bos.orm.query.QFilter;

/** Stand-in for the platform type of this name: only the members this module calls. */
public class BeforeFilterF7SelectEvent extends EventObject {
    private final List<QFilter> customQFilters = new ArrayList<>();
    private String fieldName;

    public BeforeFilterF7SelectEvent(Object source) {
        super(source);
    }

    public void addCustomQFilter(QFilter filter) {
        customQFilters.add(filter);
    }

    public List<QFilter> getCustomQFilters() {
        return customQFilters;
    }

    public String getFieldName() {
        return fieldName;
    }
}
