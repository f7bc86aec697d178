package kd.bos.servicehelper;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Properties;

import kd.bos.exception.KDBizException;

/**
 * Stand-in for the platform type of this name: calls a service of an app. Each module ships the
 * services it implements in {@code dispatch/services.properties} on the class path, one line per
 * service: {@code <cloudId>.<appId>.<ServiceName>=<implementation class>}. The method is taken
 * from the service interface the implementation declares under that name (from the class itself
 * when it declares none).
 */
public class DispatchServiceHelper {
    private static volatile Properties registry;

    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName, Object... params) {
        String implementation = registry().getProperty(cloudId + "." + appId + "." + serviceName);
        if (implementation == null) {
            throw new KDBizException("No service " + serviceName + " in app " + cloudId + "." + appId + ".");
        }
        try {
            Class<?> type = Class.forName(implementation);
            Class<?> contract = Arrays.stream(type.getInterfaces()).filter(i -> i.getSimpleName().equals(serviceName))
                    .findFirst().orElse(type);
            Method method = Arrays.stream(contract.getMethods())
                    .filter(m -> m.getName().equals(methodName) && m.getParameterCount() == params.length).findFirst()
                    .orElseThrow(() -> new KDBizException("Service " + serviceName + " has no method " + methodName + "."));
            return method.invoke(type.getDeclaredConstructor().newInstance(), params);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new KDBizException(e.getCause().toString());
        } catch (ReflectiveOperationException e) {
            throw new KDBizException("Service " + serviceName + " cannot be called: " + e);
        }
    }

    private static Properties registry() {
        if (registry == null) {
            Properties all = new Properties();
            try {
                Enumeration<URL> files = DispatchServiceHelper.class.getClassLoader().getResources("dispatch/services.properties");
                while (files.hasMoreElements()) {
                    try (InputStream in = files.nextElement().openStream()) {
                        all.load(in);
                    }
                }
            } catch (IOException e) {
                throw new KDBizException("Service registry cannot be read: " + e);
            }
            registry = all;
        }
        return registry;
    }
}
