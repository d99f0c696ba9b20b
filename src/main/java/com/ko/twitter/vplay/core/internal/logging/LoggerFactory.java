package com.ko.twitter.vplay.core.internal.logging;

/**
 * Creates the Logger of one logging back end. Subclasses need a no-argument constructor, since
 * Logger may create them by name.
 */
public abstract class LoggerFactory {

    public abstract Logger getLogger(Class<?> clazz);
}
