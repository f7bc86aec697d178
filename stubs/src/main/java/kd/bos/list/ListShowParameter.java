package kd.bos.list;

import kd.bos.form.FormShowParameter;

/** Stand-in for the platform type of this name: only the members this module calls. */
public class ListShowParameter extends FormShowParameter {
    private String billFormId;
    private ListFilterParameter listFilterParameter;

    public ListShowParameter() {
    }

    public ListFilterParameter getListFilterParameter() {
        return listFilterParameter;
    }

    public void setBillFormId(String billFormId) {
        this.billFormId = billFormId;
    }
}
