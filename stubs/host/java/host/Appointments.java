package host;

/**
 * Stand-in (the host's part, not the app's): appointments and estimates, and the shop's side of them.
 * Its paths go into {@link WebService#routes}; its phone commands into {@link Device#commands}.
 */
final class Appointments {

    private Appointments() {
    }

    static void register(WebService service) throws Exception {
    }
}
