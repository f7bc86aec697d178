package kd.bos.servicehelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import kd.bos.exception.KDBizException;

/**
 * Stand-in for the platform type of this name: calls another app's service in process. The service
 * is the class {@code kd.<cloudId>.<appId>.service.<serviceName>} (a plain stand-in of that app's
 * service); the method is its public method of that name taking as many parameters.
 */
public class DispatchServiceHelper {
    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName, Object... params) {
        String className = "kd." + cloudId + "." + appId + ".service." + serviceName;
        try {
            Object service = Class.forName(className).getDeclaredConstructor().newInstance();
            for (Method method : service.getClass().getMethods()) {
                if (method.getName().equals(methodName) && method.getParameterCount() == params.length) {
                    return method.invoke(service, params);
                }
            }
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new KDBizException(e.getCause().toString());
        } catch (ReflectiveOperationException e) {
            throw new KDBizException("No service " + className + ": " + e);
        }
        throw new KDBizException("Service " + className + " has no method " + methodName + ".");
    }
}
