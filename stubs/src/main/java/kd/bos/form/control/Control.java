package kd.bos.form.control;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;

/** Stand-in for the platform type of this name: a control of an open form, found by its key. */
public class Control {
    private String key;
    private IDataModel model;
    private IFormView view;

    /** Binds the control to the form that hands it out. */
    public void bind(IFormView view, String key) {
        this.view = view;
        this.key = key;
        this.model = view.getModel();
    }

    public String getKey() {
        return key;
    }

    public IDataModel getModel() {
        return model;
    }

    public IFormView getView() {
        return view;
    }
}
