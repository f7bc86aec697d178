package kd.bos.form.operate;

/** Stand-in for the platform type of this name: only the members this module calls. */
public class AbstractOperate {
    private final String operateKey;

    public AbstractOperate(String operateKey) {
        this.operateKey = operateKey;
    }

    public String getOperateKey() {
        return operateKey;
    }
}
