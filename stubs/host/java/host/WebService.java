package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import com.valsatec.myproject.util.MCrypt;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's web service (the host's part, not the app's): HTTPS on 127.0.0.1:443 and
 * HTTP on :80, reached through the hosts file stubs/hosts and trusted through the key made by
 * build/hostkeys.sh. It keeps its data in memory, seeded from stubs/host/data.json and the parts in
 * stubs/host/data/*.json (each a top-level key of {@link #data}), and computes
 * each answer from what it holds and what it was sent. Every ".../auth2/baseUrl" answers the
 * configuration whose web-service directory points back here; the service's other paths are
 * registered in {@link #routes} under their name after that directory, e.g. "auth2/login", by the
 * areas' classes (Accounts, Cars, Shops, Appointments, ChatServer, ObdAdapter).
 * An unknown path answers {"success":false,...} and is logged.
 */
public final class WebService {

    private static WebService running;
    /**
     * Where the JVM keeps how to stop the service that holds the ports: a test of another graphics
     * mode runs in its own Robolectric sandbox, which loads these classes again.
     */
    private static final String HOLDER = "host.WebService.stop";
    private Runnable stop;

    /** The data: seeded from the file, changed by the requests. */
    public final JSONObject data;
    private JSONObject seeded;
    final Map<String, Route> routes = new HashMap<>();

    /** The answer to one path. */
    public interface Route {
        JSONObject answer(Request request) throws Exception;
    }

    /** One request: its path after the web-service directory, its parameters and token. */
    public static final class Request {
        public final String route;
        public final Map<String, String> params;
        public final String token;

        Request(String route, Map<String, String> params, String token) {
            this.route = route;
            this.params = params;
            this.token = token;
        }
    }

    /** Starts the service once per JVM, and again once another sandbox's service has held the ports, and returns it. */
    public static synchronized WebService start() throws Exception {
        Object holder = System.getProperties().get(HOLDER);
        if (running != null && holder != running.stop) {
            running = null; // another sandbox's service holds the ports now
        }
        if (running == null) {
            if (holder instanceof Runnable) {
                ((Runnable) holder).run();
            }
            JSONObject data = read("stubs/host/data.json");
            Files.createDirectories(Paths.get("stubs/host/data"));
            try (DirectoryStream<Path> files = Files.newDirectoryStream(Paths.get("stubs/host/data"), "*.json")) {
                for (Path file : files) {
                    JSONObject part = read(file.toString());
                    for (String key : part.keySet()) {
                        data.put(key, part.get(key));
                    }
                }
            }
            running = new WebService(data);
            Accounts.register(running);
            Cars.register(running);
            Shops.register(running);
            Appointments.register(running);
            ChatServer.register(running);
            ObdAdapter.register(running);
            running.seeded = new JSONObject(running.data.toString());
            System.getProperties().put(HOLDER, running.stop);
        }
        return running;
    }

    /** A new phone finds the service as its data files seed it, whatever earlier runs changed. */
    synchronized void reset() throws Exception {
        JSONObject fresh = new JSONObject(seeded.toString());
        for (String key : new ArrayList<>(data.keySet())) {
            data.remove(key);
        }
        for (String key : fresh.keySet()) {
            data.put(key, fresh.get(key));
        }
    }

    /** The running service's data, for tests that read what the app sent. */
    public static JSONObject data() throws Exception {
        return start().data;
    }

    /** The app's answer form: success, code and message. The areas answer with it. */
    static JSONObject answer(boolean success, String message) throws Exception {
        return new JSONObject().put("success", success).put("code", success ? 200 : 400).put("message", message);
    }

    /** The object of data array key whose field has this value (as text), else null. */
    static JSONObject find(String key, String field, String value) {
        JSONArray all = running.data.optJSONArray(key);
        for (int i = 0; all != null && i < all.length(); i++) {
            if (all.optJSONObject(i).optString(field).equals(value)) {
                return all.optJSONObject(i);
            }
        }
        return null;
    }

    /** The data's array under this key, made if missing. */
    static JSONArray array(String key) throws Exception {
        if (running.data.optJSONArray(key) == null) {
            running.data.put(key, new JSONArray());
        }
        return running.data.getJSONArray(key);
    }

    private static JSONObject read(String file) throws Exception {
        return new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
    }

    private WebService(JSONObject data) throws Exception {
        this.data = data;
        InetAddress local = InetAddress.getByName("api.example");
        HttpsServer https = HttpsServer.create(new InetSocketAddress(local, 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        HttpServer http = HttpServer.create(new InetSocketAddress(local, 80), 0);
        for (HttpServer server : new HttpServer[]{https, http}) {
            server.createContext("/", this::handle);
            server.start();
        }
        stop = () -> {
            https.stop(0);
            http.stop(0);
            ChatServer.stop();
        };
    }

    private static SSLContext sslContext() throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("target/host/server.p12")) {
            keys.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "changeit".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    /** The app's own MCrypt: encrypts a result the app decrypts, as hex. */
    static String encrypt(String text) throws Exception {
        return MCrypt.bytesToHex(new MCrypt().encrypt(text));
    }

    /** The app's own MCrypt: the plain text of an encrypted field (padding trimmed). */
    static String decrypt(String hex) throws Exception {
        return new String(new MCrypt().decrypt(hex), StandardCharsets.UTF_8).trim();
    }

    /** The web-service directory handed out by baseUrl, e.g. "https://api.example/app/api/". */
    String directory() throws Exception {
        return data.getJSONObject("config").getString("web_service_directory");
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            respond(exchange);
        } catch (Exception e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
        }
        exchange.close();
    }

    private void respond(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        if (path.matches("(?i).*\\.(png|jpe?g|gif)$")) {
            image(exchange);
            return;
        }
        Map<String, String> params = new HashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        byte[] body = readAll(exchange.getRequestBody());
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("multipart/form-data")) {
            parseMultipart(new String(body, StandardCharsets.ISO_8859_1), type.substring(type.indexOf("boundary=") + 9), params);
        } else {
            parse(new String(body, StandardCharsets.UTF_8), params);
        }
        String prefix = "/" + directory().replaceFirst("^\\w+://[^/]+/", "");
        JSONObject answer;
        synchronized (this) {
            answer = answer(path.endsWith("auth2/baseUrl") ? "baseUrl"
                    : path.startsWith(prefix) ? path.substring(prefix.length()) : path, params,
                    exchange.getRequestHeaders().getFirst("token"));
        }
        byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    /** A picture sent to the chat (target/host/uploads) as sent; every other picture the app loads is one plain placeholder. */
    private static void image(HttpExchange exchange) throws IOException {
        Path upload = Paths.get("target/host/uploads", Paths.get(exchange.getRequestURI().getPath()).getFileName().toString());
        byte[] png = Files.readAllBytes(Files.exists(upload) ? upload : Paths.get("stubs/host/images/placeholder.png"));
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, png.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(png);
        }
    }

    JSONObject answer(String route, Map<String, String> params, String token) throws Exception {
        if (route.equals("baseUrl")) {
            return new JSONObject().put("success", true).put("message", "OK").put("result", data.getJSONObject("config"));
        }
        Route handler = routes.get(route);
        if (handler == null) {
            System.err.println("web service: unknown path " + route + " " + params);
            return new JSONObject().put("success", false).put("message", "Unknown path: " + route);
        }
        return handler.answer(new Request(route, params, token));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void parse(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    /** Text fields by name; a file field gives its file name. */
    private static void parseMultipart(String body, String boundary, Map<String, String> into) {
        for (String part : body.split("--" + boundary)) {
            int head = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (head < 0 || name < 0 || name > head) {
                continue;
            }
            String key = part.substring(name + 6, part.indexOf('"', name + 6));
            int file = part.indexOf("filename=\"");
            String value = file >= 0 && file < head ? part.substring(file + 10, part.indexOf('"', file + 10))
                    : new String(part.substring(head + 4).replaceFirst("\r\n$", "").getBytes(StandardCharsets.ISO_8859_1),
                    StandardCharsets.UTF_8);
            into.put(key, value);
        }
    }
}
