package kd.bos.util;

/** Stand-in for the platform type of this name: only the members this module calls. */
public class StringUtils {
    public static boolean isBlank(String value) {
        throw new UnsupportedOperationException("StringUtils.isBlank");
    }

    public static boolean isEmpty(String value) {
        throw new UnsupportedOperationException("StringUtils.isEmpty");
    }

    public static boolean isNotEmpty(String value) {
        throw new UnsupportedOperationException("StringUtils.isNotEmpty");
    }
}
