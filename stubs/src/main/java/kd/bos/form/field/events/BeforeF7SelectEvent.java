package kd.bos.form.field.events;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.form.FormShowParameter;
import kd.bos.orm.query.QFilter;

/** Stand-in for the platform type of this name: only the members this module calls. */
public class BeforeF7SelectEvent extends EventObject {
    private final List<QFilter> customQFilters = new ArrayList<>();
    private boolean cancel;
    private FormShowParameter formShowParameter;
    private IDataEntityProperty property;
    private int row;

    public BeforeF7SelectEvent(Object source) {
        super(source);
    }

    public BeforeF7SelectEvent(Object source, IDataEntityProperty property, int row, FormShowParameter formShowParameter) {
        super(source);
        this.property = property;
        this.row = row;
        this.formShowParameter = formShowParameter;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void addCustomQFilter(QFilter filter) {
        customQFilters.add(filter);
    }

    public List<QFilter> getCustomQFilters() {
        return customQFilters;
    }

    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    public IDataEntityProperty getProperty() {
        return property;
    }

    public int getRow() {
        return row;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
