package kd.bos.form.field.events;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import kd.bos.orm.query.QFilter;

/** Stand-in for the platform type of this name: only the members this module calls. */
public class BeforeFilterF7SelectEvent extends EventObject {
    private final List<QFilter> customQFilters = new ArrayList<>();
    private final String fieldName;

    public BeforeFilterF7SelectEvent(Object source, String fieldName) {
        super(source);
        this.fieldName = fieldName;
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
