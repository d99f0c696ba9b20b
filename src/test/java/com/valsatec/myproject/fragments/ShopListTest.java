package com.valsatec.myproject.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;

import com.valsatec.myproject.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import host.Device;

@RunWith(RobolectricTestRunner.class)
public class ShopListTest {

    /** The shops' test user logs in from the start; then the phone runs the commands. */
    static Device login(String... commands) throws Exception {
        Device phone = Device.start();
        run(phone, "wait 6", "tap tv_message", "type et_email_or_user_id shopper@example.com",
                "type et_password secret71", "tap tv_login", "wait 8");
        run(phone, commands);
        return phone;
    }

    static void run(Device phone, String... commands) throws Exception {
        for (String c : commands) {
            phone.command(c);
        }
    }

    /** Home, "I want" (the tile), its first kind, FIND: the providers near the phone. */
    static String[] want(String tile) {
        return new String[]{"tap " + tile, "tap android:select_dialog_listview 0", "tap android:button1", "wait 6"};
    }

    static void scrollToEnd(Device phone, String list) throws Exception {
        run(phone, "scroll " + list, "wait 6");
    }

    static int rows(Device phone, int list) {
        return ((RecyclerView) phone.top().findViewById(list)).getAdapter().getItemCount();
    }

    /** The map's pins (drawn in list order) lie ever farther from the phone; their number. */
    static int nearestFirst(String screen) {
        Matcher pin = Pattern.compile("map marker  \"\" at ([-.0-9]+),([-.0-9]+)").matcher(screen);
        double last = 0;
        int n = 0;
        for (; pin.find(); n++) {
            double d = Math.hypot(Double.parseDouble(pin.group(1)) - 37.3318, (Double.parseDouble(pin.group(2)) + 122.0312) * 0.8);
            assertTrue(d >= last);
            last = d;
        }
        return n;
    }

    /**
     * Job 16: repair shops near the phone, nearest first, with their pins and today's hours; an
     * outside shop is called; the end of the list brings shops 6-8, numbered on, and opens them.
     */
    @Test
    public void repairShopsNearestFirstWithPins() throws Exception {
        Device phone = login(want("rl_repair"));
        String screen = phone.screen();
        assertEquals(5, rows(phone, R.id.rv_repairlist));
        assertTrue(screen.contains("tv_title  AppCompatTextView  \"Corner Garage\""));
        assertTrue(screen.contains("\"GarageFinder Member Shops (5)"));
        assertEquals(5, nearestFirst(screen));
        assertTrue(screen.contains("\"Bob's Auto Shop\""));
        assertEquals(LocalDate.now().getDayOfWeek() == DayOfWeek.SUNDAY, screen.contains("\"Closed now\""));
        run(phone, "tap rv_repairlistYelp 0");
        assertTrue(phone.screen().contains("Shop Contact Number: 4085552001"));
        run(phone, "tap android:button2");
        scrollToEnd(phone, "rv_repairlist");
        assertEquals(8, rows(phone, R.id.rv_repairlist));
        scrollToEnd(phone, "rv_repairlist");
        assertTrue(phone.screen().contains("tv_number  AppCompatTextView  \"8\""));
        run(phone, "tap rv_repairlist 7", "wait 6");
        assertTrue(phone.screen().contains("\"170 Stevens Creek Blvd, Cupertino\""));
    }
}
