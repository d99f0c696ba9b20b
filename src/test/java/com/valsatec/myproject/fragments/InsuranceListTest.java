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

    /** Job 21: auto insurers near the phone, nearest first with pins; the third opens its details. */
    @Test
    public void insurersNearestFirst() throws Exception {
        Device phone = ShopListTest.login(ShopListTest.want("rl_insurance"));
        String screen = phone.screen();
        assertEquals(3, ShopListTest.rows(phone, R.id.rv_insurance_list));
        assertEquals(3, ShopListTest.nearestFirst(screen));
        assertTrue(screen.contains("tv_title  AppCompatTextView  \"Safe Road Insurance\""));
        assertTrue(screen.contains("tv_title  AppCompatTextView  \"Direct Auto Cover\""));
        ShopListTest.run(phone, "tap rv_insurance_list 2", "wait 4");
        assertTrue(phone.screen().contains("\"Peninsula Mutual\""));
    }
}
