/*
 * Checks the nearest repair shop's detail page: its data, reviews, featured item, favourite toggle
 * and directions. The test reaches the page through the shop list helpers and reads the screen
 * dump. It follows the favourite state through the tint on the static `MainActivity.iv_bell`
 * image.
 */
package com.valsatec.myproject.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

import com.valsatec.myproject.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Device;

@RunWith(RobolectricTestRunner.class)
public class ShopDetailsTest {

    /**
     * Builds the filter the bell is expected to carry. `assertEquals` compares it with the bell's
     * filter, so the colour and the `SRC_ATOP` mode must both match.
     */
    static PorterDuffColorFilter tint(int color) {
        return new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }

    /** Job 17: the nearest shop's data, reviews and featured item; favourite and back; directions drawn on its map. */
    @Test
    public void shopDetailsFavouriteAndDirections() throws Exception {
        Device phone = ShopListTest.login(ShopListTest.want("rl_repair"));
        // Row 0 of the list is the nearest shop.
        ShopListTest.run(phone, "tap rv_repairlist 0", "wait 6");
        String screen = phone.screen();
        for (String shown : new String[]{"\"Corner Garage\"", "\"4085551000\"", "\"Brakes, Engine, Diagnostics\"",
                "\"Brake check\"", "\"Synthetic oil change\"", "\"Fair price, friendly staff.\"", "\"Sam Seed\""}) {
            assertTrue(shown, screen.contains(shown));
        }
        // The map holds one marker, labelled with the shop's address.
        assertTrue(screen.contains("map marker  \"100 Stevens Creek Blvd, Cupertino\""));
        // Featured discount row 0 opens a dialog with its description. `button1` closes it.
        ShopListTest.run(phone, "tap rv_shop_discounts 0");
        assertTrue(phone.screen().contains("tvDescription  AppCompatTextView  \"Five quarts of synthetic oil and a new filter.\""));
        ShopListTest.run(phone, "tap android:button1");
        // White means the shop is not a favourite yet.
        assertEquals(tint(0xFFFFFFFF), MainActivity.iv_bell.getColorFilter());
        ShopListTest.run(phone, "tap iv_bell", "wait 3");
        // After the tap the bell turns amber (0xFFFFB300), marking the shop as a favourite.
        assertEquals(tint(0xFFFFB300), MainActivity.iv_bell.getColorFilter());
        ShopListTest.run(phone, "back", "wait 3", "tap rv_repairlist 0", "wait 6");
        // Leaving and reopening the shop keeps amber, so the favourite was stored and not just
        // drawn.
        assertEquals(tint(0xFFFFB300), MainActivity.iv_bell.getColorFilter());
        // A second tap removes the favourite. `tv_setting` then asks for directions.
        ShopListTest.run(phone, "tap iv_bell", "wait 3", "tap tv_setting", "wait 5");
        assertEquals(tint(0xFFFFFFFF), MainActivity.iv_bell.getColorFilter());
        // The route is drawn as a 12-point line from the phone's position to the shop.
        assertTrue(phone.screen().contains("map line  12 points from 37.3318,-122.0312 to 37.33901,-122.0278"));
    }
}
