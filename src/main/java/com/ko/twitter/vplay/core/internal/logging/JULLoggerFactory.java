/*
 * Builds loggers backed by java.util.logging, keyed by the class's fully qualified name.
 */
package com.ko.twitter.vplay.core.internal.logging;

final class JULLoggerFactory extends LoggerFactory {

	@Override
	public Logger getLogger(Class<?> clazz) {
		java.util.logging.Logger log = java.util.logging.Logger.getLogger(clazz.getName());
		return new JULLogger(log);
	}
}
