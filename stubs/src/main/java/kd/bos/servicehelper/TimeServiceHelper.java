package kd.bos.servicehelper;

import java.util.Date;

/** Stand-in for the platform type of this name: only the members this module calls. */
public class TimeServiceHelper {
    public static Date now() {
        throw new UnsupportedOperationException("TimeServiceHelper.now");
    }

    public static Date today() {
        throw new UnsupportedOperationException("TimeServiceHelper.today");
    }
}
