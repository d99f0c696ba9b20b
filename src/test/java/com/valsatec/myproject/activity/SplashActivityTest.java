package com.valsatec.myproject.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.support.v4.app.Fragment;

import com.valsatec.myproject.fragments.Splash;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /** A user who is not logged in sees Welcome once the splash delay has passed. */
    @Test
    public void splashShowsWelcomeAfterItsDelay() {
        SplashActivity activity = Robolectric.setupActivity(SplashActivity.class);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("Splash"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Splash.SPLASH_DELAY));
        Fragment welcome = activity.getSupportFragmentManager().findFragmentByTag("Welcome");
        assertNotNull(welcome);
        assertTrue(welcome.isVisible());
    }
}
