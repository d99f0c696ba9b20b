/*
 * Builds loggers backed by Log4j, wrapping the Log4j logger obtained for the given class.
 */
package com.ko.twitter.vplay.core.internal.logging;

final class Log4JLoggerFactory extends LoggerFactory {

	@Override
	public Logger getLogger(Class<?> clazz) {
		org.apache.log4j.Logger log = org.apache.log4j.Logger.getLogger(clazz);
		return new Log4JLogger(log);
	}
}
