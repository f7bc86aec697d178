package kd.bos.service;

import java.util.Date;

/** Stand-in for the platform type of this name: only the members this module calls. */
public class KDDateUtils {
    public static Date today() {
        throw new UnsupportedOperationException("KDDateUtils.today");
    }
}
