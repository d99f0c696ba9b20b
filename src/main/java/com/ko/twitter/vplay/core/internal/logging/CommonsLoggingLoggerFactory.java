/*
 * Builds loggers backed by Apache Commons Logging, each wrapping the Log that LogFactory returns
 * for the given class.
 */
package com.ko.twitter.vplay.core.internal.logging;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

final class CommonsLoggingLoggerFactory extends LoggerFactory {

	@Override
	public Logger getLogger(Class<?> clazz) {
		Log log = LogFactory.getLog(clazz);
		return new CommonsLoggingLogger(log);
	}
}
