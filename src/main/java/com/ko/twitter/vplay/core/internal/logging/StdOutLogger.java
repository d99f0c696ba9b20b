/*
 * Implements Logger with no back end or configuration: every level goes through one print helper,
 * and nothing is filtered.
 */
package com.ko.twitter.vplay.core.internal.logging;

import java.util.Date;

/**
 * Prints every level to System.out as "[date] LEVEL message", a Throwable's stack trace after it.
 */
final class StdOutLogger extends Logger {

    private static void print(String level, String message, Throwable th) {
        // Each line is stamped with Date.toString of the current moment; a null message prints as
        // "null" through string concatenation.
        System.out.println("[" + new Date() + "] " + level + " " + message);
        if (th != null) {
            // The trace also goes to System.out, so it stays next to its message instead of
            // landing in System.err.
            th.printStackTrace(System.out);
        }
    }

    @Override
    public boolean isDebugEnabled() {
        // Always true because nothing is filtered, so callers guarded by this check always build
        // their debug text.
        return true;
    }

    @Override
    public void debug(String message) {
        print("DEBUG", message, null);
    }

    @Override
    public void info(String message) {
        print("INFO", message, null);
    }

    @Override
    public void warn(String message) {
        print("WARN", message, null);
    }

    @Override
    public void warn(String message, Throwable th) {
        print("WARN", message, th);
    }

    @Override
    public void error(String message) {
        print("ERROR", message, null);
    }

    @Override
    public void error(String message, Throwable th) {
        print("ERROR", message, th);
    }
}
