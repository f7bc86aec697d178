package kd.bos.algo;

import java.util.Map;

/** Stand-in for the platform type of this name: only the members this module calls. */
public class RowUtil {
    public static Object[] toArray(Row row) {
        throw new UnsupportedOperationException("RowUtil.toArray");
    }

    public static Map<String,Object> toMap(Row row) {
        throw new UnsupportedOperationException("RowUtil.toMap");
    }
}
