/*
 * Adapts the library's Logger API to a java.util.logging Logger, translating its levels into JDK
 * levels so that JDK handlers and filters decide what is written.
 */
package com.ko.twitter.vplay.core.internal.logging;

import java.util.logging.Level;

/**
 * debug maps to FINE, info to INFO, warn to WARNING and error to SEVERE.
 */
final class JULLogger extends Logger {

    private final java.util.logging.Logger log;

    JULLogger(java.util.logging.Logger log) {
        this.log = log;
    }

    @Override
    public boolean isDebugEnabled() {
        // Tests FINE, the level debug writes at, so the check and the debug call always agree.
        return log.isLoggable(Level.FINE);
    }

    @Override
    public void debug(String message) {
        log.fine(message);
    }

    @Override
    public void info(String message) {
        log.info(message);
    }

    @Override
    public void warn(String message) {
        log.warning(message);
    }

    @Override
    public void warn(String message, Throwable th) {
        // The JDK convenience methods take no Throwable, so the explicit log(Level, message,
        // thrown) form attaches it.
        log.log(Level.WARNING, message, th);
    }

    @Override
    public void error(String message) {
        log.severe(message);
    }

    @Override
    public void error(String message, Throwable th) {
        log.log(Level.SEVERE, message, th);
    }
}
