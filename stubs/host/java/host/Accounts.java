package host;

/**
 * Stand-in (the host's part, not the app's): the account side: users, log in, sign up, passwords, profile, settings, pages, activity log.
 * Its paths go into {@link WebService#routes}; its phone commands into {@link Device#commands}.
 */
final class Accounts {

    private Accounts() {
    }

    static void register(WebService service) throws Exception {
    }
}
