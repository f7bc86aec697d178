package kd.bos.form.field.events;

import java.util.EventObject;
import kd.bos.orm.query.QFilter;

/** Stand-in for the platform type of this name: only the members this module calls. */
public class BeforeFilterF7SelectEvent extends EventObject {
    private String fieldName;

    public BeforeFilterF7SelectEvent(Object source) {
        super(source);
    }

    public void addCustomQFilter(QFilter filter) {
        throw new UnsupportedOperationException("BeforeFilterF7SelectEvent.addCustomQFilter");
    }

    public String getFieldName() {
        return fieldName;
    }
}
