package kd.bos.orm.util;

import java.util.Collection;

/** Stand-in for the platform type of this name: only the members this module calls. */
public class CollectionUtils {
    public static boolean isEmpty(Collection<?> collection) {
        throw new UnsupportedOperationException("CollectionUtils.isEmpty");
    }
}
