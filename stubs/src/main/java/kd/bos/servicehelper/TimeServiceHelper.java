package kd.bos.servicehelper;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

/** Stand-in for the platform type of this name: the server's clock. */
public class TimeServiceHelper {
    public static Date now() {
        return new Date();
    }

    public static Date today() {
        return Date.from(LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant());
    }
}
