package com.valsatec.myproject.util;

import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Device;
import host.WebService;

@RunWith(RobolectricTestRunner.class)
public class MyChatTest {

    /** After login the chat server holds the user's "Hello Admin" to the admin. */
    @Test
    public void loginSaysHelloToTheAdmin() throws Exception {
        Device phone = Device.start();
        for (String c : new String[]{"wait 4", "tap tv_message", "type et_email_or_user_id chatter@example.com",
                "type et_password secret61", "tap tv_login", "wait 8"}) {
            phone.command(c);
        }
        JSONArray all = WebService.start().data.getJSONArray("chat_messages");
        boolean hello = false;
        for (int i = 0; i < all.length(); i++) {
            JSONObject m = all.getJSONObject(i);
            hello |= (m.getString("sender_id") + m.getString("receiver_id") + m.getString("receiver_type") + m.getString("message"))
                    .equals("611AdminHello Admin");
        }
        assertTrue(hello);
    }
}
