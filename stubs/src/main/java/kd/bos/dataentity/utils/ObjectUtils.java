package kd.bos.dataentity.utils;

/** Stand-in for the platform type of this name: only the members this module calls. */
public class ObjectUtils {
    public static boolean isEmpty(Object obj) {
        throw new UnsupportedOperationException("ObjectUtils.isEmpty");
    }
}
