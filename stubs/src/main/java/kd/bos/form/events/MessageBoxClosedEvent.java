package kd.bos.form.events;

import java.util.EventObject;
import kd.bos.form.MessageBoxResult;

/** Stand-in for the platform type of this name: only the members this module calls. */
public class MessageBoxClosedEvent extends EventObject {
    private String callBackId;
    private String customVaule;
    private MessageBoxResult result;

    public MessageBoxClosedEvent(Object source) {
        super(source);
    }

    public MessageBoxClosedEvent(Object source, String callBackId, MessageBoxResult result, String customVaule) {
        super(source);
        this.callBackId = callBackId;
        this.result = result;
        this.customVaule = customVaule;
    }

    public String getCallBackId() {
        return callBackId;
    }

    public String getCustomVaule() {
        return customVaule;
    }

    public MessageBoxResult getResult() {
        return result;
    }
}
