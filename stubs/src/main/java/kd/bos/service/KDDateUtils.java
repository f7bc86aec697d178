package kd.bos.service;

import java.util.Date;

import kd.bos.servicehelper.TimeServiceHelper;

/** Stand-in for the platform type of this name: today's date at midnight. */
public class KDDateUtils {
    public static Date today() {
        return TimeServiceHelper.today();
    }
}
