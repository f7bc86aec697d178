package kd.bos.entity.operate.result;

/** Stand-in for the platform's error of one record in an operation. */
public class OperateErrorInfo implements IOperateInfo {
    private final Object pkValue;
    private final String message;

    public OperateErrorInfo(Object pkValue, String message) {
        this.pkValue = pkValue;
        this.message = message;
    }

    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public Object getPkValue() {
        return pkValue;
    }
}
