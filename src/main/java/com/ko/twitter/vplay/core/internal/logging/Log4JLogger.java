/*
 * Adapts the library's Logger API to a log4j 1.2 Logger held for the life of the object, so output
 * follows log4j's own appender and level configuration.
 */
package com.ko.twitter.vplay.core.internal.logging;

/**
 * Passes each call to the wrapped log4j 1.2 logger at the same level.
 */
final class Log4JLogger extends Logger {

    private final org.apache.log4j.Logger log;

    Log4JLogger(org.apache.log4j.Logger log) {
        this.log = log;
    }

    @Override
    public boolean isDebugEnabled() {
        // Reflects the log4j level set for this logger, letting callers skip building debug text.
        return log.isDebugEnabled();
    }

    @Override
    public void debug(String message) {
        log.debug(message);
    }

    @Override
    public void info(String message) {
        log.info(message);
    }

    @Override
    public void warn(String message) {
        log.warn(message);
    }

    @Override
    public void warn(String message, Throwable th) {
        log.warn(message, th);
    }

    @Override
    public void error(String message) {
        log.error(message);
    }

    @Override
    public void error(String message, Throwable th) {
        log.error(message, th);
    }
}
