/*
 * Hands out one shared NullLogger for every class, ignoring the class argument.
 */
package com.ko.twitter.vplay.core.internal.logging;

final class NullLoggerFactory extends LoggerFactory {
   private static final Logger SINGLETON = new NullLogger();
   
   @Override
   public Logger getLogger(Class<?> clazz)
   {
      return SINGLETON;
   }
}
