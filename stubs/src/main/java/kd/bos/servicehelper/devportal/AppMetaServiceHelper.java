package kd.bos.servicehelper.devportal;

/** Stand-in for the platform type of this name: only the members this module calls. */
public class AppMetaServiceHelper {
    public static String getDeveloperInfo() {
        throw new UnsupportedOperationException("AppMetaServiceHelper.getDeveloperInfo");
    }
}
