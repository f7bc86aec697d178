package kd.bos.form.field;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.form.control.Control;
import kd.bos.form.IFormView;

/** Stand-in for the platform type of this name: the editor of a field; it keeps its caption and must-input mark. */
public class FieldEdit extends Control {
    private LocaleString caption;
    private boolean mustInput;
    private IDataEntityProperty property;

    @Override
    public void bind(IFormView view, String key) {
        super.bind(view, key);
        property = view.getModel().getDataEntityType().findProperty(key);
    }

    public LocaleString getCaption() {
        return caption;
    }

    public IDataEntityProperty getProperty() {
        return property;
    }

    public boolean isMustInput() {
        return mustInput;
    }

    public void setCaption(LocaleString caption) {
        this.caption = caption;
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }
}
