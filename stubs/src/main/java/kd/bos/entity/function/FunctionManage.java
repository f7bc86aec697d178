package kd.bos.entity.function;

import java.util.Map;

/** Stand-in for the platform type of this name: only the members this module calls. */
public class FunctionManage {
    private Map<String,BOSUDFunction> funcMap;

    public void addFunc(String name, BOSUDFunction function) {
        throw new UnsupportedOperationException("FunctionManage.addFunc");
    }

    public static FunctionManage get() {
        throw new UnsupportedOperationException("FunctionManage.get");
    }

    public Map<String,BOSUDFunction> getFuncMap() {
        return funcMap;
    }
}
