package kd.bos.servicehelper;

/** Stand-in for the platform type of this name: only the members this module calls. */
public class DispatchServiceHelper {
    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName, Object... params) {
        throw new UnsupportedOperationException("DispatchServiceHelper.invokeBizService");
    }
}
