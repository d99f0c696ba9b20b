/*
 * Checks the settings screen (menu row 6). The first test flips location, OBD prompt, speech, each
 * of the six notification switches, and vehicle service under app configuration. It then signs
 * out, logs in again, and checks that every one of those switches shows off. The second test
 * checks that the feedback image adds the ReviewFeedback fragment under that tag.
 */
package com.valsatec.myproject.fragments;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.valsatec.myproject.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Device;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** Switch location, OBD prompt, speech, the six notification switches and location to vehicle service; all kept after a new login. */
    @Test
    public void everySwitchIsKeptAfterNewLogin() throws Exception {
        Device phone = LoginTest.login("settler@example.com", "secret5");
        // Each switch tap is followed by a wait, so its change is saved before the next one.
        MyProfileTest.run(phone, "tap android:button2", "menu", "tap lv_menu_list 6", "tap rl_location", "wait 3",
                "tap rl_obd", "wait 3", "tap rl_tts", "wait 3", "tap rl_notification_settings");
        // Each id is built as "rl_" plus the row name, for the six rows on the notification page.
        for (String row : new String[]{"get_notifications", "appointment_request", "vehicle_service", "from_valsatec",
                "from_shop", "new_message"}) {
            MyProfileTest.run(phone, "tap rl_" + row, "wait 3");
        }
        // `back` leaves the notification page. Vehicle service lives under app configuration, and
        // a sign-out and new login follow.
        MyProfileTest.run(phone, "back", "tap rl_app_configuration", "tap rl_vehicle_service", "wait 3",
                "menu", "tap tv_sign_out", "tap tv_yes", "wait 4", "tap tv_message", "type et_email_or_user_id settler",
                "type et_password secret5", "tap tv_login", "wait 3");
        assertTrue(phone.top() instanceof MainActivity);
        MyProfileTest.run(phone, "menu", "tap lv_menu_list 6");
        String screen = phone.screen();
        // The three top-level switches that were tapped show the "off" image.
        assertTrue(screen, screen.contains("iv_right4  AppCompatImageView  image off")
                && screen.contains("iv_right6  AppCompatImageView  image off")
                && screen.contains("iv_right7  AppCompatImageView  image off"));
        phone.command("tap rl_notification_settings");
        // No switch on the notification page may show "on", so all six taps were kept.
        assertTrue(!phone.screen().contains("image on"));
        MyProfileTest.run(phone, "back", "tap rl_app_configuration");
        assertTrue(phone.screen().contains("iv_vehicle_service  AppCompatImageView  image off"));
    }

    /** The feedback image opens ReviewFeedback under its own tag, where MainActivity's results find it. */
    @Test
    public void feedbackOpensUnderItsTag() throws Exception {
        Device phone = LoginTest.login("driver@example.com", "secret1");
        MyProfileTest.run(phone, "tap android:button2", "menu", "tap lv_menu_list 6", "tap iv");
        // `MainActivity` must find the feedback fragment by its "ReviewFeedback" tag.
        assertNotNull(((MainActivity) phone.top()).getSupportFragmentManager().findFragmentByTag("ReviewFeedback"));
    }
}
