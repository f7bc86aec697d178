package kd.bos.logging;

/** Stand-in for the platform type of this name: only the members this module calls. */
public interface Log {
    void error(String message);

    void error(String message, Throwable throwable);

    void info(String message);

    void info(String format, Object... args);
}
