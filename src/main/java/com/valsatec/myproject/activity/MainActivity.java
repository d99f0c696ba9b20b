/*
 * Hosts the app's main screen: a navigation drawer with eleven menu entries, a toolbar whose icons
 * other screens switch on and off through public show/hide methods, and a single container where
 * fragments are swapped in by tag. onCreate builds the session, views and menu, requests the
 * unread message count, may ask whether to start the Bluetooth OBD flow, shows the Dashboard, and
 * then uses any notification extras in the launch intent to replace it with a matching fragment.
 * The OBD flow goes from a confirmation dialog to a discovery activity, whose result starts a
 * background service; static flags such as BtServiceStarted, btSocket and BLUETOOTH_ON stop it
 * from starting twice. The SOS, parking, message count and test notification calls each check the
 * network and a stored base URL, and fetch the base URL when none is stored. Many fields are
 * public static, so other classes can reach this activity's views, menu adapter and context
 * without holding a reference to it.
 */
package com.valsatec.myproject.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.valsatec.myproject.BtOBDService;
import com.valsatec.myproject.R;
import com.valsatec.myproject.adapter.MenuCustomAdapter;
import com.valsatec.myproject.dto.MenuDto;
import com.valsatec.myproject.fragments.About;
import com.valsatec.myproject.fragments.AppointmentDetail1;
import com.valsatec.myproject.fragments.AppointmentDetails;
import com.valsatec.myproject.fragments.AppointmentList;
import com.valsatec.myproject.fragments.ChatFragment;
import com.valsatec.myproject.fragments.Dashboard;
import com.valsatec.myproject.fragments.DeliveryOrderList;
import com.valsatec.myproject.fragments.Diagnostics;
import com.valsatec.myproject.fragments.EstimateList;
import com.valsatec.myproject.fragments.MessageList;
import com.valsatec.myproject.fragments.MyCars;
import com.valsatec.myproject.fragments.MyProfile;
import com.valsatec.myproject.fragments.ReviewFeedback;
import com.valsatec.myproject.fragments.Settings;
import com.valsatec.myproject.fragments.ShopList;
import com.valsatec.myproject.fragments.ShowParking;
import com.valsatec.myproject.fragments.Support;
import com.valsatec.myproject.util.ActivityLog;
import com.valsatec.myproject.util.AppConstants;
import com.valsatec.myproject.util.AppSession;
import com.valsatec.myproject.util.BaseUrlTask;
import com.valsatec.myproject.util.GPSTracker;
import com.valsatec.myproject.util.MCrypt;
import com.valsatec.myproject.util.OnTaskCompleted;
import com.valsatec.myproject.util.Utilities;
import com.valsatec.myproject.util.YourAsyncTask;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * The activity is also the drawer list's item-click listener: setMenu registers it on lvMenu, and
 * onItemClick routes each menu id to a fragment.
 */
public class MainActivity

        extends AppCompatActivity implements AdapterView.OnItemClickListener, AppConstants{

    /**
     * Used only by callHelpMeApi, to encrypt the coordinates before they are hex-encoded and sent.
     */
    private MCrypt mcrypt;
    LocationManager locationManager;


    private GPSTracker gpsTracker;

    /**
     * The toolbar views below are static and are assigned in initView, so any code that touches
     * them through the class needs onCreate to have run first.
     */
    public static SearchView searchView;
    public TextView mTitle;
    /**
     * Replaced both by setMenu and by the callMsgCount response, which builds a new adapter
     * carrying the latest unread count.
     */
    public static MenuCustomAdapter adapter;
    AppSession appSession;
    /**
     * Static alias of the instance session, set in onCreate, so code without an activity reference
     * can read the same session.
     */
    public static AppSession appSessionStatic;
    ProgressDialog mProgressDialog;
    HashMap<String, String> hashMap;
    /**
     * Written into the Diagnostics entry (index 5) as its badge text by setMenu; nothing in this
     * class changes it from 0.
     */
    public int totalCount = 0;
    DrawerLayout drawer;
    /**
     * Rebuilt by setMenu in fixed order; other code reaches entries by position (index 4 in the
     * back handlers, index 5 in setMenu), so reordering the names array changes which entry those
     * calls touch.
     */
    public static List<MenuDto> al = new ArrayList<MenuDto>();
    public TextView tvUserId;
    /**
     * Stays null until setupTrustManager completes without an exception.
     */
    public static SSLContext sslcontext = null;
    public static ListView lvMenu;
    ImageView ivBack;
    public static ImageView iv_bell;
    public ImageView iv_delete;
    public static ImageView ivScreenshot;
    public ImageView iv_phone;
    public static ImageView iv_cloud;
    public static ImageView iv_car;

    FrameLayout frameLayout;

    /**
     * Raw "msg_count" text from the last message count response; msgCountint holds its parsed
     * value, and 0 when it is empty.
     */
    public static String msgCount = "";
    public static TextView tvMsgCount;
    public static int msgCountint = 0;

    public static TextView tvAlertCount;


    TextView tv_exit_app;
    TextView tv_sign_out;
    TextView tv_help_me;

    private RelativeLayout ll_spinner_brand, rl_profile_information, rl_option;
    /**
     * Set at the start of onCreate; static methods such as setupTrustManager and the network calls
     * read assets, resources and the session through it.
     */
    public static Context context;
    public SearchableSpinner spVehicleList;
    /**
     * Cleared in onDestroy; nothing in this class sets it back to true.
     */
    public static boolean USER_ACTIVE = true;
    Utilities utilities;
    public static boolean FAST_UPDATE_ON = true;
    public static boolean BtServiceRunning = false;
    /**
     * Set to null before each new discovery, so a socket from an earlier connection isn't reused;
     * onCreate offers the OBD prompt only while it is null.
     */
    public static BluetoothSocket btSocket = null;
    private static BluetoothAdapter btAdapter = null;
    /**
     * The address chosen in the discovery activity; being static, it keeps its value across later
     * discovery results and activity instances.
     */
    public static String btAddress = null;

    /**
     * Read from the manifest meta-data by getMapAPIKey; null when the entry or the meta-data
     * bundle is absent.
     */
    public static String MAP_API_KEY = null;

    public static boolean DEBUG_MODE = false;

    // chat notification receiver//
    private chatnotifyReceiver chatnotifyRec = null;

    /**
     * One Intent shared by every sendMsgToDashboard call, so extras added earlier stay on later
     * broadcasts.
     */
    private static Intent broadcastIntent = null;

    private String message = "";

    /**
     * The notification fields below are filled from launch-intent extras in onCreate and default
     * to "" when a key is absent.
     */
    private String notificationType = "";
    private String estimateId = "";
    private String shopId = "";
    private String messageId = "";
    private String title = "";

    private String appointmentId = "";

    /**
     * Written by the network response listeners and overwritten on every response.
     */
    private boolean success;
    private int code;

    /**
     * Guard shared by startBtService, stopBtService and startBTDiscoveryIntent: it is set when the
     * service is started and cleared when this class stops it.
     */
    public static boolean BtServiceStarted = false;
    public static Intent BtServiceIntent = null;
    /**
     * Passed unchanged into the OBD service intent by startBtService.
     */
    public static boolean background_loc_permission = false;

    /**
     * Discovery state: 3 initial, 20 discovery activity launched, 1 device chosen, 5 user
     * cancelled, 0 failed; startBTDiscoveryIntent will not relaunch while it is 20 or 5.
     */
    private static int BLUETOOTH_ON = 3; // Bluetooth initial on status

    /**
     * Created by setuptextToSpeech; onDestroy stops it, shuts it down and sets it back to null.
     */
    public static TextToSpeech mtts = null;

    /**
     * Kept as strings; "0.0" is the value treated as "no fix yet" by the help, parking and
     * shop-list code.
     */
    String latitude = "0.0";
    String longitude = "0.0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Assigned first because the session, Utilities and all the static helpers that follow
        // read this static context.
        context = this;
        appSession = new AppSession(context);
        // The static alias gets the same instance, so both names see the same session state.
        appSessionStatic = appSession;
        utilities = Utilities.getInstance(context);
        mcrypt = new MCrypt();
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Must run before setData, setMenu and any toolbar helper, since those use views that
        // initView looks up.
        initView();
        // create global intent for sending messages to the ui
        broadcastIntent = new Intent();
        // Read once per onCreate; null leaves map-related code without a key.
        MAP_API_KEY = getMapAPIKey();
        // Puts the logged-in username into the drawer header; any exception is printed and the
        // header stays as laid out.
        setData();
        // Get number of messages, needed to have correct value at startup
        // To update when received push notification of type CHAT_MESSAGE_NOTIFY
        callMsgCount();

        // Ask for the OBD connection when OBD is on and no OBD service is running yet
        btAdapter = BluetoothAdapter.getDefaultAdapter();
        // The single "|" evaluates both sides, so the running-service query is made even when
        // BtOBDService.OBDIOSERVICE is already true; either one being true counts as running.
        BtServiceRunning = isMyServiceRunning(BtOBDService.class) | BtOBDService.OBDIOSERVICE;
        // The prompt appears only when the user's OBD setting is "on", no service runs, the device
        // has a Bluetooth adapter and no socket is held; a user with OBD "off" never sees it.
        if ((appSession.getUser().getObd().equals("on"))
                && !BtServiceRunning
                && (btAdapter != null)
                && (MainActivity.btSocket == null)) {
            // The return value is not used; the dialog's Yes button drives the flow through
            // startBTDiscoveryIntent.
            isOBDConnected();
        }

        // Always shown first; a notification type handled below then replaces it in the same
        // container.
        showFragment(new Dashboard(), "Dashboard");

        Log.i("MainActivity Estimate", " In OnCreate");
        // Built after initView because it attaches the adapter to lvMenu, and it resets al, so
        // entries changed before this call are lost.
        setMenu();
        try {
            // Extras come from a notification tap; a normal launch has no bundle and keeps the
            // default empty fields.
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                if (bundle.containsKey("type")) {
                    notificationType = bundle.getString("type");
                }
                // Forwarded to the Dashboard whenever there is a bundle, even when there is no
                // "type" key, in which case it is "".
                Dashboard.notificationType = notificationType;
                if (bundle.containsKey("estimate_id")) {
                    estimateId = bundle.getString("estimate_id");
                }
                if (bundle.containsKey("shop_id")) {
                    shopId = bundle.getString("shop_id");
                }
                if (bundle.containsKey("title")) {
                    title = bundle.getString("title");
                }

                if (bundle.containsKey("appointmentId")) {
                    appointmentId = bundle.getString("appointmentId");
                }

            }
            // Any of the three appointment outcomes opens the appointment list and passes it the
            // whole launch bundle unchanged, not a reduced copy.
            if ((notificationType != null && notificationType.equals("ACCEPT_APPOINTMENT")) || (notificationType.equals("DECLINE_APPOINTMENT")) || (notificationType.equals("COMPLETED_APPOINTMENT"))) {
                AppointmentList appointmentList = new AppointmentList();
                appointmentList.setArguments(bundle);
                drawer.closeDrawers();
                showFragment(appointmentList, "AppointmentList");

            }

            // The estimate id and a "fromClass" marker are passed so the list can tell it was
            // opened from a notification.
            if (notificationType != null && notificationType.equals("QUOTED_ON_ESTIMATE")) {
                drawer.closeDrawers();

                EstimateList estimateList = new EstimateList();
                Bundle bundle1 = new Bundle();
                bundle1.putString("estimate_id", estimateId);
                bundle1.putString("fromClass", "notificationType");
                estimateList.setArguments(bundle1);
                showFragment(estimateList, "EstimateList");
            }
            // Same argument layout as the estimate case, but opens the delivery order list.
            if (notificationType != null && notificationType.equals("QUOTED_ON_DELIVERY")) {
                drawer.closeDrawers();

                DeliveryOrderList orderList = new DeliveryOrderList();
                Bundle bundle1 = new Bundle();
                bundle1.putString("estimate_id", estimateId);
                bundle1.putString("fromClass", "notificationType");
                orderList.setArguments(bundle1);
                showFragment(orderList, "DeliveryOrderList");
            }

            if (notificationType != null && notificationType.equals("RESCHEDULE_APPOINTMENT")) {
                drawer.closeDrawers();
                Log.d("estimate1", estimateId);
                // A non-empty estimate id opens AppointmentDetails with that id under the
                // "shop_id" key; otherwise AppointmentDetail1 gets the appointment id. The static
                // estimateStatus tells the details screen which of the two was used.
                if (estimateId != null && !estimateId.equals("")) {
                    AppointmentDetails appointmentDetails = new AppointmentDetails();

                    Bundle bundle1 = new Bundle();
                    bundle1.putString("shop_id", estimateId);
                    Log.d("estimateId", estimateId);
                    AppointmentDetails.estimateStatus = true;
                    bundle1.putString("fromClass", "notificationType");
                    appointmentDetails.setArguments(bundle1);

                    showFragment(appointmentDetails, "AppointmentDetails");
                } else {

                    AppointmentDetail1 appointmentDetails = new AppointmentDetail1();

                    Bundle bundle1 = new Bundle();
                    bundle1.putString("appointmentId", appointmentId);
                    AppointmentDetails.estimateStatus = false;
                    Log.d("appointmentId", appointmentId);
                    bundle1.putString("fromClass", "notificationType");
                    appointmentDetails.setArguments(bundle1);

                    // Both branches use the tag "AppointmentDetails", so a lookup by that tag
                    // finds whichever of the two classes was shown.
                    showFragment(appointmentDetails, "AppointmentDetails");
                }
            }

            if (notificationType != null && notificationType.equals("CHAT_MESSAGE_NOTIFY")) {
                drawer.closeDrawers();

                ChatFragment chatFragment = new ChatFragment();
                Bundle bundle1 = new Bundle();
                // The notification title is passed as the shop name the chat screen shows.
                bundle1.putString("shop_id", shopId);
                bundle1.putString("shop_name", title);
                bundle1.putString("fromClass", "notificationType");
                chatFragment.setArguments(bundle1);

                showFragment(chatFragment, "ChatFragment");
            }


            //Receive chat notification
            if (notificationType != null && notificationType.equals("CHAT_MESSAGE_NOTIFY")) {
                // Registered only when launched from a chat notification, so later chat broadcasts
                // refresh the menu count; onDestroy unregisters it only if it was created.
                chatnotifyRec = new chatnotifyReceiver();
                registerReceiver(chatnotifyRec, new IntentFilter("chatnotify"));
            }
        } catch (Exception e) {

        }
    } // end Main Acitivity onCreate

    private void displayMsg(String msg) {
    }

    /**
     * Reads the maps key from this package's manifest meta-data. A missing package entry or a null
     * meta-data bundle is logged and turns into a null result instead of an exception.
     */
    private String getMapAPIKey() {

        String mapAPIKey = null;
        try {
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = appInfo.metaData;
            mapAPIKey = bundle.getString("com.google.android.maps.v2.API_KEY");
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("ShopDetails", "Failed to load meta-data, NameNotFound: " + e.getMessage());
        } catch (NullPointerException e) {
            Log.e("ShopDetails", "Failed to load meta-data, NullPointer: " + e.getMessage());
        }
        return mapAPIKey;
    }

    /**
     * Builds a TLS context that trusts only the X.509 certificate read from the app's assets. It
     * is static and reads assets through the static context, so onCreate must have run before it
     * is called. On any exception sslcontext stays null and the cause is logged.
     */
    public static void setupTrustManager() {
        // load server certificate for public key
        CertificateFactory cf = null;
        try {
            cf = CertificateFactory.getInstance("X.509");
            InputStream caInput = new BufferedInputStream(context.getAssets().open("autotelenyzepublic.crt"));
            Certificate ca;
            try {
                ca = cf.generateCertificate(caInput);
            } finally {
                // Closed in finally so the asset stream is released even when parsing the
                // certificate throws.
                caInput.close();
            }

            // Create a KeyStore containing our trusted CAs
            String keyStoreType = KeyStore.getDefaultType();
            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            // A KeyStore must be loaded before entries can be added; loading with null creates an
            // empty store to hold the single certificate.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", ca);
            // Create a TrustManager that trusts the CAs in our KeyStore
            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            tmf.init(keyStore);
            // Create an SSLContext that uses our TrustManager
            sslcontext = SSLContext.getInstance("TLS");
            // No key managers and the default SecureRandom are passed, so the context only
            // controls which server certificates are accepted.
            sslcontext.init(null, tmf.getTrustManagers(), null);

        } catch (Exception e) {
            Log.e("myHTTPS", "Failed to establish SSL TrustManager: " + e.toString());
        }

        // Logged at error level although it reports success; a null context here means the setup
        // above failed.
        if (sslcontext != null) Log.e("myHTTPS", "SSL TrustManager Setup Complete");

    }


    /**
     * Answers by comparing the class's fully qualified name with every service the ActivityManager
     * reports as running; the first match returns true.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Starts the OBD service for the bluetooth device at the given address.
     *
     * @param address String the bt devices MAC address as obtained from the bt discovery intent
     */
    public void connectOBD(String address) {
        // Start the bt connect service
        startBtService(address);
    }

    /**
     * Starts the OBD service at most once while BtServiceStarted is set. The intent carries the
     * device address, the background location flag and the username, or "dummy" when there is
     * none. From Android O on it is started as a foreground service, which the platform expects to
     * call startForeground soon after.
     */
    public void startBtService(String btAddress) {
        if (!BtServiceStarted) {
            BtServiceIntent = new Intent(getBaseContext(), BtOBDService.class);
            if (BtServiceIntent != null) {
                // pass the device address and user into the service
                BtServiceIntent.putExtra("address", btAddress);
                BtServiceIntent.putExtra("background_loc_permission", background_loc_permission);
                String uid = appSession.getUser().getUsername();
                if (uid != null) {
                    BtServiceIntent.putExtra("userId", uid);
                } else {
                    BtServiceIntent.putExtra("userId", "dummy");
                }
                // Start bt service
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService(BtServiceIntent);
                } else {
                    startService(BtServiceIntent);
                }
                // Set only after the start call, so a later call is ignored until stopBtService
                // clears the flag.
                BtServiceStarted = true;
            }
        }
    }

    /**
     * Stops the location work through the intent the OBD service exposes; stopBtService calls this
     * only after checking that the intent exists.
     */
    public void stopLocService() {
        stopService(BtOBDService.LocIntent);
    }


    /**
     * Does nothing unless this class recorded a start. The location work is stopped before the OBD
     * service, and the flag is cleared so the service can be started again.
     */
    public void stopBtService() {
        if (BtServiceStarted && (BtServiceIntent != null)) {
            if (BtOBDService.LOCThreadStarted && (BtOBDService.LocIntent != null)) {
                stopLocService();
            }
            stopService(BtServiceIntent);
            BtServiceStarted = false;
        }
    }


    /**
     * Written by the dialog buttons after they are pressed, not at the moment isOBDConnected
     * returns.
     */
    boolean obd_connection_status = false;
    /**
     * Shows a Yes/No dialog; Yes launches Bluetooth discovery. show() does not block, so the
     * method returns the false it set at the top before any button is pressed.
     */
    private boolean isOBDConnected() {
        obd_connection_status = false;
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);

        // Setting Dialog Title
        alertDialog.setTitle("Confirm OBD Connection");

        // Setting Dialog Message
        alertDialog.setMessage("Is Bluetooth OBD Connected to" + " your" + " Car?" + " (Turn off this message. Settings->OBD)");

        // Setting Positive "Yes" Button
        alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                obd_connection_status = true;
                startBTDiscoveryIntent();
            }
        });

        // Setting Negative "NO" Button
        alertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                obd_connection_status = false;
            }
        });

        alertDialog.create().show();
        return obd_connection_status;
    }

    /**
     * Launches the discovery activity only when no OBD service has been started and discovery is
     * neither in progress (20) nor cancelled (5); a cancel therefore keeps it from reopening until
     * BLUETOOTH_ON changes.
     */
    public void startBTDiscoveryIntent() {
        // check to see if already started
        if (!BtServiceStarted) {
            // start the discovery intent unless the BT state is already 20 or 5
            if ((BLUETOOTH_ON != 20) && (BLUETOOTH_ON != 5)) {
                // starting a new service so clear old BT connection socket
                btSocket = null;
                BLUETOOTH_ON = 20; // Start Bluetooth discovery intent (set flag must be before)
                Intent btOBD = new Intent(this, btdiscovery.class);
                // The result comes back to onActivityResult under
                // BtOBDService.INTENT_BT_DISCOVERY.
                startActivityForResult(btOBD, BtOBDService.INTENT_BT_DISCOVERY);
            }
        }
    }

    /**
     * Handles the Bluetooth discovery result itself and passes the known request code groups on to
     * the fragment found by each group's tag. A group whose fragment isn't attached is dropped
     * without notice.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("MainActivity Estimate", "requestcode =" + Integer.toString(requestCode));
        switch (requestCode) {
            case BtOBDService.INTENT_BT_DISCOVERY: // bluetooth discovery intent
                // Check if the user picked a device, if so save the bt address
                if ((data != null) && (resultCode == Activity.RESULT_OK)) {
                    btAddress = data.getStringExtra("address");
                }

                // Rejects both a null and the literal text "null" in any case. For example, "NULL"
                // makes compareToIgnoreCase return 0, so no service is started.
                if (btAddress != null && btAddress.compareToIgnoreCase("null") != 0) {
                    BLUETOOTH_ON = 1;
                    Log.i("MainActivity", "Bluetooth Enabled");
                    displayMsg("Bt Enabled");
                    // start the OBD Service for the selected device
                    connectOBD(btAddress);
                    break;
                }

                // Intent canceled, Bluetooth disabled or invalid address
                if ((resultCode == BtOBDService.BT_FAILED) && data.getStringExtra("error").contains("Cancelled")) {
                    BLUETOOTH_ON = 5;
                    Log.i("MainActivity", "Bluetooth User Cancelled\n");
                    displayMsg("Bt User Cancelled");
                    break;
                }
                // Any other result is state 0, after which discovery may be offered again.
                BLUETOOTH_ON = 0;
                Log.i("MainActivity", "Bluetooth ON Failed");
                break; // end case 20: bluetooth discovery


            case 22:
                break;  // end case 22


            case 221:
            case 222:
            case 223:
                // Codes 221 to 223 belong to the fragment tagged "AddCar"; the group cases below
                // follow the same pattern with their own tags.
                Fragment addCarFragment = getSupportFragmentManager().findFragmentByTag("AddCar");
                if(addCarFragment != null){
                    addCarFragment.onActivityResult(requestCode,resultCode,data);
                }
                break;

            case 121:
            case 122:
            case 123:
                Fragment fragment = getSupportFragmentManager().findFragmentByTag("AddEditAnotherCar");
                if (fragment != null) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
                break;

            case 131:
            case 132:
            case 133:
                Fragment addEstimate = getSupportFragmentManager().findFragmentByTag("AddEstimate");
                if(addEstimate != null){
                    addEstimate.onActivityResult(requestCode,resultCode,data);
                }
                break;


            case 161:
            case 162:
            case 163:
                Fragment deliveryEstimate = getSupportFragmentManager().findFragmentByTag("DeliveryEstimate");
                if(deliveryEstimate != null){
                    deliveryEstimate.onActivityResult(requestCode,resultCode,data);
                }
                break;


            case 141:
            case 142:
            case 143:
                Fragment chatfragment = getSupportFragmentManager().findFragmentByTag("ChatFragment");
                if (chatfragment != null) {
                    chatfragment.onActivityResult(requestCode, resultCode, data);
                }
                break;


            case 151:
            case 152:
            case 153:
            case 154:
                Fragment reviewFeedback = getSupportFragmentManager().findFragmentByTag("ReviewFeedback");
                if(reviewFeedback != null){
                    reviewFeedback.onActivityResult(requestCode,resultCode,data);
                }
                break;

            // Unmatched request codes are only logged; displayMsg has no body.
            default:
                // unknown intent in
                Log.i("MainActivity", "Unkown Intenet RESULT");
                displayMsg("Unknown Result");
        }//end swich(requestCode)
    }

    /**
     * Turns on the root view's drawing cache and returns that cached bitmap, which can be null if
     * the view hasn't been laid out; the cache is left enabled afterwards.
     */
    public Bitmap takeScreenshot(View view) {
        view = view.getRootView();
        view.setDrawingCacheEnabled(true);
        Bitmap b = view.getDrawingCache();
        return b;
    }

    /**
     * Writes the bitmap as PNG to a fixed path in external storage, so every call overwrites the
     * same file. File errors are logged and the method returns without a result.
     */
    public void saveBitmap(Bitmap bitmap) {
        FileOutputStream fos = null;
        try {
            final String path = Environment.getExternalStorageDirectory() + "/screenshot.png";
            File imagePath = new File(path);
            Log.d("scrrenshotimagePath", imagePath.toString());
            // The share chooser is started before the PNG is written below, with the Uri of the
            // path that is about to be written.
            shareScreenshot(imagePath);
            fos = new FileOutputStream(imagePath);
            // PNG is lossless, so the quality argument of 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            Log.e("GREC", e.getMessage(), e);
        } catch (IOException e) {
            Log.e("GREC", e.getMessage(), e);
        }
    }

    private void shareScreenshot(File imagePath) {
        Uri uri = Uri.fromFile(imagePath);
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "");
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(Intent.createChooser(shareIntent, ""));
    }

    private void setData() {
        try {
            tvUserId.setText(appSession.getUser().getUsername());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the keyboard before opening the drawer from the start edge; a failure to hide the
     * keyboard is printed and does not stop the drawer from opening.
     */
    void menuAction() {
        try {
            Utilities.hideKeyboard();
        } catch (Exception e) {
            e.printStackTrace();
        }
        drawer.openDrawer(GravityCompat.START);
    }


    /**
     * Sets the menu icon and the title. toString() drops the colour span, so the white text comes
     * from setTextColor; the two methods below follow the same pattern with the back-arrow and
     * cross icons.
     */
    public void crateMenuButton(String title) {
        ivBack.setBackground(ContextCompat.getDrawable(context, R.drawable.ic_menu_white));
        Spannable wordtoSpan = new SpannableString(title);
        wordtoSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.white)), 0, wordtoSpan.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        mTitle.setText(wordtoSpan.toString());
        mTitle.setTextColor(Color.parseColor("#ffffff"));
    }

    public void createBackButton(String title) {

        ivBack.setBackground(ContextCompat.getDrawable(context, R.drawable.back_arrow));
        // Invalidating the options menu makes the toolbar rebuild its items for the new screen.
        MainActivity.this.supportInvalidateOptionsMenu();
        Spannable spanToSpan = new SpannableString(title);
        spanToSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.white)), 0, spanToSpan.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        mTitle.setText(spanToSpan.toString());
        mTitle.setTextColor(Color.parseColor("#ffffff"));
    }

    public void createBackButtonCross(String title) {

        ivBack.setBackground(ContextCompat.getDrawable(context, R.drawable.cross));
        MainActivity.this.supportInvalidateOptionsMenu();
        Spannable spanToSpan = new SpannableString(title);
        spanToSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.white)), 0, spanToSpan.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        mTitle.setText(spanToSpan.toString());
        mTitle.setTextColor(Color.parseColor("#ffffff"));
    }

    /**
     * Saves the application's current alert set as text and its alert count list into the session
     * whenever the activity leaves the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        ValsatecApplication myApp = ((ValsatecApplication) getApplication());
        appSession.setAlerts("" + myApp.Setlist);
        appSession.setIssues(myApp.alertCountList);
    }

    /**
     * Pops one fragment from the back stack if there is one; otherwise it closes the drawer and
     * asks whether to finish the activity. Either way the "My Shop" entry (index 4) gets its
     * notification set to "1" afterwards.
     */
    @Override
    public void onBackPressed() {
        try {
            Utilities.hideKeyboard();
        } catch (Exception e) {
            e.printStackTrace();
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        // showFragment never adds to the back stack, so this count only grows through transactions
        // made elsewhere.
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
            Log.i(this.getClass().getName(), "stack count: " + fragmentManager.getBackStackEntryCount());
        } else {
            drawer.closeDrawers();
            dialogConfirmation(context, getResources().getString(R.string.confirmation), getResources().getString(R.string.are_you_sure_you_want_to_exit));
        }
        al.get(4).setMenuNotification("1");
    }


    /**
     * The home button behaves like the toolbar option in initView: it pops one fragment or opens
     * the drawer, then marks menu entry 4.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                Utilities.hideKeyboard();
                FragmentManager fragmentManager = getSupportFragmentManager();
                if (fragmentManager.getBackStackEntryCount() > 0) {
                    fragmentManager.popBackStack();
                    Log.i(this.getClass().getName(), "stack count: " + fragmentManager.getBackStackEntryCount());
                } else {
                    menuAction();

                }
                al.get(4).setMenuNotification("1");
                break;


        }
        // Every item, including home, is still passed to the superclass, and its result is what
        // gets returned.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Each show/hide helper below sets its own icon and also hides the search view and the
     * screenshot button, so a screen that needs either of those must show it after calling them.
     */
    public void hideDelete() {
        iv_delete.setVisibility(View.GONE);
        searchView.setVisibility(View.GONE);
        tvMsgCount.setVisibility(View.GONE);
        ivScreenshot.setVisibility(View.GONE);
        ivScreenshot.setVisibility(View.GONE);
    }

    /**
     * Showing the delete icon also hides the message count badge.
     */
    public void showDelete() {
        iv_delete.setVisibility(View.VISIBLE);
        tvMsgCount.setVisibility(View.GONE);
        searchView.setVisibility(View.GONE);
    }

    public void showScreenshot() {
        ivScreenshot.setVisibility(View.VISIBLE);
    }

    public void hideScreenshot() {
        ivScreenshot.setVisibility(View.GONE);
    }


    /**
     * The search view is the only element these helpers ever make visible besides their own icon
     * and the screenshot button.
     */
    public void showSearchView() {

        searchView.setVisibility(View.VISIBLE);
        ivScreenshot.setVisibility(View.GONE);
    }

    public void hideSpinner() {

        ll_spinner_brand.setVisibility(View.GONE);
        searchView.setVisibility(View.GONE);
        ivScreenshot.setVisibility(View.GONE);
    }

    public void showSpinner() {

        ll_spinner_brand.setVisibility(View.VISIBLE);
        searchView.setVisibility(View.GONE);
        ivScreenshot.setVisibility(View.GONE);
    }

    /**
     * Hiding the bell also hides the alert count badge; showBell keeps the badge hidden too, so a
     * count becomes visible only when other code shows tvAlertCount.
     */
    public void hideBell() {
        iv_bell.setVisibility(View.GONE);
        tvAlertCount.setVisibility(View.GONE);
        ivScreenshot.setVisibility(View.GONE);
    }


    public void showBell() {
        iv_bell.setVisibility(View.VISIBLE);
        tvAlertCount.setVisibility(View.GONE);
        searchView.setVisibility(View.GONE);
        ivScreenshot.setVisibility(View.GONE);
    }

    public void hideCar() {
        iv_car.setVisibility(View.GONE);
        searchView.setVisibility(View.GONE);
        ivScreenshot.setVisibility(View.GONE);
    }

    public void showCar() {
        iv_car.setVisibility(View.VISIBLE);
        searchView.setVisibility(View.GONE);
        ivScreenshot.setVisibility(View.GONE);
    }

    public void hidePhone() {
        iv_phone.setVisibility(View.GONE);
        searchView.setVisibility(View.GONE);
        ivScreenshot.setVisibility(View.GONE);
    }

    public void showPhone() {
        iv_phone.setVisibility(View.VISIBLE);
        searchView.setVisibility(View.GONE);
        ivScreenshot.setVisibility(View.GONE);
    }

    public void hideCloud() {
        iv_cloud.setVisibility(View.GONE);
        searchView.setVisibility(View.GONE);
        ivScreenshot.setVisibility(View.GONE);
    }

    public void showCloud() {
        iv_cloud.setVisibility(View.VISIBLE);
        searchView.setVisibility(View.GONE);
        ivScreenshot.setVisibility(View.GONE);
    }


    /**
     * Looks up the toolbar and drawer views and wires the drawer header, help, exit, sign-out,
     * toolbar option and parking-update clicks. Called once from onCreate before anything that
     * uses these fields.
     */
    void initView() {
        frameLayout = (FrameLayout) findViewById(R.id.container);
        spVehicleList = (SearchableSpinner) findViewById(R.id.spinner_brand);
        iv_delete = (ImageView) findViewById(R.id.iv_delete);
        ivScreenshot = (ImageView) findViewById(R.id.iv_screenshot);
        searchView = (SearchView) findViewById(R.id.sv);
        iv_bell = (ImageView) findViewById(R.id.iv_bell);
        tvAlertCount = (TextView) findViewById(R.id.tv_issue_count);
        tvMsgCount = (TextView) findViewById(R.id.tv_msg_count);
        // Both count badges start hidden; callMsgCount sends the message count to the menu adapter
        // instead of this badge.
        tvMsgCount.setVisibility(View.GONE);
        tvAlertCount.setVisibility(View.GONE);
        iv_phone = (ImageView) findViewById(R.id.iv_phone);
        iv_car = (ImageView) findViewById(R.id.iv_car);
        iv_cloud = (ImageView) findViewById(R.id.iv_cloud);
        rl_profile_information = (RelativeLayout) findViewById(R.id.rl_profile_information);
        rl_profile_information.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                drawer.closeDrawers();
                showFragment(new MyProfile(), "MyProfile");
            }
        });

        tv_help_me = (TextView) findViewById(R.id.tv_help_me);
        tv_help_me.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With GPS off the user is sent to the settings prompt and no request is made.
                if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    gpsTracker = new GPSTracker(context);
                    latitude = gpsTracker.getLatitude() + "";
                    longitude = gpsTracker.getLongitude() + "";
                    // A reading of "0.0" on either axis means no fix, so the SOS is sent only when
                    // both values are non-zero and non-empty.
                    if ((latitude != null && !latitude.equals(""))
                            && (!latitude.equals("0.0"))
                            && ((longitude != null && !longitude.equals("")))
                            && (!longitude.equals("0.0"))) {
                        // An SOS needs at least one emergency contact, a number or an email; with
                        // neither, an error dialog is shown and nothing is sent.
                        if ((appSession.getUser().getEmergencyNo() != null && !appSession.getUser().getEmergencyNo().equals(""))
                                || (appSession.getUser().getEmergencyEmail() != null && !appSession.getUser().getEmergencyEmail().equals(""))) {
                            callHelpMeApi(latitude, longitude, "1");
                        }
                        else {
                            utilities.dialogOK(context, "", getResources().getString(R.string.sos_error), getString(R.string.ok), false);
                        }
                    } else {
                        // With no fix yet, only a cancelable loading dialog is shown; nothing here
                        // sends the request once a fix arrives.
                        mProgressDialog = ProgressDialog.show(context, null, null);
                        mProgressDialog.setContentView(R.layout.progress_loader);
                        mProgressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        mProgressDialog.setCancelable(true);
                    }
                } else {
                    MainActivity.showGPSDisabledAlertToUser(context);
                }
                // Logs the values last stored in the fields, which may still be "0.0" from before
                // this click.
                Log.i(this.getClass().getName(), "Current Location 0 : " + latitude + ", " + longitude);
            }
        });
        tvUserId = (TextView) findViewById(R.id.tv_user_id);
        tv_exit_app = (TextView) findViewById(R.id.tv_exit_app);
        tv_exit_app.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialogExitApp(context, getResources().getString(R.string.confirmation), getResources().getString(R.string.are_you_sure_you_want_to_exit));

            }
        });

        tv_sign_out = (TextView) findViewById(R.id.tv_sign_out);
        tv_sign_out.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialogLogout(context, getResources().getString(R.string.confirmation), getResources().getString(R.string.are_you_sure_you_want_to_logout));

            }
        });
        ivBack = (ImageView) findViewById(R.id.iv_back);
        rl_option = (RelativeLayout) findViewById(R.id.rl_option);
        ll_spinner_brand = (RelativeLayout) findViewById(R.id.ll_spinner_brand);
        // The toolbar option pops one fragment when the back stack has any, otherwise opens the
        // drawer, and always sets the "My Shop" notification to "1".
        rl_option.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Utilities.hideKeyboard();
                FragmentManager fragmentManager = getSupportFragmentManager();
                if (fragmentManager.getBackStackEntryCount() > 0) {
                    fragmentManager.popBackStack();
                    Log.i(this.getClass().getName(), "stack count: " + fragmentManager.getBackStackEntryCount());
                } else {
                    menuAction();

                }
                al.get(4).setMenuNotification("1");

            }
        });
        mTitle = (TextView) findViewById(R.id.tv_title);
        lvMenu = (ListView) findViewById(R.id.lv_menu_list);
        // The bell and its badge start hidden until a screen calls showBell.
        hideBell();
        TextView update_loc = (TextView)findViewById(R.id.tv_parking_location_update);

        update_loc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    gpsTracker = new GPSTracker(context);
                    latitude = gpsTracker.getLatitude() + "";
                    longitude = gpsTracker.getLongitude() + "";
                    // The parking confirmation appears only with a non-zero fix; a zero reading
                    // does nothing, without any message.
                    if (!latitude.equals("0.0") && !longitude.equals("0.0")) {
                        dialogParking(context, getResources().getString(R.string.confirmation), "Is your vehicle parked here?");
                    }

                } else {
                    MainActivity.showGPSDisabledAlertToUser(context);
                }
            }
        });

        // The screenshot button starts hidden; screens turn it on with showScreenshot.
        ivScreenshot.setVisibility(View.GONE);

    }

    /**
     * Creates the text-to-speech engine and, once it reports a status other than ERROR, sets US
     * English with a lowered pitch (0.8) and half the default speech rate (0.5).
     */
    public void setuptextToSpeech() {
        mtts = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status != TextToSpeech.ERROR) {
                    mtts.setLanguage(Locale.US);
                    mtts.setPitch(0.8f);
                    mtts.setSpeechRate(0.5f);
                }
            }
        });
    }


    // speech output hook; currently always reports success
    public static boolean speakText(String str) {
        boolean res = true;

        return res;
    }

    /**
     * Rebuilds the eleven drawer entries, giving each an id equal to its index, so the names and
     * images arrays must keep the same length and order. Replacing al also discards any
     * notification flags set on the earlier list.
     */
    public void setMenu() {
        String[] menuItemNames = {"Dashboard", "My Appointments", "Messages", "My Cars", "My Shop", "Diagnostics", "Settings", "Support", "Feedback", "About", "WhereIParked?"};
        int[] menuItemImage = {R.drawable.dashboard, R.drawable.appointments, R.drawable.message, R.drawable.mycars, R.drawable.shop, R.drawable.diag, R.drawable.settings, R.drawable.support, R.drawable.feedback_icon, R.drawable.about, R.drawable.car_map_pin };
        al = new ArrayList<MenuDto>();
        for (int i = 0; i < menuItemNames.length; i++) {
            MenuDto menuDto = new MenuDto();
            menuDto.setMenuItemId(i);
            menuDto.setMenuItemName(menuItemNames[i]);
            menuDto.setMenuItemImage(menuItemImage[i]);
            al.add(menuDto);
        }
        // Index 5 is "Diagnostics" in the array above, so this badge follows that entry's
        // position.
        al.get(5).setMenuNotification(totalCount + "");
        // Uses the last parsed message count, which is 0 until callMsgCount's response arrives.
        adapter = new MenuCustomAdapter(context, R.layout.menu_list, al, msgCountint);
        lvMenu.setAdapter(adapter);
        lvMenu.setOnItemClickListener(this);
        // Opening the menu always clears the OBD service's diagnostics mode flag.
        BtOBDService.DIAG_MODE = false; // reset the diagnostics mode flag
    }


    /**
     * Switches on the entry's stored menu id rather than on the list position; since setMenu makes
     * them equal, each click opens the fragment at that index. Any exception is printed and the
     * drawer stays as it is.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            Utilities.hideKeyboard();
            // A new adapter instance is used only to call change, which receives the clicked list
            // and row.
            MenuCustomAdapter menuCustomAdapter = new MenuCustomAdapter();
            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            switch (al.get(position).getMenuItemId()) {

                case 0:
                    drawer.closeDrawers();
                    showFragment(new Dashboard(), "Dashboard");
                    menuCustomAdapter.change(MainActivity.context, parent, view, position);
                    Log.i(this.getClass().getName(), "Dashboard position " + position);
                    break;

                case 1:
                    drawer.closeDrawers();
                    showFragment(new AppointmentList(), "AppointmentList");
                    menuCustomAdapter.change(MainActivity.context, parent, view, position);
                    Log.i(this.getClass().getName(), "AppointmentList position " + position);
                    break;

                case 2:
                    drawer.closeDrawers();
                    menuCustomAdapter.change(MainActivity.context, parent, view, position);
                    // The Messages and My Shop entries pass "class_status" "1" so those fragments
                    // know they were opened from the drawer.
                    MessageList messageList = new MessageList();
                    Bundle bundle = new Bundle();
                    bundle.putString("class_status", "1");
                    messageList.setArguments(bundle);
                    showFragment(messageList, "MessageList");
                    break;
                case 3:
                    drawer.closeDrawers();
                    showFragment(new MyCars(), "MyCars");
                    menuCustomAdapter.change(MainActivity.context, parent, view, position);
                    break;


                case 4:
                    drawer.closeDrawers();
                    menuCustomAdapter.change(MainActivity.context, parent, view, position);

                    // Without a usable fix from the help or parking buttons, the session's stored
                    // coordinates are used; for example, fields still at "0.0" are replaced by the
                    // session values before the shop list opens.
                    if (latitude == null || latitude.equals("") || latitude.equals("0.0") || longitude == null || longitude.equals("") || longitude.equals("0.0")) {
                        latitude = appSession.getLatitude();
                        longitude = appSession.getLongitude();
                    }

                    ShopList shopList = new ShopList();
                    Bundle bundle1 = new Bundle();
                    bundle1.putString("lat", latitude);
                    bundle1.putString("long", longitude);
                    bundle1.putString("class_status", "1");
                    shopList.setArguments(bundle1);
                    showFragment(shopList, "ShopList");
                    break;


                case 5:
                    drawer.closeDrawers();
                    showFragment(new Diagnostics(), "Diagnostics");
                    menuCustomAdapter.change(MainActivity.context, parent, view, position);
                    break;

                case 6:
                    drawer.closeDrawers();
                    showFragment(new Settings(), "Settings");
                    menuCustomAdapter.change(MainActivity.context, parent, view, position);
                    break;

                case 7:
                    drawer.closeDrawers();
                    showFragment(new Support(), "Support");
                    menuCustomAdapter.change(MainActivity.context, parent, view, position);
                    break;

                case 8:
                    drawer.closeDrawers();
                    // The static flag is cleared so the feedback screen knows it was opened from
                    // the menu.
                    ReviewFeedback.classStatus = false;
                    showFragment(new ReviewFeedback(), "ReviewFeedback");
                    menuCustomAdapter.change(MainActivity.context, parent, view, position);

                    break;

                case 9:
                    drawer.closeDrawers();
                    showFragment(new About(), "About");
                    menuCustomAdapter.change(MainActivity.context, parent, view, position);
                    break;

                case 10:
                    drawer.closeDrawers();
                    showFragment(new ShowParking(), "ShowParking");
                    menuCustomAdapter.change(MainActivity.context, parent, view, position);
                    break;


                // Reached only by an id outside 0 to 10, which setMenu does not create.
                default:
                    Toast.makeText(getApplicationContext(), "Under Construction", Toast.LENGTH_SHORT).show();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces whatever is in the container and tags the new fragment so onActivityResult can find
     * it. It is not added to the back stack, and commitAllowingStateLoss lets the commit go ahead
     * even after the activity's state has been saved, as can happen from a notification launch or
     * a network callback.
     */
    private void showFragment(Fragment fragment, String tag) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.container, fragment, tag);
        fragmentTransaction.commitAllowingStateLoss();
    }


    /**
     * Pops only when the back stack has entries; with none it does nothing.
     */
    public void popFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
        }
    }


    /**
     * Sends an SOS with the given coordinates to "auth2/sos". Without a network it shows an error
     * dialog. Without a stored base URL it starts a base URL fetch and asks the user to check the
     * connection instead of sending. web_status "1" passes true as the task's boolean argument,
     * any other value passes false.
     */
    void callHelpMeApi(String latitude, String longitude, String web_status) {
        if (!utilities.isNetworkAvailable()) {
            utilities.dialogOK(context, "", getResources().getString(R.string.network_error), getString(R.string.ok), false);
        } else {
            // The base URL counts as present only when the URLs object exists and its service
            // directory is non-null and non-empty.
            if (appSession.getUrls() != null && appSession.getUrls().getResult().getWebServiceDirectory() != null && !appSession.getUrls().getResult().getWebServiceDirectory().equals("")) {
                ArrayList<HashMap<String, String>> parameters = new ArrayList<HashMap<String, String>>();
                try {
                    hashMap = new HashMap<String, String>();
                    hashMap.put("name", "lat");
                    // Each coordinate string is encrypted and sent as hex text. If encryption
                    // throws, the exception is printed and the request goes out with whatever
                    // parameters were added before the failure.
                    hashMap.put("value", MCrypt.bytesToHex(mcrypt.encrypt(latitude + "")));
                    parameters.add(hashMap);
                    hashMap = new HashMap<String, String>();
                    hashMap.put("name", "long");
                    hashMap.put("value", MCrypt.bytesToHex(mcrypt.encrypt(longitude + "")));
                    parameters.add(hashMap);
                } catch (Exception e) {
                    e.printStackTrace();
                }


                OnTaskCompleted listener = new OnTaskCompleted() {
                    @Override
                    public void onTaskCompleted(String responce) {
                        try {
                            // Only a top-level JSON object is read; an array or plain text reply
                            // is ignored.
                            if (new JSONTokener(responce).nextValue() instanceof JSONObject) {
                                JSONObject jsonObject = new JSONObject(responce);
                                code = jsonObject.optInt("code");
                                message = jsonObject.optString("message");
                                success = jsonObject.optBoolean("success");
                                Gson gson = new Gson();
                                if (success) {
                                    // Success and failure show the same dialog with HTML tags
                                    // removed; for example "<b>Alert sent</b>" becomes "Alert
                                    // sent".
                                    utilities.dialogOK(context, "", message.replaceAll("\\<[^>]*>", ""), "ok", false);

                                } else {
                                    utilities.dialogOK(context, "", message.replaceAll("\\<[^>]*>", ""), "ok", false);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
                if (web_status.equals("1")) {
                    new YourAsyncTask(context, listener, parameters, "" + appSession.getUser().getAuthToken(), true).execute(new String[]{appSession.getUrls().getResult().getWebServiceDirectory() + "auth2/sos"});
                } else {
                    new YourAsyncTask(context, listener, parameters, "" + appSession.getUser().getAuthToken(), false).execute(new String[]{appSession.getUrls().getResult().getWebServiceDirectory() + "auth2/sos"});
                }
            } else {
                // With no stored base URL, a fetch for it is started so later calls have a
                // directory to use.
                new BaseUrlTask(context, false).execute(new String[]{"https://api.example/app/api/auth2/baseUrl",
                        "",
                        "",
                        ""

                });
                utilities.dialogOK(context, "",
                        getResources().getString(R.string.check_connection), getString(R.string.ok), false);
            }
        }
    }

    /**
     * Static so any screen can show it with its own context; the Settings button opens the system
     * location settings, and the dialog can be dismissed without action.
     */
    public static void showGPSDisabledAlertToUser(Context context) {
        android.support.v7.app.AlertDialog.Builder alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(context);
        alertDialogBuilder.setMessage("Please enable GPS setting.")
                .setCancelable(true)
                .setPositiveButton("Settings",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent callGPSSettingIntent = new Intent(
                                        android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                context.startActivity(callGPSSettingIntent);
                            }
                        });
        android.support.v7.app.AlertDialog alert = alertDialogBuilder.create();
        alert.show();
    }

    /**
     * Posts a test notification request to "auth/test_notification" with the six values sent as
     * plain text. The response is only parsed into code and success, and nothing is shown to the
     * user.
     */
    void callTestNotificationApi(String type, String uid, String nid, String u_t, String vid, String eid) {
        if (!utilities.isNetworkAvailable()) {
            utilities.dialogOK(context, "", getResources().getString(R.string.network_error), getString(R.string.ok), false);
        } else {
            if (appSession.getUrls() != null && appSession.getUrls().getResult().getWebServiceDirectory() != null && !appSession.getUrls().getResult().getWebServiceDirectory().equals("")) {
                ArrayList<HashMap<String, String>> parameters = new ArrayList<HashMap<String, String>>();

                // Each parameter is a two-key map holding "name" and "value", the layout every
                // call in this class sends to YourAsyncTask.
                hashMap = new HashMap<String, String>();
                hashMap.put("name", "type");
                hashMap.put("value", type);
                parameters.add(hashMap);

                hashMap = new HashMap<String, String>();
                hashMap.put("name", "userId");
                hashMap.put("value", uid);
                parameters.add(hashMap);

                hashMap = new HashMap<String, String>();
                hashMap.put("name", "notification_id");
                hashMap.put("value", nid);
                parameters.add(hashMap);

                hashMap = new HashMap<String, String>();
                hashMap.put("name", "user_type");
                hashMap.put("value", u_t);
                parameters.add(hashMap);

                hashMap = new HashMap<String, String>();
                hashMap.put("name", "vehicle_id");
                hashMap.put("value", vid);
                parameters.add(hashMap);

                hashMap = new HashMap<String, String>();
                hashMap.put("name", "estimate_id");
                hashMap.put("value", eid);
                parameters.add(hashMap);

                OnTaskCompleted listener = new OnTaskCompleted() {
                    @Override
                    public void onTaskCompleted(String responce) {
                        try {
                            if (new JSONTokener(responce).nextValue() instanceof JSONObject) {
                                JSONObject jsonObject = new JSONObject(responce);
                                code = jsonObject.optInt("code");
                                success = jsonObject.optBoolean("success");
                                Gson gson = new Gson();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
                new YourAsyncTask(context, listener, parameters, "" + appSession.getUser().getAuthToken(), false).execute(new String[]{appSession.getUrls().getResult().getWebServiceDirectory() + "auth/test_notification"});
            } else {
                new BaseUrlTask(context, false).execute(new String[]{"https://api.example/app/api/auth2/baseUrl",
                        "",
                        "",
                        ""

                });
                utilities.dialogOK(context, "",
                        getResources().getString(R.string.check_connection), getString(R.string.ok), false);
            }
        }
    }


    /**
     * Shows the shared confirm layout: Yes finishes this activity and No only closes the dialog.
     * Back dismisses it but a touch outside does not. The exit, logout and parking dialogs below
     * use the same setup and differ only in what Yes does.
     */
    public void dialogConfirmation(Context context, String title, String message) {
        final Dialog dialog = new Dialog(context);
        final Window window = dialog.getWindow();
        dialog.setCancelable(true);

        dialog.setCanceledOnTouchOutside(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_box_confirm);
        // The window type is set to an application panel, and its background is made transparent
        // so the layout's own shape shows.
        window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView tvTitle = (TextView) window.findViewById(R.id.tv_title);
        tvTitle.setText("" + title);
        TextView tvMessage = (TextView) window.findViewById(R.id.tv_message);
        tvMessage.setText(message);
        TextView tvYes = (TextView) window.findViewById(R.id.tv_yes);
        TextView tvNo = (TextView) window.findViewById(R.id.tv_no);
        tvYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                MainActivity.this.finish();
            }
        });
        tvNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Yes stops the OBD service first, so it isn't left running, then ends the whole process.
     */
    public void dialogExitApp(Context context, String title, String message) {
        final Dialog dialog = new Dialog(context);
        final Window window = dialog.getWindow();
        dialog.setCancelable(true);

        dialog.setCanceledOnTouchOutside(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_box_confirm);
        window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView tvTitle = (TextView) window.findViewById(R.id.tv_title);
        tvTitle.setText("" + title);
        TextView tvMessage = (TextView) window.findViewById(R.id.tv_message);
        tvMessage.setText(message);
        TextView tvYes = (TextView) window.findViewById(R.id.tv_yes);
        TextView tvNo = (TextView) window.findViewById(R.id.tv_no);
        tvYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                stopBtService();                // ******************* STOP BT OBD IO SERVICE ON EXIT *****************//
                android.os.Process.killProcess(android.os.Process.myPid());
                MainActivity.this.finish();
            }
        });
        tvNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Uploads one "logout" entry for the given user through the activity log helper.
     */
    void uploadActivityLog(String userId) {
        ActivityLog activityLog = new ActivityLog(context);
        activityLog.uploadActivityLog(userId, "logout");
    }

    /**
     * The logout entry is uploaded when the dialog opens, before the user answers, and only when a
     * username exists. Yes clears the login flag and the user, then opens the splash screen and
     * finishes this activity.
     */
    public void dialogLogout(Context context, String title, String message) {
        String userId = appSession.getUser().getUsername();
        if (userId != null) {
            uploadActivityLog(userId);
        }
        final Dialog dialog = new Dialog(context);
        final Window window = dialog.getWindow();
        dialog.setCancelable(true);

        dialog.setCanceledOnTouchOutside(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_box_confirm);
        window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView tvTitle = (TextView) window.findViewById(R.id.tv_title);
        tvTitle.setText("" + title);
        TextView tvMessage = (TextView) window.findViewById(R.id.tv_message);
        tvMessage.setText(message);
        TextView tvYes = (TextView) window.findViewById(R.id.tv_yes);
        TextView tvNo = (TextView) window.findViewById(R.id.tv_no);
        tvYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                appSession.setLogin(false);
                appSession.setUser(null);
                startActivity(new Intent(context, SplashActivity.class));
                finish();
            }
        });
        tvNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Turns analytics collection off on every resume, so a setting turned on elsewhere is reset
     * here each time the activity returns to the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.i("MainActivity Estimate", "On Resume.");
        // turn off automatic analytics collection
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        mFirebaseAnalytics.setAnalyticsCollectionEnabled(false);
    }


    /**
     * Marks the user inactive, releases the text-to-speech engine if one was created, and
     * unregisters the chat receiver when onCreate registered it; an unregister failure is only
     * logged.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        USER_ACTIVE = false;
        Log.i("MainActivity Estimate", "On Destroy.");
        // close text to speech
        if (mtts != null) {
            mtts.stop();
            mtts.shutdown();
            mtts = null;
        }
        /***********************  Unregister chat notification receiver   ***************************/
        try {
            if (chatnotifyRec != null) {
                MainActivity.this.unregisterReceiver(chatnotifyRec);
            }
        } catch (Exception e) {
            Log.d("xception", e.toString());
        }
    } // end onDestroy()

    /**
     * Sends the shared broadcast intent with the OBD broadcast action and the default category.
     */
    public void sendMsgToDashboard(String str) {
        broadcastIntent.setAction("com.valsatec.myproject.BtOBDService.BROADCAST");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // The text is used as both the extra key and its value, e.g. "x" becomes extra "x"="x";
        // since the intent is reused, keys from earlier calls also ride along.
        broadcastIntent.putExtra(str, str);
        sendBroadcast(broadcastIntent);
    }

    /**
     * Yes sends the current fields as the parking location; No only closes the dialog.
     */
    public void dialogParking(Context context, String title, String message) {
        final Dialog dialog = new Dialog(context);
        final Window window = dialog.getWindow();
        dialog.setCancelable(true);

        dialog.setCanceledOnTouchOutside(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_box_confirm);
        window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView tvTitle = (TextView) window.findViewById(R.id.tv_title);
        tvTitle.setText("" + title);
        TextView tvMessage = (TextView) window.findViewById(R.id.tv_message);
        tvMessage.setText(message);
        TextView tvYes = (TextView) window.findViewById(R.id.tv_yes);
        TextView tvNo = (TextView) window.findViewById(R.id.tv_no);
        tvYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                callParkingLocationUpdate();
            }
        });
        tvNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }


    /**
     * Posts the selected vehicle and the last GPS reading to "vehicle/add_parking". Without a
     * stored base URL it only starts a base URL fetch, without telling the user. A JSON object
     * reply closes the drawer whatever "success" says.
     */
    public void callParkingLocationUpdate() {
        HashMap<String, String> hashMap;
        // A new session object is built here and hides the instance field within this method.
        AppSession appSession = new AppSession(MainActivity.context);
        if (!utilities.isNetworkAvailable()) {
            utilities.dialogOK(MainActivity.context, "", MainActivity.context.getResources().getString(R.string.network_error), MainActivity.context.getString(R.string.ok), false);
        } else {
            if (appSession.getUrls() != null && appSession.getUrls().getResult().getWebServiceDirectory() != null && !appSession.getUrls().getResult().getWebServiceDirectory().equals("")) {
                ArrayList<HashMap<String, String>> parameters = new ArrayList<HashMap<String, String>>();

                hashMap = new HashMap<String, String>();
                hashMap.put("name", "vehicle_id");
                // The vehicle id comes from the static Utilities field, so it is whichever vehicle
                // was last stored there.
                hashMap.put("value", Utilities.vehicle_id);
                parameters.add(hashMap);


                hashMap = new HashMap<String, String>();
                hashMap.put("name", "lat");
                // These are the field values set by the parking button's GPS read just before the
                // dialog opened.
                hashMap.put("value", latitude);
                parameters.add(hashMap);


                hashMap = new HashMap<String, String>();
                hashMap.put("name", "long");
                hashMap.put("value", longitude);
                parameters.add(hashMap);


                OnTaskCompleted listener = new OnTaskCompleted() {
                    @Override
                    public void onTaskCompleted(String responce) {
                        try {
                            if (new JSONTokener(responce).nextValue() instanceof JSONObject) {
                                JSONObject jsonObject = new JSONObject(responce);
                                success = jsonObject.optBoolean("success");

                                if (success) {
                                    drawer.closeDrawers();

                                } else {
                                    drawer.closeDrawers();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };

                // Uses the YourAsyncTask constructor that takes an extra int argument, as
                // callMsgCount does.
                new YourAsyncTask(MainActivity.context, listener, parameters, appSession.getUser().getAuthToken(), 0, true).execute(new String[]{appSession.getUrls().getResult().getWebServiceDirectory() + "vehicle/add_parking"});
            } else {
                new BaseUrlTask(MainActivity.context, false).execute(new String[]{"https://api.example/app/api/auth2/baseUrl",
                        "",
                        appSession.getLanguage()

                });
            }
        }
    }

    /**
     * Requests the unread message count from "auth2/message_count" and, when the reply is a JSON
     * object, builds a new menu adapter with it and attaches it to the drawer list. Called from
     * onCreate and whenever a chat broadcast arrives.
     */
    public void callMsgCount() {

        AppSession appSession = new AppSession(MainActivity.context);
        if (!utilities.isNetworkAvailable()) {
            utilities.dialogOK(MainActivity.context, "", MainActivity.context.getResources().getString(R.string.network_error), MainActivity.context.getString(R.string.ok), false);
        } else {
            if (appSession.getUrls() != null && appSession.getUrls().getResult().getWebServiceDirectory() != null && !appSession.getUrls().getResult().getWebServiceDirectory().equals("")) {
                ArrayList<HashMap<String, String>> parameters = new ArrayList<HashMap<String, String>>();
                OnTaskCompleted listener = new OnTaskCompleted() {
                    @Override
                    public void onTaskCompleted(String responce) {
                        try {
                            if (new JSONTokener(responce).nextValue() instanceof JSONObject) {
                                JSONObject jsonObject = new JSONObject(responce);
                                // "msg_count" may be absent or empty, which gives 0; "3" gives 3,
                                // while text that isn't a number throws and is printed, leaving
                                // the menu unchanged.
                                msgCount = jsonObject.optString("msg_count");
                                if (msgCount != null && !msgCount.isEmpty()) {
                                    msgCountint = Integer.parseInt(msgCount);
                                } else {
                                    msgCountint = 0;
                                }
                                // A new adapter is built over the shared al list so the count
                                // passed to its constructor shows; notifyDataSetChanged then
                                // refreshes the list.
                                adapter = new MenuCustomAdapter(MainActivity.context, R.layout.menu_list, MainActivity.al, msgCountint);
                                lvMenu.setAdapter(adapter);
                                adapter.notifyDataSetChanged();

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
                new YourAsyncTask(MainActivity.context, listener, parameters, appSession.getUser().getAuthToken(), 0, true).execute(new String[]{appSession.getUrls().getResult().getWebServiceDirectory() + "auth2/message_count"});
            } else {
                new BaseUrlTask(MainActivity.context, false).execute(new String[]{"https://api.example/app/api/auth2/baseUrl",
                        "",
                        appSession.getLanguage()

                });
            }
        }
    }

    /**
     * Registered in onCreate for "chatnotify" broadcasts; each chat message notification refreshes
     * the drawer's unread count.
     */
    private class chatnotifyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            // matches treats "chatnotify" as a regular expression and needs the whole action to
            // equal it; the "type" extra is then checked for CHAT_MESSAGE_NOTIFY before the count
            // is fetched again.
            if (action.matches("chatnotify")) {
                // Check for correct notification type
                if (intent.getStringExtra("type")
                        .equals("CHAT_MESSAGE_NOTIFY")) {
                    // Refresh the message count in the menu
                    callMsgCount();
                }
            }
        }
    }


}
