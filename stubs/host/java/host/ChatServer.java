package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.util.Base64;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.corundumstudio.socketio.Transport;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.valsatec.myproject.util.AppSession;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in (the host's part, not the app's): the chat server (socket.io over TLS on port 3000,
 * netty-socketio), and Firebase Cloud Messaging's side: the push token it gives the app at start,
 * and the push messages it delivers to the app's messaging service.
 * Seed: stubs/host/data/chat.json ("chat_users" and "chat_cars" join data "users" and "cars" at
 * the start). The chat keeps its messages in data "chat_messages" ({id, sender_id, sender_type,
 * receiver_id, receiver_type, message, file, created_at, read}); a customer's unread count goes to
 * the user's "unread" (answered at auth2/message_count); the push token the login sends goes to
 * the user's "push_token". Phone commands: reply SHOP TEXT (the shop writes to the phone's user),
 * push KEY=VALUE..., home (the app goes to the background), notification (taps the newest
 * notification).
 */
final class ChatServer {

    private ChatServer() {
    }

    private static WebService service;
    private static SocketIOServer server;
    /** Firebase's side: the phone that holds each token. */
    private static final Map<String, Device> phones = new HashMap<>();

    static void stop() {
        if (server != null) {
            server.stop();
        }
    }

    static void register(WebService web) throws Exception {
        service = web;
        for (String key : new String[]{"users", "cars"}) {
            JSONArray more = web.data.optJSONArray("chat_" + key);
            for (int i = 0; more != null && i < more.length(); i++) {
                web.data.getJSONArray(key).put(more.get(i));
            }
        }
        Configuration config = new Configuration();
        config.setHostname(InetAddress.getByName("chat.example").getHostAddress());
        config.setPort(3000);
        config.getSocketConfig().setReuseAddress(true);
        // Long polling alone: while upgrading to a websocket the client holds what it sends until
        // its open poll ends, and the no-op that should end it can go to the poll before, so the
        // chat's messages stalled until the server dropped the client.
        config.setTransports(Transport.POLLING);
        config.setKeyStoreFormat("PKCS12");
        config.setKeyStore(new FileInputStream("target/host/server.p12"));
        config.setKeyStorePassword("changeit");
        server = new SocketIOServer(config);
        server.addEventListener("loginUser", Map.class, (client, data, ack) -> {
            client.set("id", String.valueOf(data.get("user_id")));
            client.set("type", String.valueOf(data.get("user_type")));
            client.sendEvent("connectResponse", Map.of("success", true));
        });
        server.addEventListener("get_customer_message_list", Map.class, (client, data, ack) ->
                client.sendEvent("get_customer_message_list_response", Map.of("data", conversations(String.valueOf(data.get("id"))))));
        server.addEventListener("get_message_history", Map.class, (client, data, ack) -> {
            client.set("open", String.valueOf(data.get("id")));
            client.sendEvent("get_message_history_response", Map.of("data",
                    history(String.valueOf(data.get("my_id")), String.valueOf(data.get("type")), String.valueOf(data.get("id")))));
        });
        server.addEventListener("send_message", Map.class, (client, data, ack) -> {
            Map<?, ?> from = (Map<?, ?>) data.get("from");
            Map<?, ?> to = (Map<?, ?>) data.get("to");
            send(String.valueOf(from.get("id")), String.valueOf(from.get("type")), String.valueOf(to.get("id")),
                    String.valueOf(to.get("type")), String.valueOf(data.get("msg")), (String) data.get("image"),
                    (String) data.get("msgDate"));
        });
        server.start();
        WebService.Route login = web.routes.get("auth2/login");
        if (login != null) {
            web.routes.put("auth2/login", ChatServer.login(login));
        }
        Device.commands.put("reply", (phone, args) -> {
            String[] w = args.split("\\s+", 2);
            send(w[0], "Shop", new AppSession(phone.app).getUser().getId(), "Customer", w.length > 1 ? w[1] : "", null, null);
            phone.waitFor(1);
        });
        Device.commands.put("push", (phone, args) -> {
            Map<String, String> data = new LinkedHashMap<>();
            for (String pair : args.split("\\s+(?=\\w+=)")) {
                data.put(pair.substring(0, Math.max(pair.indexOf('='), 0)), pair.substring(pair.indexOf('=') + 1));
            }
            deliver(phone, data);
        });
        Device.commands.put("home", (phone, args) -> phone.home());
        Device.commands.put("notification", (phone, args) -> open(phone));
    }

    /** Login as the account side answers it; the push token sent (notification_id) is where pushes for that user go. */
    private static WebService.Route login(WebService.Route login) {
        return r -> {
            JSONObject answer = login.answer(r);
            if (answer.optBoolean("success")) {
                String id = new JSONObject(WebService.decrypt(answer.getString("result"))).optString("id");
                user(id).put("push_token", r.params.getOrDefault("notification_id", ""));
            }
            return answer;
        };
    }

    /** The user of data "users" with this id (an empty object if none). */
    private static JSONObject user(String id) {
        JSONArray users = service.data.optJSONArray("users");
        for (int i = 0; users != null && i < users.length(); i++) {
            if (users.optJSONObject(i).optString("id").equals(id)) {
                return users.optJSONObject(i);
            }
        }
        return new JSONObject();
    }

    /** The shop of data "shops" with this id (an empty object if none). */
    private static JSONObject shop(String id) {
        JSONArray shops = service.data.optJSONArray("shops");
        for (int i = 0; shops != null && i < shops.length(); i++) {
            JSONObject shop = shops.optJSONObject(i);
            if (shop.optString("id", shop.optString("shop_id")).equals(id)) {
                return shop;
            }
        }
        return new JSONObject();
    }

    private static boolean is(JSONObject m, String side, String id, String type) {
        return m.optString(side + "_id").equals(id) && m.optString(side + "_type").equals(type);
    }

    /** A customer's conversations with shops, newest first: the shop, its last message, the unread count. */
    private static List<Map<String, Object>> conversations(String customer) {
        synchronized (service) {
            Map<String, Map<String, Object>> byShop = new LinkedHashMap<>();
            JSONArray all = service.data.optJSONArray("chat_messages");
            for (int i = all.length() - 1; i >= 0; i--) {
                JSONObject m = all.optJSONObject(i);
                boolean out = is(m, "sender", customer, "Customer") && m.optString("receiver_type").equals("Shop");
                if (!out && !(is(m, "receiver", customer, "Customer") && m.optString("sender_type").equals("Shop"))) {
                    continue;
                }
                String shopId = m.optString(out ? "receiver_id" : "sender_id");
                Map<String, Object> row = byShop.get(shopId);
                if (row == null) {
                    byShop.put(shopId, row = new LinkedHashMap<>());
                    JSONObject shop = shop(shopId);
                    row.put("shop_id", shopId);
                    row.put("name", shop.optString("name", shop.optString("shop_name")));
                    row.put("filename", shop.optString("filename", shop.optString("image")));
                    row.put("message", m.optString("message"));
                    row.put("created_at", m.optString("created_at"));
                    row.put("unread_msg_count", "0");
                }
                if (!out && !m.optBoolean("read")) {
                    row.put("unread_msg_count", String.valueOf(Integer.parseInt((String) row.get("unread_msg_count")) + 1));
                }
            }
            return new ArrayList<>(byShop.values());
        }
    }

    /** The messages between me (of my type) and the other side (any other type), oldest first; the other side's to me are now read. */
    private static List<Map<String, Object>> history(String me, String type, String other) throws Exception {
        synchronized (service) {
            List<Map<String, Object>> list = new ArrayList<>();
            JSONArray all = service.data.optJSONArray("chat_messages");
            for (int i = 0; i < all.length(); i++) {
                JSONObject m = all.optJSONObject(i);
                boolean in = is(m, "receiver", me, type) && m.optString("sender_id").equals(other) && !m.optString("sender_type").equals(type);
                if (in || is(m, "sender", me, type) && m.optString("receiver_id").equals(other) && !m.optString("receiver_type").equals(type)) {
                    m.put("read", m.optBoolean("read") || in);
                    list.add(shown(m));
                }
            }
            unread(me, type);
            return list;
        }
    }

    /** A message as the app reads it (ChatMessageDTO). */
    private static Map<String, Object> shown(JSONObject m) {
        Map<String, Object> shown = new LinkedHashMap<>();
        for (String key : new String[]{"id", "sender_id", "message", "file", "created_at"}) {
            shown.put(key, m.optString(key));
        }
        return shown;
    }

    /** The customer's unread count, kept in the user for auth2/message_count. */
    private static void unread(String id, String type) throws Exception {
        if (!type.equals("Customer")) {
            return;
        }
        int n = 0;
        JSONArray all = service.data.optJSONArray("chat_messages");
        for (int i = 0; i < all.length(); i++) {
            n += is(all.optJSONObject(i), "receiver", id, "Customer") && !all.optJSONObject(i).optBoolean("read") ? 1 : 0;
        }
        user(id).put("unread", n);
    }

    /**
     * Stores a message (an image, Base64, goes to target/host/uploads), relays it to both sides'
     * connected clients, and pushes CHAT_MESSAGE_NOTIFY to a customer who does not have this chat open.
     */
    static void send(String from, String fromType, String to, String toType, String text, String image, String date) throws Exception {
        JSONObject m = new JSONObject();
        boolean open = false;
        List<SocketIOClient> clients = new ArrayList<>();
        for (SocketIOClient client : server.getAllClients()) {
            boolean sender = from.equals(client.get("id")) && fromType.equals(client.get("type"));
            if (sender || to.equals(client.get("id")) && toType.equals(client.get("type"))) {
                clients.add(client);
                open |= !sender && from.equals(client.get("open"));
            }
        }
        synchronized (service) {
            JSONArray all = service.data.getJSONArray("chat_messages");
            String file = "";
            if (image != null && !image.isEmpty()) {
                Path path = Paths.get("target/host/uploads/chat" + (all.length() + 1) + ".jpg");
                Files.createDirectories(path.getParent());
                Files.write(path, Base64.decode(image, Base64.DEFAULT));
                file = path.getFileName().toString();
            }
            m.put("id", String.valueOf(all.length() + 1)).put("sender_id", from).put("sender_type", fromType)
                    .put("receiver_id", to).put("receiver_type", toType).put("message", text).put("file", file)
                    .put("created_at", date != null ? date : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()))
                    .put("read", open);
            all.put(m);
            unread(to, toType);
        }
        for (SocketIOClient client : clients) {
            client.sendEvent("send_message_response", Map.of("data", List.of(shown(m))));
        }
        if (toType.equals("Customer") && !open) {
            Map<String, String> push = new LinkedHashMap<>();
            push.put("type", "CHAT_MESSAGE_NOTIFY");
            push.put("title", shop(from).optString("name", fromType));
            push.put("message", text);
            push.put("msg", text);
            push.put("sender_id", new JSONObject().put("id", from).toString());
            push(user(to), push);
        }
    }

    /** Firebase gives the starting app its token (onNewToken of the app's messaging service). */
    static void newToken(Device phone) throws Exception {
        String token = "fcm-" + UUID.randomUUID();
        phones.put(token, phone);
        ((FirebaseMessagingService) messaging(phone)).onNewToken(token);
    }

    /** The web service pushes to the phone that holds the user's token, on the phone's main thread. */
    static void push(JSONObject user, Map<String, String> data) {
        Device phone = phones.get(user.optString("push_token"));
        if (phone != null) {
            new Handler(Looper.getMainLooper()).post(() -> deliver(phone, data));
        }
    }

    /** The app's messaging service (the one its manifest names for MESSAGING_EVENT), started if need be. */
    private static Service messaging(Device phone) throws Exception {
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(phone.app.getPackageName());
        String name = phone.app.getPackageManager().queryIntentServices(intent, 0).get(0).serviceInfo.name;
        return phone.service(Class.forName(name), intent);
    }

    /** Delivers a push message; the app is in the foreground (the top task is its) unless the phone went home. */
    private static void deliver(Device phone, Map<String, String> data) {
        try {
            List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<>();
            if (!phone.background) {
                ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
                task.topActivity = phone.top().getComponentName();
                tasks.add(task);
            }
            shadowOf((ActivityManager) phone.app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(tasks);
            ((FirebaseMessagingService) messaging(phone)).onMessageReceived(new RemoteMessage(data));
        } catch (Exception e) {
            System.out.println("phone: push: " + e);
        }
    }

    /** Taps the newest notification: it goes away and its intent starts. */
    private static void open(Device phone) throws Exception {
        NotificationManager nm = (NotificationManager) phone.app.getSystemService(Context.NOTIFICATION_SERVICE);
        StatusBarNotification newest = null;
        for (StatusBarNotification n : shadowOf(nm).getActiveNotifications()) {
            newest = newest == null || n.getPostTime() >= newest.getPostTime() ? n : newest;
        }
        if (newest == null) {
            System.out.println("phone: no notification");
            return;
        }
        Notification n = newest.getNotification();
        System.out.println("phone: notification \"" + n.extras.getCharSequence(Notification.EXTRA_TITLE) + "\": "
                + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        nm.cancel(newest.getTag(), newest.getId());
        phone.background = false;
        n.contentIntent.send();
    }
}
