/*
 * Checks the My Cars screen (menu row 3) for three users. The first test checks the chosen car's
 * details, its service history and the issue icon. The second checks that the icon follows the car
 * picked in My Cars, while the home icon keeps the home car. The third adds a first car with a
 * picture, adds a second, and edits one. The private `run` helper feeds commands to the `Device`
 * in order.
 */
package com.valsatec.myproject.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valsatec.myproject.activity.MainActivity;
import com.valsatec.myproject.activity.MainActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Device;

@RunWith(RobolectricTestRunner.class)
public class MyCarsTest {

    /**
     * Runs each command in turn. A failing command throws and ends the test at that step.
     */
    private static void run(Device phone, String... commands) throws Exception {
        for (String c : commands) {
            phone.command(c);
        }
    }

    /** Job 13: My Cars shows the chosen car's details and its service history; its issue icon opens the car's issues. */
    @Test
    public void myCarsShowsTheCarsDetailsAndHistory() throws Exception {
        Device phone = MainActivityTest.login("driver@example.com", "secret1");
        // `android:button2` is the negative button of the dialog that appears after this login.
        // The wait lets the car data load.
        run(phone, "tap android:button2", "menu", "tap lv_menu_list 3", "wait 4");
        String screen = phone.screen();
        assertTrue(screen, screen.contains("tv_vin_text  AppCompatTextView  \"4T1BF1FK0GU100101\""));
        assertTrue(screen.contains("tv_year  AppCompatTextView  \"Toyota Camry | 2016 year\""));
        assertTrue(screen.contains("tv_color_text  AppCompatTextView  \"Red\""));
        assertTrue(screen.contains("tv_issue  AppCompatTextView  \"Misfire on cylinder 1\""));
        assertTrue(screen.contains("tv_shop  AppCompatTextView  \"Corner Garage\""));
        assertTrue(screen.contains("tv_currency  AppCompatTextView  \"$120.00\""));
        // The newline right after the class name requires the dump line for the warning icon to
        // end there, with no text after it.
        assertTrue(screen.contains("iv_warning  AppCompatImageView\n"));
        run(phone, "tap iv_warning", "wait 1");
        // The icon opens the issues screen for this car, with 4 issues.
        assertTrue(phone.screen().contains("tv_issue_number  AppCompatTextView  \"4  Issues detected\""));
    }

    /** My Cars' issue icon opens the picked car's issues; the home's icon then opens the home car's own. */
    @Test
    public void issueIconOpensThePickedCarsIssues() throws Exception {
        Device phone = MainActivityTest.login("homer@example.com", "secret11");
        // Spinner index 1 picks this user's second car before the issue icon is tapped.
        run(phone, "menu", "tap lv_menu_list 3", "wait 4", "tap spinner_brand 1", "wait 3", "tap iv_warning", "wait 1");
        String screen = phone.screen();
        // The picked car has no issues, so the count reads 0.
        assertTrue(screen, screen.contains("\"VW Jetta\"") && screen.contains("tv_issue_number  AppCompatTextView  \"0  Issues detected\""));
        // Menu row 0 is home, and `iv_waning` is the home screen's icon.
        run(phone, "back", "wait 2", "menu", "tap lv_menu_list 0", "wait 4", "tap iv_waning", "wait 1");
        screen = phone.screen();
        // Home still shows its own car and that car's 4 issues, not the car picked in My Cars.
        assertTrue(screen, screen.contains("\"Ford F-150\"") && screen.contains("tv_issue_number  AppCompatTextView  \"4  Issues detected\""));
    }

    /** Job 14: a new user adds a car with colour and picture after login, then another one, then edits one. */
    @Test
    public void addCarAfterLoginThenAnotherThenEditOne() throws Exception {
        // This user has no car yet, so the add-car form is shown after login.
        Device phone = MainActivityTest.login("newcar@example.com", "secret12");
        // `rv_color` row 4 sets the colour. The picture comes from dialog row 1, then the image
        // file is picked.
        run(phone, "type et_make Subaru Outback", "type et_year 2020", "type et_vin JF2BSAAC0LG000777", "tap rv_color 4",
                "tap iv_vehicle", "tap android:select_dialog_listview 1", "pick stubs/host/images/car.png", "tap tv_save", "wait 6");
        assertTrue(phone.top() instanceof MainActivity);
        assertTrue(phone.screen().contains("\"Subaru Outback\""));
        run(phone, "menu", "tap lv_menu_list 3", "wait 3", "tap iv_bell", "type et_make Kia Soul", "type et_year 2015",
                "type et_vin KNDJN2A20F7000888", "tap rv_color 1", "tap tv_save", "wait 4");
        // `spVehicleList` is a `MainActivity` field. Its adapter count of 2 shows both cars were
        // added.
        assertEquals(2, ((MainActivity) phone.top()).spVehicleList.getAdapter().getCount());
        String screen = phone.screen();
        assertTrue(screen, screen.contains("tv_color_text  AppCompatTextView  \"Red\""));
        // After tapping `iv_delete`, the make is changed and saved. The year stays 2020, so the
        // first car was edited and not removed.
        run(phone, "tap iv_delete", "wait 3", "type et_make Subaru Forester", "tap tv_save", "wait 4");
        screen = phone.screen();
        assertTrue(screen, screen.contains("tv_year  AppCompatTextView  \"Subaru Forester | 2020 year\""));
        assertTrue(screen.contains("\"Subaru Forester\""));
    }
}
