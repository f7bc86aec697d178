package kd.bos.list;

import kd.bos.form.control.Control;

/** Stand-in for the platform type of this name: only the members this module calls. */
public class BillList extends Control {
    private Object focusRowPkId;

    public Object getFocusRowPkId() {
        return focusRowPkId;
    }
}
