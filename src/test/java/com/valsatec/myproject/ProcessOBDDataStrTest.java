/*
 * Feeds single OBD readings through processOBDDataStr and checks the health report it returns as a
 * JSON array: entry 1 carries the location, entry 2 the RES ratings and entry 3 the ALRTS alerts.
 * The overall result is read from the static processOBDDataStr.healthStatus left by the call, so
 * it must be checked before the next call.
 */
package com.valsatec.myproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProcessOBDDataStrTest {

    private static JSONArray process(JSONObject obd) throws Exception {
        JSONObject data = new JSONObject().put("OBD", obd).put("UTC", "1700000000")
                .put("LOC", new JSONObject().put("lat", "37.1").put("lng", "-122.2"));
        // The reading is passed double-encoded: the outer object's data field holds the inner
        // object as a string, not as a nested object.
        String out = new processOBDDataStr().processOBDDataStr(new JSONObject().put("data", data.toString()).toString());
        return new JSONArray(out);
    }

    /** MIL on plus an overheating engine: critical health, MIL and temperature flags, both alerts. */
    @Test
    public void milOnAndHotEngineAreCritical() throws Exception {
        JSONArray health = process(new JSONObject().put("DTCI", "2,MILON:1").put("ECT", "230").put("ARV", "12.6V"));
        JSONObject res = health.getJSONObject(2).getJSONObject("RES");
        assertEquals("ON", res.getString("MIL"));
        assertEquals("H", res.getString("TEMP"));
        assertEquals("L", res.getString("PERF"));
        assertEquals("12.6", res.getString("BAT"));
        // This is read right after the first call because the second call below overwrites the
        // static value.
        assertEquals(processOBDDataStr.CRITICAL, processOBDDataStr.healthStatus);
        assertEquals("-122.2", health.getJSONObject(1).getJSONObject("LOC").getString("lng"));
        JSONArray alerts = health.getJSONObject(3).getJSONArray("ALRTS");
        assertEquals("MILON", alerts.getJSONObject(0).getString("CODE"));
        // Alert 0 is the MIL alert, so the overheating alert follows at index 1.
        assertTrue(alerts.getJSONObject(1).getString("DES").contains("Over Heating"));
        // The next report, with the codes cleared, no longer has the MIL on.
        res = process(new JSONObject().put("DTCI", "0,MILOFF:0").put("ARV", "12.6V")).getJSONObject(2).getJSONObject("RES");
        assertEquals("OFF", res.getString("MIL"));
    }

    /** Lean fuel trims and a closed loop with a high O2 reading warn without being critical. */
    @Test
    public void fuelTrimAndOxygenSensorGiveAPartialWarning() throws Exception {
        JSONArray health = process(new JSONObject().put("DTCI", "0,MILOFF:0").put("LTF1", "14")
                .put("FST", "CLOSED LOOP").put("OB11", "0.95"));
        JSONObject res = health.getJSONObject(2).getJSONObject("RES");
        assertEquals("L", res.getString("MPG"));
        assertEquals("H", res.getString("EMI"));
        assertEquals(processOBDDataStr.PWARNING, processOBDDataStr.healthStatus);
        assertEquals(2, health.getJSONObject(3).getJSONArray("ALRTS").length());
    }
}
