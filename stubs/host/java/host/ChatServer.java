package host;

/**
 * Stand-in (the host's part, not the app's): the chat server (socket.io over TLS on port 3000).
 * Its paths go into {@link WebService#routes}; its phone commands into {@link Device#commands}.
 */
final class ChatServer {

    private ChatServer() {
    }

    static void register(WebService service) throws Exception {
    }
}
