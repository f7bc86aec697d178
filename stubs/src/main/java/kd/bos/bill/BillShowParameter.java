package kd.bos.bill;

import kd.bos.form.FormShowParameter;

/** Stand-in for the platform type of this name: only the members this module calls. */
public class BillShowParameter extends FormShowParameter {
    private BillOperationStatus billStatus;
    private Object pkId;

    public BillShowParameter() {
    }

    public Object getPkId() {
        return pkId;
    }

    public void setBillStatus(BillOperationStatus billStatus) {
        this.billStatus = billStatus;
    }

    public void setPkId(Object pkId) {
        this.pkId = pkId;
    }
}
