package com.valsatec.myproject.fragments;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Device;

@RunWith(RobolectricTestRunner.class)
public class RatingViewTest {

    /**
     * Job 18: a rating without words gets the code's message; a rating with words is listed in the
     * shop's reviews and its star goes; app feedback from the menu with no stars is refused, with
     * stars thanked and the home screen shown.
     */
    @Test
    public void rateAShopAndTheApp() throws Exception {
        Device phone = ShopListTest.login(ShopListTest.want("rl_repair"));
        ShopListTest.run(phone, "tap rv_repairlist 1", "wait 6", "tap iv_phone", "wait 1", "tap tv_submit");
        assertTrue(phone.screen().contains("\"Please enter description\""));
        ShopListTest.run(phone, "tap android:button1", "rate rb_price 3", "type et_shortdescription Quick tyre swap", "tap tv_submit", "wait 6");
        String screen = phone.screen();
        assertTrue(screen.contains("tv_title  AppCompatTextView  \"Sky Shopper\""));
        assertTrue(screen.contains("\"4.8\"") && screen.contains("\"Quick tyre swap\"") && screen.contains("\"Good tyres, long wait.\""));
        assertFalse(screen.contains("iv_phone"));
        ShopListTest.run(phone, "menu", "tap lv_menu_list 8", "wait 3",
                "rate rb_rating 0", "type et_feedback Handy", "tap tv_submit", "wait 3");
        assertTrue(phone.screen().contains("\"Please rate the app: give it at least one star.\""));
        ShopListTest.run(phone, "tap android:button1", "rate rb_rating 4", "tap tv_submit", "wait 3");
        assertTrue(phone.screen().contains("\"Thank you for your feedback.\""));
        ShopListTest.run(phone, "tap android:button1");
        assertTrue(phone.screen().contains("tv_title  AppCompatTextView  \"AutoCare\""));
    }
}
