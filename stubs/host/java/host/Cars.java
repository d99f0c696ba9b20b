package host;

import static host.WebService.answer;
import static host.WebService.array;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import org.json.JSONArray;
import org.json.JSONObject;

import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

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
 * Also: data "notifications" (see {@link #notifications}), "banner" (what get_dashboard_banner
 * hands out), "sos_alerts" (each Help me alert, for the user's emergency contact), "home_users"
 * (more users for these tests, added to data "users" at the start); on a user: "unread" (the
 * unread chat messages that message_count reports; the chat stand-in sets it), "gps" (the last fix
 * the app uploaded), "emergency_no"/"emergency_email", "free_days"/"first_install_time".
 */
final class Cars {

    private Cars() {
    }

    private static WebService service;

    static void register(WebService web) throws Exception {
        service = web;
        JSONArray more = web.data.optJSONArray("home_users");
        for (int i = 0; more != null && i < more.length(); i++) {
            users().put(more.get(i));
        }
        Device.commands.put("pick", Cars::pick);
        route("vehicle/list", (r, user) -> {
            JSONArray list = new JSONArray();
            for (JSONObject car : cars(user)) {
                list.put(shown(car));
            }
            JSONObject notice = new JSONObject().put("type", "");
            for (JSONObject n : notifications(user)) {
                notice = n;
            }
            return answer(true, list.length() + " vehicles").put("result", list).put("notification", notice);
        });
        route("vehicle/detail", (r, user) -> {
            JSONObject car = byId(user, r.params.get("vehicle_id"));
            if (car == null) {
                return answer(false, "Vehicle not found");
            }
            return answer(true, "Vehicle details").put("result", new JSONArray().put(shown(car))).put("estimate", history(car));
        });
        route("vehicle/add_vehicle", (r, user) -> {
            if (r.params.getOrDefault("make", "").trim().isEmpty() || r.params.getOrDefault("vin_number", "").trim().isEmpty()) {
                return answer(false, "Make and VIN are required.");
            }
            if (byVin(user, r.params.get("vin_number")) != null) {
                return answer(false, "A vehicle with this VIN is already registered.");
            }
            int id = 100;
            for (int i = 0; i < all().length(); i++) {
                id = Math.max(id, all().getJSONObject(i).optInt("id"));
            }
            JSONObject gps = user.optJSONObject("gps");
            JSONObject car = new JSONObject().put("id", String.valueOf(id + 1)).put("user_id", user.optString("id"))
                    .put("lat", gps == null ? "" : gps.optString("lat")).put("long", gps == null ? "" : gps.optString("lng"));
            all().put(car);
            return save(car, r);
        });
        route("vehicle/edit_vehicle", (r, user) -> {
            JSONObject car = byId(user, r.params.get("vehicle_id"));
            return car == null ? answer(false, "Vehicle not found") : save(car, r);
        });
        route("vehicle/delete_vehicle", (r, user) -> {
            JSONObject car = byId(user, r.params.get("vehicle_id"));
            for (int i = 0; car != null && i < all().length(); i++) {
                if (all().get(i) == car) {
                    all().remove(i);
                    return answer(true, "Vehicle deleted successfully.");
                }
            }
            return answer(false, "Vehicle not found");
        });
        route("vehicle3/get_health_status2", (r, user) -> {
            JSONObject car = byVin(user, r.params.get("vid"));
            if (car == null || car.optJSONArray("health") == null) {
                return answer(false, "Health Data Not Found");
            }
            return answer(true, "Health data").put("result", WebService.encrypt(car.getJSONArray("health").toString()));
        });
        route("vehicle2/get_readiness_status", (r, user) -> {
            JSONObject car = byVin(user, r.params.get("vid"));
            if (car == null || car.optJSONObject("readiness") == null) {
                return answer(false, "Readiness Data Not Found");
            }
            return answer(true, "Readiness data").put("result", car.getJSONObject("readiness").toString());
        });
        route("vehicle/add_parking", (r, user) -> park(user, r.params.get("vehicle_id"), r.params.get("lat"), r.params.get("long")));
        route("vehicle3/add_parking", (r, user) -> park(user, r.params.get("vehicle_id"),
                WebService.decrypt(r.params.getOrDefault("lat", "")), WebService.decrypt(r.params.getOrDefault("long", ""))));
        route("vehicle3/get_parking", (r, user) -> {
            JSONObject car = byId(user, r.params.get("vehicle_id"));
            if (car == null || car.optJSONObject("parking") == null) {
                return answer(false, "No parking location saved");
            }
            return answer(true, "Parking location").put("result", WebService.encrypt(new JSONArray().put(car.getJSONObject("parking")).toString()));
        });
        route("auth2/get_dashboard_banner", (r, user) -> {
            JSONObject banner = service.data.optJSONObject("banner");
            return banner == null ? answer(false, "No banner") : answer(true, "Banner").put("result", banner.toString());
        });
        route("auth2/message_count", (r, user) -> answer(true, "Counts")
                .put("msg_count", String.valueOf(user.optInt("unread"))).put("notification_count", String.valueOf(notifications(user).size())));
        route("auth2/notification_list", (r, user) -> {
            JSONArray list = new JSONArray();
            for (JSONObject n : notifications(user)) {
                list.put(n);
            }
            return answer(true, list.length() + " notifications").put("result", list);
        });
        route("auth2/notification_seen", (r, user) -> {
            for (JSONObject n : notifications(user)) {
                if (n.optString("id").equals(r.params.get("notification_id"))) {
                    n.put("seen", true);
                    return answer(true, "Notification marked as seen.");
                }
            }
            return answer(false, "Notification not found");
        });
        route("auth2/update_gps_location", (r, user) -> {
            user.put("gps", new JSONObject().put("lat", WebService.decrypt(r.params.getOrDefault("lat", "")))
                    .put("lng", WebService.decrypt(r.params.getOrDefault("lng", ""))));
            return answer(true, "Location updated").put("result", "");
        });
        route("auth2/get_purchase_data", (r, user) -> answer(true, "Purchase data").put("result", WebService.encrypt(new JSONObject()
                .put("freeDays", user.optString("free_days", "7")).put("firstInstallTime", user.optString("first_install_time")).toString())));
        route("auth2/sos", (r, user) -> {
            if (user.optString("emergency_no").isEmpty() && user.optString("emergency_email").isEmpty()) {
                return answer(false, "Please add an emergency contact to your profile first.");
            }
            JSONObject alert = new JSONObject().put("user_id", user.optString("id"))
                    .put("lat", WebService.decrypt(r.params.getOrDefault("lat", ""))).put("long", WebService.decrypt(r.params.getOrDefault("long", "")))
                    .put("emergency_no", user.optString("emergency_no")).put("emergency_email", user.optString("emergency_email"))
                    .put("time", System.currentTimeMillis());
            array("sos_alerts").put(alert);
            return answer(true, "<b>Help is on the way.</b> Your emergency contact " + (user.optString("emergency_no").isEmpty()
                    ? user.optString("emergency_email") : user.optString("emergency_no")) + " has been sent your location.");
        });
    }

    /**
     * Phone command "pick FILE": answers the picture the top screen asked for (camera or gallery)
     * with FILE as the activity result: the camera's thumbnail in "data", a gallery pick as its Uri.
     */
    private static void pick(Device phone, String file) {
        ShadowActivity.IntentForResult asked = shadowOf(phone.top()).getNextStartedActivityForResult();
        if (asked == null) {
            System.out.println("phone: nothing asks for a picture");
            return;
        }
        Intent result = new Intent();
        if (MediaStore.ACTION_IMAGE_CAPTURE.equals(asked.intent.getAction())) {
            result.putExtra("data", BitmapFactory.decodeFile(file));
        } else {
            result.setData(Uri.fromFile(new File(file).getAbsoluteFile()));
        }
        shadowOf(phone.top()).receiveResult(asked.intent, Activity.RESULT_OK, result);
    }

    /** A path that answers for the user whose token the request carries. */
    private interface UserRoute {
        JSONObject answer(WebService.Request request, JSONObject user) throws Exception;
    }

    private static void route(String path, UserRoute route) {
        service.routes.put(path, r -> {
            JSONObject user = Accounts.user(r);
            return user == null ? answer(false, "Your session has expired.").put("expire_token", true) : route.answer(r, user);
        });
    }

    private static JSONArray users() throws Exception {
        return array("users");
    }

    private static JSONArray all() throws Exception {
        return array("cars");
    }

    /** The user's cars, in the order they were added. */
    static List<JSONObject> cars(JSONObject user) throws Exception {
        return owned(all(), "user_id", user);
    }

    /** The user's notifications not yet seen (data "notifications": id, user_id, title, type, estimate_id, user_type, message, seen). */
    static List<JSONObject> notifications(JSONObject user) throws Exception {
        List<JSONObject> unseen = new ArrayList<>();
        for (JSONObject n : owned(array("notifications"), "user_id", user)) {
            if (!n.optBoolean("seen")) {
                unseen.add(n);
            }
        }
        return unseen;
    }

    private static List<JSONObject> owned(JSONArray array, String key, JSONObject user) {
        List<JSONObject> mine = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            if (array.optJSONObject(i).optString(key).equals(user.optString("id"))) {
                mine.add(array.optJSONObject(i));
            }
        }
        return mine;
    }

    static JSONObject byVin(JSONObject user, String vin) throws Exception {
        for (JSONObject car : cars(user)) {
            if (car.optString("vin_number").equalsIgnoreCase(String.valueOf(vin).trim())) {
                return car;
            }
        }
        return null;
    }

    static JSONObject byId(JSONObject user, String id) throws Exception {
        for (JSONObject car : cars(user)) {
            if (car.optString("id").equals(id)) {
                return car;
            }
        }
        return null;
    }

    /** Stores the form of add_vehicle / edit_vehicle on the car; the picture is kept under uploads/vehicles/. */
    private static JSONObject save(JSONObject car, WebService.Request r) throws Exception {
        for (String key : new String[]{"make", "year", "vin_number", "obd_device_make", "color", "color_code"}) {
            car.put(key, r.params.getOrDefault(key, car.optString(key)).trim());
        }
        if (r.params.containsKey("vehicle_image")) {
            car.put("vehicle_image", "uploads/vehicles/" + car.getString("id") + "-" + new File(r.params.get("vehicle_image")).getName());
        }
        car.put("vehicle_image", car.optString("vehicle_image"));
        return answer(true, "Vehicle saved successfully.").put("result", new JSONArray().put(shown(car)));
    }

    private static JSONObject park(JSONObject user, String vehicleId, String lat, String lng) throws Exception {
        JSONObject car = byId(user, vehicleId);
        if (car == null) {
            return answer(false, "Vehicle not found");
        }
        car.put("parking", new JSONObject().put("lat", lat).put("lng", lng));
        return answer(true, "Parking location saved.");
    }

    /** The car's service history: the user's estimates and appointments for it, as VehicleDetailDTO rows. */
    private static JSONArray history(JSONObject car) throws Exception {
        JSONArray rows = new JSONArray();
        for (String key : new String[]{"estimates", "appointments"}) {
            JSONArray items = array(key);
            for (int i = 0; i < items.length(); i++) {
                JSONObject e = items.getJSONObject(i);
                if (!e.optString("vehicle_id").equals(car.optString("id"))) {
                    continue;
                }
                boolean estimate = key.equals("estimates");
                rows.put(new JSONObject().put("id", e.optString("id")).put("users_id", car.optString("user_id"))
                        .put("vehicle_id", car.optString("id")).put("shop_id", e.optString("shop_id"))
                        .put("shop_name", shopName(e)).put("status", e.optString("status"))
                        .put("description", e.optString(estimate ? "description" : "issue_details"))
                        .put("estimate_price", e.optString("estimate_price"))
                        .put("created_at", e.optString(estimate ? "created_at" : "appointment_datetime")));
            }
        }
        return rows;
    }

    private static String shopName(JSONObject item) throws Exception {
        if (item.opt("shop_name") instanceof String) {
            return item.getString("shop_name");
        }
        JSONArray shops = array("shops");
        for (int i = 0; i < shops.length(); i++) {
            if (shops.getJSONObject(i).optString("id").equals(item.optString("shop_id"))) {
                return shops.getJSONObject(i).optString("shop_name", shops.getJSONObject(i).optString("name"));
            }
        }
        return "";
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
