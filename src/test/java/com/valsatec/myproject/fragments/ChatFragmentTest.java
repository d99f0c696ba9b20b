/*
 * Exercises a customer's chat with one shop from end to end. Commands drive the phone, "reply"
 * commands make the host's shop answer, and the host's stored chat records are read directly.
 * until polls the screen in half-second steps of the app's clock, so the test can wait for loads
 * and incoming replies. sent rebuilds the customer's messages from those records. The data object
 * is fetched once and read again after later steps, so the assertions rely on it showing later
 * writes.
 */
package com.valsatec.myproject.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valsatec.myproject.fcm.MyFirebaseMessagingServiceTest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Device;
import host.WebService;

@RunWith(RobolectricTestRunner.class)
public class ChatFragmentTest {

    /**
     * A chat with a shop: its history; an empty message is not sent, a text is stored and relayed;
     * the shop's reply shows in the open chat; a picture is sent; once the chat is closed the badge
     * counts a reply.
     */
    @Test
    public void chatWithAShop() throws Exception {
        // The first shop reply is sent before the chat list opens, so the chat already has history
        // when it is entered.
        Device phone = MyFirebaseMessagingServiceTest.login();
        for (String c : new String[]{"reply 151 How can we help?", "menu", "tap lv_menu_list 2"}) {
            phone.command(c);
        }
        until(phone, "Bob's Auto Shop");
        // Searching narrows the list so that row 0 is the wanted shop.
        for (String c : new String[]{"tap search_button", "type search_src_text bob", "tap rv_chat 0"}) {
            phone.command(c);
        }
        assertTrue(until(phone, "How can we help?").contains("tv_other_msg  AppCompatTextView  \"How can we help?\""));
        JSONObject data = WebService.start().data;
        phone.command("tap btn_send");
        phone.waitFor(4);
        // An empty field must store nothing; sent returns the empty string when no matching record
        // exists.
        assertEquals("", sent(data));
        for (String c : new String[]{"type et_chat Oil change please", "tap btn_send"}) {
            phone.command(c);
        }
        until(phone, "tv_my_msg  AppCompatTextView  \"Oil change please\"");
        // Each stored message is prefixed with a bar, so one text gives "|Oil change please", and
        // one empty message would give "|" rather than "".
        assertEquals("|Oil change please", sent(data));
        phone.command("reply 151 Come at noon");
        String chat = until(phone, "Come at noon");
        assertTrue(chat.contains("tv_my_msg  AppCompatTextView  \"Oil change please\""));
        assertTrue(chat.contains("tv_other_msg  AppCompatTextView  \"Come at noon\""));
        // The second entry of the dialog list is tapped, and pick hands over the app's logo file
        // as the chosen picture.
        for (String c : new String[]{"tap btn_image", "tap android:select_dialog_listview 1", "pick src/main/res/drawable/logo.png"}) {
            phone.command(c);
        }
        assertTrue(until(phone, "iv_capture_me").contains("iv_capture_me"));
        JSONArray all = data.getJSONArray("chat_messages");
        // The newest stored message must name a file that exists under the host's upload folder,
        // so the picture itself reached the server.
        assertTrue(new java.io.File("target/host/uploads/" + all.getJSONObject(all.length() - 1).getString("file")).isFile());
        phone.command("back");
        phone.waitFor(3);
        JSONObject me = null;
        // Keeps the user whose id is 61, and a later match would overwrite an earlier one; if none
        // matches, me stays null and the next line throws a NullPointerException.
        for (int i = 0; i < data.getJSONArray("users").length(); i++) {
            me = data.getJSONArray("users").getJSONObject(i).getString("id").equals("61") ? data.getJSONArray("users").getJSONObject(i) : me;
        }
        // The baseline is taken after leaving the chat, so the next reply counts as unread; optInt
        // gives 0 when the field is absent.
        int unread = me.optInt("unread");
        for (String c : new String[]{"reply 151 See you", "menu", "tap lv_menu_list 2"}) {
            phone.command(c);
        }
        // The same record object is read again after the reply, so from a baseline of 0 the
        // expected count is 1.
        assertEquals(unread + 1, me.optInt("unread"));
        until(phone, "\"See you\"");
        phone.command("menu");
        String badge = "tv_menu_notification  AppCompatTextView  \"" + (unread + 1) + "\"";
        assertTrue(until(phone, badge).contains(badge));
    }

    /** Lets the app run (at most 20 s of its clock) until its screen shows the text; the screen. */
    static String until(Device phone, String text) throws Exception {
        String screen = phone.screen();
        // Forty rounds of 0.5 s give the 20 s limit; the last screen is returned even without a
        // match, so callers assert on it.
        for (int i = 0; i < 40 && !screen.contains(text); i++) {
            phone.waitFor(0.5);
            screen = phone.screen();
        }
        return screen;
    }

    /** What customer 61 sent shop 151, as the chat server stored it. */
    private static String sent(JSONObject data) throws Exception {
        String sent = "";
        JSONArray all = data.getJSONArray("chat_messages");
        for (int i = 0; i < all.length(); i++) {
            JSONObject m = all.getJSONObject(i);
            // Only records sent from 61 to 151 count, in stored order, so two texts give
            // "|first|second".
            sent += m.getString("sender_id").equals("61") && m.getString("receiver_id").equals("151") ? "|" + m.getString("message") : "";
        }
        return sent;
    }
}
