package kd.bos.list;

import kd.bos.form.control.Control;

/** Stand-in for the platform type of this name: the grid of a list, with the row the user last focused. */
public class BillList extends Control {
    private Object focusRowPkId;

    public Object getFocusRowPkId() {
        return focusRowPkId;
    }

    public void setFocusRowPkId(Object focusRowPkId) {
        this.focusRowPkId = focusRowPkId;
    }
}
