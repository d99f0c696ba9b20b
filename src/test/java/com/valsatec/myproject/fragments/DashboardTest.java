/*
 * Covers the home screen after login: the selected car's health summary, the four I-want tiles,
 * the trouble-code web search, the notification bell and the parking button. shown returns
 * whichever fragment fills the main container, so a test can check which screen a tap opened and
 * what arguments it got. Several assertions read the host web service's stored data to confirm
 * what the app uploaded or marked.
 */
package com.valsatec.myproject.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.valsatec.myproject.activity.MainActivityTest.login;

import android.support.v4.app.Fragment;
import android.webkit.WebView;

import com.valsatec.myproject.R;
import com.valsatec.myproject.activity.MainActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Device;
import host.WebService;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    static Fragment shown(Device phone) {
        // Casts the top activity to MainActivity, so this works only while the main screen is in
        // front.
        return ((MainActivity) phone.top()).getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Job 10: the selected car's health, alerts, readiness and place; switching cars changes them. */
    @Test
    public void homeShowsTheSelectedCarsHealthAndSwitchingCarsChangesIt() throws Exception {
        Device phone = login("homer@example.com", "secret11");
        String screen = phone.screen();
        // Only the prefix is matched, with its two spaces after the count, because the update time
        // that follows varies.
        assertTrue(screen, screen.contains("\"4  Issues (updated: "));
        assertTrue(screen.contains("tv_warning  AppCompatTextView  \"2\""));
        assertTrue(screen.contains("map marker  \"Parking Location\" at 37.3349,-122.009"));
        // ReadinessStr is a static field of Dashboard that holds the selected car's readiness
        // text; it must be null once the second car is selected.
        assertTrue(Dashboard.ReadinessStr.contains("\"STATUS\":\"Y N\""));
        // Spinner index 1 selects the second car, and the wait lets its data load.
        phone.command("tap spinner_brand 1");
        phone.command("wait 3");
        screen = phone.screen();
        assertTrue(screen, screen.contains("\"VW Jetta\""));
        assertTrue(screen.contains("map marker  \"Parking Location\" at 37.323,-122.0322"));
        // The second car has no issue summary, so the line must vanish rather than keep the first
        // car's count.
        assertTrue(!screen.contains("Issues (updated"));
        assertNull(Dashboard.ReadinessStr);
    }

    /** Job 11: each "I want" tile asks what is wanted and opens the matching list, near the typed place. */
    @Test
    public void eachIWantTileOpensItsList() throws Exception {
        Device phone = login("garage@example.com", "secret13");
        String[][] tiles = {{"rl_repair", "ShopList"}, {"rl_assistance", "AssistanceList"},
                {"rl_insurance", "InsuranceList"}, {"rl_dealers", "DeliveryList"}};
        for (String[] tile : tiles) {
            phone.command("tap " + tile[0]);
            phone.command("tap android:button1");
            phone.command("wait 3");
            assertEquals(tile[1], shown(phone).getClass().getSimpleName());
            // The expected shop_type comes from the fragment's class name: ShopList becomes Shop,
            // then Repair; AssistanceList becomes Assistance; and DeliveryList becomes Delivery.
            assertEquals(tile[1].replace("List", "").replace("Shop", "Repair"), shown(phone).getArguments().getString("shop_type"));
            // Going back to home is needed before the next tile can be tapped.
            phone.command("back");
            phone.command("wait 2");
        }
        // An address typed into the dialog before confirming makes the list search around that
        // place instead of around the phone.
        for (String c : new String[]{"tap rl_repair", "type addressEdit San Jose", "tap android:button1", "wait 3"}) {
            phone.command(c);
        }
        String screen = phone.screen(); // the shops nearest San Jose, not those nearest the phone (Corner Garage)
        assertTrue(screen, screen.contains("tv_title  AppCompatTextView  \"Stevens Creek Service\""));
        assertTrue(!screen.contains("Corner Garage"));
    }

    /** Job 12: the search box opens a web search for the typed trouble code. */
    @Test
    public void searchBoxOpensAWebSearchForTheCode() throws Exception {
        Device phone = login("garage@example.com", "secret13");
        phone.command("type tv_search P0420");
        phone.command("tap tv_search");
        WebView web = shown(phone).getView().findViewById(R.id.searchwebview);
        // The shadow records the URL without loading it, so the whole query string is compared
        // exactly.
        assertEquals("https://www.google.com/search?q=P0420", shadowOf(web).getLastLoadedUrl());
    }

    /** Job 10: a car without a health report says so; the bell lists the notifications, and one marked seen there stays seen after a new login. */
    @Test
    public void carWithoutHealthDataAndBellListsNotifications() throws Exception {
        Device phone = login("garage@example.com", "secret13");
        assertTrue(phone.screen().contains("tv_issue_date  AppCompatTextView  \"No Data Found\""));
        phone.command("tap iv_bell");
        String screen = phone.screen();
        assertTrue(screen, screen.contains("\"Estimate:331\""));
        assertTrue(screen.contains("\"Oil change: $45 at Corner Garage\""));
        // Confirming on the bell marks the notification seen, then the user signs out and logs in
        // again with the same account.
        for (String c : new String[]{"tap tv_yes", "wait 2", "menu", "tap tv_sign_out", "tap tv_yes", "wait 4", "tap tv_message",
                "type et_email_or_user_id garage@example.com", "type et_password secret13", "tap tv_login", "wait 6"}) {
            phone.command(c);
        }
        screen = phone.screen();
        // After the new login, the bell icon is gone, so the seen mark was stored rather than kept
        // only on the phone.
        assertTrue(screen, screen.contains("\"No Data Found\"") && !screen.contains("iv_bell"));
    }

    /** The home screen's parking button uploads the spot it marks on the map, not an older fix. */
    @Test
    public void parkingButtonUploadsTheSpotItMarks() throws Exception {
        Device phone = login("solo@example.com", "secret14");
        // The location is set before the tap, so the marker and the upload must both use this fix.
        for (String c : new String[]{"gps 37.45 -122.2", "wait 1", "tap iv_parking", "tap tv_yes", "wait 2"}) {
            phone.command(c);
        }
        assertTrue(phone.screen().contains("map marker  \"Parking Location\" at 37.45,-122.2"));
        JSONArray cars = WebService.data().getJSONArray("cars");
        // Only the car with id 114 is checked; its stored parking latitude must equal the fix's
        // 37.45 as text.
        for (int i = 0; i < cars.length(); i++) {
            if (cars.getJSONObject(i).getString("id").equals("114")) {
                assertEquals("37.45", cars.getJSONObject(i).getJSONObject("parking").getString("lat"));
            }
        }
    }
}
