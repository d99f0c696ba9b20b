/*
 * Checks sign-up from the welcome screen. The terms dialog is opened and closed, the form is
 * filled and submitted, and the app must show the CheckEmail text. The test also reads the last
 * user stored by `WebService` to check its contact number. Signing up again with the same e-mail
 * and a new user ID must get the server's "already registered" message.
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
public class RegistrationTest {

    /** Sign up from the start with the terms dialog, then CheckEmail; the same e-mail again gets the server's message. */
    @Test
    public void signUpThenCheckEmailAndTakenEmailIsRefused() throws Exception {
        Device phone = Device.start();
        // `tv_terms` opens the terms dialog, which must show its text before it is closed.
        for (String c : new String[]{"wait 4", "tap tv_message", "tap tv_sign_up", "tap tv_terms", "wait 3"}) {
            phone.command(c);
        }
        assertTrue(phone.screen().contains("Your data is never sold."));
        for (String c : new String[]{"tap img_cancel", "type et_first_name Ann", "type et_email ann@example.com",
                "type et_user_id annarbor1", "type et_create_password secret11", "type et_confirm_password secret11",
                "tap tv_sign_up", "wait 3"}) {
            phone.command(c);
        }
        assertTrue(phone.screen().contains("We have sent a verification link to ann@example.com."));
        // `WebService.start().data` exposes the records the service holds. The last user is the
        // one just created.
        JSONArray users = WebService.start().data.getJSONArray("users");
        // No contact number was typed in the form, so this stored value comes from somewhere other
        // than the form fields.
        assertEquals("4085550100", users.getJSONObject(users.length() - 1).getString("contact_no"));
        // The password fields are left empty here. The form is submitted through
        // `tv_skip_registration`, and the server still refuses the e-mail.
        for (String c : new String[]{"tap tv_login", "tap tv_sign_up", "type et_email ann@example.com",
                "type et_user_id annarbor2", "tap tv_skip_registration", "wait 3"}) {
            phone.command(c);
        }
        assertTrue(phone.screen().contains("The e-mail ann@example.com is already registered."));
    }
}
