package com.valsatec.myproject.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valsatec.myproject.activity.MainActivity;
import com.valsatec.myproject.util.AppSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Device;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /** A seeded verified user with cars logs in from the start and lands on MainActivity. */
    @Test
    public void seededUserLogsInToMain() throws Exception {
        Device phone = Device.start();
        for (String c : new String[]{"wait 4", "tap tv_message", "type et_email_or_user_id driver@example.com",
                "type et_password secret1", "tap tv_login", "wait 2"}) {
            phone.command(c);
        }
        assertTrue(phone.top() instanceof MainActivity);
        assertEquals("1", new AppSession(phone.top()).getUser().getId());
    }
}
