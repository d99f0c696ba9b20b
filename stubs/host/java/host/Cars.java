package host;

/**
 * Stand-in (the host's part, not the app's): cars, their health reports, alerts, notifications, parking, SOS and the home screen's banner.
 * Its paths go into {@link WebService#routes}; its phone commands into {@link Device#commands}.
 */
final class Cars {

    private Cars() {
    }

    static void register(WebService service) throws Exception {
    }
}
