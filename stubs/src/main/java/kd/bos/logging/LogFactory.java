package kd.bos.logging;

/** Stand-in for the platform type of this name: only the members this module calls. */
public class LogFactory {
    public static Log getLog(Class<?> clazz) {
        throw new UnsupportedOperationException("LogFactory.getLog");
    }

    public static Log getLog(String name) {
        throw new UnsupportedOperationException("LogFactory.getLog");
    }
}
