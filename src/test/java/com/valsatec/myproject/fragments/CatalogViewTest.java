package com.valsatec.myproject.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.valsatec.myproject.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Device;

@RunWith(RobolectricTestRunner.class)
public class CatalogViewTest {

    static String page(Device phone, int webView) {
        return shadowOf((WebView) phone.top().findViewById(webView)).getLastLoadedUrl();
    }

    /** Job 19: a delivery shop's catalog pages, its web site, and the ad page from the site's banner. */
    @Test
    public void catalogWebSiteAndAdPage() throws Exception {
        Device phone = ShopListTest.login(ShopListTest.want("rl_dealers"));
        ShopListTest.run(phone, "tap rv_assistance_list 0", "wait 4", "tap tv_catalog", "wait 2");
        assertTrue(phone.screen().contains("tv_date  AppCompatTextView  \"2026-12-01\""));
        ShopListTest.run(phone, "tap bt_catalog");
        assertTrue(phone.screen().contains("tv_date  AppCompatTextView  \"2026-12-08\""));
        ShopListTest.run(phone, "back", "wait 3", "tap tv_weblink", "wait 2");
        assertEquals("https://www.shop.example/shop401", page(phone, R.id.shopwebview));
        ShopListTest.run(phone, "tap iv_shopview_ad_banner", "wait 2");
        assertTrue(phone.screen().contains("tv_ad_description  AppCompatTextView  \"Advertisement\""));
        assertEquals("https://www.shop.example/shop401", page(phone, R.id.webview));
    }
}
