package com.valsatec.myproject.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.valsatec.myproject.util.AppSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Device;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /** The start: the splash stores the server's configuration, then Welcome shows. */
    @Test
    public void startStoresTheConfigurationAndShowsWelcome() throws Exception {
        Device phone = Device.start();
        assertNull(((SplashActivity) phone.top()).getSupportFragmentManager().findFragmentByTag("Welcome"));
        phone.waitFor(4);
        assertEquals("https://api.example/app/api/",
                new AppSession(phone.top()).getUrls().getResult().getWebServiceDirectory());
        assertTrue(phone.screen().contains("tv_message  AppCompatTextView  \"Get started\""));
    }

    /** Back before the splash's delay ends: the app closes, and the delayed step finds no screen and does nothing. */
    @Test
    public void backDuringTheSplashClosesTheApp() throws Exception {
        Device phone = Device.start();
        new AppSession(phone.top()).setLogin(true);
        phone.command("back");
        phone.waitFor(4);
        assertThrows("the app has closed", IllegalStateException.class, phone::top);
    }
}
