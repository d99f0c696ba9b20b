/*
 * Walks through the password reset from the login screen. The request makes the host store a reset
 * code; the test reads that code from the host's data, types it with the new password and then
 * logs in with that password. Success is judged by the CheckEmail fragment appearing after login.
 */
package com.valsatec.myproject.fragments;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.valsatec.myproject.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Device;
import host.WebService;

@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest {

    /** Forgot password, the mailed code and a new password, then log in with it. */
    @Test
    public void resetThenLogInWithTheNewPassword() throws Exception {
        Device phone = Device.start();
        for (String c : new String[]{"wait 4", "tap tv_message", "tap tv_forgot_password", "type et_email forgetful",
                "tap tv_submit", "wait 3"}) {
            phone.command(c);
        }
        // The code comes from the user record at index 3 of the host's data, which the submit
        // above must have filled.
        String code = WebService.start().data.getJSONArray("users").getJSONObject(3).getString("reset_code");
        for (String c : new String[]{"type et_new_pass fresh77", "type et_confirm_pass fresh77", "type et_enter_otp " + code,
                "tap tv_submit", "wait 3"}) {
            phone.command(c);
        }
        assertTrue(phone.screen().contains("Your password has been reset."));
        for (String c : new String[]{"tap tv_ok", "type et_email_or_user_id forgetful", "type et_password fresh77",
                "tap tv_login", "wait 3"}) {
            phone.command(c);
        }
        // findFragmentByTag returns null when no fragment has the tag, so this fails unless the
        // login reached that step.
        assertNotNull(((SplashActivity) phone.top()).getSupportFragmentManager().findFragmentByTag("CheckEmail"));
    }
}
