package host;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in (the host's part, not the app's): the account side: users, log in, sign up, passwords, profile, settings, pages, activity log.
 * Its paths go into {@link WebService#routes}; its phone commands into {@link Device#commands}.
 */
final class Accounts {

    private Accounts() {
    }

    private static WebService service;

    static void register(WebService web) throws Exception {
        service = web;
        web.routes.put("auth2/login", Accounts::login);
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

    /** The user as the app reads it: no_of_vehicle counts the user's cars in data "cars" when there are any. */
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

    static JSONObject answer(boolean success, String message) throws Exception {
        return new JSONObject().put("success", success).put("code", success ? 200 : 400).put("message", message);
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
