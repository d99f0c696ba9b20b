/*
 * Drives the app through its own screens to check the car issues view. The test logs in, opens the
 * issues screen from the home icon, and reads the text dump that `Device.screen()` returns. It
 * then checks the tile values and their text colours. Next it opens the battery tile's alert list
 * and a fault code's detail. Finally it goes back to the home screen and picks the second car in
 * the brand spinner, which has no report.
 */
package com.valsatec.myproject.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.valsatec.myproject.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Device;

@RunWith(RobolectricTestRunner.class)
public class IssuesListTest {

    /**
     * Reads the view's current text colour and compares it with `red_dark`, resolved from the
     * view's own resources. Any other colour, including a default one, counts as not red.
     */
    private static boolean red(Device phone, int id) {
        TextView value = phone.top().findViewById(id);
        return value.getCurrentTextColor() == value.getResources().getColor(R.color.red_dark);
    }

    /** Job 32: low battery, two codes and MIL on show as faults, the rest as fine; tiles list their alerts; a code opens its detail; a car without a report says so. */
    @Test
    public void showsTheCarsFaultsTheirAlertsAndACodesDetail() throws Exception {
        // Starts from the welcome screen, logs in, and taps `iv_waning` (the id as it stands) to
        // reach the issues tiles.
        Device phone = Device.start();
        for (String c : new String[]{"wait 4", "tap tv_message", "type et_email_or_user_id health@example.com",
                "type et_password secret32", "tap tv_login", "wait 4", "tap iv_waning", "wait 1"}) {
            phone.command(c);
        }
        // One dump of the tiles serves every check below. Each assertion message carries the whole
        // dump, so a failure shows what was on screen.
        String tiles = phone.screen();
        // Each expected entry is the id, two spaces, the widget class, two spaces, and the quoted
        // text, because `contains` matches the dump line exactly. The issue count text has two
        // spaces after the number.
        for (String shown : new String[]{"tv_bat_value  AppCompatTextView  \"10.8 V\"", "tv_fault_value  AppCompatTextView  \"2\"",
                "tv_fault_ecu_value  AppCompatTextView  \"2\"", "tv_check_engine_value  AppCompatTextView  \"ON\"",
                "tv_emission_value  AppCompatTextView  \"Normal\"", "tv_temp_value  AppCompatTextView  \"Normal\"",
                "tv_issue_number  AppCompatTextView  \"4  Issues detected\""}) {
            assertTrue(shown + "\n" + tiles, tiles.contains(shown));
        }
        // Battery, fault count and check-engine are the values in a fault state, so all three must
        // be drawn in red.
        assertTrue(red(phone, R.id.tv_bat_value) && red(phone, R.id.tv_fault_value) && red(phone, R.id.tv_check_engine_value));
        // Emission, MPG and temperature are fine, so none may be red. MPG is checked for colour
        // only, not for its text.
        assertTrue(!red(phone, R.id.tv_emission_value) && !red(phone, R.id.tv_mpg_value) && !red(phone, R.id.tv_temp_value));

        // The battery tile lists only its own alerts. The code P0133 must not appear there, so
        // code alerts stay on their own tile.
        phone.command("tap rl_bat");
        String battery = phone.screen();
        assertTrue(battery, battery.contains("\"Voltage Below Normal\"") && !battery.contains("P0133"));
        phone.command("back");
        // The ECU fault tile's first alert row opens that code's detail page.
        phone.command("tap rl_fault_ecu");
        phone.command("tap rv_issue_alerts_list 0");
        String detail = phone.screen();
        assertTrue(detail, detail.contains("tv_issue_code  AppCompatTextView  \"P0133\"")
                && detail.contains("\"O2 Sensor Circuit Slow Response (Bank 1 Sensor 1)\""));
        // The detail must sit in `R.id.container` as a fragment whose class is simply named
        // `IssueDetail`.
        assertEquals("IssueDetail", ((android.support.v7.app.AppCompatActivity) phone.top()).getSupportFragmentManager()
                .findFragmentById(R.id.container).getClass().getSimpleName());

        // Three backs leave the detail, the alert list and the issues screen. Spinner index 1 is
        // the user's second car.
        for (String c : new String[]{"back", "back", "back", "wait 2", "tap spinner_brand 1", "wait 2"}) {
            phone.command(c);
        }
        String none = phone.screen();
        // The second car gets the no-report text in the issue date field instead of a date.
        assertTrue(none, none.contains("\"Mazda 3\"") && none.contains("tv_issue_date  AppCompatTextView  \"No Data Found\""));
    }
}
