/*
 * Checks the welcome screen. The how-to page opens and closes, then the Login button reaches the
 * login form, and the service's activity log must end with an "open" entry carrying the phone's
 * account e-mail.
 */
package com.valsatec.myproject.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Device;
import host.WebService;

@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {

    /** Welcome: the how-to page, then get started logs the app-open with the phone's account and opens Login. */
    @Test
    public void howToPageThenGetStartedLogsTheOpen() throws Exception {
        Device phone = Device.start();
        phone.command("wait 4");
        // The video row opens the how-to page.
        phone.command("tap ll_play_video");
        assertTrue(phone.screen().contains("How to use Acme Auto app?"));
        phone.command("back");
        phone.command("tap tv_message");
        phone.command("wait 3");
        assertTrue(phone.screen().contains("et_email_or_user_id"));
        // The last log entry must be the one written by getting started, holding the phone's
        // account in `data`.
        JSONArray log = WebService.start().data.getJSONArray("activitylog");
        assertEquals("owner@example.com", log.getJSONObject(log.length() - 1).getString("data"));
        assertEquals("open", log.getJSONObject(log.length() - 1).getString("activity"));
    }
}
