package kd.bos.form.events;

import java.util.EventObject;

/** Stand-in for the platform type of this name: only the members this module calls. */
public class ClosedCallBackEvent extends EventObject {
    private String actionId;
    private Object returnData;

    public ClosedCallBackEvent(Object source) {
        super(source);
    }

    public ClosedCallBackEvent(Object source, String actionId, Object returnData) {
        super(source);
        this.actionId = actionId;
        this.returnData = returnData;
    }

    public String getActionId() {
        return actionId;
    }

    public Object getReturnData() {
        return returnData;
    }
}
