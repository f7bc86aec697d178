package kd.bos.form.field;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.form.control.Control;

/** Stand-in for the platform type of this name: only the members this module calls. */
public class FieldEdit extends Control {
    private LocaleString caption;
    private boolean mustInput;
    private IDataEntityProperty property;

    public IDataEntityProperty getProperty() {
        return property;
    }

    public void setCaption(LocaleString caption) {
        this.caption = caption;
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }
}
