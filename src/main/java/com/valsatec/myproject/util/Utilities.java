/*
 * Helpers that screens call through a shared instance or statically: network and input checks,
 * dialogs, keyboard hiding, runtime permission requests and date reformatting. getInstance creates
 * the single instance once and, on every call with a non-null context, replaces the stored
 * application context that isNetworkAvailable reads and, for an activity, the weak reference that
 * hideKeyboard reads; those two act on whatever context came last. Permission helpers either
 * answer at once or add a headless fragment that asks the system and reports through
 * OnPermissonResult.
 */
package com.valsatec.myproject.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * App-wide helper: network check, dialogs, input checks, runtime permissions and date formats.
 * The statics carry the car chosen on the home screen between screens.
 */
public class Utilities {
    /**
     * Chosen shop index, 0 until a screen sets it.
     */
    public static int selected_shop = 0;
    public static String vehicle_id = "";
    /**
     * Coordinates kept as text, "0.0" until set.
     */
    public static String vehicle_lat = "0.0";
    public static String vehicle_long = "0.0";

    /**
     * Created by the first getInstance call and never replaced.
     */
    private static Utilities instance;
    /** The application context of the contexts handed to getInstance. */
    private static Context context;
    /** The latest activity handed to getInstance, held weakly. */
    private static WeakReference<Activity> activityRef;

    private Utilities() {
    }

    public static Utilities getInstance(Context ctx) {
        if (instance == null) {
            instance = new Utilities();
        }
        if (ctx != null) {
            // Falls back to ctx itself when it has no application context.
            context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
            // A non-activity context keeps the earlier activity reference.
            if (ctx instanceof Activity) {
                activityRef = new WeakReference<>((Activity) ctx);
            }
        }
        return instance;
    }

    /**
     * The stored context stays null until getInstance has received a non-null one.
     */
    public boolean isNetworkAvailable() {
        return UtilMethod.isNetworkAvailable(context);
    }

    /**
     * Message dialog with one button that only closes it.
     */
    public void dialogOK(Context context, String title, String message, String buttonText, boolean cancelable) {
        // A null listener lets the button simply close the dialog; the context must be able to
        // show windows, such as an activity.
        new AlertDialog.Builder(context).setTitle(title).setMessage(message).setCancelable(cancelable)
                .setPositiveButton(buttonText, null).show();
    }

    /**
     * Tells the user the session has ended; the button restarts the app at its launcher (splash) screen,
     * which shows Welcome because the caller has already cleared the login.
     */
    public void dialogExpireToken(final Activity activity, String title, String message, String buttonText, boolean cancelable) {
        new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setCancelable(cancelable)
                .setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Starts the launcher activity in a new task and clears the current one,
                        // so Back cannot return to the old screens.
                        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        activity.startActivity(intent);
                        activity.finish();
                    }
                }).show();
    }

    public static void showGPSDisabledAlertToUser(final Context context) {
        // Not cancelable, so the user must pick a button; Cancel only closes it.
        new AlertDialog.Builder(context).setMessage("GPS is disabled in your device. Would you like to enable it?")
                .setCancelable(false)
                .setPositiveButton("Enable GPS", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Only opens the location settings screen; GPS is not checked again here.
                        context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton("Cancel", null).show();
    }

    public static void hideKeyboard() {
        // Uses the activity from the latest getInstance call and does nothing if it was collected
        // or no view has focus.
        Activity current = activityRef != null ? activityRef.get() : null;
        if (current != null) {
            View view = current.getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) current.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    public boolean checkEmail(String email) {
        return UtilMethod.isValidEmail(email);
    }

    /**
     * 10 to 13 digits, optionally after a "+".
     */
    public boolean checkMobile(String mobile) {
        // matches tests the whole string: "+919876543210" (12 digits) passes, while "12345",
        // "98-765" and anything with spaces fail.
        return mobile != null && mobile.matches("\\+?[0-9]{10,13}");
    }

    public static Long getAppFirstInstallTime(Context context) {
        try {
            // Milliseconds since the epoch; 0 is returned if the package lookup fails.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            return 0L;
        }
    }

    /**
     * True when all are granted; otherwise asks for the missing ones with requestCode, and the
     * activity's onRequestPermissionsResult receives the answer.
     */
    public boolean checkPermissions(Activity activity, String[] permissions, int requestCode) {
        String[] missing = missing(activity, permissions);
        if (missing.length == 0) {
            return true;
        }
        // Asks only for the missing permissions, leaving granted ones out.
        ActivityCompat.requestPermissions(activity, missing, requestCode);
        return false;
    }

    public void checkPermissionPhone(Activity activity, OnPermissonResult result) {
        // As with the location and camera helpers below, true is reported only when both
        // permissions end up granted.
        request(activity, new String[]{Manifest.permission.CALL_PHONE, Manifest.permission.SEND_SMS}, result);
    }

    public void checkLocationPermission(Activity activity, OnPermissonResult result) {
        request(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, result);
    }

    public void checkPermissionCamera(Activity activity, OnPermissonResult result) {
        request(activity, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, result);
    }

    /**
     * Keeps the input order; an empty result means everything is granted.
     */
    private static String[] missing(Context context, String[] permissions) {
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing.toArray(new String[0]);
    }

    /**
     * Reports at once when everything is granted; otherwise asks through a headless fragment
     * that reports the user's answer.
     */
    private void request(Activity activity, String[] permissions, OnPermissonResult result) {
        String[] missing = missing(activity, permissions);
        if (missing.length == 0) {
            result.onPermissionResult(true);
            return;
        }
        PermissionFragment fragment = new PermissionFragment();
        // The callback is held in a field because the Bundle carries only the permission names.
        fragment.result = result;
        Bundle args = new Bundle();
        args.putStringArray("permissions", missing);
        fragment.setArguments(args);
        ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction()
                .add(fragment, "PermissionFragment").commitNowAllowingStateLoss();
    }

    /**
     * Has no view; it exists only to receive the answer to the request it starts in onCreate.
     */
    public static class PermissionFragment extends Fragment {
        OnPermissonResult result;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The fragment receives the answer itself, so this code only needs to be unique within
            // it.
            requestPermissions(getArguments().getStringArray("permissions"), 1);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // An empty result, as when the request is interrupted, counts as denied; otherwise
            // every entry must be granted, e.g. granted plus denied gives false.
            boolean granted = grantResults.length > 0;
            for (int grant : grantResults) {
                granted &= grant == PackageManager.PERMISSION_GRANTED;
            }
            // Removes itself before reporting, so each request adds a fresh fragment.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (result != null) {
                result.onPermissionResult(granted);
            }
        }
    }

    /** "yyyy-MM-dd HH:mm:ss" to "dd MMM yyyy". */
    public static String formateDateShow(String date) {
        return format(date, "dd MMM yyyy");
    }

    /** "yyyy-MM-dd HH:mm:ss" to "hh:mm a". */
    public static String formateTimeShow(String date) {
        return format(date, "hh:mm a");
    }

    /** "yyyy-MM-dd HH:mm:ss" to "MMM dd, yyyy". */
    public static String formateDateRating(String date) {
        return format(date, "MMM dd, yyyy");
    }

    /** Chat time stamp: "yyyy-MM-dd HH:mm:ss" to "dd MMM, hh:mm a". */
    public String formateCal(String date) {
        // Instance method unlike the other three, so callers go through getInstance.
        return format(date, "dd MMM, hh:mm a");
    }

    /**
     * Text that does not start with a server date and time is returned unchanged.
     */
    private static String format(String date, String pattern) {
        try {
            // Parses with "yyyy-MM-dd HH:mm" from the start of the text, so trailing seconds are
            // ignored; a value at 14:07:45 gives "02:07 PM" with "hh:mm a".
            return new SimpleDateFormat(pattern, Locale.ENGLISH)
                    .format(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH).parse(date));
        } catch (Exception e) {
            // Null, empty or differently formatted input comes back unchanged, null included.
            return date;
        }
    }
}
