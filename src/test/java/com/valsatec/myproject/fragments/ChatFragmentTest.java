package com.valsatec.myproject.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
        Device phone = Device.start();
        for (String c : new String[]{"wait 4", "tap tv_message", "type et_email_or_user_id chatter@example.com",
                "type et_password secret61", "tap tv_login", "wait 4", "reply 151 How can we help?", "menu",
                "tap lv_menu_list 2", "wait 5", "tap search_button", "type search_src_text bob", "tap rv_chat 0", "wait 5"}) {
            phone.command(c);
        }
        assertTrue(phone.screen().contains("tv_other_msg  AppCompatTextView  \"How can we help?\""));
        JSONObject data = WebService.start().data;
        phone.command("tap btn_send");
        phone.waitFor(4);
        assertEquals("", sent(data));
        for (String c : new String[]{"type et_chat Oil change please", "tap btn_send", "wait 4"}) {
            phone.command(c);
        }
        assertEquals("|Oil change please", sent(data));
        phone.command("reply 151 Come at noon");
        phone.waitFor(3);
        String chat = phone.screen();
        assertTrue(chat.contains("tv_my_msg  AppCompatTextView  \"Oil change please\""));
        assertTrue(chat.contains("tv_other_msg  AppCompatTextView  \"Come at noon\""));
        for (String c : new String[]{"tap btn_image", "tap android:select_dialog_listview 1", "pick src/main/res/drawable/logo.png", "wait 4"}) {
            phone.command(c);
        }
        JSONArray all = data.getJSONArray("chat_messages");
        assertTrue(new java.io.File("target/host/uploads/" + all.getJSONObject(all.length() - 1).getString("file")).isFile());
        assertTrue(phone.screen().contains("iv_capture_me"));
        phone.command("back");
        phone.waitFor(3);
        JSONObject me = null;
        for (int i = 0; i < data.getJSONArray("users").length(); i++) {
            me = data.getJSONArray("users").getJSONObject(i).getString("id").equals("61") ? data.getJSONArray("users").getJSONObject(i) : me;
        }
        int unread = me.optInt("unread");
        for (String c : new String[]{"reply 151 See you", "menu", "tap lv_menu_list 2", "wait 5"}) {
            phone.command(c);
        }
        assertEquals(unread + 1, me.optInt("unread"));
        assertTrue(phone.screen().contains("tv_menu_notification  AppCompatTextView  \"" + (unread + 1) + "\""));
    }

    /** What customer 61 sent shop 151, as the chat server stored it. */
    private static String sent(JSONObject data) throws Exception {
        String sent = "";
        JSONArray all = data.getJSONArray("chat_messages");
        for (int i = 0; i < all.length(); i++) {
            JSONObject m = all.getJSONObject(i);
            sent += m.getString("sender_id").equals("61") && m.getString("receiver_id").equals("151") ? "|" + m.getString("message") : "";
        }
        return sent;
    }
}
