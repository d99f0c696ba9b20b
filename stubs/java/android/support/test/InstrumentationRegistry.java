/*
 * Stand-in for android.support.test.InstrumentationRegistry (the test runner library, which the
 * app's util/MyChat wrongly uses in app code). There is no instrumentation in the app, so
 * getContext() returns the running application, read through reflection from
 * android.app.ActivityThread.currentApplication() (hidden API, present in android-all under
 * Robolectric). Called members only.
 */
package android.support.test;

import android.content.Context;

public final class InstrumentationRegistry {

    private InstrumentationRegistry() {
    }

    public static Context getContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException("no current application", e);
        }
    }
}
