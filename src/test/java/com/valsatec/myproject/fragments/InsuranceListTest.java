/*
 * Opens the insurer list from the I-want tile, using ShopListTest helpers to log in, count the
 * distance-ordered rows and scroll. A first count of 5 and a count of 6 after scrolling mean a
 * five-row first page followed by a second page.
 */
package com.valsatec.myproject.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valsatec.myproject.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Device;

@RunWith(RobolectricTestRunner.class)
public class InsuranceListTest {

    /** Job 21: auto insurers near the phone, nearest first with pins; the list's end brings the second page, whose one opens. */
    @Test
    public void insurersNearestFirst() throws Exception {
        Device phone = ShopListTest.login(ShopListTest.want("rl_insurance"));
        String screen = phone.screen();
        assertEquals(5, ShopListTest.nearestFirst(screen));
        assertTrue(screen.contains("tv_title  AppCompatTextView  \"Safe Road Insurance\""));
        assertTrue(screen.contains("tv_title  AppCompatTextView  \"Direct Auto Cover\""));
        ShopListTest.scrollToEnd(phone, "rv_insurance_list");
        assertEquals(6, ShopListTest.rows(phone, R.id.rv_insurance_list));
        // Row 5 comes from the second page, so opening it shows that loaded rows open their own
        // insurer.
        ShopListTest.run(phone, "tap rv_insurance_list 5", "wait 6");
        assertTrue(phone.screen().contains("\"Sierra Auto Mutual\""));
    }
}
