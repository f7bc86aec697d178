package kd.bos.list;

import kd.bos.form.FormShowParameter;

/** Stand-in for the platform type of this name: what a list or picker list is opened with. */
public class ListShowParameter extends FormShowParameter {
    private String billFormId;
    private final ListFilterParameter listFilterParameter = new ListFilterParameter();

    public ListShowParameter() {
    }

    public String getBillFormId() {
        return billFormId;
    }

    public ListFilterParameter getListFilterParameter() {
        return listFilterParameter;
    }

    public void setBillFormId(String billFormId) {
        this.billFormId = billFormId;
    }
}
