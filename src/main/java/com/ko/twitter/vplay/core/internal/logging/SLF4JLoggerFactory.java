/*
 * Builds loggers backed by SLF4J, wrapping the SLF4J logger obtained for the given class.
 */
package com.ko.twitter.vplay.core.internal.logging;

final class SLF4JLoggerFactory extends LoggerFactory {

	@Override
	public Logger getLogger(Class<?> clazz) {
		org.slf4j.Logger log = org.slf4j.LoggerFactory.getLogger(clazz);
		return new SLF4JLogger(log);
	}
}
