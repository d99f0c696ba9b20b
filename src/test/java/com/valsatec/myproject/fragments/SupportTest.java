/*
 * Checks two menu pages. About (row 9) must show its page text. Support (row 7) sends a subject
 * and message, and the last support record held by `WebService` must carry that message and the
 * logged-in user's id.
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
public class SupportTest {

    /** About shows its page (content/pages "about-us"); a support request reaches the stand-in with its user. */
    @Test
    public void aboutShowsPageAndSupportRequestArrives() throws Exception {
        Device phone = LoginTest.login("driver@example.com", "secret1");
        // `button2` dismisses the post-login dialog before the menu opens.
        MyProfileTest.run(phone, "tap android:button2", "menu", "tap lv_menu_list 9", "wait 3");
        assertTrue(phone.screen().contains("Car health over Bluetooth OBD-II: live data, trouble codes, shops near you."));
        MyProfileTest.run(phone, "menu", "tap lv_menu_list 7", "type et_subject Noise", "type et_message It rattles",
                "tap tv_submit", "wait 3");
        assertTrue(phone.screen().contains("Our support team will contact you soon."));
        // The newest support record is the one just sent.
        JSONArray support = WebService.start().data.getJSONArray("support");
        assertEquals("It rattles", support.getJSONObject(support.length() - 1).getString("message"));
        // "1" is this user's id, as `LoginTest` also checks.
        assertEquals("1", support.getJSONObject(support.length() - 1).getString("user_id"));
    }
}
