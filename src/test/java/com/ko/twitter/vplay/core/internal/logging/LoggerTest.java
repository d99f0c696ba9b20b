/*
 * Checks which back end Logger picks: CommonsLoggingLogger on the test classpath, JULLogger when
 * loaded apart from it, and a factory named by vplay.loggerFactory unless that class can't be
 * loaded. The @After step clears the property so that no test inherits it from another.
 */
package com.ko.twitter.vplay.core.internal.logging;

import static org.junit.Assert.assertEquals;

import java.net.URL;
import java.net.URLClassLoader;

import org.junit.After;
import org.junit.Test;

public class LoggerTest {

    private static final String PROPERTY = "vplay.loggerFactory";

    @After
    public void clearProperty() {
        System.clearProperty(PROPERTY);
    }

    /** The back end chosen by a fresh copy of the library that sees only the JDK besides itself. */
    private static String chosenAlone() throws Exception {
        URL classes = Logger.class.getProtectionDomain().getCodeSource().getLocation();
        // With the platform loader as parent, the application classpath and its logging libraries
        // are invisible to the new copy.
        try (URLClassLoader loader = new URLClassLoader(new URL[]{classes}, ClassLoader.getPlatformClassLoader())) {
            Class<?> logger = loader.loadClass(Logger.class.getName());
            // Reflection is needed because that copy's Logger is a different class from the one
            // imported here, which is also why the simple name is compared.
            return logger.getMethod("getLogger", Class.class).invoke(null, LoggerTest.class).getClass().getSimpleName();
        }
    }

    @Test
    public void commonsLoggingWinsWhenSlf4jHasNoBinding() {
        assertEquals(CommonsLoggingLogger.class, Logger.getLogger(LoggerTest.class).getClass());
    }

    @Test
    public void javaUtilLoggingIsTheLastResort() throws Exception {
        assertEquals("JULLogger", chosenAlone());
    }

    @Test
    public void theNamedFactoryIsUsedAndABadNameIsIgnored() throws Exception {
        System.setProperty(PROPERTY, StdOutLoggerFactory.class.getName());
        assertEquals("StdOutLogger", chosenAlone());
        System.setProperty(PROPERTY, "no.such.Factory");
        assertEquals("JULLogger", chosenAlone());
    }
}
