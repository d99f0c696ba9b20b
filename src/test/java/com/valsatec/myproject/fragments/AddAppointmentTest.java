package com.valsatec.myproject.fragments;

import static com.valsatec.myproject.fragments.ShopListTest.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;

import com.valsatec.myproject.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Locale;

import host.Device;

@RunWith(RobolectricTestRunner.class)
public class AddAppointmentTest {

    /** The appointments' test user logs in from the start; then the phone runs the commands. */
    static Device login(String... commands) throws Exception {
        Device phone = Device.start();
        for (String c : new String[]{"wait 4", "tap tv_message", "type et_email_or_user_id booker@example.com",
                "type et_password secret31", "tap tv_login", "wait 4"}) {
            phone.command(c);
        }
        run(phone, commands);
        return phone;
    }

    /** Home, "I want" a repair shop, the nearest shop (Corner Garage, 101). */
    static final String[] NEAREST_SHOP = {"tap rl_repair", "tap android:select_dialog_listview 0", "tap android:button1",
            "wait 4", "tap rv_repairlist 0", "wait 8"};

    /** A day the shop is open (not Sunday), from the day after tomorrow on. */
    static LocalDate openDay(LocalDate from) {
        LocalDate day = from.plusDays(2);
        return day.getDayOfWeek() == DayOfWeek.SUNDAY ? day.plusDays(1) : day;
    }

    /** Long-presses the day on the appointment calendar (its month through calendar_next, then back). */
    static void pick(Device phone, LocalDate day) throws Exception {
        long months = ChronoUnit.MONTHS.between(YearMonth.now(), YearMonth.from(day));
        for (int i = 0; i < months; i++) {
            run(phone, "tap calendar_next");
        }
        run(phone, "hold calendar_grid " + (day.withDayOfMonth(1).getDayOfWeek().getValue() % 7 + day.getDayOfMonth() - 1));
        for (int i = 0; i < months; i++) {
            run(phone, "tap calendar_prev");
        }
    }

    static String shown(LocalDate day) {
        return day.format(DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.ENGLISH));
    }

    /** Job 23: a holiday can't be picked; an open day and slot with an issue is requested and listed. */
    @Test
    public void requestAnAppointmentOnAnOpenDay() throws Exception {
        LocalDate day = openDay(LocalDate.now());
        LocalDate holiday = openDay(day.minusDays(1));
        // a year whose 1 December and 11 February (once the same holiday key) are both weekdays
        int y = LocalDate.now().getYear() + 1;
        while (LocalDate.of(y, 12, 1).getDayOfWeek() == DayOfWeek.SUNDAY || LocalDate.of(y, 2, 11).getDayOfWeek() == DayOfWeek.SUNDAY) {
            y++;
        }
        Device phone = login("shop holiday 101 " + holiday, "shop holiday 101 " + LocalDate.of(y, 12, 1));
        run(phone, NEAREST_SHOP);
        run(phone, "tap tv_appoinment", "wait 4");
        RecyclerView slots = phone.top().findViewById(R.id.rv_color);
        pick(phone, holiday);
        pick(phone, LocalDate.of(y, 12, 1));
        assertNull(slots.getAdapter());
        pick(phone, LocalDate.of(y, 2, 11));
        assertEquals(11, slots.getAdapter().getItemCount());
        pick(phone, day);
        assertEquals(11, slots.getAdapter().getItemCount());
        run(phone, "tap rv_color 1", "tap tv_submit");
        assertTrue(phone.screen().contains("\"Please enter issue details\""));
        run(phone, "tap android:button1", "type et_message Brakes squeal", "tap tv_submit", "wait 6");
        assertTrue(phone.screen().contains("Your appointment request has been sent to the shop."));
        run(phone, "tap android:button1");
        String list = phone.screen();
        assertTrue(list, list.contains("\"My Appointments\"") && list.contains("\"Corner Garage\"")
                && list.contains("\"" + shown(day) + "\"") && list.contains("\"09:00 AM\""));
    }

    /** A day the shop closed after the calendar was loaded: the shop's refusal shows and the screen stays. */
    @Test
    public void aDayClosedMeanwhileIsRefused() throws Exception {
        LocalDate day = openDay(LocalDate.now().plusDays(7));
        Device phone = login(NEAREST_SHOP);
        run(phone, "tap tv_appoinment", "wait 4");
        if (LocalDate.now().getDayOfWeek() != DayOfWeek.SUNDAY) { // today, an open day, can be picked too
            pick(phone, LocalDate.now());
            assertEquals(11, ((RecyclerView) phone.top().findViewById(R.id.rv_color)).getAdapter().getItemCount());
        }
        pick(phone, day);
        run(phone, "tap rv_color 0", "type et_message Noisy fan", "shop holiday 101 " + day, "tap tv_submit", "wait 6");
        assertTrue(phone.screen().contains("\"The shop is on holiday that day.\""));
        run(phone, "tap android:button1");
        assertTrue(phone.screen().contains("\"Request an Appointment\""));
    }
}
