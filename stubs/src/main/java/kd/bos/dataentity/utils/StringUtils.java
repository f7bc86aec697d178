package kd.bos.dataentity.utils;

/** Stand-in for the platform type of this name: only the members this module calls. */
public class StringUtils {
    public static boolean equals(String a, String b) {
        throw new UnsupportedOperationException("StringUtils.equals");
    }

    public static boolean equalsIgnoreCase(String a, String b) {
        throw new UnsupportedOperationException("StringUtils.equalsIgnoreCase");
    }

    public static boolean isBlank(Object value) {
        throw new UnsupportedOperationException("StringUtils.isBlank");
    }

    public static boolean isEmpty(String value) {
        throw new UnsupportedOperationException("StringUtils.isEmpty");
    }

    public static boolean isNotBlank(Object value) {
        throw new UnsupportedOperationException("StringUtils.isNotBlank");
    }

    public static boolean isNotEmpty(String value) {
        throw new UnsupportedOperationException("StringUtils.isNotEmpty");
    }
}
