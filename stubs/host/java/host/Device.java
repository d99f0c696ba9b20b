package host;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.telephony.TelephonyManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.SupportMapFragment;
import com.valsatec.myproject.activity.SplashActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Stand-in for the phone the app runs on (the host's part, not the app's): it starts the
 * stand-in services, grants the permissions the manifest asks for, gives GPS a fix, starts
 * SplashActivity, and then plays the part of Android for the activities and services that the
 * app starts (and destroys the services it stops). {@link #command} runs one typed command (see
 * {@link Phone}).
 */
public final class Device {

    final Application app = RuntimeEnvironment.getApplication();
    private final Deque<ActivityController<? extends Activity>> activities = new ArrayDeque<>();
    private final Map<Class<?>, Service> services = new HashMap<>();
    private int screens;
    private Toast lastToast;

    /** A phone command that a stand-in adds (its name, then the rest of the line). */
    public interface Command {
        void run(Device phone, String args) throws Exception;
    }

    /** The stand-ins' commands by name, added when they register. */
    static final Map<String, Command> commands = new HashMap<>();

    private static Device last;

    public static Device start() throws Exception {
        close();
        WebService.start().reset();
        return last = new Device();
    }

    /** The run ends (a test's end): the app's screens stop and close, so the next run starts clean. */
    public static void close() {
        while (last != null && !last.activities.isEmpty()) {
            try {
                ActivityController<? extends Activity> screen = last.activities.pop();
                if (!screen.get().isDestroyed()) {
                    screen.pause().stop().destroy();
                }
            } catch (RuntimeException e) {
                System.out.println("phone: closing: " + e);
            }
        }
        last = null;
    }

    private Device() throws Exception {
        String[] permissions = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf(app).grantPermissions(permissions);
        // The phone's owner: its number and e-mail account (Welcome hands them to Login).
        shadowOf(AccountManager.get(app)).addAccount(new Account("owner@example.com", "com.google"));
        shadowOf((TelephonyManager) app.getSystemService(android.content.Context.TELEPHONY_SERVICE)).setLine1Number("4085550100");
        gps(37.3318, -122.0312);
        ChatServer.newToken(this);
        activities.push(Robolectric.buildActivity(SplashActivity.class).setup());
        settle();
    }

    /** Runs one command; false once it is "quit". */
    public boolean command(String line) throws Exception {
        String[] w = line.trim().split("\\s+", 3);
        Command added = commands.get(w[0]);
        switch (w[0]) {
            case "": return true;
            case "quit": return false;
            case "screen": System.out.print(screen()); break;
            case "tap": tap(w[1], w.length > 2 ? Integer.parseInt(w[2]) : -1); break;
            case "type": type(w[1], w.length > 2 ? w[2] : ""); break;
            case "back": back(); break;
            case "menu": menu(); break;
            case "scroll": ((RecyclerView) find(w[1]).get(0)).scrollBy(0, 10000); break; // a finger's swipe to the list's end
            case "wait": waitFor(Double.parseDouble(w[1])); break;
            case "gps": gps(Double.parseDouble(w[1]), Double.parseDouble(w[2])); break;
            default:
                if (added == null) {
                    System.out.println("phone: unknown command " + w[0]);
                } else {
                    added.run(this, line.trim().substring(w[0].length()).trim());
                }
        }
        settleLoaded();
        return true;
    }

    /** The app settles; the person waits while its loader (a progress dialog that cannot be cancelled) shows. */
    private void settleLoaded() throws Exception {
        settle();
        for (int i = 0; i < 500 && dialog() instanceof ProgressDialog; i++) {
            Thread.sleep(20);
            settle();
        }
    }

    public Activity top() {
        if (activities.isEmpty()) {
            throw new IllegalStateException("the app has closed");
        }
        return activities.peek().get();
    }

    /** True after the home key, until an activity starts: the app is in the background. */
    boolean background;

    /** The home key: the app's top activity stops. */
    void home() {
        activities.peek().pause().stop();
        background = true;
    }

    /** The running service of that class, created on first use as Android does. */
    @SuppressWarnings("unchecked")
    Service service(Class<?> type, Intent intent) {
        if (!services.containsKey(type)) {
            services.put(type, Robolectric.buildService((Class<Service>) type, intent).create().get());
        }
        return services.get(type);
    }

    /** The showing dialog on top, else null. */
    Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** The top window's root: the showing dialog's, else the top activity's. */
    public View window() {
        Dialog dialog = dialog();
        return dialog != null ? dialog.getWindow().getDecorView() : top().getWindow().getDecorView();
    }

    /** The visible views of the top window, one a line, and a PNG of it. */
    public String screen() throws Exception {
        View root = window();
        StringBuilder sb = new StringBuilder("== " + (dialog() != null ? "dialog over " : "")
                + top().getClass().getSimpleName() + "\n");
        for (View v : views(root)) {
            String id = v.getId() > 0 ? name(v.getId()) : null;
            CharSequence text = v instanceof TextView ? ((TextView) v).getText() : null;
            if (text != null && text.length() == 0 && v instanceof EditText) {
                text = ((EditText) v).getHint() == null ? null : "(" + ((EditText) v).getHint() + ")";
            }
            if (id == null && (text == null || text.length() == 0)) {
                continue;
            }
            sb.append(id == null ? "-" : id).append("  ").append(v.getClass().getSimpleName());
            if (text != null && text.length() > 0) {
                sb.append("  \"").append(text.toString().replace("\n", " ")).append('"');
            }
            if (v instanceof Checkable) {
                sb.append(((Checkable) v).isChecked() ? "  [checked]" : "  [unchecked]");
            }
            if (!v.isEnabled()) {
                sb.append("  [disabled]");
            }
            if (v instanceof ImageView && ((ImageView) v).getDrawable() != null
                    && shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId() > 0) {
                sb.append("  image ").append(name(shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId()));
            }
            if (v instanceof TextView && ((TextView) v).getError() != null) {
                sb.append("  error \"").append(((TextView) v).getError()).append('"');
            }
            sb.append('\n');
        }
        Toast toast = ShadowToast.getLatestToast();
        if (toast != null && toast != lastToast) {
            lastToast = toast;
            sb.append("toast  \"").append(ShadowToast.getTextOfLatestToast()).append("\"\n");
        }
        sb.append(maps());
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/phone/screen-" + (++screens) + ".png");
            png.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            sb.append("(picture: ").append(png.getPath()).append(")\n");
        }
        return sb.toString();
    }

    /** What the visible maps of the top screen hold (the map stand-in keeps it): markers, lines, camera. */
    private String maps() {
        StringBuilder sb = new StringBuilder();
        if (dialog() == null && top() instanceof FragmentActivity) {
            for (Fragment f : fragments(((FragmentActivity) top()).getSupportFragmentManager())) {
                if (f instanceof SupportMapFragment && f.isVisible()) {
                    ((SupportMapFragment) f).getMapAsync(map -> sb.append(map));
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        return sb.toString();
    }

    private static List<Fragment> fragments(FragmentManager manager) {
        List<Fragment> out = new ArrayList<>();
        for (Fragment f : manager.getFragments()) {
            if (f != null && f.isAdded()) {
                out.add(f);
                out.addAll(fragments(f.getChildFragmentManager()));
            }
        }
        return out;
    }

    private static List<View> views(View root) {
        List<View> out = new ArrayList<>();
        if (root.getVisibility() != View.VISIBLE) {
            return out;
        }
        out.add(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(views(((ViewGroup) root).getChildAt(i)));
            }
        }
        return out;
    }

    private String name(int id) {
        try {
            String name = app.getResources().getResourceEntryName(id);
            return app.getResources().getResourcePackageName(id).equals("android") ? "android:" + name : name;
        } catch (Exception e) {
            return null;
        }
    }

    /** The visible views of the top window with this id name, in screen order. */
    List<View> find(String id) {
        List<View> found = new ArrayList<>();
        for (View v : views(window())) {
            if (v.getId() > 0 && id.equals(name(v.getId()))) {
                found.add(v);
            }
        }
        if (found.isEmpty()) {
            System.out.println("phone: no view " + id);
        }
        return found;
    }

    /**
     * Taps the view, or item n of a list or spinner, or the nth view of that id (list rows). A
     * disabled view (list, row) can't be pressed: the phone says "disabled" instead. A list's row
     * is brought into view first, and the app settles (a page it asks for loads) before the touch.
     */
    void tap(String id, int n) throws Exception {
        List<View> found = find(id);
        if (found.isEmpty()) {
            return;
        }
        View v = found.get(0);
        if (n >= 0 && v instanceof Spinner) {
            if (enabled(v, id)) {
                ((Spinner) v).setSelection(n);
            }
        } else if (n >= 0 && v instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v;
            if (enabled(v, id)) {
                list.performItemClick(list.getAdapter().getView(n, null, list), n, list.getAdapter().getItemId(n));
            }
        } else if (n >= 0 && v instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) v;
            list.scrollToPosition(n);
            list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
            list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
            settleLoaded();
            View row = list.findViewHolderForAdapterPosition(n).itemView;
            if (enabled(row, id + " " + n)) {
                row.performClick();
            }
        } else if (n < found.size()) {
            if (enabled(found.get(Math.max(n, 0)), id)) {
                found.get(Math.max(n, 0)).performClick();
            }
        } else {
            System.out.println("phone: no item " + n + " of " + id);
        }
    }

    /** A person can't press a disabled view: the phone says so. */
    private static boolean enabled(View v, String what) {
        if (!v.isEnabled()) {
            System.out.println("phone: disabled " + what);
        }
        return v.isEnabled();
    }

    void type(String id, String text) {
        for (View v : find(id)) {
            ((TextView) v).setText(text);
            return;
        }
    }

    void back() {
        Dialog dialog = dialog();
        if (dialog != null) {
            dialog.onBackPressed();
        } else {
            top().onBackPressed();
        }
    }

    void menu() {
        for (View v : views(top().getWindow().getDecorView())) {
            if (v instanceof DrawerLayout) {
                ((DrawerLayout) v).openDrawer(GravityCompat.START, false);
                return;
            }
        }
        System.out.println("phone: this screen has no menu");
    }

    /** Moves the app's clock on in steps while its background requests run for real. */
    public void waitFor(double seconds) throws Exception {
        for (long ms = 0; ms < seconds * 1000; ms += 100) {
            Thread.sleep(20);
            ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
            for (int i = 0; i < 500 && (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()); i++) {
                Thread.sleep(20); // the app's requests finish before its clock moves on, however busy the machine
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            settle();
        }
    }

    public void gps(double lat, double lon) {
        LocationManager lm = (LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            shadowOf(lm).setProviderEnabled(provider, true);
            Location fix = new Location(provider);
            fix.setLatitude(lat);
            fix.setLongitude(lon);
            fix.setAccuracy(5);
            fix.setTime(System.currentTimeMillis());
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(lm).simulateLocation(fix);
        }
    }

    /**
     * Android's part: runs what is due on the main thread, starts the activities and services
     * that the app asked for, and drops finished activities (the last one closes the app).
     */
    @SuppressWarnings("unchecked")
    void settle() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent intent; (intent = shadowOf(app).getNextStoppedService()) != null; ) {
            Service stopped = intent.getComponent() == null ? null : services.remove(Class.forName(intent.getComponent().getClassName()));
            if (stopped != null) {
                stopped.onDestroy();
            }
        }
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            Class<?> type = Class.forName(intent.getComponent().getClassName());
            Service service = services.get(type);
            if (service == null) {
                services.put(type, service = Robolectric.buildService((Class<Service>) type, intent).create().get());
            }
            service.onStartCommand(intent, 0, services.size());
        }
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (intent.getComponent() == null) {
                System.out.println("phone: opens " + intent.getAction() + " " + intent.getDataString());
                continue;
            }
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                while (!activities.isEmpty()) {
                    activities.pop().pause().stop().destroy();
                }
            }
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            if (!activities.isEmpty() && !background) {
                activities.peek().pause().stop();
                if (activities.peek().get().isFinishing()) {
                    activities.pop().destroy();
                }
            }
            background = false;
            activities.push(Robolectric.buildActivity(type, intent).setup());
        }
        while (activities.size() > 1 && activities.peek().get().isFinishing()) {
            Activity done = activities.pop().pause().stop().destroy().get();
            activities.peek().restart().start();
            try { // a result goes back to the activity that asked for it
                shadowOf(activities.peek().get()).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
            } catch (RuntimeException notAsked) {
                // started without a request for its result
            }
            activities.peek().resume();
        }
        if (activities.size() == 1 && activities.peek().get().isFinishing()) { // the last one: the app closes
            activities.pop().pause().stop().destroy();
            System.out.println("phone: the app has closed");
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
