/*
 * Runs an estimate through both the app and the host. The phone asks the nearest shop for an
 * estimate, the host's shop quotes it, and the user accepts the quote and then books an
 * appointment from it. The id needed for the host's quote command is read from the EstimateList
 * fragment, found by its tag, because the test has no other record of the id the server assigned.
 */
package com.valsatec.myproject.fragments;

import static com.valsatec.myproject.fragments.AddAppointmentTest.NEAREST_SHOP;
import static com.valsatec.myproject.fragments.AddAppointmentTest.login;
import static com.valsatec.myproject.fragments.ShopListTest.run;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;

import host.Device;

@RunWith(RobolectricTestRunner.class)
public class EstimateListTest {

    /** Job 25: ask a shop for an estimate, see it listed, the shop quotes it, accept the quote and book from it. */
    @Test
    public void askForAnEstimateAcceptTheQuoteAndBook() throws Exception {
        Device phone = login(NEAREST_SHOP);
        run(phone, "tap tv_estimate", "wait 6", "tap cb_drivable", "type et_description Grinding noise when braking",
                "tap btn_submit", "wait 6", "tap android:button1", "tap tv_estimate", "wait 6");
        EstimateList list = (EstimateList) ((FragmentActivity) phone.top()).getSupportFragmentManager().findFragmentByTag("EstimateList");
        assertTrue(phone.screen().contains("\"Status: Pending\""));
        // The host quotes 250 for the first listed estimate; going back and reopening reloads the
        // list so the quote appears, formatted as $250.00.
        run(phone, "shop quote " + list.estimateDTOList.get(0).getId() + " 250", "back", "wait 4", "tap tv_estimate", "wait 6");
        assertTrue(phone.screen().contains("\"Estimate: $250.00\""));
        run(phone, "tap rv_estimage 0", "wait 2", "tap btn_accept", "wait 6", "tap android:button1", "wait 6");
        assertTrue(phone.screen().contains("\"Status: Accepted\""));
        // The day is computed before the booking screen opens, so it can be picked in that
        // screen's calendar.
        LocalDate day = AddAppointmentTest.openDay(LocalDate.now());
        run(phone, "tap rv_estimage 0", "wait 4");
        AddAppointmentTest.pick(phone, day);
        run(phone, "tap rv_color 3", "type et_message Brakes grind", "tap tv_submit", "wait 6", "tap android:button1");
        String appointments = phone.screen();
        // The booking must land in My Appointments at the 11:00 AM slot.
        assertTrue(appointments, appointments.contains("\"My Appointments\"") && appointments.contains("\"11:00 AM\""));
    }
}
