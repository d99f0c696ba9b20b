/*
 * Simulates the server side of appointments and estimates. register fills in any missing data
 * arrays, appends this area's own users and cars, and maps request paths to handlers; each handler
 * that needs a caller finds it by auth token through Accounts.user. A requested time is checked
 * against the shop's holidays and weekly hours before it is stored as Pending. The phone command
 * shop plays the shop: it quotes estimates, adds holidays and proposes new times, keeping the old
 * time in previous_datetime so that acceptDeny can restore it on a decline. register must run
 * first, because the handlers read the static service it sets.
 */
package host;

import static host.WebService.answer;
import static host.WebService.find;

import android.view.View;
import android.widget.AdapterView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in (the host's part, not the app's): appointments and estimates, and the shop's side of them.
 * Its paths go into {@link WebService#routes}; its phone commands into {@link Device#commands}.
 * Data: "appointments" and "estimates" (each with users_id, vehicle_id, shop_id), and this area's
 * own user and car ("appts_users", "appts_cars", added to "users" and "cars"); a shop's opening
 * hours and holidays are its shop_weekly_timing (day 0 = Sunday) and shop_holiday in data "shops".
 * The shop's side is the phone command {@code shop quote|propose|holiday ...}.
 */
final class Appointments {

    private Appointments() {
    }

    private static WebService service;
    private static final DateTimeFormatter SENT = DateTimeFormatter.ofPattern("yyyy-M-d H:mm");
    private static final DateTimeFormatter KEPT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    static void register(WebService web) throws Exception {
        service = web;
        for (String key : new String[]{"appointments", "estimates", "users", "cars"}) {
            if (!web.data.has(key)) {
                web.data.put(key, new JSONArray());
            }
        }
        for (String key : new String[]{"users", "cars"}) {
            JSONArray more = web.data.optJSONArray("appts_" + key);
            for (int i = 0; more != null && i < more.length(); i++) {
                web.data.getJSONArray(key).put(more.get(i));
            }
        }
        web.routes.put("shop/get_shop_holiday", r -> answer(true, "Shop timings.").put("result", new JSONArray().put(timing(r.params.get("shop_id")))));
        web.routes.put("shop/add_appointment", Appointments::add);
        web.routes.put("shop/reschedule_appointment", Appointments::reschedule);
        web.routes.put("auth/appointment_list", Appointments::list);
        web.routes.put("shop/accept_deny_appointment", Appointments::acceptDeny);
        web.routes.put("shop/estimate", Appointments::estimate);
        web.routes.put("shop/estimate_list", Appointments::estimateList);
        Device.commands.put("shop", (phone, args) -> {
            synchronized (service) {
                System.out.println("shop: " + shop(args.split("\\s+")));
            }
        });
        Device.commands.put("hold", (phone, args) -> {
            String[] w = args.split("\\s+");
            for (View v : phone.find(w[0])) {
                AdapterView<?> list = (AdapterView<?>) v;
                int n = Integer.parseInt(w[1]);
                list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(n, null, list), n, list.getAdapter().getItemId(n));
                return;
            }
        });
    }

    static JSONObject expired() throws Exception {
        return answer(false, "Your session has expired.").put("expire_token", true);
    }

    /** The shop's weekly timing and holidays (fields of its object in data "shops"; empty when it has none). */
    static JSONObject timing(String shopId) throws Exception {
        JSONObject shop = find("shops", "id", shopId);
        JSONObject t = new JSONObject().put("shop_id", shopId);
        for (String key : new String[]{"shop_weekly_timing", "shop_holiday"}) {
            t.put(key, shop == null || shop.optJSONArray(key) == null ? new JSONArray() : shop.getJSONArray(key));
        }
        return t;
    }

    /** Why the shop can't take this time, else null. */
    static String closed(String shopId, LocalDateTime at) throws Exception {
        JSONObject t = timing(shopId);
        if (at.isBefore(LocalDateTime.now())) {
            return "Please pick a time in the future.";
        }
        JSONArray holidays = t.getJSONArray("shop_holiday");
        for (int i = 0; i < holidays.length(); i++) {
            LocalDate from = LocalDate.parse(holidays.getJSONObject(i).getString("from_date").substring(0, 10));
            LocalDate to = LocalDate.parse(holidays.getJSONObject(i).getString("to_date").substring(0, 10));
            if (!at.toLocalDate().isBefore(from) && !at.toLocalDate().isAfter(to)) {
                return "The shop is on holiday that day.";
            }
        }
        JSONObject day = null;
        JSONArray week = t.getJSONArray("shop_weekly_timing");
        for (int i = 0; i < week.length(); i++) {
            if (week.getJSONObject(i).optString("day").equals("" + at.getDayOfWeek().getValue() % 7)) {
                day = week.getJSONObject(i);
            }
        }
        if (day == null || day.optString("status").equals("close")
                || at.getHour() < Integer.parseInt(day.getString("open").split(":")[0])
                || at.getHour() > Integer.parseInt(day.getString("close").split(":")[0])) {
            return "The shop is closed at that time.";
        }
        return null;
    }

    static LocalDateTime parse(String sent) {
        try {
            return LocalDateTime.parse(sent.trim(), SENT);
        } catch (Exception e) {
            return null;
        }
    }

    static JSONObject add(WebService.Request r) throws Exception {
        JSONObject user = Accounts.user(r);
        if (user == null) {
            return expired();
        }
        String shopId = r.params.getOrDefault("shop_id", "");
        LocalDateTime at = parse(r.params.getOrDefault("appointment_datetime", ""));
        if (find("shops", "id", shopId) == null) {
            return answer(false, "Shop not found.");
        } else if (at == null) {
            return answer(false, "Please select date and time.");
        } else if (r.params.getOrDefault("issue_details", "").trim().isEmpty()) {
            return answer(false, "Please enter issue details.");
        }
        String why = closed(shopId, at);
        if (why != null) {
            return answer(false, why);
        }
        JSONArray all = service.data.getJSONArray("appointments");
        String now = LocalDateTime.now().format(KEPT);
        JSONObject a = new JSONObject().put("id", nextId(all)).put("users_id", user.optString("id"))
                .put("vehicle_id", r.params.getOrDefault("vehicle_id", "")).put("shop_id", shopId)
                .put("estimate_id", r.params.getOrDefault("estimate_id", "")).put("status", "Pending")
                .put("issue_details", r.params.get("issue_details").trim()).put("appointment_datetime", at.format(KEPT))
                .put("created_at", now).put("updated_at", now);
        all.put(a);
        JSONObject estimate = find("estimates", "id", a.getString("estimate_id"));
        if (estimate != null) {
            estimate.put("is_appointment", "1").put("appointment_id", a.getString("id"));
        }
        return answer(true, "Your appointment request has been sent to the shop.").put("result", new JSONArray().put(shown(a)));
    }

    /** The user's appointment named by appointment_id, else null. */
    static JSONObject mine(WebService.Request r, JSONObject user) {
        JSONObject a = find("appointments", "id", r.params.getOrDefault("appointment_id", ""));
        return a != null && a.optString("users_id").equals(user.optString("id")) ? a : null;
    }

    static JSONObject reschedule(WebService.Request r) throws Exception {
        JSONObject user = Accounts.user(r);
        if (user == null) {
            return expired();
        }
        JSONObject a = mine(r, user);
        LocalDateTime at = parse(r.params.getOrDefault("appointment_datetime", ""));
        if (a == null) {
            return answer(false, "Appointment not found.");
        } else if (at == null) {
            return answer(false, "Please select date and time.");
        }
        String why = closed(a.getString("shop_id"), at);
        if (why != null) {
            return answer(false, why);
        }
        a.remove("previous_datetime");
        a.put("appointment_datetime", at.format(KEPT)).put("status", "Pending").put("updated_at", LocalDateTime.now().format(KEPT));
        return answer(true, "Your new time has been sent to the shop.");
    }

    /** An appointment as the app reads it: with its shop's name. */
    static JSONObject shown(JSONObject a) throws Exception {
        JSONObject shop = find("shops", "id", a.optString("shop_id"));
        return new JSONObject(a.toString()).put("shop_name", shop == null ? "" : shop.optString("name"));
    }

    /** The user's appointments for the vehicle: current (coming, not closed; soonest first) and past. */
    static JSONObject list(WebService.Request r) throws Exception {
        JSONObject user = Accounts.user(r);
        if (user == null) {
            return expired();
        }
        List<JSONObject> current = new ArrayList<>();
        JSONArray past = new JSONArray();
        JSONArray all = service.data.getJSONArray("appointments");
        String vehicle = r.params.getOrDefault("vehicle_id", "");
        for (int i = 0; i < all.length(); i++) {
            JSONObject a = all.getJSONObject(i);
            if (a.optString("users_id").equals(user.optString("id")) && (vehicle.isEmpty() || vehicle.equals(a.optString("vehicle_id")))) {
                if (a.optString("status").matches("Cancelled|Completed")
                        || LocalDateTime.parse(a.getString("appointment_datetime"), KEPT).isBefore(LocalDateTime.now())) {
                    past.put(shown(a));
                } else {
                    current.add(shown(a));
                }
            }
        }
        if (current.size() + past.length() == 0) {
            return answer(false, "No appointments found.");
        }
        current.sort(Comparator.comparing(a -> a.optString("appointment_datetime")));
        return answer(true, "Appointments.").put("result", new JSONObject().put("current", new JSONArray(current)).put("past", past));
    }

    /** Accepts ("Accepted") or declines ("Cancelled") the time the shop proposed; declining keeps the old time. */
    static JSONObject acceptDeny(WebService.Request r) throws Exception {
        JSONObject user = Accounts.user(r);
        if (user == null) {
            return expired();
        }
        JSONObject a = mine(r, user);
        String status = r.params.getOrDefault("status", "");
        if (a == null) {
            return answer(false, "Appointment not found.");
        } else if (!status.matches("Accepted|Cancelled")) {
            return answer(false, "Unknown status: " + status);
        }
        String message;
        if (a.has("previous_datetime") && status.equals("Cancelled")) {
            a.put("appointment_datetime", a.remove("previous_datetime")).put("status", a.remove("previous_status"));
            message = "You declined the new time; your appointment stays on " + a.getString("appointment_datetime") + ".";
        } else {
            a.remove("previous_datetime");
            a.remove("previous_status");
            a.put("status", status);
            message = status.equals("Accepted") ? "<b>Appointment accepted</b> for " + a.getString("appointment_datetime") + "."
                    : "Your appointment has been cancelled.";
        }
        a.put("updated_at", LocalDateTime.now().format(KEPT));
        return answer(true, message);
    }

    /**
     * shop/estimate: with estimate_id and status, accepts or declines the quote; with estimate_id
     * alone, the estimate with its appointment and car; else a new request for an estimate.
     */
    static JSONObject estimate(WebService.Request r) throws Exception {
        JSONObject user = Accounts.user(r);
        if (user == null) {
            return expired();
        }
        String id = r.params.getOrDefault("estimate_id", "");
        JSONObject e = find("estimates", "id", id);
        if (!id.isEmpty() && (e == null || !e.optString("users_id").equals(user.optString("id")))) {
            return answer(false, "Estimate not found.");
        } else if (e != null && r.params.containsKey("status")) {
            if (!e.optString("status").equals("Quoted")) {
                return answer(false, "This estimate has no quote to answer.");
            }
            e.put("status", r.params.get("status").equals("Accepted") ? "Accepted" : "Declined");
            return answer(true, e.getString("status").equals("Accepted")
                    ? "Quote accepted: you can now book an appointment." : "Quote declined.");
        } else if (e != null) {
            JSONObject shown = shownEstimate(e);
            JSONObject a = find("appointments", "id", e.optString("appointment_id"));
            if (a != null) {
                shown.put("appointment_datetime", a.optString("appointment_datetime")).put("appointment_status", a.optString("status"));
            }
            JSONObject car = find("cars", "id", e.optString("vehicle_id"));
            for (String key : new String[]{"vin_number", "color", "color_code", "make_code"}) {
                shown.put(key, car == null ? "" : car.optString(key, key.equals("make_code") ? car.optString("make") : ""));
            }
            return answer(true, "Estimate.").put("result", new JSONArray().put(shown));
        }
        String shopId = r.params.getOrDefault("shop_id", "");
        if (find("shops", "id", shopId) == null) {
            return answer(false, "Shop not found.");
        } else if (r.params.getOrDefault("description", "").trim().isEmpty()) {
            return answer(false, "Please enter description.");
        }
        JSONArray all = service.data.getJSONArray("estimates");
        JSONObject made = new JSONObject().put("id", nextId(all)).put("users_id", user.optString("id"))
                .put("vehicle_id", r.params.getOrDefault("vehicle_id", "")).put("shop_id", shopId)
                .put("status", "Pending").put("estimate_price", "0.00").put("is_appointment", "0")
                .put("description", r.params.get("description").trim()).put("created_at", LocalDateTime.now().format(KEPT));
        for (String key : new String[]{"is_drivable", "need_ride", "safe_place", "is_tow_needed", "high_priority"}) {
            made.put(key, r.params.getOrDefault(key, "No"));
        }
        JSONArray images = new JSONArray();
        for (int i = 1; r.params.containsKey("image" + i); i++) {
            images.put(new JSONObject().put("filename", "uploads/estimates/" + r.params.get("image" + i)));
        }
        all.put(made.put("images", images));
        return answer(true, "Your request for an estimate has been sent to the shop.").put("result", new JSONArray().put(shownEstimate(made)));
    }

    /** An estimate as the app reads it: with its shop's name, timing and holidays. */
    static JSONObject shownEstimate(JSONObject e) throws Exception {
        JSONObject shown = new JSONObject(e.toString());
        JSONObject timing = timing(e.optString("shop_id"));
        JSONObject shop = find("shops", "id", e.optString("shop_id"));
        return shown.put("shop_name", shop == null ? "" : shop.optString("name"))
                .put("shop_weekly_timing", timing.get("shop_weekly_timing")).put("shop_holiday", timing.get("shop_holiday"));
    }

    /** The user's estimates for the vehicle (and shop, when given), newest first, 10 a page. */
    static JSONObject estimateList(WebService.Request r) throws Exception {
        JSONObject user = Accounts.user(r);
        if (user == null) {
            return expired();
        }
        JSONArray all = service.data.getJSONArray("estimates");
        String vehicle = r.params.getOrDefault("vehicle_id", "");
        String shopId = r.params.getOrDefault("shop_id", "");
        int page = Math.max(1, Integer.parseInt(r.params.getOrDefault("page", "1")));
        JSONArray result = new JSONArray();
        int skip = (page - 1) * 10;
        for (int i = all.length() - 1; i >= 0 && result.length() < 10; i--) {
            JSONObject e = all.getJSONObject(i);
            if (e.optString("users_id").equals(user.optString("id")) && (vehicle.isEmpty() || vehicle.equals(e.optString("vehicle_id")))
                    && (shopId.isEmpty() || shopId.equals(e.optString("shop_id"))) && skip-- <= 0) {
                result.put(shownEstimate(e));
            }
        }
        if (result.length() == 0) {
            return answer(false, "No estimates found.");
        }
        return answer(true, "Estimates.").put("result", result);
    }

    static String nextId(JSONArray all) {
        int max = 0;
        for (int i = 0; i < all.length(); i++) {
            max = Math.max(max, Integer.parseInt(all.optJSONObject(i).optString("id", "0")));
        }
        return String.valueOf(max + 1);
    }

    /** The shop's side: quote ESTIMATE_ID PRICE | propose APPOINTMENT_ID YYYY-M-D H:MM | holiday SHOP_ID FROM [TO]. */
    static String shop(String[] w) throws Exception {
        if (w[0].equals("quote") && w.length == 3) {
            JSONObject e = find("estimates", "id", w[1]);
            if (e == null) {
                return "no estimate " + w[1];
            }
            e.put("status", "Quoted").put("estimate_price", String.format("%.2f", Double.parseDouble(w[2])));
            return "estimate " + w[1] + " quoted at $" + e.getString("estimate_price");
        } else if (w[0].equals("propose") && w.length == 4) {
            JSONObject a = find("appointments", "id", w[1]);
            LocalDateTime at = parse(w[2] + " " + w[3]);
            if (a == null || at == null) {
                return a == null ? "no appointment " + w[1] : "date and time as 2027-1-5 9:00";
            }
            if (!a.has("previous_datetime")) {
                a.put("previous_datetime", a.getString("appointment_datetime")).put("previous_status", a.getString("status"));
            }
            a.put("appointment_datetime", at.format(KEPT)).put("status", "Reschedule_by_shop");
            return "appointment " + w[1] + ": new time " + a.getString("appointment_datetime") + " proposed";
        } else if (w[0].equals("holiday") && w.length >= 3) {
            JSONObject shop = find("shops", "id", w[1]);
            if (shop == null) {
                return "no shop " + w[1];
            }
            String to = w.length > 3 ? w[3] : w[2];
            shop.put("shop_holiday", timing(w[1]).getJSONArray("shop_holiday").put(new JSONObject()
                    .put("from_date", LocalDate.parse(w[2]) + " 00:00:00").put("to_date", LocalDate.parse(to) + " 00:00:00")));
            return "shop " + w[1] + " closed from " + w[2] + " to " + to;
        }
        return "shop quote ESTIMATE_ID PRICE | shop propose APPOINTMENT_ID YYYY-M-D H:MM | shop holiday SHOP_ID FROM [TO]";
    }
}
