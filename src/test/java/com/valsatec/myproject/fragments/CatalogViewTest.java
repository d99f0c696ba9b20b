/*
 * Opens delivery shops from the I-want tile and checks their catalog pages, their web site and the
 * advertisement screen reached from the site's banner. The page helper asks Robolectric's shadow
 * which URL a web view last loaded, because the shadow records the request instead of rendering
 * it. Screen assertions match the dump's line format of id, class and quoted text.
 */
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

    /**
     * The id is looked up on the top activity, so the web view must belong to the screen in front
     * when this is called.
     */
    static String page(Device phone, int webView) {
        return shadowOf((WebView) phone.top().findViewById(webView)).getLastLoadedUrl();
    }

    /** Job 19: a delivery shop's catalog pages, its web site, and the ad page from the site's banner; another shop's catalog. */
    @Test
    public void catalogWebSiteAndAdPage() throws Exception {
        Device phone = ShopListTest.login(ShopListTest.want("rl_dealers"));
        ShopListTest.run(phone, "tap rv_assistance_list 0", "wait 6", "tap tv_catalog", "wait 3");
        assertTrue(phone.screen().contains("tv_date  AppCompatTextView  \"2026-12-01\""));
        // The catalog button moves to the next page, whose date is a week later: 2026-12-01
        // becomes 2026-12-08.
        ShopListTest.run(phone, "tap bt_catalog");
        assertTrue(phone.screen().contains("tv_date  AppCompatTextView  \"2026-12-08\""));
        ShopListTest.run(phone, "back", "wait 5", "tap tv_weblink", "wait 3");
        assertEquals("https://www.shop.example/shop401", page(phone, R.id.shopwebview));
        assertTrue(phone.screen().contains("iv_shopview_ad_banner  AppCompatImageView  image ad_banner"));
        ShopListTest.run(phone, "tap iv_shopview_ad_banner", "wait 3");
        assertTrue(phone.screen().contains("tv_ad_description  AppCompatTextView  \"Advertisement\""));
        assertEquals("https://www.mechanic.example", page(phone, R.id.webview));
        // Three backs return from the ad page, the web site and the shop to the list; the second
        // shop's catalog opens on the first date again.
        ShopListTest.run(phone, "back", "back", "back", "wait 6", "tap rv_assistance_list 1", "wait 6", "tap tv_catalog", "wait 3");
        assertTrue(phone.screen().contains("tv_date  AppCompatTextView  \"2026-12-01\""));
    }
}
