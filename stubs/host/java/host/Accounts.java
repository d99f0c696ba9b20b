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
