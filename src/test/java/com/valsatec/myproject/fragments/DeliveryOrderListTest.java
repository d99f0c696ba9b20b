package com.valsatec.myproject.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valsatec.myproject.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Device;

@RunWith(RobolectricTestRunner.class)
public class DeliveryOrderListTest {

    /**
     * Job 22: the end of the delivery list brings its next page; an order with no items gets the
     * code's message; an order placed at a delivery shop is in My Orders as pending, then with the
     * shop's quote, which the user accepts.
     */
    @Test
    public void orderFromADeliveryShopAndSeeItsQuote() throws Exception {
        Device phone = ShopListTest.login(ShopListTest.want("rl_dealers"));
        ShopListTest.scrollToEnd(phone, "rv_assistance_list");
        assertEquals(6, ShopListTest.rows(phone, R.id.rv_assistance_list));
        ShopListTest.run(phone, "tap rv_assistance_list 1", "wait 6", "tap tv_estimate", "wait 3", "tap android:button1");
        assertTrue(phone.screen().contains("\"Please enter items and qty.\""));
        ShopListTest.run(phone, "type et_item1 Milk", "type et_item1_qty 2", "type et_name Sky", "type et_phone 4085550171",
                "type et_address 1 Infinite Loop", "tap android:button1", "wait 3");
        assertTrue(phone.screen().contains("tv_items  AppCompatTextView  \"2 x Milk (000000)\""));
        ShopListTest.run(phone, "tap btn_submit", "wait 5");
        assertTrue(phone.screen().contains("\"Your order has been sent to Green Cart Market.\""));
        ShopListTest.run(phone, "tap android:button1", "wait 5", "tap tv_estimate", "wait 5");
        String screen = phone.screen();
        assertTrue(screen.contains("\"My Orders\"") && screen.contains("\"Status: Pending\""));
        ShopListTest.run(phone, "quote-order 402 12.40", "back", "wait 5", "tap tv_estimate", "wait 5");
        assertTrue(phone.screen().contains("\"Status: Quoted\""));
        ShopListTest.run(phone, "tap rv_estimage 0", "wait 3");
        assertTrue(phone.screen().contains("Price: $12.40"));
        ShopListTest.run(phone, "tap btn_accept", "wait 3");
        assertTrue(phone.screen().contains("\"Your order is accepted.\""));
    }
}
