package kd.bos.login.utils;

import java.util.Date;

/** Stand-in for the platform type of this name: only the members this module calls. */
public class DateUtils {
    public static Date addDays(Date date, int days) {
        throw new UnsupportedOperationException("DateUtils.addDays");
    }

    public static Date addYears(Date date, int years) {
        throw new UnsupportedOperationException("DateUtils.addYears");
    }
}
