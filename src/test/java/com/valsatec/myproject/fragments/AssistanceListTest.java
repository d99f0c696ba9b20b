package com.valsatec.myproject.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valsatec.myproject.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Device;

@RunWith(RobolectricTestRunner.class)
public class AssistanceListTest {

    /**
     * Job 20: roadside assistance near the phone, nearest first with pins; the end of the list
     * brings the next page (not the one after: the external list keeps its own page), and a row of
     * it opens that provider (the rows shown, not the last page alone).
     */
    @Test
    public void roadsideNearestFirstAndSecondPageOpensTheRightProvider() throws Exception {
        Device phone = ShopListTest.login(ShopListTest.want("rl_assistance"));
        String screen = phone.screen();
        assertTrue(screen.contains("tv_title  AppCompatTextView  \"Bay Roadside Help\""));
        assertTrue(screen.contains("tv_title  AppCompatTextView  \"Any Hour Roadside\""));
        assertEquals(5, ShopListTest.nearestFirst(screen));
        ShopListTest.scrollToEnd(phone, "rv_assistance_list");
        assertEquals(6, ShopListTest.rows(phone, R.id.rv_assistance_list));
        ShopListTest.run(phone, "tap iv_delete", "wait 6"); // reload: page 1 again
        assertEquals(5, ShopListTest.rows(phone, R.id.rv_assistance_list));
        ShopListTest.scrollToEnd(phone, "rv_assistance_list");
        ShopListTest.run(phone, "tap rv_assistance_list 5", "wait 6");
        assertTrue(phone.screen().contains("\"Night Owl Assist\""));
        assertTrue(phone.screen().contains("\"250 Homestead Rd, Cupertino\""));
    }
}
