package kd.bos.dataentity;

/** Stand-in for the platform type of this name: only the members this module calls. */
public class OperateOption {
    public static OperateOption create() {
        throw new UnsupportedOperationException("OperateOption.create");
    }

    public void setVariableValue(String name, String value) {
        throw new UnsupportedOperationException("OperateOption.setVariableValue");
    }
}
