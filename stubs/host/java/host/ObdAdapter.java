package host;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.SystemClock;

import com.valsatec.myproject.BtOBDService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowContextImpl;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in (the host's part, not the app's): an ELM327-style OBD-II Bluetooth adapter plugged into
 * a simulated car, and the web service's OBD side.
 * <ul>
 * <li>The phone's Bluetooth ({@link Radio}, a shadow of BluetoothAdapter named in
 * src/test/resources/robolectric.properties): the adapter "OBDII" is bonded, and a discovery the
 * app starts finds it while it is switched on.</li>
 * <li>The adapter on the RFCOMM link ({@link Link}, a shadow of BluetoothSocket on Robolectric's
 * socket streams): connecting to it while it is on starts an {@link Elm} session that answers the
 * AT commands and the OBD requests (modes 01-06, 09) as an ELM327 on ISO 15765-4 CAN 11/500 does,
 * for two ECUs (engine 7E8, transmission 7E9), from the simulated car: VIN, RPM, speed, coolant,
 * battery, stored DTCs with their freeze frame, readiness. What the car doesn't hold is NO DATA.
 * The car's defaults come from data "obd_car" (stubs/host/data/obd.json, which also adds its users
 * and cars, "obd_users" and "obd_cars", to data "users" and "cars"); the phone command
 * {@code car KEY VALUE} sets one ({@code car dtc P0133,P0420}, {@code car vin none}: the VIN can't
 * be read), {@code car off} switches the adapter off (the link drops, connects fail),
 * {@code car on} back on.</li>
 * <li>The phone's broadcasts ({@link Broadcasts}, a shadow of ContextImpl): a receiver gets the
 * intent as it was sent, as Android's parcelling gives it.</li>
 * <li>The phone's clock for the OBD service's thread: it sleeps with Thread.sleep between polls;
 * the stand-in wakes it once the phone's clock (the app's SystemClock, moved on by {@code wait})
 * has passed its interval, or when the service has asked it to stop.</li>
 * <li>Web routes: vehicle3/upload_vehicle_data (a HEALTH or READINESS upload becomes the "health" or
 * "readiness" of the user's car with that VIN in data "cars"), vehicle3/vehicle_activitylog, vehicle3/upload_diag_data; all
 * are kept in data "obd_uploads"; and the DTC look-up the code requests by full path
 * (/control/carinsights/vdtc.php?dtc=CODE), answered from data "obd_dtc".</li>
 * </ul>
 */
public final class ObdAdapter {

    static final String ADDRESS = "00:1D:A5:68:98:8B";
    static final String NAME = "OBDII";

    /** The simulated car: its values by name (see data "obd_car"); "on" is the adapter's power. */
    public static final Map<String, String> car = new ConcurrentHashMap<>();
    /** Freeze frame taken when DTCs are stored: the values then, and the DTC that caused it. */
    static volatile Map<String, String> freeze;
    private static WebService service;

    private ObdAdapter() {
    }

    static void register(WebService web) throws Exception {
        service = web;
        for (String[] part : new String[][]{{"obd_users", "users"}, {"obd_cars", "cars"}}) {
            JSONArray more = web.data.optJSONArray(part[0]);
            for (int i = 0; more != null && i < more.length(); i++) {
                web.data.getJSONArray(part[1]).put(more.get(i));
            }
        }
        reset();
        web.data.put("obd_uploads", new JSONArray());
        web.routes.put("vehicle3/upload_vehicle_data", r -> upload(r, "vehicle3/upload_vehicle_data"));
        web.routes.put("vehicle3/upload_diag_data", r -> upload(r, "vehicle3/upload_diag_data"));
        web.routes.put("vehicle3/vehicle_activitylog", r -> upload(r, "vehicle3/vehicle_activitylog"));
        web.routes.put("/control/carinsights/vdtc.php", r -> {
            String text = service.data.getJSONObject("obd_dtc").optString(String.valueOf(r.params.get("dtc")).toUpperCase(),
                    "Unknown code " + r.params.get("dtc"));
            // The look-up answers one JSON string, not an object.
            return new JSONObject() {
                @Override
                public String toString() {
                    return JSONObject.quote(text);
                }
            };
        });
        Device.commands.put("car", (phone, args) -> {
            String[] kv = args.split("\\s+", 2);
            set(kv[0].toLowerCase(), kv.length > 1 ? kv[1] : "");
            System.out.println("car: " + new TreeMap<>(car));
        });
        if (clock == null) { // once: the service registers again after another sandbox's service held the ports
            clock = new Thread(ObdAdapter::clock, "obd-clock");
            clock.setDaemon(true);
            clock.start();
        }
    }

    private static Thread clock;

    /** The car as the data file has it, switched on. */
    public static void reset() throws Exception {
        car.clear();
        JSONObject defaults = service.data.getJSONObject("obd_car");
        for (String key : defaults.keySet()) {
            car.put(key, defaults.getString(key));
        }
        car.put("on", "true");
        freeze = null;
        set("dtc", car.get("dtc"));
    }

    /** Sets one value of the car; "off"/"on" switch the adapter, "dtc" stores codes (comma list, or none). */
    public static void set(String key, String value) {
        if (key.equals("off") || key.equals("on")) {
            car.put("on", String.valueOf(key.equals("on")));
            if (key.equals("off")) {
                for (Elm session : Elm.sessions) {
                    session.close();
                }
            }
            return;
        }
        if (key.equals("dtc")) {
            value = value.equalsIgnoreCase("none") ? "" : value.toUpperCase().replace(" ", "");
            if (!value.isEmpty() && freeze == null) {
                freeze = new ConcurrentHashMap<>(car);
                freeze.put("cause", value.split(",")[0]);
            }
        }
        car.put(key, value);
    }

    /** The stand-in's car (data "cars") with this id. */
    public static JSONObject vehicle(String id) throws Exception {
        synchronized (service) {
            JSONArray cars = service.data.getJSONArray("cars");
            for (int i = 0; i < cars.length(); i++) {
                if (cars.getJSONObject(i).optString("id").equals(id)) {
                    return cars.getJSONObject(i);
                }
            }
        }
        return null;
    }

    /** The requests the adapter got, newest last. */
    public static List<String> requests() {
        return new ArrayList<>(Elm.requests);
    }

    /** The uploads kept for a route (newest last), each with its decrypted fields. */
    public static List<JSONObject> uploads(String route) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        synchronized (service) {
            JSONArray all = service.data.getJSONArray("obd_uploads");
            for (int i = 0; i < all.length(); i++) {
                if (all.getJSONObject(i).getString("route").equals(route)) {
                    out.add(all.getJSONObject(i));
                }
            }
        }
        return out;
    }

    /** Keeps an upload with its fields decrypted; a HEALTH (READINESS) upload becomes the car's health (readiness). */
    private static JSONObject upload(WebService.Request r, String route) throws Exception {
        JSONObject user = Accounts.user(r);
        if (user == null) {
            return new JSONObject().put("success", false).put("message", "Invalid token").put("expire_token", true);
        }
        JSONObject kept = new JSONObject().put("route", route).put("user_id", user.opt("id"));
        for (Map.Entry<String, String> p : r.params.entrySet()) {
            kept.put(p.getKey(), plain(p.getValue()));
        }
        service.data.getJSONArray("obd_uploads").put(kept);
        Object head = kept.opt("username");
        String type = head instanceof JSONObject ? ((JSONObject) head).optString("type") : "";
        if (type.equals("HEALTH") && kept.opt("data") instanceof JSONArray
                || type.equals("READINESS") && kept.opt("data") instanceof JSONObject) {
            JSONArray cars = service.data.optJSONArray("cars");
            for (int i = 0; cars != null && i < cars.length(); i++) {
                JSONObject c = cars.getJSONObject(i);
                if (c.optString("vin_number").equalsIgnoreCase(((JSONObject) head).optString("vid"))
                        && String.valueOf(c.opt("user_id")).equals(String.valueOf(user.opt("id")))) {
                    c.put(type.toLowerCase(), kept.get("data"));
                }
            }
        }
        return new JSONObject().put("success", true).put("message", "Saved");
    }

    /** A field as sent: decrypted when it is the app's MCrypt hex, and parsed when it is JSON. */
    private static Object plain(String value) {
        String text = value;
        if (value.matches("([0-9a-f]{32})+")) {
            try {
                text = WebService.decrypt(value);
            } catch (Exception e) {
                text = value;
            }
        }
        try {
            return text.startsWith("[") ? new JSONArray(text) : text.startsWith("{") ? new JSONObject(text) : text;
        } catch (Exception e) {
            return text;
        }
    }

    /** Wakes the OBD service's thread from its sleep between polls when the phone's clock says so. */
    private static void clock() {
        Thread sleeper = null;
        long since = 0;
        while (true) {
            try {
                Thread.sleep(20);
                Thread found = null;
                for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
                    StackTraceElement[] at = t.getValue();
                    if (t.getKey() instanceof BtOBDService.OBDMainThread && at.length > 1
                            && at[0].getMethodName().equals("sleep") && at[1].getMethodName().equals("run")) {
                        found = t.getKey();
                    }
                }
                long now = SystemClock.uptimeMillis();
                if (found != sleeper || now < since) {
                    sleeper = found;
                    since = now;
                } else if (found != null && (BtOBDService.STOP_THREAD || now - since >= BtOBDService.SLEEP_INTERVAL)) {
                    found.interrupt();
                    sleeper = null;
                }
            } catch (Throwable e) {
                sleeper = null;
            }
        }
    }

    /** The phone's Bluetooth, on: the adapter is bonded, and a discovery finds it while it is on. */
    @Implements(BluetoothAdapter.class)
    public static class Radio extends ShadowBluetoothAdapter {

        /** The phone's Bluetooth is on. */
        @Implementation
        @Override
        protected boolean isEnabled() {
            return true;
        }

        @Implementation
        @Override
        protected boolean startDiscovery() {
            super.startDiscovery();
            BluetoothDevice obd = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
            ((ShadowBluetoothDevice) Shadow.extract(obd)).setName(NAME);
            ((ShadowBluetoothDevice) Shadow.extract(obd)).setBondState(BluetoothDevice.BOND_BONDED);
            setBondedDevices(Collections.singleton(obd));
            if (Boolean.parseBoolean(car.get("on"))) {
                RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                        .putExtra(BluetoothDevice.EXTRA_DEVICE, obd).putExtra(BluetoothDevice.EXTRA_NAME, NAME));
            }
            return true;
        }
    }

    /** A device's RFCOMM sockets: each request gives a new socket to that device, as Android does. */
    @Implements(BluetoothDevice.class)
    public static class Remote extends ShadowBluetoothDevice {

        @RealObject
        private BluetoothDevice device;

        @Implementation
        @Override
        protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
            return device.createInsecureRfcommSocketToServiceRecord(uuid);
        }
    }

    /**
     * The phone's broadcasts: Android parcels an intent when it is sent, so a receiver gets it as
     * it was then (BtOBDService reuses one intent, removing each extra right after sending it).
     */
    @Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
    public static class Broadcasts extends ShadowContextImpl {

        @Implementation
        @Override
        protected void sendBroadcast(Intent intent) {
            super.sendBroadcast(new Intent(intent));
        }
    }

    /** The RFCOMM link: connecting to the adapter while it is on starts an ELM327 session on it. */
    @Implements(BluetoothSocket.class)
    public static class Link extends ShadowBluetoothSocket {

        @RealObject
        private BluetoothSocket socket;
        private Elm elm;

        @Implementation
        @Override
        protected void connect() throws IOException {
            BluetoothDevice device = socket.getRemoteDevice();
            if (device == null || !ADDRESS.equals(device.getAddress()) || !Boolean.parseBoolean(car.get("on"))) {
                throw new IOException("read failed, socket might closed or timeout, read ret: -1");
            }
            super.connect();
            elm = new Elm(getOutputStreamSink(), getInputStreamFeeder());
            Thread session = new Thread(elm, "obd-elm327");
            session.setDaemon(true);
            session.start();
        }

        @Implementation
        @Override
        protected void close() throws IOException {
            super.close();
            if (elm != null) {
                elm.close();
            }
        }
    }

    /** One ELM327 session: reads requests ending in CR, answers each followed by the ">" prompt. */
    static final class Elm implements Runnable {
        static final List<Elm> sessions = Collections.synchronizedList(new ArrayList<>());
        /** Every request the adapter got, newest last. */
        static final List<String> requests = Collections.synchronizedList(new ArrayList<>());
        private final InputStream in;
        private final OutputStream out;
        private volatile boolean open = true;
        private boolean echo = true, headers, spaces = true, linefeeds;

        Elm(InputStream in, OutputStream out) {
            this.in = in;
            this.out = out;
        }

        void close() {
            open = false;
            try {
                out.close();
            } catch (IOException e) {
                // already closed
            }
        }

        @Override
        public void run() {
            sessions.add(this);
            StringBuilder request = new StringBuilder();
            while (open) {
                int b;
                try {
                    b = in.read();
                } catch (IOException e) {
                    continue; // the app's writing thread ended; the next request comes from another
                }
                if (!open) {
                    break;
                }
                if (b < 0) {
                    break;
                }
                if (b != '\r') {
                    if (b != '\n') {
                        request.append((char) b);
                    }
                    continue;
                }
                requests.add(request.toString());
                try {
                    out.write(answer(request.toString()).getBytes(StandardCharsets.US_ASCII));
                    out.flush();
                } catch (IOException e) {
                    break;
                }
                request.setLength(0);
            }
            sessions.remove(this);
        }

        String answer(String request) {
            String eol = linefeeds ? "\r\n" : "\r";
            StringBuilder text = new StringBuilder(echo ? request + eol : "");
            for (String line : lines(request.replace(" ", "").toUpperCase())) {
                text.append(line).append(eol);
            }
            return text.append(eol).append('>').toString();
        }

        private List<String> lines(String c) {
            if (c.startsWith("AT")) {
                return Collections.singletonList(at(c.substring(2)));
            }
            if (!c.matches("([0-9A-F]{2})+")) {
                return Collections.singletonList("?");
            }
            int[] q = new int[c.length() / 2];
            for (int i = 0; i < q.length; i++) {
                q[i] = Integer.parseInt(c.substring(2 * i, 2 * i + 2), 16);
            }
            List<String> lines = new ArrayList<>();
            frames(lines, "7E8", engine(q));
            frames(lines, "7E9", transmission(q));
            return lines.isEmpty() ? Collections.singletonList("NO DATA") : lines;
        }

        private String at(String a) {
            switch (a) {
                case "Z": case "WS": echo = true; headers = false; spaces = true; linefeeds = false; return "ELM327 v1.5";
                case "I": return "ELM327 v1.5";
                case "@1": return "OBDII to RS232 Interpreter";
                case "E0": case "E1": echo = a.endsWith("1"); return "OK";
                case "H0": case "H1": headers = a.endsWith("1"); return "OK";
                case "S0": case "S1": spaces = a.endsWith("1"); return "OK";
                case "L0": case "L1": linefeeds = a.endsWith("1"); return "OK";
                case "DPN": return "A6";
                case "DP": return "AUTO, ISO 15765-4 (CAN 11/500)";
                case "RV": return String.format("%.1fV", Double.parseDouble(car.get("battery")));
                default: return a.matches("M[01]|AT[012]|D|D[01]|SP[0-9A-C]|TP[0-9A-C]|CAF[01]") ? "OK" : "?";
            }
        }

        /** One ECU's answer as an ELM327 shows CAN frames: single frame, or first and consecutive frames. */
        private void frames(List<String> lines, String ecu, int[] data) {
            if (data == null) {
                return;
            }
            if (data.length <= 7) {
                lines.add(headers ? ecu + " " + hex(new int[]{data.length}) + hex(data) : hex(data));
                return;
            }
            if (!headers) {
                lines.add(String.format("%03X", data.length));
            }
            lines.add(headers ? ecu + " 10 " + hex(new int[]{data.length}) + hex(Arrays.copyOfRange(data, 0, 6))
                    : "0: " + hex(Arrays.copyOfRange(data, 0, 6)));
            for (int i = 6, n = 1; i < data.length; i += 7, n++) {
                int[] part = Arrays.copyOfRange(data, i, Math.min(i + 7, data.length));
                lines.add(headers ? ecu + " " + hex(new int[]{0x20 + n % 16}) + hex(part) : (n % 16) + ": " + hex(part));
            }
        }

        private String hex(int[] bytes) {
            StringBuilder s = new StringBuilder();
            for (int b : bytes) {
                s.append(String.format("%02X", b & 0xFF)).append(spaces ? " " : "");
            }
            return s.toString();
        }
    }

    private static final int[] ENGINE_PIDS = {0x01, 0x03, 0x04, 0x05, 0x06, 0x07, 0x0B, 0x0C, 0x0D, 0x0F, 0x10, 0x11,
            0x1F, 0x21, 0x2F, 0x33, 0x42, 0x46};
    private static final int[] FREEZE_PIDS = {0x02, 0x04, 0x05, 0x0C, 0x0D};

    private static double num(Map<String, String> values, String key) {
        return Double.parseDouble(values.getOrDefault(key, "0"));
    }

    private static String[] dtcs() {
        String list = car.getOrDefault("dtc", "");
        return list.isEmpty() ? new String[0] : list.split(",");
    }

    /** The engine ECU's answer to a request (service byte + 0x40, then data), or null: NO DATA. */
    static int[] engine(int[] q) {
        switch (q[0]) {
            case 0x01:
                return q.length < 2 ? null : pid(0x41, q[1], ENGINE_PIDS, car, new int[0]);
            case 0x02:
                return q.length < 3 || freeze == null || q[2] != 0 ? null : pid(0x42, q[1], FREEZE_PIDS, freeze, new int[]{0});
            case 0x03: {
                String[] codes = dtcs();
                int[] a = new int[2 + 2 * codes.length];
                a[0] = 0x43;
                a[1] = codes.length;
                for (int i = 0; i < codes.length; i++) {
                    int code = dtc(codes[i]);
                    a[2 + 2 * i] = code >> 8;
                    a[3 + 2 * i] = code & 0xFF;
                }
                return a;
            }
            case 0x04:
                car.put("dtc", "");
                car.put("readiness", "incomplete");
                freeze = null;
                return new int[]{0x44};
            case 0x06:
                // on-board monitor ids supported: 01 (O2 B1S1), the next range, 21 (catalyst B1)
                return q.length < 2 ? null : q[1] == 0x00 ? new int[]{0x46, 0x00, 0x80, 0x00, 0x00, 0x01}
                        : q[1] == 0x20 ? new int[]{0x46, 0x20, 0x80, 0x00, 0x00, 0x00} : null;
            case 0x09:
                if (q.length < 2) {
                    return null;
                }
                if (q[1] == 0x00) {
                    return new int[]{0x49, 0x00, 0x40, 0x00, 0x00, 0x00};
                }
                String vin = car.getOrDefault("vin", "none");
                if (q[1] != 0x02 || vin.length() != 17) {
                    return null;
                }
                int[] a = new int[3 + 17];
                a[0] = 0x49;
                a[1] = 0x02;
                a[2] = 0x01;
                for (int i = 0; i < 17; i++) {
                    a[3 + i] = vin.charAt(i);
                }
                return a;
            default:
                return null;
        }
    }

    /** The transmission ECU: monitor status only, no codes. */
    static int[] transmission(int[] q) {
        switch (q[0]) {
            case 0x01:
                return q.length < 2 ? null : q[1] == 0x00 ? new int[]{0x41, 0x00, 0x80, 0x00, 0x00, 0x00}
                        : q[1] == 0x01 ? new int[]{0x41, 0x01, 0x00, 0x04, 0x00, 0x00} : null;
            case 0x03:
                return new int[]{0x43, 0x00};
            case 0x04:
                return new int[]{0x44};
            default:
                return null;
        }
    }

    /** A mode 01/02 answer for one PID from the given values; PIDs 00, 20, 40... list the supported ones. */
    private static int[] pid(int service, int pid, int[] supported, Map<String, String> v, int[] frame) {
        int[] data;
        if (pid % 0x20 == 0) {
            long bits = 0;
            boolean any = false;
            for (int s : supported) {
                if (s > pid && s <= pid + 0x20) {
                    bits |= 1L << (pid + 0x20 - s);
                }
                if (s > pid + 0x20) {
                    bits |= 1; // the next range is supported too
                }
                any |= s > pid;
            }
            if (!any) {
                return null;
            }
            data = new int[]{(int) (bits >> 24) & 0xFF, (int) (bits >> 16) & 0xFF, (int) (bits >> 8) & 0xFF, (int) bits & 0xFF};
        } else {
            boolean held = false;
            for (int s : supported) {
                held |= s == pid;
            }
            if (!held) {
                return null;
            }
            data = value(pid, v);
        }
        int[] a = new int[2 + frame.length + data.length];
        a[0] = service;
        a[1] = pid;
        System.arraycopy(frame, 0, a, 2, frame.length);
        System.arraycopy(data, 0, a, 2 + frame.length, data.length);
        return a;
    }

    /** The data bytes of one PID (SAE J1979 scalings) from the car's values. */
    private static int[] value(int pid, Map<String, String> v) {
        switch (pid) {
            case 0x01: {
                int n = dtcs().length;
                boolean done = !"incomplete".equals(car.get("readiness"));
                // MIL on with codes; misfire/fuel/components available and complete; catalyst,
                // evap, O2 sensor and heater available, catalyst and evap incomplete until driven
                return new int[]{(n > 0 ? 0x80 : 0) | n, 0x07, 0x65, done ? 0x00 : 0x05};
            }
            case 0x02: {
                int code = dtc(v.getOrDefault("cause", "P0000"));
                return new int[]{code >> 8, code & 0xFF};
            }
            case 0x03: return new int[]{0x02, 0x00};
            case 0x04: return new int[]{(int) Math.round(num(v, "load") * 255 / 100)};
            case 0x05: return new int[]{(int) num(v, "coolant") + 40};
            case 0x06: case 0x07: return new int[]{(int) Math.round(num(v, "trim") * 128 / 100 + 128)};
            case 0x0B: return new int[]{(int) num(v, "map")};
            case 0x0C: {
                int rpm = (int) Math.round(num(v, "rpm") * 4);
                return new int[]{rpm >> 8, rpm & 0xFF};
            }
            case 0x0D: return new int[]{(int) num(v, "speed")};
            case 0x0F: return new int[]{(int) num(v, "intake") + 40};
            case 0x10: {
                int maf = (int) Math.round(num(v, "maf") * 100);
                return new int[]{maf >> 8, maf & 0xFF};
            }
            case 0x11: return new int[]{(int) Math.round(num(v, "throttle") * 255 / 100)};
            case 0x1F: {
                int s = (int) num(v, "runtime");
                return new int[]{s >> 8, s & 0xFF};
            }
            case 0x21: return new int[]{0x00, 0x00};
            case 0x2F: return new int[]{(int) Math.round(num(v, "fuel") * 255 / 100)};
            case 0x33: return new int[]{(int) num(v, "baro")};
            case 0x42: {
                int mv = (int) Math.round(num(v, "battery") * 1000);
                return new int[]{mv >> 8, mv & 0xFF};
            }
            case 0x46: return new int[]{(int) num(v, "ambient") + 40};
            default: return new int[]{0};
        }
    }

    /** A DTC such as P0420 as its two bytes: letter (P, C, B, U) and first digit in the top nibble. */
    static int dtc(String code) {
        return ("PCBU".indexOf(code.charAt(0)) << 14) | Integer.parseInt(code.substring(1, 5), 16);
    }
}
