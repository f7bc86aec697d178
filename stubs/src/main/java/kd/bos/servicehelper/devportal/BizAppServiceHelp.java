package kd.bos.servicehelper.devportal;

/** Stand-in for the platform type of this name: only the members this module calls. */
public class BizAppServiceHelp {
    public static String getAppIdByAppNumber(String appNumber) {
        throw new UnsupportedOperationException("BizAppServiceHelp.getAppIdByAppNumber");
    }
}
