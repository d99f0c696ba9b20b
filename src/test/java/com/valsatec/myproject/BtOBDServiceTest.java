package com.valsatec.myproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.valsatec.myproject.activity.MainActivity;
import com.valsatec.myproject.fragments.Dashboard;

import org.json.JSONObject;
import com.valsatec.myproject.util.AppSession;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import host.Device;
import host.ObdAdapter;

@RunWith(RobolectricTestRunner.class)
public class BtOBDServiceTest {

    private Device phone;

    @After
    public void exit() throws Exception {
        ObdPhone.exit(phone);
    }

    private static JSONObject last(String type) throws Exception {
        List<JSONObject> all = ObdAdapter.uploads("vehicle3/upload_vehicle_data");
        for (int i = all.size() - 1; i >= 0; i--) {
            if (all.get(i).getJSONObject("username").getString("type").equals(type)) {
                return all.get(i);
            }
        }
        return null;
    }

    /** Job 33: connect, VIN on the home screen, uploads follow the car, adapter off, unreadable VIN. */
    @Test
    public void connectsUploadsTheCarAndNoticesTheAdapterGoing() throws Exception {
        phone = ObdPhone.connected();
        assertTrue(carIcon(R.drawable.header_icon_car_green));
        assertEquals("1HGCM82633A004352", Dashboard.CURRENT_VIN);
        String raw = last("RAW").getJSONObject("data").getString("data");
        assertTrue(raw, raw.contains("\"RPM\":\"850\"") && raw.contains("\"ECT\":\"190\"") && raw.contains("\"MAF\":\"3.5\""));
        assertEquals("N", last("HEALTH").getJSONArray("data").getJSONObject(2).getJSONObject("RES").getString("TEMP"));

        phone.command("car coolant 112");
        phone.command("car battery 11.6");
        JSONObject first = last("HEALTH");
        for (int i = 0; i < 13 && last("HEALTH") == first; i++) {
            phone.waitFor(10); // the next poll: 30 s while the home screen is in use, else 120 s
        }
        JSONObject health = last("HEALTH");
        assertEquals("H", health.getJSONArray("data").getJSONObject(2).getJSONObject("RES").getString("TEMP"));
        assertEquals(health.get("data").toString(), ObdAdapter.vehicle("5101").get("health").toString());
        assertTrue(health.toString(), health.getJSONArray("data").getJSONObject(3).toString().contains("Voltage Below Normal"));
        for (String line : new String[]{"tap iv_waning", "wait 2", "tap rl_bat"}) {
            phone.command(line);
        }
        String battery = phone.screen();
        assertTrue(battery, battery.contains("\"Voltage Below Normal\""));

        ObdPhone.exit(phone);
        assertEquals("ATZ", ObdAdapter.requests().get(ObdAdapter.requests().size() - 1));
    }

    /** The adapter switched off: not connected; back on with a VIN it can't read: the VIN check opens, and the car picked there is the connected one (job 15); off again, the failed poll uploads nothing. */
    @Test
    public void anAdapterOffIsNotConnectedAndAnUnreadableVinIsAskedFor() throws Exception {
        phone = ObdPhone.connect("car off", "car vin none");
        phone.waitFor(1);
        assertFalse(BtOBDService.OBD_CONNECTED);
        assertTrue(carIcon(R.drawable.header_icon_car));

        phone.command("car on");
        phone.waitFor(31);
        assertTrue(phone.screen().contains("\"Verify VIN\""));
        phone.command("tap rv_vehicle_list 0");
        assertTrue(phone.screen().contains("\"Selected VIN: 1HGCM82633A004352\""));
        assertEquals("1HGCM82633A004352", BtOBDService.VIN);
        assertEquals("1HGCM82633A004352", new AppSession(phone.top()).getVehicleVIN());

        phone.command("car off"); // the next poll fails: no upload from it
        int uploads = ObdAdapter.uploads("vehicle3/upload_vehicle_data").size();
        phone.waitFor(65);
        assertEquals(uploads, ObdAdapter.uploads("vehicle3/upload_vehicle_data").size());
    }

    /** Stored codes as a CAN car sends them: a letter digit stays a letter, one space between codes. */
    @Test
    public void decodesStoredCodes() {
        BtOBDService.OBD_PROTO = "A6";
        assertEquals("P0A80 U0100 C0035 ", BtOBDService.procMode3("43 03 0A 80 C1 00 40 35".split(" ")));
    }

    /** The home screen's car icon: green while the adapter is connected. */
    private static boolean carIcon(int drawable) {
        return shadowOf(MainActivity.iv_car.getDrawable()).getCreatedFromResId() == drawable;
    }
}
