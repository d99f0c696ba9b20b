/*
 * Shows the login form, checks the entered identifier and password and, once location permission
 * is granted and GPS is on, reads coordinates and posts the login request. onClick gathers form
 * and device values into fields, and isValid checks them. callLoginApi then encrypts the
 * identifier and password, adds device, location and Wi-Fi IP entries, and sends everything
 * through YourAsyncTask. The response callback decrypts the user record into AppSession and routes
 * to email verification, vehicle setup or the main activity. Sign-up and forgot-password taps swap
 * in other fragments, keeping this one on the back stack.
 */
package com.valsatec.myproject.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.valsatec.myproject.R;
import com.valsatec.myproject.activity.MainActivity;
import com.valsatec.myproject.util.ActivityLog;
import com.valsatec.myproject.util.AppConstants;
import com.valsatec.myproject.util.AppSession;
import com.valsatec.myproject.util.BaseFragment;
import com.valsatec.myproject.util.BaseUrlTask;
import com.valsatec.myproject.util.GPSTracker;
import com.valsatec.myproject.util.MCrypt;
import com.valsatec.myproject.util.MyChat;
import com.valsatec.myproject.util.OnPermissonResult;
import com.valsatec.myproject.util.OnTaskCompleted;
import com.valsatec.myproject.util.UserDTO;
import com.valsatec.myproject.util.Utilities;
import com.valsatec.myproject.util.YourAsyncTask;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import org.json.JSONTokener;

public class Login extends BaseFragment implements View.OnClickListener, AppConstants {
    private TextView tvLogin, tvForgotPass, tvSignUp;

    /**
     * Set from the response's code, message and success keys inside the login callback; message is
     * the text the failure dialog shows.
     */
    private int code;
    private String message;
    private boolean success;
    private EditText etEmailId, etPassword;

    private Utilities utilities;
    private AppSession appSession;
    private MCrypt mcrypt;
    private Context context;

    /**
     * Reused for each name/value entry sent to the server; a fresh map is assigned before every
     * add, because the list keeps references and reusing one map would make earlier entries
     * change.
     */
    HashMap<String, String> hashMap;

    /**
     * Filled in onClick from the form and device, then read later by the permission callback when
     * the request is finally built.
     */
    String email = "";
    String password = "";
    String device_id = "";
    String device_type = "";
    String notification_id = "";
    String app_version = "";
    private LinearLayout ll_parent;

    GPSTracker gpsTracker;
    LocationManager locationManager;

    /**
     * Copied from the fragment arguments and passed on unchanged to Registration when sign-up is
     * tapped.
     */
    String gemail = "";
    String mPhoneNumber = "";
    String userId = "";

    /**
     * Kept as strings so they go straight into the request; "0.0" means no GPS reading, and the
     * callback never stores that value in the session.
     */
    String currentLat = "0.0";
    String currentLong = "0.0";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.login, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Arguments must be set before this fragment is shown, since getArguments() is
        // dereferenced right away for the three keys.
        context = getActivity();
        utilities = Utilities.getInstance(context);
        appSession = new AppSession(context);
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Bundle args = getArguments();
        gemail = args.getString("email");
        mPhoneNumber = args.getString("phone");
        userId = args.getString("username");
        initiView(view);
    }

    /**
     * Binds the form views, routes every clickable view to this fragment's onClick, focuses the
     * identifier field and reads the app version for the request.
     */
    private void initiView(View view) {
        ll_parent = (LinearLayout) view.findViewById(R.id.ll_parent);
        ll_parent.setOnClickListener(this);

        etEmailId = (EditText) view.findViewById(R.id.et_email_or_user_id);
        etPassword = (EditText) view.findViewById(R.id.et_password);
        tvLogin = (TextView) view.findViewById(R.id.tv_login);
        tvForgotPass = (TextView) view.findViewById(R.id.tv_forgot_password);
        tvSignUp = (TextView) view.findViewById(R.id.tv_sign_up);

        tvLogin.setOnClickListener(this);
        tvForgotPass.setOnClickListener(this);
        tvSignUp.setOnClickListener(this);

        // Asks for the soft keyboard on the identifier field so typing can start without a tap.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(etEmailId, InputMethodManager.SHOW_IMPLICIT);
        etEmailId.requestFocus();

        // If the package lookup fails, app_version stays "" and is sent empty.
        try {
            app_version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Casts the host to MainActivity, so it only works when this fragment is hosted there; the
     * ColorDrawable is built but not applied to any view.
     */
    private void initToolbar() {
        ((MainActivity) getActivity()).crateMenuButton("Login");
        ColorDrawable colorDrawable = new ColorDrawable();
        colorDrawable.setColor(getResources().getColor(R.color.base_color));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_sign_up:
                // Forwards the email, phone and username received in this fragment's arguments so
                // Registration can prefill from them; the back entry returns here.
                Fragment fragment = new Registration();
                Bundle bundle = new Bundle();
                bundle.putString("email", gemail);
                bundle.putString("phone", mPhoneNumber);
                bundle.putString("username", userId);
                fragment.setArguments(bundle);
                replaceFragmentWithBack(R.id.container, fragment, "Registration", "Login");
                break;
            case R.id.tv_login:

                email = etEmailId.getText().toString().trim();
                password = etPassword.getText().toString().trim();
                // The phone number from the arguments identifies the device when present;
                // otherwise a fixed fallback string is sent.
                if (mPhoneNumber != null && mPhoneNumber.length() > 0) {
                    device_id = mPhoneNumber;
                } else {
                    device_id = "12345";
                }
                device_type = "android";
                // The stored FCM token goes with the login so the server can address notifications
                // to this device.
                notification_id = appSession.getFCMToken();
                // Nothing is sent until validation passes and location permission resolves; the
                // request is built only inside the permission callback.
                if (isValid()) {
                    OnPermissonResult onPermissonResult = new OnPermissonResult() {
                        @Override
                        public void onPermissionResult(boolean isGranted) {

                            // A denied permission only shows a dialog, and no login request is
                            // made.
                            if (!isGranted) {
                                utilities.dialogOK(context, "Location", "Please check Location permission", context.getString(R.string.ok), false);
                            } else {
                                if (isGranted) {

                                    // Coordinates are read only with GPS on; otherwise the user is
                                    // prompted to enable it and must tap login again.
                                    if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                                        gpsTracker = new GPSTracker(context);
                                        currentLat = gpsTracker.getLatitude() + "";
                                        currentLong = gpsTracker.getLongitude() + "";
                                        callLoginApi(email, password, device_id, device_type, notification_id, app_version, currentLat, currentLong);
                                        // The activity log upload starts right after the
                                        // asynchronous login is started, so it does not wait for
                                        // the login outcome.
                                        uploadActivityLog(email);
                                        Log.i("Login", "User Logged in");
                                    } else {
                                        Utilities.showGPSDisabledAlertToUser(context);
                                    }
                                }
                            }
                        }
                    };
                    utilities.checkLocationPermission(getActivity(), onPermissonResult);
                }

                break;
            case R.id.tv_forgot_password:
                replaceFragmentWithBack(R.id.container, new ForgotPassword(), "ForgotPassword", "Login");
                break;
        }
    }

    void uploadActivityLog(String email) {
        ActivityLog log = new ActivityLog(context);
        log.uploadActivityLog(email, "login");
    }

    /**
     * Checks the captured email and password fields, shows a dialog and focuses the offending
     * field on failure; it may also change password.
     */
    public boolean isValid() {
        if (email == null || email.equals("")) {
            utilities.dialogOK(context, getString(R.string.validation_title), getString(R.string.sign_in_field_message), getString(R.string.ok), false);
            etEmailId.requestFocus();
            return false;
        }

        if (password.trim().length() == 0) {
            // An empty password is accepted after a warning and replaced by a fixed value
            utilities.dialogOK(context, getString(R.string.validation_title), "Caution! No Password Protection", getString(R.string.ok), false);
            etPassword.requestFocus();
            password = "No pASSWORD";

            return true;
        }

        // A password of 1 to 5 or over 20 characters is rejected, e.g. "abc" (3) fails and
        // "abcdef" (6) passes; lengths 6 through 20 return true.
        if (password.length() > 0 && (password.length() < 6 || password.length() > 20)) {
            utilities.dialogOK(context, getString(R.string.validation_title), getString(R.string.please_enter_valid_password), getString(R.string.ok), false);
            etPassword.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * A string of only digits is treated as a phone number and accepted for 10 to 14 digits, e.g.
     * "9876543210" (10) passes and "12345" fails; anything else must pass utilities.checkEmail. An
     * empty string counts as numeric and fails the length check.
     */
    boolean validEmail(String s) {
        if (isNumeric(s)) {
            if (s.length() < 10 || s.length() > 14) {
                Log.i("checkEmail", "isNumeriEmai>>>>");
                return false;
            } else {
                Log.i("checkEmail", "isNumeriEmailtruetruetruetrue>>>>>>");
                return true;
            }

        } else if (!utilities.checkEmail(s)) {
            Log.i("checkEmail", "checkEmail>>>>>>>>>>>>>>>>");
            return false;
        }
        return true;
    }

    /**
     * Returns true when every character is a digit, which also makes it true for an empty string.
     */
    public static boolean isNumeric(String str) {
        for (char c : str.toCharArray()) {
            if (!Character.isDigit(c)) return false;
        }
        return true;
    }

    /**
     * Picks one of three paths: with no network it shows an error; when the session holds a
     * non-empty web service directory it builds the parameter list and posts it; otherwise it
     * starts BaseUrlTask and shows the check-connection dialog, sending no login request this
     * time.
     */
    void callLoginApi(String email, String password, String device_id, String device_type, String notification_id, String app_version, String currentLat, String currentLong) {
        if (!utilities.isNetworkAvailable()) {
            utilities.dialogOK(getActivity(), "", getResources().getString(R.string.network_error),
                    getString(R.string.ok), false);
        } else if (appSession.getUrls() != null && appSession.getUrls().getResult().getWebServiceDirectory() != null
                && !appSession.getUrls().getResult().getWebServiceDirectory().equals("")) {
            ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
            try {
                mcrypt = new MCrypt();
                // The identifier goes under the key "email" when it passes checkEmail and under
                // "username" otherwise; both are encrypted with MCrypt and sent as hex.
                if (utilities.checkEmail(email)) {
                    hashMap = new HashMap<>();
                    hashMap.put("name", "email");
                    String enData = MCrypt.bytesToHex(mcrypt.encrypt(email));
                    hashMap.put("value", enData);
                    data.add(hashMap);

                } else {
                    hashMap = new HashMap<>();
                    hashMap.put("name", "username");
                    String enData = MCrypt.bytesToHex(mcrypt.encrypt(email));
                    hashMap.put("value", enData);
                    data.add(hashMap);

                }

                if (password != "" && password.length() > 0) {
                    hashMap = new HashMap<>();
                    hashMap.put("name", "password");
                    String enData = MCrypt.bytesToHex(mcrypt.encrypt(password));
                    hashMap.put("value", enData);
                }
                data.add(hashMap);

                // Device, location and version entries go as plain text; only the identifier and
                // password are encrypted.
                hashMap = new HashMap<>();
                hashMap.put("name", "device_id");
                hashMap.put("value", device_id);
                data.add(hashMap);

                hashMap = new HashMap<>();
                hashMap.put("name", "device_type");
                hashMap.put("value", device_type);
                data.add(hashMap);

                hashMap = new HashMap<>();
                hashMap.put("name", "notification_id");
                hashMap.put("value", notification_id);
                data.add(hashMap);

                hashMap = new HashMap<>();
                hashMap.put("name", "app_version");
                hashMap.put("value", app_version);
                data.add(hashMap);

                hashMap = new HashMap<>();
                hashMap.put("name", "lat");
                hashMap.put("value", currentLat);
                data.add(hashMap);

                hashMap = new HashMap<>();
                hashMap.put("name", "long");
                hashMap.put("value", currentLong);
                data.add(hashMap);

                // Wi-Fi IP address in dotted notation
                WifiManager wm = (WifiManager) (context.getSystemService(Context.WIFI_SERVICE));
                // getIpAddress packs the address with its first octet in the lowest byte, so each
                // shift takes the next octet: 0x0100A8C0 gives 192.168.0.1.
                int ip = wm.getConnectionInfo().getIpAddress();
                String ipAddress = String.format("%d.%d.%d.%d",
                        (ip & 0xff),
                        (ip >> 8 & 0xff),
                        (ip >> 16 & 0xff),
                        (ip >> 24 & 0xff));

                hashMap = new HashMap<>();
                hashMap.put("name", "ip");
                hashMap.put("value", ipAddress);
                data.add(hashMap);

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs when YourAsyncTask finishes; a response that does not parse as a JSON object is
            // ignored with no message to the user.
            OnTaskCompleted task = new OnTaskCompleted() {
                @Override
                public void onTaskCompleted(String response) {
                    try {
                        if (new JSONTokener(response).nextValue() instanceof JSONObject) {
                            JSONObject object = new JSONObject(response);

                            code = object.optInt("code");
                            message = object.optString("message");
                            success = object.optBoolean("success");

                            UserDTO dto = null;
                            Gson gson = new Gson();

                            // The "result" value is decrypted with the same MCrypt instance
                            // created above and parsed by Gson into a UserDTO.
                            if (success) {
                                if (object.optString("result") != null) {
                                    String result = object.optString("result");
                                    String decryptData = new String(mcrypt.decrypt(result));
                                    dto = gson.fromJson(decryptData, UserDTO.class);
                                }
                            }

                            if (success && dto != null) {
                                AppSession appSession = new AppSession(context);

                                // Coordinates are stored only when they hold a real reading, so
                                // "", "0.0" or "0.00000" in either value leaves the session's
                                // previous location unchanged.
                                if (currentLat != null && !currentLat.equals("") && !currentLat.equals("0.0") && !currentLat.equals("0.00000")
                                        && currentLong != null && !currentLong.equals("") && !currentLong.equals("0.0") && !currentLong.equals("0.00000")) {
                                    appSession.setLatitude(currentLat);
                                    appSession.setLongitude(currentLong);
                                }
                                // The user and the logged-in flag are saved before routing, so
                                // they persist even when the next screen is email verification.
                                appSession.setUser(dto);

                                appSession.setLogin(true);
                                // Any status other than exactly "Verified" sends the user to
                                // CheckEmail, and the vehicle and greeting steps are skipped.
                                if (dto != null && !dto.getVerificationStatus().equals("Verified")) {
                                    replaceFragmentWithBack(R.id.container, new CheckEmail(), "CheckEmail", "Login");
                                } else {
                                    // A vehicle count missing or equal to "0" means no vehicle,
                                    // e.g. "2" sets the flag true and "0" sets it false.
                                    if (dto.getNoOfVehicle() != null && !dto.getNoOfVehicle().equals("0")) {
                                        appSession.setVehicle(true);
                                    } else {
                                        appSession.setVehicle(false);
                                    }
                                    // Users with a vehicle go to a new MainActivity and this
                                    // activity finishes; users without one are sent to AddCar
                                    // first.
                                    if (appSession.isVehicle()) {
                                        Intent intent = new Intent(getActivity(), MainActivity.class);
                                        startActivity(intent);
                                        getActivity().finish();
                                    } else {
                                        replaceFragmentWithBack(R.id.container, new AddCar(), "AddCar", "Login");
                                    }
                                    sendHelloMessage(dto.getAdminId(), dto.getUsername());
                                }
                            } else {
                                // HTML tags are stripped before the server message is shown, e.g.
                                // "<b>Wrong</b> password" becomes "Wrong password".
                                utilities.dialogOK(context, "", message.replaceAll("\\<[^>]*>", ""), "ok", false);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any exception while parsing, decrypting or routing ends in this generic
                        // failure dialog.
                        utilities.dialogOK(context, "", "Login failed, please try again", context.getString(R.string.ok), false);
                    }
                }

            };
            // The login endpoint is the session's web service directory with "auth2/login"
            // appended.
            new YourAsyncTask(context, task, data, "", true).execute(new String[]{appSession.getUrls().getResult().getWebServiceDirectory() + "auth2/login"});
        } else {
            new BaseUrlTask(getActivity(), false).execute(new String[]{"https://service.example/api/auth2/baseUrl", "", "", ""});
            utilities.dialogOK(getActivity(), "", getResources().getString(R.string.check_connection),
                    getString(R.string.ok), false);
        }
    }

    /**
     * Sends a fixed "Hello Admin" message through MyChat and closes the chat right after sending.
     */
    private void sendHelloMessage(String adminId, String username) {

        MyChat myChat = new MyChat(context);

        Bundle bundle = new Bundle();
        bundle.putString("msg", "Hello Admin");

        myChat.sendMessageToServer(bundle);
        myChat.close();
    }
}
