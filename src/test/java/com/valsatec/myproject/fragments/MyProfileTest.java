/*
 * Checks the profile and password screens. One test saves profile edits and a new password, signs
 * out, then logs in with the user ID and the new password. It then checks that the edits were
 * kept. The other test checks the app's e-mail validation message and the server's wrong-password
 * message. The `run` helper is shared with other test classes.
 */
package com.valsatec.myproject.fragments;

import static org.junit.Assert.assertTrue;

import com.valsatec.myproject.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Device;

@RunWith(RobolectricTestRunner.class)
public class MyProfileTest {

    /**
     * Feeds the commands to the device in order. `SettingsTest` and `SupportTest` use it too.
     */
    static void run(Device phone, String... commands) throws Exception {
        for (String c : commands) {
            phone.command(c);
        }
    }

    /** Edit the profile and change the password; after signing out, the new password logs in and the profile shows the edit. */
    @Test
    public void editProfileAndPasswordKeptAfterNewLogin() throws Exception {
        Device phone = LoginTest.login("profiler@example.com", "secret6");
        // `button2` dismisses the post-login dialog. `rl_profile_information` opens the editable
        // profile from the menu.
        run(phone, "tap android:button2", "menu", "tap rl_profile_information", "type et_last_name Edited",
                "type et_emergency_email kin@example.com", "tap tv_save_updates", "wait 3");
        assertTrue(phone.screen().contains("Your profile has been updated."));
        // `button1` closes the success message. `tv_change_password` is tapped twice: first it
        // opens the form, then it submits it.
        run(phone, "tap android:button1", "tap tv_change_password", "type et_current_password secret6",
                "type et_new_password better66", "type et_confirm_password better66", "tap tv_change_password", "wait 3");
        assertTrue(phone.screen().contains("Your password has been changed."));
        // The new login uses the bare user ID with the new password. It only succeeds if the
        // password change was stored.
        run(phone, "tap tv_ok", "menu", "tap tv_sign_out", "tap tv_yes", "wait 4", "tap tv_message",
                "type et_email_or_user_id profiler", "type et_password better66", "tap tv_login", "wait 3",
                "tap android:button2", "menu", "tap rl_profile_information");
        assertTrue(phone.top() instanceof MainActivity);
        String screen = phone.screen();
        // The reopened profile must show both edited fields.
        assertTrue(screen.contains("\"Edited\"") && screen.contains("\"kin@example.com\""));
    }

    /** An invalid profile e-mail gets the code's message; a wrong current password gets the server's. */
    @Test
    public void invalidEmailAndWrongCurrentPasswordAreTold() throws Exception {
        Device phone = LoginTest.login("driver@example.com", "secret1");
        // An e-mail without "@" or a dot is refused by the app itself, before any request.
        run(phone, "tap android:button2", "menu", "tap rl_profile_information", "type et_email driver-at-example",
                "tap tv_save_updates");
        assertTrue(phone.screen().contains("Please enter a valid e-mail address."));
        // Matching new passwords but a wrong current one gets the server's refusal.
        run(phone, "tap android:button1", "tap tv_change_password", "type et_current_password wrong11",
                "type et_new_password better66", "type et_confirm_password better66", "tap tv_change_password", "wait 3");
        assertTrue(phone.screen().contains("The current password is wrong."));
    }
}
