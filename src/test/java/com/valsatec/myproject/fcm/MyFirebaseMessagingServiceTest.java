package com.valsatec.myproject.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.valsatec.myproject.R;
import com.valsatec.myproject.activity.MainActivity;
import com.valsatec.myproject.fragments.Dashboard;
import com.valsatec.myproject.util.AppSession;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import host.Device;
import host.WebService;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    /** The chat's test user logs in from the start; the chat tests begin here too. */
    public static Device login() throws Exception {
        Device phone = Device.start();
        for (String c : new String[]{"wait 4", "tap tv_message", "type et_email_or_user_id chatter@example.com",
                "type et_password secret61", "tap tv_login"}) {
            phone.command(c);
        }
        for (int i = 0; i < 40 && !(phone.top() instanceof MainActivity); i++) {
            phone.waitFor(0.5);
        }
        phone.waitFor(2);
        return phone;
    }

    /** The fragment that MainActivity shows. */
    private static Fragment shown(Device phone) {
        return ((MainActivity) phone.top()).getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** The login sent the push token Firebase gave; a pushed quote shows its dialog, and OK opens EstimateList on it. */
    @Test
    public void quotePushOpensTheEstimate() throws Exception {
        Device phone = login();
        JSONArray users = WebService.start().data.getJSONArray("users");
        String token = new AppSession(phone.top()).getFCMToken();
        assertTrue(token.startsWith("fcm-"));
        for (int i = 0; i < users.length(); i++) {
            assertTrue(!users.getJSONObject(i).getString("id").equals("61") || token.equals(users.getJSONObject(i).getString("push_token")));
        }
        phone.command("push type=QUOTED_ON_ESTIMATE title=New quote message=Brake pads: $120 estimate_id=7");
        String dialog = phone.screen();
        assertTrue(dialog.contains("tv_title  TextView  \"New quote\"") && dialog.contains("tv_message  TextView  \"Brake pads: $120\""));
        phone.command("tap tv_yes");
        phone.waitFor(2);
        assertEquals("EstimateList", shown(phone).getClass().getSimpleName());
        assertEquals("7", shown(phone).getArguments().getString("estimate_id"));
    }

    /**
     * By type: an Urgent shop message marks the home tile, after the home was left twice, with one
     * receiver of it registered; an unknown type shows its dialog and OK
     * opens the home screen; an appointment opens My Appointments; a chat push in the background
     * posts a notification that opens the chat with that shop.
     */
    @Test
    public void eachTypeOpensItsScreen() throws Exception {
        Device phone = login();
        for (String c : new String[]{"tap rl_repair", "tap android:button1", "wait 4", "back", "wait 3", "menu", "tap lv_menu_list 0",
                "wait 3", "push type=SHOP_CUSTOM_MSG title=Urgent message=Recall notice"}) {
            phone.command(c);
        }
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent("shopmsg")).size());
        assertEquals("Urgent", Dashboard.title);
        Dashboard.title = "";
        phone.command("tap tv_yes");
        for (String c : new String[]{"push type=SOMETHING_NEW title=Hello message=News", "tap tv_yes", "wait 2"}) {
            phone.command(c);
        }
        assertEquals("Dashboard", shown(phone).getClass().getSimpleName());
        for (String c : new String[]{"push type=ACCEPT_APPOINTMENT title=Accepted message=See you appointment_id=4", "tap tv_yes", "wait 2"}) {
            phone.command(c);
        }
        assertEquals("AppointmentList", shown(phone).getClass().getSimpleName());
        for (String c : new String[]{"home", "push type=CHAT_MESSAGE_NOTIFY title=Sunnyvale Car Fix message=Ready msg=Ready sender_id={\"id\":\"152\"}",
                "notification", "wait 2"}) {
            phone.command(c);
        }
        assertEquals("152", shown(phone).getArguments().getString("shop_id"));
        assertEquals("ChatFragment", shown(phone).getClass().getSimpleName());
    }
}
