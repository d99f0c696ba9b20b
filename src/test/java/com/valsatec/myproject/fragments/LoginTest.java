/*
 * Checks the login screen's outcomes by running the app through the welcome and login screens. It
 * covers a verified user with cars reaching `MainActivity`, and a user without a car being sent to
 * AddCar. It also covers the validation and server messages and the CheckEmail step for an
 * unverified account. The shared `login` helper is also used by other test classes in this
 * package.
 */
package com.valsatec.myproject.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.valsatec.myproject.activity.MainActivity;
import com.valsatec.myproject.activity.SplashActivity;
import com.valsatec.myproject.util.AppSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Device;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Goes from the welcome screen to the login form, submits the given credentials and waits 3.
     * It asserts nothing, so callers must check where the app ended up.
     */
    static Device login(String email, String password) throws Exception {
        Device phone = Device.start();
        for (String c : new String[]{"wait 4", "tap tv_message", "type et_email_or_user_id " + email,
                "type et_password " + password, "tap tv_login", "wait 3"}) {
            phone.command(c);
        }
        return phone;
    }

    /** A seeded verified user with cars logs in from the start and lands on MainActivity. */
    @Test
    public void seededUserLogsInToMain() throws Exception {
        // After login, the seeded account's data is readable from the session.
        Device phone = login("driver@example.com", "secret1");
        assertTrue(phone.top() instanceof MainActivity);
        // `AppSession` is built on the top activity and reads the stored user. An id of "1" shows
        // the logged-in user was saved.
        assertEquals("1", new AppSession(phone.top()).getUser().getId());
    }

    /** A verified user without a car is taken to AddCar. */
    @Test
    public void userWithoutCarAddsOne() throws Exception {
        Device phone = login("walker", "secret2");
        // The cast also checks that the app stayed in `SplashActivity`. Another activity on top
        // would throw `ClassCastException` before the tag lookup.
        assertNotNull(((SplashActivity) phone.top()).getSupportFragmentManager().findFragmentByTag("AddCar"));
    }

    /** An empty e-mail gets the validation message, a wrong password the server's, an unverified user CheckEmail. */
    @Test
    public void wrongInputIsToldAndUnverifiedUserChecksEmail() throws Exception {
        // An empty e-mail is stopped by the app's own check, before any request.
        Device phone = login("", "secret3");
        assertTrue(phone.screen().contains("Please enter your e-mail or user ID."));
        // `android:button1` is the dialog's positive button, which dismisses the message. The user
        // is then given by user ID rather than e-mail.
        for (String c : new String[]{"tap android:button1", "type et_email_or_user_id newbie", "type et_password wrong99",
                "tap tv_login", "wait 3"}) {
            phone.command(c);
        }
        assertTrue(phone.screen().contains("Invalid username or password."));
        // The user ID "newbie" typed before stays in its field, so only the password is replaced.
        for (String c : new String[]{"tap android:button1", "type et_password secret3", "tap tv_login", "wait 3"}) {
            phone.command(c);
        }
        assertNotNull(((SplashActivity) phone.top()).getSupportFragmentManager().findFragmentByTag("CheckEmail"));
        // The login used a bare user ID, yet CheckEmail shows the account's full e-mail address.
        assertTrue(phone.screen().contains("newbie@example.com"));
    }
}
