/*
 * Hands out one shared StdOutLogger for every class, ignoring the class argument.
 */
package com.ko.twitter.vplay.core.internal.logging;

final class StdOutLoggerFactory extends LoggerFactory {
   private static final Logger SINGLETON = new StdOutLogger();
   
   @Override
   public Logger getLogger(Class<?> clazz)
   {
      return SINGLETON;
   }
}
