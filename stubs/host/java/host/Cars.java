package host;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in (the host's part, not the app's): cars, their health reports, alerts, notifications, parking, SOS and the home screen's banner.
 * Its paths go into {@link WebService#routes}; its phone commands into {@link Device#commands}.
 * <p>
 * Data "cars" (seeded from stubs/host/data/cars.json): one object a car, with the fields the app's
 * VehicleListDTO and MyCars read: "id", "user_id" (the owner's user "id"), "make", "year",
 * "vin_number", "obd_device_make", "color", "color_code" ("#RRGGBB"), "vehicle_image" (a path under
 * the configuration's base_url, or ""), "lat", "long" (where it was last seen), and:
 * <ul>
 * <li>"health": the car's last health report, exactly the array that Dashboard (showAlert1) and
 * MyCars decode from vehicle3/get_health_status2 once this stand-in has encrypted it:
 * <pre>
 * [ {"UTC": 1765965600000},                         epoch milliseconds of the report (0 = none)
 *   {"LOC": {"lat": "37.3349", "lng": "-122.0090"}},  where the car was
 *   {"RES": {"MIL": "ON"|"OFF", "DTCI": 2, "DTC": "P0301,P0420", "BAT": "12.6",
 *            "EMI": "H", "MPG": "L", "PERF": "L", "TEMP": "H", "RPM": .., "MPH": .., "IAT": ..}},
 *   {"ALRTS": [ {"SUB": "FLT", "CODE": "P0301", "TYP": "ECU", "DES": "Cylinder 1 misfire"} ]} ]
 * </pre>
 * MIL is required (the app compares it without a null check); DTCI is a number; ALRTS is an array
 * (empty when there are no alerts); SUB is the alert's category (IssueScoreList groups by it).
 * A car without "health" answers "Not Found".</li>
 * <li>"readiness": the monitors' readiness object that vehicle2/get_readiness_status hands out as is
 * (Dashboard.ReadinessStr): each name of AppConstants.MONITOR_STATUS_TESTS with its text, and
 * "STATUS" ("Y Y" ready, "Y N" not).</li>
 * <li>"parking": {"lat", "lng"} where the user last said it is parked.</li>
 * </ul>
 */
final class Cars {

    private Cars() {
    }

    private static WebService service;

    static void register(WebService web) throws Exception {
        service = web;
        web.routes.put("vehicle/list", r -> {
            JSONObject user = Accounts.user(r);
            if (user == null) {
                return expired();
            }
            JSONArray list = new JSONArray();
            for (JSONObject car : cars(user)) {
                list.put(shown(car));
            }
            return answer(true, list.length() + " vehicles").put("result", list).put("notification", new JSONObject().put("type", ""));
        });
        web.routes.put("vehicle3/get_health_status2", r -> {
            JSONObject user = Accounts.user(r);
            if (user == null) {
                return expired();
            }
            JSONObject car = byVin(user, r.params.get("vid"));
            if (car == null || car.optJSONArray("health") == null) {
                return answer(false, "Health Data Not Found");
            }
            return answer(true, "Health data").put("result", WebService.encrypt(car.getJSONArray("health").toString()));
        });
    }

    static JSONObject answer(boolean success, String message) throws Exception {
        return new JSONObject().put("success", success).put("code", success ? 200 : 400).put("message", message);
    }

    private static JSONObject expired() throws Exception {
        return answer(false, "Your session has expired.").put("expire_token", true);
    }

    /** The user's cars, in the order they were added. */
    static java.util.List<JSONObject> cars(JSONObject user) {
        java.util.List<JSONObject> mine = new java.util.ArrayList<>();
        JSONArray all = service.data.optJSONArray("cars");
        for (int i = 0; all != null && i < all.length(); i++) {
            if (all.optJSONObject(i).optString("user_id").equals(user.optString("id"))) {
                mine.add(all.optJSONObject(i));
            }
        }
        return mine;
    }

    static JSONObject byVin(JSONObject user, String vin) {
        for (JSONObject car : cars(user)) {
            if (car.optString("vin_number").equalsIgnoreCase(String.valueOf(vin))) {
                return car;
            }
        }
        return null;
    }

    /** A car as vehicle/list and vehicle/detail show it: without its reports. */
    private static JSONObject shown(JSONObject car) throws Exception {
        JSONObject copy = new JSONObject(car.toString());
        copy.remove("health");
        copy.remove("readiness");
        copy.remove("parking");
        return copy;
    }
}
