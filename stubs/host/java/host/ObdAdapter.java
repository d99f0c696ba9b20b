package host;

/**
 * Stand-in (the host's part, not the app's): the OBD-II Bluetooth adapter and the service's OBD uploads and DTC look-up.
 * Its paths go into {@link WebService#routes}; its phone commands into {@link Device#commands}.
 */
final class ObdAdapter {

    private ObdAdapter() {
    }

    static void register(WebService service) throws Exception {
    }
}
