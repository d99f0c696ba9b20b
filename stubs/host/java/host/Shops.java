/*
 * Answers the host's shop, assistance, insurance and delivery paths from shared JSON arrays.
 * register must run first: it sets the shared service, merges shops_users and shops_cars into
 * users and cars, and binds each path in WebService.routes and four phone commands in
 * Device.commands. Every handler except reviews and directions first finds the caller through
 * Accounts.user and gives an expired-session reply when there is none. The list, reviews and
 * orders handlers filter the arrays, sort them and cut one page through page, which fails with a
 * "none" or "more" message past the end. Orders go from Pending to Quoted through the quote-order
 * command, then to whatever status the user sends.
 */
package host;

import static host.WebService.answer;
import static host.WebService.array;
import static host.WebService.find;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RatingBar;

import com.iarcuschin.simpleratingbar.SimpleRatingBar;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in (the host's part, not the app's): shops, roadside assistance, insurance and delivery providers, reviews, favourites, orders and Google Directions.
 * Its paths go into {@link WebService#routes}; its phone commands into {@link Device#commands}.
 * Data (stubs/host/data/shops.json): "shops" (id, type Repair/Assistance/Insurance/Delivery, category,
 * in_network, lat/lng, and what the lists and shop/detail hand out), "shop_reviews",
 * "shop_favourites" (user_id, shop_id), "delivery_orders", and this area's own user and car
 * ("shops_users", "shops_cars").
 */
final class Shops {

    private Shops() {
    }

    private static WebService service;
    static final int LIST_PAGE = 5;
    static final int REVIEW_PAGE = 10;

    static void register(WebService web) throws Exception {
        service = web;
        // This area's own user and car (for its tests), added to the account side's.
        for (String key : new String[]{"users", "cars"}) {
            JSONArray more = web.data.optJSONArray("shops_" + key);
            for (int i = 0; more != null && i < more.length(); i++) {
                array(key).put(more.get(i));
            }
        }
        for (String area : new String[]{"shop", "assistance", "insurance", "delivery"}) {
            web.routes.put(area + "/list", r -> list(r, true));
            web.routes.put(area + "/yelplist", r -> list(r, false));
        }
        web.routes.put("shop/detail", Shops::detail);
        web.routes.put("shop/rating_list", Shops::reviews);
        web.routes.put("shop/add_review", Shops::addReview);
        web.routes.put("shop/add_remove_fav", Shops::favourite);
        web.routes.put("auth/feedback", Shops::appFeedback);
        web.routes.put("delivery/checkpending", Shops::pending);
        web.routes.put("delivery/estimate", Shops::order);
        web.routes.put("delivery/estimate_list", Shops::orders);
        web.routes.put("/maps/api/directions/json", Shops::directions);
        // quote-order SHOP PRICE: the delivery shop quotes a price on its newest pending order.
        Device.commands.put("quote-order", (phone, args) -> {
            String[] w = args.split("\\s+");
            JSONObject order = null;
            JSONArray orders = array("delivery_orders");
            for (int i = 0; i < orders.length(); i++) {
                JSONObject o = orders.getJSONObject(i);
                order = o.optString("shop_id").equals(w[0]) && o.optString("status").equals("Pending") ? o : order;
            }
            if (order == null) {
                System.out.println("shop: no pending order at shop " + w[0]);
                return;
            }
            order.put("status", "Quoted").put("estimate_price", w[1]).put("assigned", order.optString("shop_name"));
            System.out.println("shop: order " + order.optString("id") + " quoted at $" + w[1]);
        });
        // web: the page each web view on the top screen was asked to load.
        Device.commands.put("web", (phone, args) -> {
            for (View v : phone.find(args.isEmpty() ? "webview" : args)) {
                System.out.println("web " + shadowOf((WebView) v).getLastLoadedUrl());
            }
        });
        // enter TEXT: types into the first text field of the top window (fields the code makes have no id).
        Device.commands.put("enter", (phone, args) -> {
            List<View> views = new ArrayList<>(Collections.singletonList(phone.window()));
            for (int i = 0; i < views.size(); i++) {
                View v = views.get(i);
                if (v instanceof EditText) {
                    ((EditText) v).setText(args);
                    return;
                }
                for (int j = 0; v instanceof ViewGroup && j < ((ViewGroup) v).getChildCount(); j++) {
                    views.add(((ViewGroup) v).getChildAt(j));
                }
            }
            System.out.println("phone: no text field");
        });
        // rate ID STARS: sets a rating bar as a touch on its stars would.
        Device.commands.put("rate", (phone, args) -> {
            String[] w = args.split("\\s+");
            for (View v : phone.find(w[0])) {
                if (v instanceof RatingBar) {
                    ((RatingBar) v).setRating(Float.parseFloat(w[1]));
                } else {
                    ((SimpleRatingBar) v).setRating(Float.parseFloat(w[1]));
                }
            }
        });
    }

    static String userId(WebService.Request r) {
        JSONObject user = Accounts.user(r);
        return user == null ? null : user.optString("id");
    }

    static JSONObject expired() throws Exception {
        return answer(false, "Your session has expired.").put("expire_token", true);
    }

    static boolean isFavourite(String user, String shop) throws Exception {
        JSONArray favs = array("shop_favourites");
        for (int i = 0; i < favs.length(); i++) {
            JSONObject f = favs.getJSONObject(i);
            if (f.optString("user_id").equals(user) && f.optString("shop_id").equals(shop)) {
                return true;
            }
        }
        return false;
    }

    /** Metres between two points on the earth. */
    static double metres(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double a = Math.pow(Math.sin((p2 - p1) / 2), 2)
                + Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    static double number(String text) {
        try {
            return Double.parseDouble(text);
        } catch (Exception e) {
            return Double.NaN;
        }
    }

    /**
     * In-network (list) or external (yelplist) providers of the sent shop_type (else the path's)
     * and category, near the sent lat/long, nearest first, LIST_PAGE a page (a page past the end
     * fails, "No more ..."); fav=1 keeps the user's favourites; speciality keeps the shops that name it.
     */
    static JSONObject list(WebService.Request r, boolean inNetwork) throws Exception {
        String user = userId(r);
        if (user == null) {
            return expired();
        }
        String area = r.route.substring(0, r.route.indexOf('/'));
        String type = r.params.getOrDefault("shop_type", "");
        if (type.isEmpty()) {
            type = area.equals("shop") ? "Repair" : Character.toUpperCase(area.charAt(0)) + area.substring(1);
        }
        String category = r.params.getOrDefault("category", "").toLowerCase(Locale.ROOT);
        String speciality = r.params.getOrDefault("speciality", "").trim().toLowerCase(Locale.ROOT);
        boolean fav = "1".equals(r.params.get("fav"));
        double lat = number(r.params.get("lat")), lng = number(r.params.get("long"));
        List<JSONObject> found = new ArrayList<>();
        JSONArray shops = array("shops");
        for (int i = 0; i < shops.length(); i++) {
            JSONObject s = shops.getJSONObject(i);
            String cat = s.optString("category").toLowerCase(Locale.ROOT);
            if (s.optString("type").equalsIgnoreCase(type) && s.optBoolean("in_network") == inNetwork
                    && (category.isEmpty() || category.contains(cat) || cat.contains(category))
                    && (speciality.isEmpty() || s.optString("specialities").toLowerCase(Locale.ROOT).contains(speciality))
                    && (!fav || isFavourite(user, s.optString("id")))) {
                double d = Double.isNaN(lat) || Double.isNaN(lng) ? 0 : metres(lat, lng, s.getDouble("lat"), s.getDouble("lng"));
                found.add(shown(s, user).put("distance", String.valueOf(Math.round(d))));
            }
        }
        found.sort((a, b) -> Long.compare(a.optLong("distance"), b.optLong("distance")));
        return page(r, found, LIST_PAGE, fav ? "You have no favourite shops yet." : "No " + type.toLowerCase(Locale.ROOT) + " providers found near you.",
                "No more " + type.toLowerCase(Locale.ROOT) + " providers.");
    }

    /** The sent page (from 1) of found, size a page; a page past the end fails: none on page 1, more after it. */
    static JSONObject page(WebService.Request r, List<JSONObject> found, int size, String none, String more) throws Exception {
        int page = Math.max(1, (int) number(r.params.getOrDefault("page", "1")));
        if (found.size() <= (page - 1) * size) {
            return answer(false, page == 1 ? none : more);
        }
        return answer(true, "OK").put("result", new JSONArray(found.subList((page - 1) * size, Math.min(found.size(), page * size))));
    }

    /** A shop as the list rows read it (RepairDTO). */
    static JSONObject shown(JSONObject s, String user) throws Exception {
        JSONObject o = new JSONObject();
        for (String key : new String[]{"name", "address", "contact_number", "filename", "shop_weekly_timing", "shop_holiday"}) {
            o.put(key, s.opt(key));
        }
        return rated(s, o).put("id", s.optString("id")).put("lat", String.valueOf(s.getDouble("lat"))).put("long", String.valueOf(s.getDouble("lng")))
                .put("admin_type", "Shop").put("image_path", "uploads/").put("status", s.optBoolean("in_network") ? "Member" : "Not a member")
                .put("fav_status", isFavourite(user, s.optString("id")) ? "1" : "0")
                .put("notification_count", "0").put("shop_notification", new JSONArray());
    }

    /**
     * Puts the shop's rating (the mean of its reviews' averages) and review count into o; a shop
     * outside the network keeps the rating its data gives (the external directory's).
     */
    static JSONObject rated(JSONObject s, JSONObject o) throws Exception {
        if (!s.optBoolean("in_network")) {
            return o.put("rating", s.optString("rating")).put("review", s.optString("review"));
        }
        double sum = 0;
        int n = 0;
        JSONArray reviews = array("shop_reviews");
        for (int i = 0; i < reviews.length(); i++) {
            if (reviews.getJSONObject(i).optString("shop_id").equals(s.optString("id"))) {
                sum += number(reviews.getJSONObject(i).optString("avg_rating"));
                n++;
            }
        }
        return o.put("rating", String.format(Locale.US, "%.1f", n == 0 ? 0 : sum / n)).put("review", String.valueOf(n));
    }

    static JSONObject detail(WebService.Request r) throws Exception {
        String user = userId(r);
        if (user == null) {
            return expired();
        }
        JSONObject s = find("shops", "id", r.params.getOrDefault("shop_id", ""));
        if (s == null) {
            return answer(false, "No such shop.");
        }
        JSONObject result = new JSONObject();
        for (String key : new String[]{"name", "filename", "contact_number", "address", "specialities", "weblink", "ad_url"}) {
            result.put(key, s.opt(key));
        }
        rated(s, result);
        boolean rated = false;
        JSONArray reviews = array("shop_reviews");
        for (int i = 0; i < reviews.length(); i++) {
            rated |= reviews.getJSONObject(i).optString("shop_id").equals(s.optString("id"))
                    && reviews.getJSONObject(i).optString("user_id").equals(user);
        }
        result.put("fav_status", isFavourite(user, s.optString("id")) ? "1" : "0").put("rating_status", rated ? "2" : "1");
        JSONArray appointments = new JSONArray();
        JSONArray all = array("appointments");
        for (int i = 0; i < all.length(); i++) {
            JSONObject a = all.getJSONObject(i);
            if (a.optString("shop_id").equals(s.optString("id")) && a.optString("user_id").equals(user)) {
                appointments.put(a);
            }
        }
        return answer(true, "OK").put("result", result).put("appointments", appointments)
                .put("catalogs", s.optJSONArray("catalogs")).put("coupons", s.optJSONArray("coupons"))
                .put("featured", s.optJSONArray("featured")).put("shop_weekly_timing", s.optJSONArray("shop_weekly_timing"));
    }

    /** The shop's reviews, newest first, REVIEW_PAGE a page. */
    static JSONObject reviews(WebService.Request r) throws Exception {
        String shop = r.params.getOrDefault("shop_id", "");
        List<JSONObject> found = new ArrayList<>();
        JSONArray reviews = array("shop_reviews");
        for (int i = 0; i < reviews.length(); i++) {
            if (reviews.getJSONObject(i).optString("shop_id").equals(shop)) {
                found.add(reviews.getJSONObject(i));
            }
        }
        found.sort((a, b) -> b.optString("created_at").compareTo(a.optString("created_at")));
        return page(r, found, REVIEW_PAGE, "No reviews yet.", "No more reviews.");
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    /** Stores the user's review; an average of no stars is refused. */
    static JSONObject addReview(WebService.Request r) throws Exception {
        JSONObject user = Accounts.user(r);
        if (user == null) {
            return expired();
        }
        JSONObject s = find("shops", "id", r.params.getOrDefault("shop_id", ""));
        double avg = number(r.params.get("avg_rating"));
        if (s == null) {
            return answer(false, "No such shop.");
        }
        if (!(avg > 0)) {
            return answer(false, "Please rate your visit: give the shop at least one star.");
        }
        JSONObject review = new JSONObject();
        for (String key : new String[]{"easy_of_appointment", "communications", "qwality_of_work", "shop_facilities", "shop_location",
                "online_services", "price", "will_u_recomed", "feedback"}) {
            review.put(key, r.params.getOrDefault(key, ""));
        }
        array("shop_reviews").put(review.put("shop_id", s.opt("id")).put("user_id", user.optString("id"))
                .put("first_name", user.optString("first_name")).put("last_name", user.optString("last_name"))
                .put("created_at", now()).put("avg_rating", String.format(Locale.US, "%.1f", avg)));
        return answer(true, "Thank you for your review.");
    }

    /** The app's own feedback (ReviewFeedback): kept in "app_feedback"; a rating of no stars is refused. */
    static JSONObject appFeedback(WebService.Request r) throws Exception {
        String user = userId(r);
        if (user == null) {
            return expired();
        }
        if (!(number(r.params.get("rating")) > 0)) {
            return answer(false, "Please rate the app: give it at least one star.");
        }
        array("app_feedback").put(new JSONObject().put("user_id", user).put("rating", r.params.get("rating"))
                .put("feedback", r.params.getOrDefault("feedback", "")).put("screenshot", r.params.getOrDefault("screenshot", ""))
                .put("created_at", now()));
        return answer(true, "Thank you for your feedback.");
    }

    static JSONObject favourite(WebService.Request r) throws Exception {
        String user = userId(r);
        if (user == null) {
            return expired();
        }
        String shop = r.params.getOrDefault("shop_id", "");
        if (find("shops", "id", shop) == null) {
            return answer(false, "No such shop.");
        }
        JSONArray favs = array("shop_favourites");
        for (int i = 0; i < favs.length(); i++) {
            if (favs.getJSONObject(i).optString("user_id").equals(user) && favs.getJSONObject(i).optString("shop_id").equals(shop)) {
                favs.remove(i);
                return answer(true, "Removed from your favourite shops.");
            }
        }
        favs.put(new JSONObject().put("user_id", user).put("shop_id", shop));
        return answer(true, "Added to your favourite shops.");
    }

    static boolean open(JSONObject order) {
        return order.optString("status").equals("Pending") || order.optString("status").equals("Quoted");
    }

    /** result: how many of the user's orders at the shop are still open (Pending or Quoted). */
    static JSONObject pending(WebService.Request r) throws Exception {
        String user = userId(r);
        if (user == null) {
            return expired();
        }
        int n = 0;
        JSONArray orders = array("delivery_orders");
        for (int i = 0; i < orders.length(); i++) {
            JSONObject o = orders.getJSONObject(i);
            n += o.optString("user_id").equals(user) && o.optString("shop_id").equals(r.params.get("shop_id")) && open(o) ? 1 : 0;
        }
        return answer(true, "OK").put("result", String.valueOf(n));
    }

    /**
     * delivery/estimate: with estimate_id and status, the user accepts or declines a quote; with
     * estimate_id alone, that order; else a new order (order_list "code=name=qty,...", is_delivery,
     * name, phone, address, description, high_priority, image1..4).
     */
    static JSONObject order(WebService.Request r) throws Exception {
        String user = userId(r);
        if (user == null) {
            return expired();
        }
        String id = r.params.getOrDefault("estimate_id", "");
        if (!id.isEmpty()) {
            JSONObject o = find("delivery_orders", "id", id);
            if (o == null || !o.optString("user_id").equals(user)) {
                return answer(false, "No such order.");
            }
            String status = r.params.getOrDefault("status", "");
            if (status.isEmpty()) {
                return answer(true, "OK").put("result", new JSONArray().put(o));
            }
            if (!o.optString("status").equals("Quoted")) {
                return answer(false, "The shop has not quoted this order yet.");
            }
            o.put("status", status);
            return answer(true, "Your order is " + status.toLowerCase(Locale.ROOT) + ".");
        }
        JSONObject s = find("shops", "id", r.params.getOrDefault("shop_id", ""));
        if (s == null || !"Delivery".equals(s.optString("type"))) {
            return answer(false, "This shop takes no orders.");
        }
        if (r.params.getOrDefault("order_list", "").isEmpty() && r.params.getOrDefault("description", "").isEmpty()) {
            return answer(false, "Please enter items or a description.");
        }
        JSONArray orders = array("delivery_orders");
        int next = 5001;
        for (int i = 0; i < orders.length(); i++) {
            next = Math.max(next, orders.getJSONObject(i).optInt("id") + 1);
        }
        JSONObject o = new JSONObject().put("id", String.valueOf(next)).put("shop_id", s.optString("id")).put("shop_name", s.optString("name"))
                .put("user_id", user).put("status", "Pending").put("estimate_price", "").put("assigned", "").put("created_at", now());
        for (String key : new String[]{"vehicle_id", "order_list", "is_delivery", "name", "phone", "address", "description", "high_priority"}) {
            o.put(key, r.params.getOrDefault(key, ""));
        }
        JSONArray images = new JSONArray();
        for (int i = 1; r.params.containsKey("image" + i); i++) {
            images.put(new JSONObject().put("filename", "uploads/order" + next + "-" + i + ".png"));
        }
        orders.put(o.put("images", images));
        System.out.println("shop: new order " + next + " at " + s.optString("name") + ": " + o.optString("order_list"));
        return answer(true, "Your order has been sent to " + s.optString("name") + ".");
    }

    /** The user's orders for the sent vehicle (and shop, when sent), newest first, 10 a page. */
    static JSONObject orders(WebService.Request r) throws Exception {
        String user = userId(r);
        if (user == null) {
            return expired();
        }
        String shop = r.params.getOrDefault("shop_id", ""), vehicle = r.params.getOrDefault("vehicle_id", "");
        List<JSONObject> found = new ArrayList<>();
        JSONArray orders = array("delivery_orders");
        for (int i = orders.length() - 1; i >= 0; i--) {
            JSONObject o = orders.getJSONObject(i);
            if (o.optString("user_id").equals(user) && (shop.isEmpty() || o.optString("shop_id").equals(shop))
                    && (vehicle.isEmpty() || o.optString("vehicle_id").equals(vehicle))) {
                found.add(o);
            }
        }
        return page(r, found, REVIEW_PAGE, "You have no orders yet.", "No more orders.");
    }

    /**
     * Google Directions: a route from origin to destination along a north-south street and then
     * an east-west one, as one leg of two steps with encoded polylines.
     */
    static JSONObject directions(WebService.Request r) throws Exception {
        // Only "lat,lng" pairs are read here. The public Directions service also accepts addresses
        // and place names for origin and destination, but this stub answers those with
        // INVALID_REQUEST. The NaN test catches any part that is not a number, because NaN in the
        // sum makes the whole sum NaN.
        String[] from = r.params.getOrDefault("origin", "").split(","), to = r.params.getOrDefault("destination", "").split(",");
        if (from.length != 2 || to.length != 2 || Double.isNaN(number(from[0]) + number(from[1]) + number(to[0]) + number(to[1]))) {
            return new JSONObject().put("status", "INVALID_REQUEST").put("routes", new JSONArray());
        }
        // The route turns at a corner that takes the destination's latitude and the origin's
        // longitude, so it runs straight north-south and then east-west. The public service
        // follows the road network instead. For example, from 10,20 to 11,21 the corner is 11,20.
        double[] a = {number(from[0]), number(from[1])}, b = {number(to[0]), number(to[1])}, corner = {b[0], a[1]};
        JSONArray steps = new JSONArray().put(step(a, corner)).put(step(corner, b));
        double m = metres(a[0], a[1], corner[0], corner[1]) + metres(corner[0], corner[1], b[0], b[1]);
        // The duration assumes a fixed speed of 11 metres a second, where the public service
        // estimates it from roads and traffic. For example, 6600 m gives 600 s and "10 mins". A
        // 100 m route gives 9 s, which rounds to 0 minutes and is raised to "1 mins".
        JSONObject leg = new JSONObject().put("steps", steps)
                .put("distance", new JSONObject().put("value", Math.round(m)).put("text", String.format(Locale.US, "%.1f km", m / 1000)))
                .put("duration", new JSONObject().put("value", Math.round(m / 11)).put("text", Math.max(1, Math.round(m / 11 / 60)) + " mins"))
                .put("start_location", new JSONObject().put("lat", a[0]).put("lng", a[1]))
                .put("end_location", new JSONObject().put("lat", b[0]).put("lng", b[1]));
        return new JSONObject().put("status", "OK").put("routes", new JSONArray().put(new JSONObject().put("legs", new JSONArray().put(leg))));
    }

    /** One straight step in five parts, its points as an encoded polyline. */
    static JSONObject step(double[] a, double[] b) throws Exception {
        // Each step here carries only a polyline and its two end points. The public service also
        // gives every step its own distance, duration, html_instructions and travel_mode.
        StringBuilder points = new StringBuilder();
        long lat = 0, lng = 0;
        for (int i = 0; i <= 5; i++) {
            long la = Math.round((a[0] + (b[0] - a[0]) * i / 5) * 1e5), ln = Math.round((a[1] + (b[1] - a[1]) * i / 5) * 1e5);
            encode(la - lat, points);
            encode(ln - lng, points);
            lat = la;
            lng = ln;
        }
        return new JSONObject().put("polyline", new JSONObject().put("points", points.toString()))
                .put("start_location", new JSONObject().put("lat", a[0]).put("lng", a[1]))
                .put("end_location", new JSONObject().put("lat", b[0]).put("lng", b[1]));
    }

    /** Google's polyline number: zigzag, then 5-bit chunks plus 63, 0x20 while more follow. */
    static void encode(long value, StringBuilder out) {
        long v = value < 0 ? ~(value << 1) : value << 1;
        while (v >= 0x20) {
            out.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        out.append((char) (v + 63));
    }
}
