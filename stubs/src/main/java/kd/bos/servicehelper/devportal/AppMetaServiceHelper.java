package kd.bos.servicehelper.devportal;

import kd.bos.isv.ISVService;

/** Stand-in for the platform type of this name: the developer this installation belongs to. */
public class AppMetaServiceHelper {
    public static String getDeveloperInfo() {
        return ISVService.getISVInfo().getId();
    }
}
