package kd.bos.logging;

import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

/** Stand-in for the platform type of this name: logs through java.util.logging. */
public class LogFactory {
    public static Log getLog(Class<?> clazz) {
        return getLog(clazz.getName());
    }

    public static Log getLog(String name) {
        Logger logger = Logger.getLogger(name);
        return new Log() {
            @Override
            public void error(String message) {
                logger.severe(message);
            }

            @Override
            public void error(String message, Throwable throwable) {
                logger.log(Level.SEVERE, message, throwable);
            }

            @Override
            public void info(String message) {
                logger.info(message);
            }

            @Override
            public void info(String format, Object... args) {
                if (logger.isLoggable(Level.INFO)) {
                    String pattern = format.replace("'", "''");
                    for (int i = 0; pattern.contains("{}"); i++) {
                        pattern = pattern.replaceFirst("\\{}", "{" + i + "}");
                    }
                    // MessageFormat formats numbers and dates by locale (1234567 prints as
                    // 1,234,567), whereas slf4j-style "{}" logging prints each argument's plain
                    // toString.
                    logger.info(MessageFormat.format(pattern, args));
                }
            }
        };
    }
}
