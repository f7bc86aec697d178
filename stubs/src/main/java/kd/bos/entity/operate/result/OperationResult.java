package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the platform type of this name: what an operation did: the records it acted on,
 * the errors of those it did not, and the bill numbers of all.
 */
public class OperationResult {
    private final List<IOperateInfo> allErrorOrValidateInfo = new ArrayList<>();
    private final Map<Object, String> billNos = new LinkedHashMap<>();
    private final List<Object> successPkIds = new ArrayList<>();
    private String message;

    public List<IOperateInfo> getAllErrorOrValidateInfo() {
        return allErrorOrValidateInfo;
    }

    public Map<Object, String> getBillNos() {
        return billNos;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<Object> getSuccessPkIds() {
        return successPkIds;
    }

    public boolean isSuccess() {
        return allErrorOrValidateInfo.isEmpty() && message == null;
    }
}
