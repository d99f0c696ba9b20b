package com.valsatec.myproject.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;

import com.valsatec.myproject.R;
import com.valsatec.myproject.adapter.RepairAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.TimeZone;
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
        run(phone, "tap android:button2", "tap rv_repairlist 4", "wait 6");
        screen = phone.screen();
        assertTrue(screen, screen.contains("\"140 Stevens Creek Blvd, Cupertino\"") && nearestFirst(screen) == 0);
        run(phone, "back", "wait 6");
        scrollToEnd(phone, "rv_repairlist");
        assertEquals(8, rows(phone, R.id.rv_repairlist));
        scrollToEnd(phone, "rv_repairlist");
        screen = phone.screen();
        assertTrue(screen, screen.contains("tv_number  AppCompatTextView  \"8\"") && screen.contains("\"No more repair providers.\"") && nearestFirst(screen) == 3);
        run(phone, "tap rv_repairlist 7", "wait 6");
        assertTrue(phone.screen().contains("\"170 Stevens Creek Blvd, Cupertino\""));
        run(phone, "back", "back", "wait 4", "tap rl_repair", "tap android:select_dialog_listview 1", "tap android:button1", "wait 6");
        screen = phone.screen();
        assertTrue(screen, screen.contains("\"GarageFinder Member Shops (1)") && nearestFirst(screen) == 1);
    }

    /** A shop open 08:00-18:00, seen at 07:00, 12:00 and 20:00 (the phone's zone set so): it opens at 08am, is open, is closed till 08am. */
    @Test
    public void statusNamesWhenTheShopOpens() {
        RepairAdapter adapter = new RepairAdapter(RuntimeEnvironment.getApplication(), new ArrayList<>(), null);
        TimeZone zone = TimeZone.getDefault();
        String[] expected = {"Open At 08am", "Open now", "Closed till 08am"};
        int[] hours = {7, 12, 20};
        try {
            for (int i = 0; i < hours.length; i++) {
                int offset = Math.floorMod(hours[i] * 60 - LocalTime.now(ZoneOffset.UTC).toSecondOfDay() / 60 + 720, 1440) - 720;
                TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofTotalSeconds(offset * 60)));
                assertEquals(expected[i], adapter.checkTimeLie("08:00:00", "18:00:00"));
            }
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
