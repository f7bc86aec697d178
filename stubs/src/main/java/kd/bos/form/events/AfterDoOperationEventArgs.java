package kd.bos.form.events;

import java.util.EventObject;
import kd.bos.entity.operate.result.OperationResult;

/** Stand-in for the platform type of this name: only the members this module calls. */
public class AfterDoOperationEventArgs extends EventObject {
    private String operateKey;
    private OperationResult operationResult;

    public AfterDoOperationEventArgs(Object source) {
        super(source);
    }

    public AfterDoOperationEventArgs(Object source, String operateKey, OperationResult operationResult) {
        super(source);
        this.operateKey = operateKey;
        this.operationResult = operationResult;
    }

    public String getOperateKey() {
        return operateKey;
    }

    public OperationResult getOperationResult() {
        return operationResult;
    }
}
