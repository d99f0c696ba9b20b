package com.valsatec.myproject;

import android.app.Dialog;
import android.support.v4.app.Fragment;

import com.valsatec.myproject.activity.MainActivity;

import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import host.Device;
import host.ObdAdapter;

/** The OBD tests' phone: logs the OBD user in and connects the adapter, and ends the app after. */
public final class ObdPhone {

    private ObdPhone() {
    }

    /** From the start: log in as obd@example.com, answer the OBD prompt, pick the adapter; then the first reads. */
    public static Device connected() throws Exception {
        Device phone = connect();
        long until = System.currentTimeMillis() + 120000;
        while (ObdAdapter.uploads("vehicle3/upload_diag_data").size() == diagUploads && System.currentTimeMillis() < until) {
            phone.waitFor(0.3); // the first poll, then the mode 01 read that follows it
        }
        while (ShadowDialog.getShownDialogs().stream().anyMatch(Dialog::isShowing) && System.currentTimeMillis() < until) {
            phone.waitFor(0.5); // the home screen's requests, started by the connection, under their loader
        }
        while (!(BtOBDService.ECU_CONNECTED && obdThreadSleeps()) && System.currentTimeMillis() < until) {
            phone.waitFor(0.1); // the connection's talk, then a poll it started: the diagnostics screens talk to the adapter on their own
        }
        return phone;
    }

    /** From the start: log in, answer the OBD prompt, set the car as given (found as it was), pick the adapter. */
    public static Device connect(String... car) throws Exception {
        Device phone = Device.start();
        ObdAdapter.reset();
        for (String line : new String[]{"wait 4", "tap tv_message", "wait 1", "type et_email_or_user_id obd@example.com",
                "type et_password secret31", "tap tv_login", "wait 4", "tap android:button1", "wait 1"}) {
            phone.command(line);
        }
        for (String line : car) {
            phone.command(line);
        }
        diagUploads = ObdAdapter.uploads("vehicle3/upload_diag_data").size();
        phone.command("tap list_discovered 2");
        return phone;
    }

    private static int diagUploads;

    private static boolean obdThreadSleeps() {
        for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
            StackTraceElement[] at = t.getValue();
            if (t.getKey() instanceof BtOBDService.OBDMainThread) {
                return at.length > 1 && at[0].getMethodName().equals("sleep") && at[1].getMethodName().equals("run");
            }
        }
        return false;
    }

    private static boolean obdThreadRuns() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t instanceof BtOBDService.OBDMainThread) {
                return true;
            }
        }
        return false;
    }

    /**
     * The app's exit stops the OBD service and ends the process. Robolectric keeps the process, so
     * the home screen stops (dropping its receivers) and the statics a new process starts without
     * are cleared: the socket discovery handed over, the message count, the ECU flag.
     */
    public static void exit(Device phone) throws Exception {
        MainActivity main = (MainActivity) MainActivity.context;
        if (phone == null || main == null) {
            return;
        }
        // A new process starts out of diagnostics mode; cleared first, the service's close drops
        // its socket's streams (kept in diagnostics mode), which a new process would not have.
        BtOBDService.DIAG_MODE = false;
        main.stopBtService();
        for (long until = System.currentTimeMillis() + 60000; obdThreadRuns() && System.currentTimeMillis() < until; ) {
            phone.waitFor(0.2); // the stopped service's thread ends after its sleep
        }
        Fragment home = main.getSupportFragmentManager().findFragmentByTag("Dashboard");
        if (home != null && home.isAdded()) {
            home.onStop();
        }
        MainActivity.btSocket = null;
        BtOBDService.OBDMSGCount = 0;
        BtOBDService.ECU_CONNECTED = false;
    }
}
