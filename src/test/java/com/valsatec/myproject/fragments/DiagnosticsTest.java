/*
 * Reads each OBD mode from the simulated car through the Diagnostics list. Commands set car
 * values, then the test opens a mode row, reads its result rows and goes back. rows binds every
 * adapter position into a fresh view holder instead of reading on-screen children, so rows the
 * list has not laid out are still included. mode bundles the tap, the read and the back, leaving
 * the phone on the mode list for the next call.
 */
package com.valsatec.myproject.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.valsatec.myproject.ObdPhone;
import com.valsatec.myproject.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Device;
import host.ObdAdapter;

@RunWith(RobolectricTestRunner.class)
public class DiagnosticsTest {

    private Device phone;

    @After
    public void exit() throws Exception {
        ObdPhone.exit(phone);
    }

    /** The rows of the mode list or a mode's results: "PID | description | value" each. */
    static String rows(Device phone) {
        RecyclerView list = phone.top().findViewById(R.id.rv_pid_list);
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Each position is bound into a new holder of view type 0, so this works only while
            // every row uses a layout with tv_pid, tv_pid_des and tv_pid_value.
            RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
            list.getAdapter().bindViewHolder(row, i);
            // Each row becomes "PID | description | value" plus a newline, for example "0C |
            // Engine RPM | ECU1 : 850".
            all.append(((TextView) row.itemView.findViewById(R.id.tv_pid)).getText()).append(" | ")
                    .append(((TextView) row.itemView.findViewById(R.id.tv_pid_des)).getText()).append(" | ")
                    .append(((TextView) row.itemView.findViewById(R.id.tv_pid_value)).getText()).append('\n');
        }
        return all.toString();
    }

    private String mode(int n) throws Exception {
        // The mode list must be in front when this is called, and the back returns to it.
        phone.command("tap rv_pid_list " + n);
        String shown = rows(phone);
        phone.command("back");
        return shown;
    }

    /** Job 34: the ECUs, live data that follows the car, stored codes, clearing them, the VIN. */
    @Test
    public void readsEachModeFromTheCar() throws Exception {
        phone = ObdPhone.connected();
        phone.command("car dtc P0133,P0420");
        phone.command("menu");
        phone.command("tap lv_menu_list 5");
        String ecus = phone.screen();
        assertTrue(ecus, ecus.contains("ECU Address 7E8 : ENGINE CONTROL"));

        String live = mode(1);
        assertTrue(live, live.contains("0C | Engine RPM | ECU1 : 850") && live.contains("10 | MAF air flow rate | ECU1 : 3.5 grams/sec")
                && live.contains("42 | Control module voltage | ECU1 : 12.6V"));
        // Changing the RPM and reopening mode 1 must show 2400, so values are read anew on each
        // opening.
        phone.command("car rpm 2400");
        assertTrue(mode(1).contains("0C | Engine RPM | ECU1 : 2400"));

        assertTrue(mode(3).contains("00 | Fault Codes | P0133 P0420"));
        // Row 4, once confirmed, clears the stored codes, which leaves the simulated car's dtc
        // entry empty.
        phone.command("tap rv_pid_list 4");
        phone.command("tap android:button1");
        phone.command("back");
        assertEquals("", ObdAdapter.car.get("dtc"));
        assertTrue(mode(3).contains("00 | Fault Codes | No Data"));
        phone.command("car dtc P0133,P0420,P0171,P0300"); // a reply of several frames: its first frame's codes show
        assertTrue(mode(3).contains("00 | Fault Codes | P0133 P0420"));
        assertTrue(mode(9).contains("02 | Vehicle Identification Number (VIN) | 1HGCM82633A004352"));
        assertTrue(mode(6).endsWith("Value\n1 | TBD | TBD\n20 | TBD | TBD\n21 | TBD | TBD\n")); // after mode 09's headers on
    }
}
