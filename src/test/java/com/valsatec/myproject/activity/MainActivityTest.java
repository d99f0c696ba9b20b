/*
 * Drives the app through a Device's text commands (wait, tap, type, menu, gps, reply) and checks
 * the outcome three ways: the class name of the fragment in MainActivity's container, the text of
 * phone.screen()'s dump, and the records WebService keeps. Every test begins with login, which
 * starts the app at its splash and signs in; screenIn assumes that login reached MainActivity.
 */
package com.valsatec.myproject.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.valsatec.myproject.R;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Device;
import host.WebService;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    public static Device login(String email, String password) throws Exception {
        Device phone = Device.start();
        for (String c : new String[]{"wait 4", "tap tv_message", "type et_email_or_user_id " + email,
                "type et_password " + password, "tap tv_login", "wait 6"}) {
            phone.command(c);
        }
        // After the fixed six-second wait, up to ten more one-second waits poll for MainActivity.
        // The loop gives up silently, so a failed login can surface later as a ClassCastException
        // in screenIn.
        for (int i = 0; i < 10 && !(phone.top() instanceof MainActivity); i++) {
            phone.command("wait 1");
        }
        return phone;
    }

    private static String screenIn(Device phone) {
        return ((MainActivity) phone.top()).getSupportFragmentManager().findFragmentById(R.id.container).getClass().getSimpleName();
    }

    /** Job 6: the badge shows the stand-in's unread count; each drawer item opens its screen. */
    @Test
    public void drawerOpensItsScreensAndBadgeShowsUnread() throws Exception {
        Device phone = login("homer@example.com", "secret11");
        phone.command("reply 101 Your car is ready");
        phone.command("wait 2");
        String screen = phone.screen();
        // The dump lists a view as its id, widget class and quoted text, separated by two spaces;
        // the badge must read 1 after the single reply.
        assertTrue(screen, screen.contains("tv_msg_count  AppCompatTextView  \"1\""));
        // The order follows the drawer list: entry i is the screen that item i opens, so index 10
        // is ShowParking, which parkHereThenWhereIParkedShowsTheSpot relies on.
        String[] screens = {"Dashboard", "AppointmentList", "MessageList", "MyCars", "ShopList", "Diagnostics", "Settings", "Support", "ReviewFeedback", "About", "ShowParking"};
        for (int i = 0; i < screens.length; i++) {
            phone.command("menu");
            phone.command("tap lv_menu_list " + i);
            phone.command("wait 3");
            assertEquals(screens[i], screenIn(phone));
        }
        phone.command("menu");
        phone.command("tap rl_profile_information");
        assertEquals("MyProfile", screenIn(phone));
    }

    /** Job 7: sign out (confirmed) returns to Welcome; exit (confirmed) ends the app. */
    @Test
    public void signOutReturnsToWelcomeAndExitEndsTheApp() throws Exception {
        Device phone = login("homer@example.com", "secret11");
        for (String c : new String[]{"menu", "tap tv_sign_out", "tap tv_yes", "wait 3"}) {
            phone.command(c);
        }
        assertTrue(phone.top() instanceof SplashActivity);
        assertTrue(phone.screen().contains("\"Get started\""));
        // A second user logs in on a new start, since signing out left the app on the splash
        // screen.
        phone = login("garage@example.com", "secret13");
        for (String c : new String[]{"menu", "tap tv_exit_app", "tap tv_no"}) {
            phone.command(c);
        }
        assertTrue(!phone.top().isFinishing());
        phone.command("tap tv_exit_app");
        // The activity is held before the confirming tap, so the check below is on the activity
        // that was showing rather than on whatever top returns afterwards.
        Activity main = phone.top();
        phone.command("tap tv_yes");
        assertTrue(main.isDestroyed()); // the last activity finished: the app has closed
    }

    /** Job 8: Help me sends the phone's GPS fix; the stand-in keeps the alert for the emergency contact. */
    @Test
    public void helpMeSendsTheGpsFixToTheEmergencyContact() throws Exception {
        Device phone = login("homer@example.com", "secret11");
        phone.command("gps 37.5 -122.25");
        phone.command("tap tv_help_me");
        phone.command("wait 2");
        assertTrue(phone.screen().contains("Your emergency contact 4085550211 has been sent your location."));
        JSONArray alerts = WebService.data().getJSONArray("sos_alerts");
        // The newest alert is last in sos_alerts; the coordinates are stored as strings, so they
        // compare as text.
        assertEquals("37.5", alerts.getJSONObject(alerts.length() - 1).getString("lat"));
        assertEquals("-122.25", alerts.getJSONObject(alerts.length() - 1).getString("long"));
    }

    /** Help me for a user without an emergency contact shows the app's message and sends nothing. */
    @Test
    public void helpMeWithoutEmergencyContactShowsTheMessage() throws Exception {
        // The count is taken before login because optJSONArray gives null until a first alert
        // exists; the same count afterwards proves that nothing was sent.
        int sent = WebService.data().optJSONArray("sos_alerts") == null ? 0 : WebService.data().getJSONArray("sos_alerts").length();
        Device phone = login("solo@example.com", "secret14");
        phone.command("tap tv_help_me");
        phone.command("wait 2");
        assertTrue(phone.screen().contains(phone.top().getString(R.string.sos_error)));
        assertEquals(sent, WebService.data().optJSONArray("sos_alerts") == null ? 0 : WebService.data().getJSONArray("sos_alerts").length());
    }

    /** Job 9: park here stores the spot; where I parked shows it on the map; sign out from there returns to Welcome. */
    @Test
    public void parkHereThenWhereIParkedShowsTheSpot() throws Exception {
        Device phone = login("garage@example.com", "secret13");
        // The fix at 37.41,-122.11 is where the car is parked; moving to 37.3,-122.0 before
        // opening the map gives the two markers different positions.
        for (String c : new String[]{"gps 37.41 -122.11", "wait 1", "menu", "tap tv_parking_location_update", "tap tv_yes", "wait 2",
                "gps 37.3 -122.0", "menu", "tap lv_menu_list 10", "wait 3"}) {
            phone.command(c);
        }
        String screen = phone.screen();
        assertTrue(screen, screen.contains("map marker  \"Parking Location\" at 37.41,-122.11"));
        assertTrue(screen.contains("map marker  \"My Location\" at 37.3,-122.0"));
        for (String c : new String[]{"menu", "tap tv_sign_out", "tap tv_yes", "wait 3"}) {
            phone.command(c); // signing out destroys the home screen with "Where I parked" open
        }
        assertTrue(phone.top() instanceof SplashActivity);
    }
}
