/*
 * Builds and sends activity-log records to the server. Each public method gathers device facts
 * (Wi-Fi IP, GPS position when that provider is on, build details, current time), falls back to
 * the session user when no username is given, and encrypts and hex-encodes every value into
 * name/value maps that YourAsyncTask posts to a path under the session's web service directory.
 * Without a network, or without a stored base URL, a dialog is shown instead and nothing is sent.
 * The completion callbacks store the reply's code, message and success flag in instance fields.
 */
package com.valsatec.myproject.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.google.gson.Gson;
import com.valsatec.myproject.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONObject;
import org.json.JSONTokener;

public class ActivityLog implements AppConstants {
    /**
     * Only the constructor sets this; uploadOpenData and uploadActivityLog use it for services,
     * resources and the session, while uploadVehicleActivityLog uses its own context parameter
     * instead.
     */
    private Context context = null;
    private AppSession appSession = null;
    private Utilities utilities;
    LocationManager locationManager = null;
    /**
     * Defaults sent when the GPS provider is off; because they are fields, a later call on the
     * same instance reuses coordinates from an earlier GPS read.
     */
    String latitude = "0.0", longitude = "0.0";
    /**
     * Reused as a scratch slot: each entry gets a fresh map before it is added, so the list never
     * holds the same map twice.
     */
    HashMap<String, String> hashMap;
    /**
     * Written by the completion callbacks from the reply's "code", "message" and "success" keys;
     * optInt and optBoolean leave 0 and false when a key is absent.
     */
    private int code;
    private String message;
    private boolean success;
    private MCrypt mcrypt;

    public ActivityLog(Context context) {
        this.context = context;
    }

    /**
     * Sends an open-event record: the activity label, username and email come from the caller, the
     * rest is gathered here. Unlike uploadActivityLog, an empty username is left out of the list,
     * and a non-empty email is appended under the name "data".
     */
    public void uploadOpenData(String usrname, String emailId, String activity){
        appSession = new AppSession(context);
        utilities = Utilities.getInstance(context);
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        int ipAddress = wm.getConnectionInfo().getIpAddress();
        // WifiManager returns the IPv4 address with the first octet in the lowest byte, so the
        // bytes are read from low to high: 0x04030201 gives 1.2.3.4.
        String ip = String.format("%d.%d.%d.%d",
                (ipAddress & 0xff),
                (ipAddress >> 8 & 0xff),
                (ipAddress >> 16 & 0xff),
                (ipAddress >> 24 & 0xff));
        final String androidID = Build.SERIAL;
        Long firstInstallTime = Utilities.getAppFirstInstallTime(context);

        // A null name falls back to the logged-in user from AppSession; an empty string is kept
        // and handled at the username entry below.
        if (usrname == null) {
            usrname = appSession.getUser().getUsername();
        }

        // Without a network the user sees the network_error dialog, and nothing is queued or
        // retried.
        if (!utilities.isNetworkAvailable()) {
            utilities.dialogOK(context, "", context.getResources().getString(R.string.network_error), context.getResources().getString(R.string.ok), false);
            return;
        }
        // A missing or empty web service directory means the endpoint cannot be formed, so
        // BaseUrlTask is started against the base-URL service and the user is told to check the
        // connection; this call sends nothing.
        if (appSession.getUrls() == null || appSession.getUrls().getResult().getWebServiceDirectory() == null || appSession.getUrls().getResult().getWebServiceDirectory().equals("")) {
            new BaseUrlTask(context, false).execute("https://auto.acme.example/acme/api/auth2/baseUrl", "", "", "");
            utilities.dialogOK(context, "", context.getResources().getString(R.string.check_connection), context.getResources().getString(R.string.ok), false);
        } else {
            if (usrname != null) {
                // GPSTracker is consulted only when the GPS provider is enabled; otherwise the lat
                // and long entries carry the field values.
                if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    GPSTracker gps = new GPSTracker(context);
                    latitude = gps.getLatitude() + "";
                    longitude = gps.getLongitude() + "";
                }
                // Each entry is a map whose "name" key labels the field and whose "value" key
                // holds the hex of its encrypted text; entries are appended in a fixed order:
                // activity, username, devinfo, lat, long, ip, time, firstinstalltime, then data.
                final ArrayList<HashMap<String, String>> prescriptionList = new ArrayList<>();
                mcrypt = new MCrypt();
                try {
                    hashMap = new HashMap<>();
                    hashMap.put("name", "activity");
                    // The caller's label, which is "open" when this is called from the welcome
                    // screen.
                    hashMap.put("value", mcrypt.bytesToHex(mcrypt.encrypt(activity)));
                    prescriptionList.add(hashMap);
                    hashMap = new HashMap<>();
                    hashMap.put("name", "username");
                    // The map is created before this check, so an empty name leaves it unused and
                    // the list simply has no username entry.
                    if (usrname != null && !usrname.isEmpty()) {
                        hashMap.put("value", mcrypt.bytesToHex(mcrypt.encrypt(usrname)));
                        prescriptionList.add(hashMap);
                    }
                    String devicename = android.os.Build.DEVICE;
                    String brandname = android.os.Build.BRAND;
                    String devece_id = android.os.Build.ID;
                    String manufacturer = android.os.Build.MANUFACTURER;
                    String model = android.os.Build.MODEL;
                    String product = android.os.Build.PRODUCT;
                    // Packs build fields into one comma-separated string of the form "devid:
                    // <ID>,mnf: <maker>,model: <model>,brand: <brand>,device: <device>,os
                    // :ANDROID", which is encrypted as a single value.
                    String Device_info = "devid: " + devece_id + ",mnf: " + manufacturer + ",model: " + model + ",brand: " + brandname + ",device: " + devicename + ",os :ANDROID";
                    hashMap = new HashMap<>();
                    hashMap.put("name", "devinfo");
                    hashMap.put("value", mcrypt.bytesToHex(mcrypt.encrypt(Device_info)));
                    prescriptionList.add(hashMap);
                    hashMap = new HashMap<>();
                    hashMap.put("name", "lat");
                    hashMap.put("value", mcrypt.bytesToHex(mcrypt.encrypt(latitude)));
                    prescriptionList.add(hashMap);
                    hashMap = new HashMap<>();
                    hashMap.put("name", "long");
                    hashMap.put("value", mcrypt.bytesToHex(mcrypt.encrypt(longitude)));
                    prescriptionList.add(hashMap);
                    hashMap = new HashMap<>();
                    hashMap.put("name", "ip");
                    hashMap.put("value", mcrypt.bytesToHex(mcrypt.encrypt(ip)));
                    prescriptionList.add(hashMap);
                    Calendar c = Calendar.getInstance();
                    // Formats as year, month and day joined by dots, then "at", a 24-hour time and
                    // the time-zone name, in the device's default zone.
                    SimpleDateFormat df = new SimpleDateFormat("yyyy.MM.dd 'at' HH:mm:ss z");
                    String formattedDate = df.format(c.getTime());
                    hashMap = new HashMap<>();
                    hashMap.put("name", "time");
                    hashMap.put("value", mcrypt.bytesToHex(mcrypt.encrypt(formattedDate)));
                    prescriptionList.add(hashMap);
                    hashMap = new HashMap<>();
                    hashMap.put("name", "firstinstalltime");
                    // The install time is sent as the decimal text of the Long returned by
                    // Utilities.
                    hashMap.put("value", mcrypt.bytesToHex(mcrypt.encrypt(firstInstallTime.toString())));
                    prescriptionList.add(hashMap);

                    hashMap = new HashMap<>();
                    //email
                    if (emailId != null && !emailId.isEmpty()) {
                        hashMap.put("name", "data");
                        hashMap.put("value", mcrypt.bytesToHex(mcrypt.encrypt(emailId)));
                        prescriptionList.add(hashMap);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                OnTaskCompleted onTaskCompleted = new OnTaskCompleted() {
                    @Override
                    public void onTaskCompleted(String result) {
                        try {
                            // The reply is parsed only when its first JSON value is an object; a
                            // plain string or array reply is ignored.
                            if (new JSONTokener(result).nextValue() instanceof JSONObject) {
                                JSONObject object = new JSONObject(result);
                                code = object.optInt("code");
                                message = object.optString("message");
                                success = object.optBoolean("success");
                                if (success) {
                                }

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };

                // The endpoint is the stored directory followed directly by "auth2/activitylog",
                // with no separator inserted.
                YourAsyncTask yourAsyncTask = new YourAsyncTask(context, onTaskCompleted, prescriptionList, "", true);
                yourAsyncTask.execute(appSession.getUrls().getResult().getWebServiceDirectory() + "auth2/activitylog");
            }

        }
    }

    /**
     * Sends a record for a named activity with the same device facts as uploadOpenData, but always
     * includes a username entry and never an email entry.
     */
    public void uploadActivityLog(String usrname, String activity){
        appSession = new AppSession(context);
        utilities = Utilities.getInstance(context);
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        int ipAddress = wm.getConnectionInfo().getIpAddress();
        String ip = String.format("%d.%d.%d.%d",
                (ipAddress & 0xff),
                (ipAddress >> 8 & 0xff),
                (ipAddress >> 16 & 0xff),
                (ipAddress >> 24 & 0xff));
        final String androidID = Build.SERIAL;
        Long firstInstallTime = Utilities.getAppFirstInstallTime(context);

        // Same fallback as in uploadOpenData: a null name is replaced by the session user's name.
        if (usrname == null) {
            usrname = appSession.getUser().getUsername();
        }

        if (!utilities.isNetworkAvailable()) {
            utilities.dialogOK(context, "", context.getResources().getString(R.string.network_error), context.getResources().getString(R.string.ok), false);
            return;
        }
        if (appSession.getUrls() == null || appSession.getUrls().getResult().getWebServiceDirectory() == null || appSession.getUrls().getResult().getWebServiceDirectory().equals("")) {
            new BaseUrlTask(context, false).execute("https://auto.acme.example/acme/api/auth2/baseUrl", "", "", "");
            utilities.dialogOK(context, "", context.getResources().getString(R.string.check_connection), context.getResources().getString(R.string.ok), false);
        } else {
            // After the fallback a null name can only come from the session user; in that case
            // nothing is sent and no dialog appears.
            if (usrname != null) {
                if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    GPSTracker gps = new GPSTracker(context);
                    latitude = gps.getLatitude() + "";
                    longitude = gps.getLongitude() + "";
                }
                final ArrayList<HashMap<String, String>> prescriptionList = new ArrayList<>();
                mcrypt = new MCrypt();
                try {
                    hashMap = new HashMap<>();
                    hashMap.put("name", "activity");
                    hashMap.put("value", mcrypt.bytesToHex(mcrypt.encrypt(activity)));
                    prescriptionList.add(hashMap);
                    hashMap = new HashMap<>();
                    hashMap.put("name", "username");
                    // Added unconditionally, so an empty name still produces a username entry.
                    hashMap.put("value", mcrypt.bytesToHex(mcrypt.encrypt(usrname)));
                    prescriptionList.add(hashMap);
                    String devicename = android.os.Build.DEVICE;
                    String brandname = android.os.Build.BRAND;
                    String devece_id = android.os.Build.ID;
                    String manufacturer = android.os.Build.MANUFACTURER;
                    String model = android.os.Build.MODEL;
                    String product = android.os.Build.PRODUCT;
                    String Device_info = "devid: " + devece_id + ",mnf: " + manufacturer + ",model: " + model + ",brand: " + brandname + ",device: " + devicename + ",os :ANDROID";
                    hashMap = new HashMap<>();
                    hashMap.put("name", "devinfo");
                    hashMap.put("value", mcrypt.bytesToHex(mcrypt.encrypt(Device_info)));
                    prescriptionList.add(hashMap);
                    hashMap = new HashMap<>();
                    hashMap.put("name", "lat");
                    hashMap.put("value", mcrypt.bytesToHex(mcrypt.encrypt(latitude)));
                    prescriptionList.add(hashMap);
                    hashMap = new HashMap<>();
                    hashMap.put("name", "long");
                    hashMap.put("value", mcrypt.bytesToHex(mcrypt.encrypt(longitude)));
                    prescriptionList.add(hashMap);
                    hashMap = new HashMap<>();
                    hashMap.put("name", "ip");
                    hashMap.put("value", mcrypt.bytesToHex(mcrypt.encrypt(ip)));
                    prescriptionList.add(hashMap);
                    Calendar c = Calendar.getInstance();
                    SimpleDateFormat df = new SimpleDateFormat("yyyy.MM.dd 'at' HH:mm:ss z");
                    String formattedDate = df.format(c.getTime());
                    hashMap = new HashMap<>();
                    hashMap.put("name", "time");
                    hashMap.put("value", mcrypt.bytesToHex(mcrypt.encrypt(formattedDate)));
                    prescriptionList.add(hashMap);
                    hashMap = new HashMap<>();
                    hashMap.put("name", "firstinstalltime");
                    hashMap.put("value", mcrypt.bytesToHex(mcrypt.encrypt(firstInstallTime.toString())));
                    prescriptionList.add(hashMap);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                OnTaskCompleted onTaskCompleted = new OnTaskCompleted() {
                    @Override
                    public void onTaskCompleted(String result) {
                        try {
                            if (new JSONTokener(result).nextValue() instanceof JSONObject) {
                                JSONObject object = new JSONObject(result);
                                code = object.optInt("code");
                                message = object.optString("message");
                                success = object.optBoolean("success");
                                // Besides the status fields, a "result" object in the reply is
                                // mapped to UserDTO with Gson; a missing or non-object result
                                // leaves it null.
                                Gson gson = new Gson();
                                UserDTO userDTO = null;
                                if (object.optJSONObject("result") != null) {
                                    userDTO = gson.fromJson(object.optJSONObject("result").toString(), UserDTO.class);
                                }
                                if (success) {
                                }

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };

                // Posts to the same activitylog endpoint as uploadOpenData.
                YourAsyncTask yourAsyncTask = new YourAsyncTask(context, onTaskCompleted, prescriptionList, "", true);
                yourAsyncTask.execute(appSession.getUrls().getResult().getWebServiceDirectory() + "auth2/activitylog");
            }

        }
    }

    /**
     * Logs an activity against a vehicle: the record carries the vehicle id under "vin" but no
     * device info, install time or email. Services, resources and the session come from the
     * context argument rather than the constructor's.
     */
    public void uploadVehicleActivityLog(Context context, String usrname, String vehicleId, String activity) {
        this.appSession = new AppSession(context);
        this.utilities = Utilities.getInstance(context);
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        int ipAddress = wm.getConnectionInfo().getIpAddress();
        String ip = String.format("%d.%d.%d.%d",
                (ipAddress & 0xff),
                (ipAddress >> 8 & 0xff),
                (ipAddress >> 16 & 0xff),
                (ipAddress >> 24 & 0xff));
        final String androidID = Build.SERIAL;
        if (usrname == null) {
            usrname = this.appSession.getUser().getUsername();
        }

        // Unlike the other two methods, the three outcomes form an if/else-if/else chain instead
        // of using an early return, with the same effect.
        if (!this.utilities.isNetworkAvailable()) {
            this.utilities.dialogOK(context, "", context.getResources().getString(R.string.network_error), context.getResources().getString(R.string.ok), false);
        } else if (this.appSession.getUrls() == null || this.appSession.getUrls().getResult().getWebServiceDirectory() == null || this.appSession.getUrls().getResult().getWebServiceDirectory().equals("")) {
            new BaseUrlTask(context, false).execute("https://auto.acme.example/acme/api/auth2/baseUrl", "", "", "");
            this.utilities.dialogOK(context, "", context.getResources().getString(R.string.check_connection), context.getResources().getString(R.string.ok), false);
        } else {
            if (usrname != null) {
                // "gps" is the value of LocationManager.GPS_PROVIDER, so this is the same check as
                // in the other methods.
                if (this.locationManager.isProviderEnabled("gps")) {
                    GPSTracker gps = new GPSTracker(context);
                    this.latitude = gps.getLatitude() + "";
                    this.longitude = gps.getLongitude() + "";
                }
                // Entry order here is activity, username, vin, lat, long, ip, time, each value
                // encrypted and hex-encoded as elsewhere.
                ArrayList<HashMap<String, String>> prescriptionList = new ArrayList();
                this.mcrypt = new MCrypt();
                try {
                    this.hashMap = new HashMap();
                    this.hashMap.put("name", "activity");
                    // bytesToHex is called on the class here and through an instance in the other
                    // methods, so it is a static method either way.
                    this.hashMap.put("value", MCrypt.bytesToHex(this.mcrypt.encrypt(activity)));
                    prescriptionList.add(hashMap);
                    this.hashMap = new HashMap();
                    this.hashMap.put("name", "username");
                    this.hashMap.put("value", MCrypt.bytesToHex(this.mcrypt.encrypt(usrname)));
                    prescriptionList.add(hashMap);
                    this.hashMap = new HashMap();
                    this.hashMap.put("name", "vin");
                    this.hashMap.put("value", MCrypt.bytesToHex(this.mcrypt.encrypt(vehicleId)));
                    prescriptionList.add(hashMap);
                    this.hashMap = new HashMap();
                    this.hashMap.put("name", "lat");
                    this.hashMap.put("value", MCrypt.bytesToHex(this.mcrypt.encrypt(this.latitude)));
                    prescriptionList.add(hashMap);
                    this.hashMap = new HashMap();
                    this.hashMap.put("name", "long");
                    this.hashMap.put("value", MCrypt.bytesToHex(this.mcrypt.encrypt(this.longitude)));
                    prescriptionList.add(hashMap);
                    this.hashMap = new HashMap();
                    this.hashMap.put("name", "ip");
                    this.hashMap.put("value", MCrypt.bytesToHex(this.mcrypt.encrypt(ip)));
                    prescriptionList.add(hashMap);
                    Calendar c = Calendar.getInstance();
                    // The annotation only silences the lint warning about a SimpleDateFormat built
                    // without a locale; the pattern matches the other two methods.
                    @SuppressLint("SimpleDateFormat") SimpleDateFormat df = new SimpleDateFormat("yyyy.MM.dd 'at' HH:mm:ss z");
                    String formattedDate = df.format(c.getTime());
                    this.hashMap = new HashMap();
                    this.hashMap.put("name", "time");
                    this.hashMap.put("value", MCrypt.bytesToHex(this.mcrypt.encrypt(formattedDate)));
                    prescriptionList.add(hashMap);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Same reply handling as uploadActivityLog: status fields are stored, and "result"
                // is mapped to UserDTO when it is an object.
                OnTaskCompleted onTaskCompleted = new OnTaskCompleted() {
                    public void onTaskCompleted(String result) {
                        try {
                            if (new JSONTokener(result).nextValue() instanceof JSONObject) {
                                JSONObject object = new JSONObject(result);
                                code = object.optInt("code");
                                message = object.optString("message");
                                success = object.optBoolean("success");
                                Gson gson = new Gson();
                                UserDTO userDTO = null;
                                if (object.optJSONObject("result") != null) {
                                    userDTO = (UserDTO) gson.fromJson(object.optJSONObject("result").toString(), UserDTO.class);
                                }
                                if (success) {
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
                // Unlike the other two methods, this passes the session user's auth token to
                // YourAsyncTask and posts to "vehicle3/vehicle_activitylog" under the stored
                // directory.
                new YourAsyncTask(context, onTaskCompleted, prescriptionList, this.appSession.getUser().getAuthToken(), true).execute(new String[]{this.appSession.getUrls().getResult().getWebServiceDirectory() + "vehicle3/vehicle_activitylog"});
            }
        }
    }
}
