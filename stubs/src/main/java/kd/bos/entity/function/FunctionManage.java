package kd.bos.entity.function;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the platform type of this name: the one shared registry of formula functions, by
 * name in the order they were first added. {@code FormulaEngine} looks functions up here too.
 */
public class FunctionManage {
    private static final FunctionManage INSTANCE = new FunctionManage();

    private final Map<String,BOSUDFunction> funcMap = Collections.synchronizedMap(new LinkedHashMap<>());

    private FunctionManage() {
    }

    public static FunctionManage get() {
        return INSTANCE;
    }

    /** Adds or replaces the function of that name. */
    public void addFunc(String name, BOSUDFunction function) {
        funcMap.put(name, function);
    }

    public Map<String,BOSUDFunction> getFuncMap() {
        return funcMap;
    }
}
