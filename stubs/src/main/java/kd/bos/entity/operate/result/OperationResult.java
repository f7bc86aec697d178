package kd.bos.entity.operate.result;

import java.util.List;
import java.util.Map;

/** Stand-in for the platform type of this name: only the members this module calls. */
public class OperationResult {
    private List<IOperateInfo> allErrorOrValidateInfo;
    private Map<Object,String> billNos;
    private String message;
    private List<Object> successPkIds;
    private boolean success;

    public List<IOperateInfo> getAllErrorOrValidateInfo() {
        return allErrorOrValidateInfo;
    }

    public Map<Object,String> getBillNos() {
        return billNos;
    }

    public String getMessage() {
        return message;
    }

    public List<Object> getSuccessPkIds() {
        return successPkIds;
    }

    public boolean isSuccess() {
        return success;
    }
}
