package kd.bos.form.control;

import kd.bos.entity.datamodel.IDataModel;

/** Stand-in for the platform type of this name: only the members this module calls. */
public class Control {
    private String key;
    private IDataModel model;

    public String getKey() {
        return key;
    }

    public IDataModel getModel() {
        return model;
    }
}
