package host;

/**
 * Stand-in (the host's part, not the app's): shops, roadside assistance, insurance and delivery providers, reviews, favourites, orders and Google Directions.
 * Its paths go into {@link WebService#routes}; its phone commands into {@link Device#commands}.
 */
final class Shops {

    private Shops() {
    }

    static void register(WebService service) throws Exception {
    }
}
