/*
 * Drives a logged-in phone through the appointment list with scripted commands. Before the list
 * opens, the host side proposes new times for two seeded appointments. The test then accepts the
 * first proposal, declines the second and reschedules the declined one onto a day from the booking
 * helper. Each step is checked against the text dump from the screen call, so the assertions match
 * quoted view text.
 */
package com.valsatec.myproject.fragments;

import static com.valsatec.myproject.fragments.AddAppointmentTest.login;
import static com.valsatec.myproject.fragments.ShopListTest.run;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;

import com.valsatec.myproject.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;

import host.Device;

@RunWith(RobolectricTestRunner.class)
public class AppointmentListTest {

    /** Job 24: the shop proposes new times; accepting one shows it, declining another keeps the old; a reschedule says so once. */
    @Test
    public void acceptOneNewTimeDeclineAnotherAndReschedule() throws Exception {
        Device phone = login("shop propose 1 2099-3-3 14:00", "shop propose 2 2099-4-7 15:00", "menu", "tap lv_menu_list 1", "wait 6");
        // the seeded appointments 1 and 2 (2099) are the last two current ones
        int n = ((RecyclerView) phone.top().findViewById(R.id.rv_current)).getAdapter().getItemCount();
        run(phone, "tap rv_current " + (n - 2), "wait 6", "tap btn_accept", "wait 6", "tap android:button1");
        String details = phone.screen();
        // Accepting moves the shown date and time to the proposed ones, with 14:00 displayed as
        // 02:00 PM.
        assertTrue(details, details.contains("\"03 Mar 2099\"") && details.contains("\"02:00 PM\"") && details.contains("\"Status: Accepted\""));
        run(phone, "back", "wait 6", "tap rv_current " + (n - 1), "wait 6", "tap btn_decline", "wait 6", "tap android:button1");
        details = phone.screen();
        // After declining, the details still show the appointment's own 06 Apr and 11:00 AM rather
        // than the proposed 07 Apr at 15:00, and the status stays Pending.
        assertTrue(details, details.contains("\"06 Apr 2099\"") && details.contains("\"11:00 AM\"") && details.contains("\"Status: Pending\""));
        // The day is chosen before the reschedule screen opens, so it can be picked in its
        // calendar and then expected in the list.
        LocalDate day = AddAppointmentTest.openDay(LocalDate.now());
        run(phone, "tap btn_reschedule", "wait 6");
        AddAppointmentTest.pick(phone, day);
        run(phone, "tap rv_color 2", "type et_message Oil change", "tap tv_reschdeule", "wait 6", "tap android:button1");
        String list = phone.screen();
        // The list must show the picked day at 10:00 AM, and the declined appointment's old date
        // must no longer appear anywhere in it.
        assertTrue(list, list.contains("\"My Appointments\"") && list.contains("\"" + AddAppointmentTest.shown(day) + "\"")
                && list.contains("\"10:00 AM\"") && !list.contains("\"06 Apr 2099\""));
    }
}
