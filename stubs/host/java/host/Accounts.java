package host;

import static host.WebService.answer;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in (the host's part, not the app's): the account side: users, log in, sign up, passwords, profile, settings, pages, activity log.
 * Data (stubs/host/data/users.json): "users" (the fields the app's UserDTO reads, plus "password"
 * and, while a reset is pending, "reset_code"), "user_defaults" (a new user's settings), "pages"
 * (content/pages by slug), "account_cars" (this area's car, added to "cars"); kept here:
 * "activitylog" and "support". Settings are "on"/"off".
 * Its paths go into {@link WebService#routes}; its phone commands into {@link Device#commands}.
 */
final class Accounts {

    private Accounts() {
    }

    private static WebService service;

    static void register(WebService web) throws Exception {
        service = web;
        if (!web.data.has("cars")) {
            web.data.put("cars", new JSONArray());
        }
        for (int i = 0; i < web.data.getJSONArray("account_cars").length(); i++) {
            web.data.getJSONArray("cars").put(web.data.getJSONArray("account_cars").get(i));
        }
        web.routes.put("auth2/login", Accounts::login);
        web.routes.put("auth2/registration", Accounts::registration);
        web.routes.put("auth/forgot_password", Accounts::forgotPassword);
        web.routes.put("auth/reset_password", Accounts::resetPassword);
        web.routes.put("content/pages", Accounts::page);
        web.routes.put("auth2/activitylog", Accounts::activityLog);
        web.routes.put("auth/edit_profile", Accounts::editProfile);
        web.routes.put("auth2/change_password", Accounts::changePassword);
        web.routes.put("auth/settings", Accounts::settings);
        web.routes.put("auth/support", Accounts::support);
        Device.commands.put("verify", (phone, email) -> verify(email));
    }

    static final String[] PROFILE = {"first_name", "last_name", "email", "contact_no", "username", "emergency_email", "emergency_no"};
    static final String[] SETTINGS = {"location", "obd", "tts", "update", "send_me_location", "notification_status",
            "appoitment_request", "vehicle_service", "from_back_end", "shop_promotional", "new_message"};

    static JSONObject expired() throws Exception {
        return answer(false, "Your session has expired.").put("expire_token", true);
    }

    /** Stores the sent profile fields; an e-mail or user ID of another user is refused. */
    static JSONObject editProfile(WebService.Request r) throws Exception {
        JSONObject user = user(r);
        if (user == null) {
            return expired();
        }
        for (String key : new String[]{"email", "username"}) {
            JSONObject other = find(key, r.params.getOrDefault(key, ""));
            if (other != null && other != user && !r.params.get(key).isEmpty()) {
                return answer(false, "This " + (key.equals("email") ? "e-mail" : "user ID") + " belongs to another account.");
            }
        }
        for (String key : PROFILE) {
            if (r.params.containsKey(key)) {
                user.put(key, r.params.get(key));
            }
        }
        return answer(true, "Your profile has been updated.").put("result", shown(user));
    }

    /** Sets the new password when the current one (both encrypted) is right. */
    static JSONObject changePassword(WebService.Request r) throws Exception {
        JSONObject user = user(r);
        if (user == null) {
            return expired();
        }
        if (!user.optString("password").equals(WebService.decrypt(r.params.getOrDefault("old_password", "")))) {
            return answer(false, "The current password is wrong.");
        }
        user.put("password", WebService.decrypt(r.params.getOrDefault("new_password", "")));
        return answer(true, "Your password has been changed.").put("result", shown(user));
    }

    /** Stores each sent setting ("on"/"off") on the user. */
    static JSONObject settings(WebService.Request r) throws Exception {
        JSONObject user = user(r);
        if (user == null) {
            return expired();
        }
        for (String key : SETTINGS) {
            if (r.params.containsKey(key)) {
                user.put(key, r.params.get(key));
            }
        }
        return answer(true, "Your settings have been saved.");
    }

    /** Keeps the support request in data "support" with its user. */
    static JSONObject support(WebService.Request r) throws Exception {
        JSONObject user = user(r);
        if (user == null) {
            return expired();
        }
        if (!service.data.has("support")) {
            service.data.put("support", new JSONArray());
        }
        service.data.getJSONArray("support").put(new JSONObject().put("user_id", user.optString("id"))
                .put("subject", r.params.getOrDefault("subject", "")).put("message", r.params.getOrDefault("message", "")));
        System.out.println("web service: support request from " + user.optString("email") + ": " + r.params.get("subject"));
        return answer(true, "Thank you. Our support team will contact you soon.");
    }

    /** Signs up: the user from the (partly encrypted) fields, not verified until `verify EMAIL`. */
    static JSONObject registration(WebService.Request r) throws Exception {
        String email = r.params.getOrDefault("email", "");
        String username = r.params.getOrDefault("username", "");
        if (!email.isEmpty() && find("email", email) != null) {
            return answer(false, "The e-mail " + email + " is already registered.");
        }
        if (!username.isEmpty() && find("username", username) != null) {
            return answer(false, "The user ID " + username + " is already taken.");
        }
        JSONArray users = service.data.getJSONArray("users");
        JSONObject user = new JSONObject(service.data.getJSONObject("user_defaults").toString());
        for (String key : new String[]{"first_name", "last_name", "contact_no", "password", "provider"}) {
            user.put(key, r.params.containsKey(key) ? WebService.decrypt(r.params.get(key)) : "");
        }
        int id = 0;
        for (int i = 0; i < users.length(); i++) {
            id = Math.max(id, users.getJSONObject(i).optInt("id"));
        }
        user.put("id", String.valueOf(id + 1)).put("email", email).put("username", username)
                .put("auth_token", "token-" + java.util.UUID.randomUUID());
        users.put(user);
        System.out.println("web service: verification mail to " + email + " (phone: verify " + email + ")");
        return answer(true, "Registered. Please verify your e-mail.").put("result", WebService.encrypt(shown(user).toString()));
    }

    /** The user opens the verification link of the mail. */
    static void verify(String email) throws Exception {
        JSONObject user = find("email", email);
        if (user != null) {
            user.put("verification_status", "Verified");
        }
        System.out.println("web service: " + (user == null ? "no user " + email : email + " verified"));
    }

    /** Makes a reset code for the user (by e-mail or user ID), keeps and logs it (the mail). */
    static JSONObject forgotPassword(WebService.Request r) throws Exception {
        String name = r.params.containsKey("email") ? "email" : "username";
        JSONObject user = find(name, r.params.getOrDefault(name, ""));
        if (user == null) {
            return answer(false, "No account with this " + name + ".");
        }
        String code = String.valueOf(100000 + new java.util.Random().nextInt(900000));
        user.put("reset_code", code);
        System.out.println("web service: reset code for " + user.optString("email") + ": " + code);
        return answer(true, "A reset code has been sent to your e-mail.");
    }

    /** Sets the new password when the reset code matches the one kept for the user. */
    static JSONObject resetPassword(WebService.Request r) throws Exception {
        JSONObject user = find("email", r.params.getOrDefault("email", ""));
        user = user != null ? user : find("username", r.params.getOrDefault("username", ""));
        if (user == null || user.optString("reset_code").isEmpty()
                || !user.optString("reset_code").equals(r.params.get("verify_code"))) {
            return answer(false, "The verification code is not valid.");
        }
        user.remove("reset_code");
        user.put("password", r.params.get("new_password"));
        return answer(true, "Your password has been reset. Please log in.");
    }

    /** A page of data "pages" by its slug. */
    static JSONObject page(WebService.Request r) throws Exception {
        JSONObject page = service.data.getJSONObject("pages").optJSONObject(r.params.getOrDefault("slug", ""));
        return page == null ? answer(false, "No such page.") : answer(true, "OK").put("result", page);
    }

    /** Stores one activity (open, login, registration, logout) with its fields decrypted, in data "activitylog". */
    static JSONObject activityLog(WebService.Request r) throws Exception {
        JSONObject entry = new JSONObject();
        for (String key : r.params.keySet()) {
            entry.put(key, WebService.decrypt(r.params.get(key)));
        }
        if (!service.data.has("activitylog")) {
            service.data.put("activitylog", new JSONArray());
        }
        service.data.getJSONArray("activitylog").put(entry);
        return answer(true, "Logged.");
    }

    /** Logs in by e-mail or user name and password; the result is the user, encrypted. */
    static JSONObject login(WebService.Request r) throws Exception {
        String name = r.params.containsKey("email") ? "email" : "username";
        JSONObject user = find(name, WebService.decrypt(r.params.getOrDefault(name, "")));
        if (user == null || !user.optString("password").equals(WebService.decrypt(r.params.getOrDefault("password", "")))) {
            return answer(false, "Invalid " + name + " or password.");
        }
        String message = "Verified".equals(user.optString("verification_status")) ? "Login successful."
                : "Your e-mail is not verified yet: please open the link we sent you.";
        return answer(true, message).put("result", WebService.encrypt(shown(user).toString()));
    }

    /** The user as the app reads it: no_of_vehicle counts the user's cars in data "cars". */
    static JSONObject shown(JSONObject user) throws Exception {
        JSONObject copy = new JSONObject(user.toString());
        JSONArray cars = service.data.optJSONArray("cars");
        if (cars != null) {
            int n = 0;
            for (int i = 0; i < cars.length(); i++) {
                n += cars.getJSONObject(i).optString("user_id").equals(user.optString("id")) ? 1 : 0;
            }
            copy.put("no_of_vehicle", String.valueOf(n));
        }
        return copy;
    }

    /** The user whose field (email, username, id) has this value (case aside), else null. */
    static JSONObject find(String field, String value) throws Exception {
        JSONArray users = service.data.optJSONArray("users");
        for (int i = 0; users != null && i < users.length(); i++) {
            if (users.getJSONObject(i).optString(field).equalsIgnoreCase(value)) {
                return users.getJSONObject(i);
            }
        }
        return null;
    }

    /** The user (an object of data "users") whose auth_token the request carries, else null. */
    static JSONObject user(WebService.Request request) {
        JSONArray users = service.data.optJSONArray("users");
        for (int i = 0; users != null && i < users.length(); i++) {
            if (users.optJSONObject(i).optString("auth_token").equals(request.token)) {
                return users.optJSONObject(i);
            }
        }
        return null;
    }
}
