/*
 * Implements Logger with no state and no output: every write method is empty and isDebugEnabled
 * reports false, so callers that check it skip building debug messages.
 */
package com.ko.twitter.vplay.core.internal.logging;

/**
 * Discards everything.
 */
final class NullLogger extends Logger {

    @Override
    public boolean isDebugEnabled() {
        return false;
    }

    @Override
    public void debug(String message) {
    }

    @Override
    public void info(String message) {
    }

    @Override
    public void warn(String message) {
    }

    @Override
    public void warn(String message, Throwable th) {
    }

    @Override
    public void error(String message) {
    }

    @Override
    public void error(String message, Throwable th) {
    }
}
