package com.ko.twitter.vplay.core.internal.logging;

/**
 * The library's logging facade. getLogger uses the factory class named by the system property
 * "vplay.loggerFactory" (e.g. "com.ko.twitter.vplay.core.internal.logging.StdOutLoggerFactory");
 * otherwise the first back end found on the class path: SLF4J (only with a binding),
 * commons-logging, log4j, and java.util.logging last. The choice is made once.
 */
public abstract class Logger {

    private static final LoggerFactory FACTORY = chooseFactory();

    public static Logger getLogger(Class<?> clazz) {
        return FACTORY.getLogger(clazz);
    }

    private static LoggerFactory chooseFactory() {
        String name = System.getProperty("vplay.loggerFactory");
        if (name != null) {
            try {
                return (LoggerFactory) Class.forName(name).getDeclaredConstructor().newInstance();
            } catch (Exception | LinkageError ignored) {
                // an unknown or unusable name falls back to the class path search
            }
        }
        if (present("org.slf4j.impl.StaticLoggerBinder")) {
            return new SLF4JLoggerFactory();
        }
        if (present("org.apache.commons.logging.LogFactory")) {
            return new CommonsLoggingLoggerFactory();
        }
        if (present("org.apache.log4j.Logger")) {
            return new Log4JLoggerFactory();
        }
        return new JULLoggerFactory();
    }

    private static boolean present(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException | LinkageError e) {
            return false;
        }
    }

    public abstract boolean isDebugEnabled();

    public abstract void debug(String message);

    public abstract void info(String message);

    public abstract void warn(String message);

    public abstract void warn(String message, Throwable th);

    public abstract void error(String message);

    public abstract void error(String message, Throwable th);
}
