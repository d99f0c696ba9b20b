/*
 * Checks the conversation list with shops. Two shop replies arrive, through the login helper from
 * the messaging-service test, before the list is opened from menu row 2. The test checks that the
 * later reply's shop is listed first. A name search then narrows the list, and tapping the
 * remaining row must open that shop's chat with its id in the fragment arguments.
 */
package com.valsatec.myproject.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;

import com.valsatec.myproject.activity.MainActivity;
import com.valsatec.myproject.fcm.MyFirebaseMessagingServiceTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Device;

@RunWith(RobolectricTestRunner.class)
public class MessageListTest {

    /** My conversations with shops, newest first; after a search by name a tap opens the shown shop's chat. */
    @Test
    public void searchThenTapOpensTheShownConversation() throws Exception {
        Device phone = MyFirebaseMessagingServiceTest.login();
        // Shop 109 replies first and shop 110 second, so 110's conversation is the newest.
        for (String c : new String[]{"reply 109 Your wipers are in", "reply 110 The dent is out", "menu", "tap lv_menu_list 2"}) {
            phone.command(c);
        }
        String list = ChatFragmentTest.until(phone, "Wrench On Wheels");
        // The later reply (shop 110) must be listed above the earlier one (shop 109).
        assertTrue(list.indexOf("\"Dent Doctors\"") < list.indexOf("\"Wrench On Wheels\""));
        // Searching "wrench" leaves the matching shop as row 0, which is then tapped.
        for (String c : new String[]{"tap search_button", "type search_src_text wrench", "tap rv_chat 0"}) {
            phone.command(c);
        }
        assertTrue(ChatFragmentTest.until(phone, "Your wipers are in").contains("tv_other_msg  AppCompatTextView  \"Your wipers are in\""));
        Fragment chat = ((MainActivity) phone.top()).getSupportFragmentManager().findFragmentById(com.valsatec.myproject.R.id.container);
        // The opened chat's `shop_id` argument must be the id of the shop whose reply is shown.
        assertEquals("109", chat.getArguments().getString("shop_id"));
    }
}
