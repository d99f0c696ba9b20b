/*
 * Checks the chat connection. After login, the chat messages held by `WebService` must come to
 * include the user's greeting to the admin. When the service is stopped, the chat must show a
 * failure toast, and a message sent after the service returns must still arrive. Both tests poll
 * for up to 40 half-second waits.
 */
package com.valsatec.myproject.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.valsatec.myproject.activity.MainActivityTest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import host.Device;
import host.WebService;

@RunWith(RobolectricTestRunner.class)
public class MyChatTest {

    /** After login the chat server holds the user's "Hello Admin" to the admin. */
    @Test
    public void loginSaysHelloToTheAdmin() throws Exception {
        Device phone = Device.start();
        // There is no wait after the login tap. The polling below gives the greeting time to
        // arrive.
        for (String c : new String[]{"wait 4", "tap tv_message", "type et_email_or_user_id chatter@example.com",
                "type et_password secret61", "tap tv_login"}) {
            phone.command(c);
        }
        // `all` is fetched once and re-read on every pass, so new messages are seen only if the
        // service adds them to this same array.
        JSONArray all = WebService.start().data.getJSONArray("chat_messages");
        boolean hello = false;
        for (int n = 0; n < 40 && !hello; n++) {
            phone.waitFor(0.5);
            for (int i = 0; i < all.length(); i++) {
                JSONObject m = all.getJSONObject(i);
                // Joins sender id, receiver id, receiver type and text with no separator, and
                // compares the result with one expected string.
                hello |= (m.getString("sender_id") + m.getString("receiver_id") + m.getString("receiver_type") + m.getString("message"))
                        .equals("611AdminHello Admin");
            }
        }
        assertTrue(hello);
    }

    /** The chat server down: the chat says so and tries again, so its message arrives once the server is back. */
    @Test
    public void chatRetriesWhileTheServerIsDown() throws Exception {
        Device phone = MainActivityTest.login("chatter@example.com", "secret61");
        ((Runnable) System.getProperties().get("host.WebService.stop")).run();
        // Creating the chat while the service is down should make it fail and show a toast.
        MyChat chat = new MyChat(phone.top());
        phone.waitFor(1);
        // The toast text is read now, before the service returns.
        String toast = ShadowToast.getTextOfLatestToast();
        System.getProperties().put("host.WebService.stop", (Runnable) () -> { }); // the service starts again on these ports
        // `WebService.start()` brings the service back and returns its data.
        JSONArray all = WebService.start().data.getJSONArray("chat_messages");
        Bundle bundle = new Bundle();
        bundle.putString("msg", "Back again");
        // The message goes in the bundle under the key "msg".
        chat.sendMessageToServer(bundle);
        // Polls the array for the text, up to 40 waits of 0.5 each.
        for (int n = 0; n < 40 && !all.toString().contains("Back again"); n++) {
            phone.waitFor(0.5);
        }
        assertEquals("Connection to Chat Server Failed", toast);
        assertTrue(all.toString().contains("Back again"));
    }
}
