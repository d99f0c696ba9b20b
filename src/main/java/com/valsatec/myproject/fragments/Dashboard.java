package com.valsatec.myproject.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.plus.PlusShare;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import com.valsatec.myproject.BtOBDService;
import com.valsatec.myproject.R;
import com.valsatec.myproject.VinReadFailed;
import com.valsatec.myproject.activity.MainActivity;
import com.valsatec.myproject.activity.ValsatecApplication;
import com.valsatec.myproject.adapter.IssueAdapter;
import com.valsatec.myproject.adapter.NotificationListAdapter;
import com.valsatec.myproject.dto.IssueDTO;
import com.valsatec.myproject.dto.NotificationListDTO;
import com.valsatec.myproject.dto.VehicleListDTO;
import com.valsatec.myproject.util.AppConstants;
import com.valsatec.myproject.util.AppSession;
import com.valsatec.myproject.util.BaseFragment;
import com.valsatec.myproject.util.BaseUrlTask;
import com.valsatec.myproject.util.DirectionsJSONParser;
import com.valsatec.myproject.util.GPSTracker;
import com.valsatec.myproject.util.MCrypt;
import com.valsatec.myproject.util.NetworkStateReceiver;
import com.valsatec.myproject.util.OnItemClickListener;
import com.valsatec.myproject.util.OnPermissonResult;
import com.valsatec.myproject.util.OnTaskCompleted;
import com.valsatec.myproject.util.Utilities;
import com.valsatec.myproject.util.YourAsyncTask;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * The fragment is its own click listener for the tiles, banner, parking and warning views, its own
 * spinner selection listener for the vehicle picker, and its own NetworkStateReceiver listener, so
 * all of those callbacks arrive on this one instance.
 */
public class Dashboard extends BaseFragment implements View.OnClickListener,AppConstants, AdapterView.OnItemSelectedListener, NetworkStateReceiver.NetworkStateReceiverListener
{

    /**
     * Request code tested in onActivityResult; only a result with this code and RESULT_OK starts
     * the share flow.
     */
    private static final int REQ_SELECT_PHOTO = 1;
    File photoFile;
    Uri cameraUri = null;

    private Context context;
    /**
     * Service tiles. Clicking rl_repair, rl_assistance, rl_insurance or rl_dealers opens the
     * matching selection dialog through onClick.
     */
    private RelativeLayout rl_repair,rl_assistance,rl_insurance,rl_dealers,rl_helth_status;
    RelativeLayout rlRoot;
    /**
     * Inner tile backgrounds. Only rlRepairBackground is recoloured: green, yellow or red, driven
     * by shop messages, notification types, message counts and health results.
     */
    private RelativeLayout rlRepairBackground,rlAssistanceBackground,rlInsuranceBackground,rlDealersBackground;
    private SearchableSpinner spVehicleList;
    private ArrayAdapter<VehicleListDTO> vehicleListDTOArrayAdapter;
    /**
     * Vehicles from the vehicle/list reply. The list is replaced whole on each successful load and
     * indexed by spinner position, so spinner positions and list indexes must stay aligned.
     */
    private List<VehicleListDTO> vehicleListDTOList = new ArrayList<>();

    public ImageView iv_waning;
    private ImageView ivBottomBanner;

    private Utilities utilities;
    private AppSession appSession;
    /**
     * Double coordinates for the map. currentlatitudeMap/cuurentlongitudeMap hold the GPS tracker
     * fix; vehicleLatDouble/vehicleLongDouble hold the parsed vehicle position and fall back to
     * 0.0 when the vehicle has none.
     */
    private Double latitudeMap = 0.0d, longitudeMap = 0.0d,currentlatitudeMap=0.0d,cuurentlongitudeMap=0.0d,vehicleLatDouble = 0.0d,vehicleLongDouble=0.0d;
    /**
     * Static string coordinates shared with other screens. "0.0" is the value setMap and
     * showAlert1 treat as unknown; locationLat/locationLng hold the vehicle position from the
     * latest health report or vehicle selection.
     */
    public static String currentLat = "0.0",currentLong = "0.0",locationLat = "0.0",locationLng = "0.0";
    public static String vehicleLat = "0.0",vehicleLong="0.0";
    /**
     * Details of the selected vehicle, written by onItemSelected and on ECU connect. vehicleName
     * is filled from the make, the same as vehicleMake.
     */
    public static String vehicleName = "";
    public static String vehicleMake = "";
    public static String vinNo = "";
    /**
     * Holds the day of the year as text, e.g. "45" for the forty-fifth day, not a formatted date;
     * it is passed on as the "date" argument to the screens opened from here.
     */
    public static String date = "";
    public static String year = "";
    public static String userId = "";
    /**
     * Filled from the optional notification object in the vehicle/list reply. Each field keeps its
     * previous value when a later reply omits it; notificationId is sent back by
     * callNotificationReadApi.
     */
    public static String type = "";
    public static String notificationId = "";
    public static String shopId = "";
    public static String shopLatitude = "";
    public static String shopLongtitude = "";
    public static String shopTitle = "";
    /**
     * Last shop message level ("Normal", "Warning", "Urgent" or empty), set by shopmsgReceiver and
     * applied again to the repair tile in intiView when the view is rebuilt.
     */
    public static String title="";
    public static String description="";
    public static String notFound = "";
    public static String vehicleId = "";
    /**
     * Set in setMap once the map fragment reports ready and null before that; the map helpers
     * check it before clearing markers.
     */
    GoogleMap mMaps;
    private ImageView ivDropDown;
    /**
     * True when the user position is unknown, so setMap centres the camera on the vehicle instead
     * of the user.
     */
    boolean tt = true;
    /**
     * Marker entries handed to setMap. showAlert1 appends a user entry and then a vehicle entry,
     * onItemSelected clears the list, and setMap asks for a route only when it holds exactly two
     * entries.
     */
    List<VehicleListDTO> mapDTOList = new ArrayList<>();
    SupportMapFragment mSupportMapFragment;
    /**
     * Last map snapshot stored by CaptureMapScreen; takeScreenshot() draws it over the captured
     * root view.
     */
    Bitmap bitmap;
    Calendar calendar;
    private EditText et_message;

    public TextView tvLastIssueDate;
    public TextView tvWarning;
    /**
     * Alert count from the latest report, kept both as a number and as text for the "N Issues"
     * line.
     */
    int alertsizeint = 0;
    String alertSize = "";
    String lastIssueDate = "";
    /**
     * Latch so verifyVinCar and addNewCar open their screen only once. It is reset to false when
     * OBD data or an OBD connect message arrives, allowing another prompt after a reconnect.
     */
    private boolean addNewCarStatus = false;
    LocationManager locationManager;
    /**
     * Cancelled before new readiness or health data is shown, on pause and on teardown; each
     * cancel is guarded by a null check or a catch.
     */
    CountDownTimer timer = null,countDownTimer;
    /**
     * Alerts parsed from the ALRTS entry of the latest report; an empty list means the report
     * carried no alerts.
     */
    static List<IssueDTO.ALRT> alertList = new ArrayList<>();
    private IssueAdapter issueAdapter;
    private NotificationListAdapter notificationListAdapter;
    RecyclerView rvAlert;
    /**
     * Reset to 0 whenever new readiness or health data arrives.
     */
    int resultPosition = 0;
    /**
     * Static flag set at the end of onViewCreated and cleared on teardown. onResume re-registers
     * the OBD receiver only when it is set, so the receiver is never registered before the views
     * it updates exist.
     */
    private static boolean VIEW_INIT;
    public static EditText tvSearch;
    private ImageView ivParking;
    public TextView tv_no_of_issue;
    /**
     * Static status line written by displayStatusText and the OBD display helpers, so those static
     * methods can run only after intiView has bound it.
     */
    public static TextView tvSystemMessage;
    /**
     * Server notifications loaded by callNotificationList and shown by dialogAlert1.
     */
    List<NotificationListDTO> notificationList = new ArrayList<>();
    int count = 0;
    /**
     * Result flag of the last upload, parking, message-count or test call; each reply overwrites
     * it.
     */
    private boolean success;
    public static String notificationType = "";
    public static String parkingLat = "0.0";
    public static String parkingLng = "0.0";

    /**
     * Shared MCrypt instance. callIssueList, callParkingLocationUpdate and test_MCrypt each
     * replace it with a new instance before use.
     */
    private MCrypt mcrypt;
    /**
     * Last hex string produced by encryption; test_MCrypt compares the server's reply with it and
     * returns it.
     */
    private String msgencrypted = null;
    private boolean ServerConnected = false;
    private NetworkStateReceiver networkStateReceiver;
    /**
     * Ordinal of MY_OBD_STATUS_ENUM for the last connection state the handler applied. The
     * OBD_DATA case uses it to announce a connection only on the first packet rather than on every
     * packet.
     */
    private int MyObdStatus = MY_OBD_STATUS_ENUM.OBD_NOT_CONNECTED.ordinal();

    public TextView tvSend;
    /**
     * Push and location receivers created in onViewCreated and unregistered in onDestroyView and
     * onDestroy. They are static, so the references outlive a single fragment instance.
     */
    private static gpsReceiver gpsReceiver1 = null;
    private static notifyReceiver notifyReceiver1 = null;
    private static chatnotifyReceiver chatnotifyReceiver1 = null;
    private static servermsgReceiver servermsgReceiver1 = null;
    private static shopmsgReceiver shopmsgReceiver1 = null;

    /**
     * Registration guards. The OBD and GPS update flags are set when the receiver is registered
     * and cleared when it is unregistered, so the lifecycle methods can each try to unregister
     * without doing it twice.
     */
    private static boolean registerOBDServiceRespBroadcast = false;
    private static boolean registerGPSLocUpdateBoradcast = false;
    private static boolean registerMainActivityBroadcast = false;

    private static MainActivityBroadcastReceiver mainActivityBroadcastReceiver = null;
    /**
     * Message codes. Some are handled by mHandler; BtOBDResponseReceiver picks others from intent
     * extras. The handler also accepts plain integer codes that have no constant here.
     */
    public static final int MHANDLER_REMOTE_COMMAND = 1;
    public static final int MHANDLER_REMOTE_DISPLAY = 2;
    public static final int MHANDLER_LOCATION_CHANGED = 3;
    public static final int MHANDLER_REMOTE_FAILED = 4;
    public static final int MHANDLER_REMOTE_SERVER_CONNECTED = 6;
    public static final int MHANDLER_AUTHENTICATED = 7;
    public static final int MHANDLER_DIAG_COMMAND = 8;
    public static final int MHANDLER_STATUS_DISPLAY = 9;
    public static final int MHANDLER_REMOTE_SERVER_NOTCONNECTED = 10;
    public static final int MHANDLER_OBD_THREAD = 11;
    public static final int MHANDLER_DIAGSERVER_DISPLAY = 21;
    public static final int STATUS_RUNNING = 30;
    public static final int STATUS_FINISHED = 31;
    public static final int STATUS_ERROR = 32;
    public static final int STATUS_RECONNECT = 33;
    public static final int STATUS_STOPPING = 34;
    public static final int STATUS_DISPLAY = 35;
    public static final int START_OBDTHREAD = 36;
    public static final int MHANDLER_OBD_CONNECTED = 38;
    public static final int MHANDLER_OBD_NOTCONNECTED = 40;
    public static final int MHANDLER_ECU_CONNECTED = 41;
    public static final int MHANDLER_ECU_NOTCONNECTED = 42;
    public static final int MHANDLER_VIN = 44;
    public static final int MHANDLER_VIN_FAILED = 45;
    public static final int OBD_DATA = 46;
    public static final int VIN_CHANGED = 48;

    /**
     * True after an ECU connect or the first OBD data packet, and false after a disconnect;
     * BtOBDResponseReceiver uses it to post a single connected message when data starts flowing.
     */
    public static boolean OBDStarted = false;
    public static String OBDVehiclelat = null;
    public static String OBDVehiclelng = null;
    private static BtOBDResponseReceiver obdioBrdReceiver = null;
    private static LocBrodcastReceiver gpsUpdadteBrdReceiver = null;
    private static IntentFilter obdioBrdfilter = null;
    private static IntentFilter gpsUpdateBrdfilter = null;

    public static BluetoothSocket btSocket = null;
    private static BluetoothAdapter btAdapter = null;
    private static String btAddress = null;
    /**
     * VIN reported by BtOBDService for the connected vehicle. It is compared with vinNo, ignoring
     * case, to decide whether live data and uploads belong to the selected vehicle.
     */
    public static String CURRENT_VIN = null;
    public static String OBDString = null;
    public static boolean ECU_CONNECTED = false;

    /**
     * Latest health report JSON, either decrypted from the server by callIssueList or taken from
     * BtOBDService.OBDHealthStr. It is cleared on ECU connect so the next source fills it again.
     */
    public static String vHealthAlertStr = null;

    /**
     * Raw readiness result from the server or from BtOBDService, plus the service's readiness
     * flag.
     */
    public static String ReadinessStr = null;
    public static boolean ReadinessStatus = false;

    /**
     * Intent that started the GPS service, kept so onDestroyView can stop the same service and
     * then forget it.
     */
    public static Intent LocIntent = null;

    /**
     * Index of the current vehicle in vehicleListDTOList; written on spinner selection and after
     * each VIN lookup.
     */
    private static int vehicleListPtr = 0;
    private static String lastResStr = null;

    /**
     * Text of the last ALRTS array added to alertCountList and the UTC of the last report.
     * showAlert1 compares lastAlert to avoid adding the same alerts twice, and a "Not Found"
     * health reply resets both.
     */
    private static String lastAlert = null;
    private static long lastUtc = 0;

    /**
     * Connection states stored by ordinal in MyObdStatus.
     */
    private enum MY_OBD_STATUS_ENUM {OBD_NOT_CONNECTED,OBD_CONNECTED,ECU_CONNECTED,ECU_NOTCONNECTED}

    /**
     * Main-thread handler. Receivers and network callbacks post integer codes here so that view
     * updates and server calls run on the thread that owns the views.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                // Live data arrived: clears the add-car latch, announces the connection only if
                // the stored state was not already OBD connected, and shows the service's health
                // string only when the connected VIN matches the selected vehicle.
                case OBD_DATA:
                    addNewCarStatus = false;
                    if (MyObdStatus != MY_OBD_STATUS_ENUM.OBD_CONNECTED.ordinal()) {
                        displayOBDConnected("O B D Connected");
                        MyObdStatus = MY_OBD_STATUS_ENUM.OBD_CONNECTED.ordinal();
                    }
                    // The first health string is kept even when it belongs to another vehicle, so
                    // vHealthAlertStr is not null once data has arrived.
                    if (vHealthAlertStr == null) {
                        vHealthAlertStr = BtOBDService.OBDHealthStr;
                    }
                    // Only show live OBD health data for the vehicle currently selected
                    if (CURRENT_VIN != null && vinNo != null && CURRENT_VIN.equalsIgnoreCase(vinNo)) {
                        vHealthAlertStr = BtOBDService.OBDHealthStr;
                        showAlert1(vHealthAlertStr, 0);
                        displayStatusText("OBDMsgCount = " + BtOBDService.OBDMSGCount);
                    }
                    break;
                // Posted only when the reported VIN is not in the vehicle list, so this opens the
                // add-car screen through the latch.
                case VIN_CHANGED:
                    addNewCar();
                    break;
                // The VIN failure screen is offered only while the ECU is connected; in any other
                // state the message is ignored.
                case MHANDLER_VIN_FAILED:
                    if (MyObdStatus == MY_OBD_STATUS_ENUM.ECU_CONNECTED.ordinal()) {
                        verifyVinCar();
                    }
                    break;

                case MHANDLER_OBD_CONNECTED:
                    addNewCarStatus = false;
                    MyObdStatus = MY_OBD_STATUS_ENUM.OBD_CONNECTED.ordinal();
                    displayOBDConnected("O B D Connected");
                    break;

                // Same effect as MHANDLER_OBD_CONNECTED.
                case 1114:
                    addNewCarStatus = false;
                    MyObdStatus = MY_OBD_STATUS_ENUM.OBD_CONNECTED.ordinal();
                    displayOBDConnected("O B D Connected");
                    break;

                // ECU connected: reloads the vehicle list, selects the vehicle whose VIN matches
                // CURRENT_VIN, copies its details into the shared fields and asks the server for
                // its health report.
                case MHANDLER_ECU_CONNECTED:
                    ECU_CONNECTED = true;
                    MyObdStatus = MY_OBD_STATUS_ENUM.ECU_CONNECTED.ordinal();
                    displayOBDConnected("ECU Connected");

                    // callVehicleList is asynchronous, so findCurrentVehicle here searches the
                    // list from the previous load; the vehicle-list callback repeats the search
                    // once the new list arrives.
                    callVehicleList();
                    vehicleListPtr = findCurrentVehicle();
                    int vehiclePtr = vehicleListPtr;
                    // Cleared so that the next OBD_DATA message takes the service's health string
                    // afresh.
                    vHealthAlertStr = null;
                    if (vehicleListDTOList != null && vehicleListDTOList.size() > 0 && vehicleListDTOList.size() >= vehiclePtr) {
                        vehicleId = vehicleListDTOList.get(vehiclePtr).getId();
                        vehicleMake = vehicleListDTOList.get(vehiclePtr).getMake();
                        vehicleLat = vehicleListDTOList.get(vehiclePtr).getLat();
                        vehicleLong = vehicleListDTOList.get(vehiclePtr).getLong();
                        vehicleName = vehicleListDTOList.get(vehiclePtr).getMake();
                        vinNo = vehicleListDTOList.get(vehiclePtr).getVinNumber();
                    }
                    // Uses the vinNo just copied, so the health request goes out for the vehicle
                    // matched to CURRENT_VIN.
                    callIssueList(true);
                    break;

                // Without a live connection, the vehicle list, readiness and health report are all
                // reloaded from the server.
                case MHANDLER_OBD_NOTCONNECTED:
                case 1117:
                    displayOBDNotConnected("O B D Not Connected");
                    callVehicleList();
                    callGetReadinessStatus(true);
                    callIssueList(true);
                    MyObdStatus = MY_OBD_STATUS_ENUM.OBD_NOT_CONNECTED.ordinal();
                    break;

                // Records that the adapter is present but the ECU is not answering; unlike the OBD
                // disconnect case, no server reload is started.
                case MHANDLER_ECU_NOTCONNECTED:
                    ECU_CONNECTED = false;
                    MyObdStatus = MY_OBD_STATUS_ENUM.ECU_NOTCONNECTED.ordinal();
                    displayOBDNotConnected("ECU Not Connected");
                    break;

                // no data connection
                case 1111:
                    // Network loss: grey cloud icon in the header and a status message.
                    MainActivity.iv_cloud.setImageResource(R.drawable.header_icon_cloud_2);
                    displayStatusText("No Data Connection");
                    break;

                // server reachable
                case 1112:
                    // Network back: green cloud icon and a status message.
                    MainActivity.iv_cloud.setImageResource(R.drawable.cloud_green);
                    displayStatusText("Server Connected");
                    break;

                // Posted by notifyReceiver when an appointment is accepted.
                case 1113:
                    displayStatusText("Appointment Confirmed");
                    break;

                // Posted by gpsReceiver when the GPS provider is switched off (1115) or on (1116).
                case 1115:
                    displayStatusText("Location Off");
                    break;

                case 1116:
                    displayStatusText("Location On");
                    break;
            }
        }
    };


    /**
     * Turns off analytics collection, redraws the connected state if it was stored, and
     * re-registers the receivers that onStop removed. The OBD receiver waits for VIEW_INIT, so it
     * is registered only once the views exist.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.i("Dashboard","onResume");
        FirebaseAnalytics.getInstance(context).setAnalyticsCollectionEnabled(false);
        if (MyObdStatus == MY_OBD_STATUS_ENUM.OBD_CONNECTED.ordinal()) {
            displayOBDConnected("O B D Connected");
        }

        if (VIEW_INIT) {
            registerOBDServiceBoradcastRcv();
        }

        registerGPSLocUpdateBoradcastRcv();
    }

    /**
     * Matches an optional minus sign, digits and an optional decimal part: "-12.5" and "7" pass;
     * "1e3", ".5" and "" do not.
     */
    public boolean isThisNumeric(String str) {
        return str.matches("-?\\d+(\\.\\d+)?");
    }

    ValsatecApplication appCtx;
    List<IssueDTO.ALRT> alertCountList = new ArrayList<>();
    Set<Long> Setlist = new HashSet<>();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        appCtx = (ValsatecApplication) getActivity().getApplication();
        MainActivity.iv_bell.setVisibility(View.VISIBLE);
        MainActivity.tvAlertCount.setVisibility(View.VISIBLE);
        alertCountList = appCtx.alertCountList;
        Setlist = appCtx.Setlist;
        if (alertCountList != null && alertCountList.size() > 0) {
            MainActivity.iv_bell.setVisibility(View.VISIBLE);
            MainActivity.tvAlertCount.setVisibility(View.VISIBLE);
        } else {
            MainActivity.iv_bell.setVisibility(View.GONE);
            MainActivity.tvAlertCount.setVisibility(View.GONE);
        }

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.dashboard, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        context = getActivity();
        utilities = Utilities.getInstance(context);
        appSession = new AppSession(context);
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        GPSTracker gpsTracker = new GPSTracker(context);

        // date gets the day of year and year the four-digit year; both are sent as arguments to
        // the issue list and other screens.
        Calendar cal = Calendar.getInstance();
        int dayOfYear = cal.get(Calendar.DAY_OF_YEAR);
        int year1 = cal.get(Calendar.YEAR);
        date = String.valueOf(dayOfYear);
        year = String.valueOf(year1);
        // The GPS tracker's fix seeds the string and double fields and Utilities' vehicle
        // position; the vehicle position stays at the device position until a health report
        // supplies the vehicle's own.
        currentLat = "" + gpsTracker.getLatitude();
        currentlatitudeMap = gpsTracker.getLatitude();
        cuurentlongitudeMap = gpsTracker.getLongitude();

        currentLong = "" + gpsTracker.getLongitude();
        Utilities.vehicle_lat = currentLat;
        Utilities.vehicle_long = currentLong;
        userId = appSession.getUser().getUsername();

        try {

            // The null check stops a second registration of the connectivity receiver;
            // onDestroyView unregisters it and sets the field back to null.
            if (networkStateReceiver == null) {
                networkStateReceiver = new NetworkStateReceiver();
                networkStateReceiver.addListener(this);
                context.registerReceiver(networkStateReceiver, new IntentFilter(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
            }
        } catch (Exception e) {

        }

        // Sets up the shared activity toolbar before the header icons below are shown or hidden.
        initToolbar();

        ((MainActivity) context).showCar();
        ((MainActivity) context).showCloud();
        ((MainActivity) context).showBell();
        MainActivity context = (MainActivity) this.context;
        MainActivity.iv_bell.setImageDrawable(context.getResources().getDrawable(R.drawable.header_icon_bell));
        ((MainActivity) context).hideSpinner();
        ((MainActivity) context).showDelete();
        ((MainActivity) context).showScreenshot();
        MainActivity context1 = (MainActivity) this.context;
        MainActivity.iv_bell.setColorFilter(getContext().getResources().getColor(R.color.white));
        ((MainActivity) context).iv_delete.setImageDrawable(context.getResources().getDrawable(R.drawable.header_icon_msz));

        // Must run before the header listeners and receivers below, which use views and the map
        // fragment that intiView binds.
        intiView(view);
        ((MainActivity) context).iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The header message icon opens the message list with Dashboard as the back-stack
                // entry.
                Fragment fragment = new MessageList();
                Bundle bundle = new Bundle();
                fragment.setArguments(bundle);
                replaceFragmentWithBack(R.id.container, fragment, "MessageList", "Dashboard");

            }
        });


        try
        {
            MainActivity.ivScreenshot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    // Screenshot button: once the camera permission check reports success,
                    // saveBitmap(null) opens the feedback screen; a refused permission does
                    // nothing.
                    OnPermissonResult o = new OnPermissonResult()
                    {
                        @Override
                        public void onPermissionResult(boolean isPermissionGranted)
                        {
                            if (isPermissionGranted)
                            {
                                saveBitmap(null);
                            }
                        }
                    };
                    utilities.checkPermissionCamera(getActivity(), o);
                }
            });
        }
        catch(Exception e)
        {

        }

        // Relaxes StrictMode for the main thread so blocking calls made there, such as the
        // Geocoder lookup in getLatLong, are not flagged. setThreadPolicy exists from API level 9,
        // hence the check.
        if (Build.VERSION.SDK_INT > 8) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        // The window pans rather than resizes when the keyboard opens, so the search field stays
        // visible over the map.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // Each push receiver listens on its own action string and checks the intent's type extra
        // inside onReceive.
        gpsReceiver1 = new gpsReceiver();
        getContext().registerReceiver(gpsReceiver1, new IntentFilter("android.location.PROVIDERS_CHANGED"));

        notifyReceiver1 = new notifyReceiver();
        getContext().registerReceiver(notifyReceiver1, new IntentFilter("notify"));

        chatnotifyReceiver1 = new chatnotifyReceiver();
        getContext().registerReceiver(chatnotifyReceiver1, new IntentFilter("chatnotify"));

        servermsgReceiver1 = new servermsgReceiver();
        getContext().registerReceiver(servermsgReceiver1, new IntentFilter("servermsg"));

        shopmsgReceiver1 = new shopmsgReceiver();
        getContext().registerReceiver(shopmsgReceiver1, new IntentFilter("shopmsg"));

        // Green is the starting colour for the repair tile; later results may change it.
        rlRepairBackground.setBackground(getResources().getDrawable(R.drawable.shadow_green));

        registerMainActivityBroadcastRcv();

        // Registered here and also from onResume; the static flag keeps it from being registered
        // twice.
        registerOBDServiceBoradcastRcv();
        VIEW_INIT = true;

        // Puts the OBD service in normal (non-diagnostic) mode for this screen.
        BtOBDService.DIAG_MODE = false;
        startLOCService();
        // If the OBD service is not running, posting the not-connected code sends the handler down
        // its server-reload path; otherwise the same three loads start directly.
        if (!BtOBDService.OBDIOSERVICE) {
           mHandler.obtainMessage(MHANDLER_OBD_NOTCONNECTED).sendToTarget();
        } else {
           callVehicleList();
            callGetReadinessStatus(true);
            callIssueList(true);
        }

        // Draws the map with whatever markers mapDTOList holds now; showAlert1 calls setMap again
        // when a report arrives.
        setMap(this.mapDTOList);
        Utilities.hideKeyboard();

        // Both requests also run again on every click in onClick.
        getPurchaseData();
        loadBottomBanner();

    }



    /**
     * Starts GPSTracker as a service unless its static flag says it is already running, and keeps
     * the intent so onDestroyView can stop the service later.
     */
    public void startLOCService() {
        if (!GPSTracker.GpsUpdateServiceStarted) {
            LocIntent = new Intent(context, GPSTracker.class);
            context.startService(LocIntent);
        }
    }

    /**
     * Registers for the GPS tracker's location broadcasts. The static flag keeps repeated onResume
     * calls from registering a second receiver, and onStop clears it so the next onResume
     * registers again.
     */
    private void registerGPSLocUpdateBoradcastRcv() {
        if (!registerGPSLocUpdateBoradcast) {
            gpsUpdateBrdfilter = new IntentFilter(LocBrodcastReceiver.GPSUPDATE_BROADCAST_ACTION);
            gpsUpdateBrdfilter.addCategory(Intent.ACTION_LOCALE_CHANGED);
            gpsUpdadteBrdReceiver = new LocBrodcastReceiver();

            getContext().registerReceiver(gpsUpdadteBrdReceiver, gpsUpdateBrdfilter);
            registerGPSLocUpdateBoradcast = true;
        }
    }


    /**
     * The action and default category must match what BtOBDService broadcasts. The static flag
     * guards against a double registration from onViewCreated and onResume.
     */
    private void registerOBDServiceBoradcastRcv() {
        if (!registerOBDServiceRespBroadcast) {
            obdioBrdfilter = new IntentFilter(BtOBDResponseReceiver.BROADCAST_ACTION);
            obdioBrdfilter.addCategory(Intent.CATEGORY_DEFAULT);
            obdioBrdReceiver = new BtOBDResponseReceiver();

            getContext().registerReceiver(obdioBrdReceiver, obdioBrdfilter);
            registerOBDServiceRespBroadcast = true;
        }
    }

    /**
     * Builds the receiver object and sets the static flag so it is created once.
     */
    private void registerMainActivityBroadcastRcv() {
        if (!registerMainActivityBroadcast) {
            IntentFilter filter = new IntentFilter(BtOBDResponseReceiver.BROADCAST_ACTION);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            mainActivityBroadcastReceiver = new MainActivityBroadcastReceiver();
            registerMainActivityBroadcast = true;
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQ_SELECT_PHOTO && resultCode == Activity.RESULT_OK) {
            Uri mediaUri = data.getData();

            String mediaPath = context.getContentResolver().getType(mediaUri);

            // Create sharing intent to share the image.
            PlusShare.Builder share = new PlusShare.Builder(context);
            share.setText("hello everyone!");

            startActivityForResult(share.getIntent(), REQ_START_SHARE);
        }
    }


    private static final int REQ_START_SHARE = 2;


    // Screenshot of the root layout with the map snapshot drawn on top
    private Bitmap takeScreenshot() {
        String now = DateFormat.format("yyyy-MM-dd_hh:mm:ss", new Date()).toString();

        Bitmap bitmap = null;

        try {

            // Focus and pressed state are cleared so that highlights do not show in the capture.
            rlRoot.clearFocus();
            rlRoot.setPressed(false);

            boolean willNotCache = rlRoot.willNotCacheDrawing();
            rlRoot.setWillNotCacheDrawing(false);

            rlRoot.buildDrawingCache();
            Bitmap cacheBitmap = rlRoot.getDrawingCache();
            if (cacheBitmap == null) {
                Log.e("ContentValues", "failed getViewBitmap(" + rlRoot + ")", new RuntimeException());
            }

            // createBitmap copies the cache, so the copy stays valid after destroyDrawingCache
            // below releases it.
            bitmap = Bitmap.createBitmap(cacheBitmap);

            rlRoot.destroyDrawingCache();
            rlRoot.setWillNotCacheDrawing(willNotCache);

        } catch (Throwable e) {
            e.printStackTrace();
        }

        return overlay(bitmap,this.bitmap);
    }

    /**
     * Makes a canvas with bmp1's size and config, draws bmp1, then draws bmp2 at the top-left
     * corner; any part of bmp2 beyond bmp1's bounds is cut off.
     */
    private Bitmap overlay(Bitmap bmp1, Bitmap bmp2) {
        Bitmap bmOverlay = Bitmap.createBitmap(bmp1.getWidth(), bmp1.getHeight(), bmp1.getConfig());
        Canvas canvas = new Canvas(bmOverlay);
        canvas.drawBitmap(bmp1, new Matrix(), null);
        canvas.drawBitmap(bmp2, 0, 0, null);
        return bmOverlay;
    }


    /**
     * Takes an asynchronous map snapshot, then draws the snapshot with rlRoot's cached view on top
     * and writes the result as a PNG named with the current milliseconds to external storage.
     */
    public void captureMapScreen() {

        GoogleMap.SnapshotReadyCallback snapshotReadyCallback = new GoogleMap.SnapshotReadyCallback() {

            @Override
            public void onSnapshotReady(Bitmap snapshot) {
                try {
                    rlRoot.setDrawingCacheEnabled(true);
                    Bitmap backBitmap = rlRoot.getDrawingCache();
                    Bitmap mergedImage = Bitmap.createBitmap(
                            backBitmap.getWidth(),
                            backBitmap.getHeight(),
                            backBitmap.getConfig());
                    Canvas canvas = new Canvas(mergedImage);
                    // The snapshot is drawn first so the view layer covers it; wherever the view's
                    // pixels are transparent, the map snapshot shows through.
                    canvas.drawBitmap(snapshot, new Matrix(), null);
                    canvas.drawBitmap(backBitmap, 0, 0, null);
                    File imagePath = new File(Environment.getExternalStorageDirectory() + "/MapScreenShot.png");

                    FileOutputStream fos = new FileOutputStream(Environment
                            .getExternalStorageDirectory()
                            + "/MapScreenShot"
                            + System.currentTimeMillis() + ".png");
                    // PNG is lossless, so the quality value 90 has no effect on the output.
                    mergedImage.compress(Bitmap.CompressFormat.PNG, 90, fos);
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        mMaps.snapshot(snapshotReadyCallback);
    }


    /**
     * Stores the snapshot in the bitmap field that takeScreenshot() overlays, and also writes it
     * to a time-stamped file on the SD card path.
     */
    public void CaptureMapScreen() {
        GoogleMap.SnapshotReadyCallback callback = new GoogleMap.SnapshotReadyCallback() {

            @Override
            public void onSnapshotReady(Bitmap snapshot) {
                bitmap = snapshot;
                try {

                    FileOutputStream out = new FileOutputStream("/mnt/sdcard/"
                            + "MyMapScreen" + System.currentTimeMillis()
                            + ".png");

                    bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        mMaps.snapshot(callback);
    }

    /**
     * Captures the whole window through the decor view's drawing cache; the cache is copied before
     * caching is switched off again, so the result is independent of it.
     */
    public Bitmap takeScreenshot(View v) {

        View rootView = getActivity().getWindow().getDecorView().getRootView();
        rootView.setDrawingCacheEnabled(true);
        Bitmap bitmap = Bitmap.createBitmap(rootView.getDrawingCache());
        rootView.setDrawingCacheEnabled(false);
        Bitmap overlapBMP = null;
        overlapBMP = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        Canvas canvas = new Canvas(overlapBMP);
        canvas.drawBitmap(bitmap, 0, 0, null);

        return bitmap;
    }


    /**
     * Replaces this screen with the review and feedback fragment without adding a back-stack
     * entry.
     */
    public void saveBitmap(Bitmap bitmap) {

        ReviewFeedback fragmentRandomPlayerGenerator = new ReviewFeedback();

        replaceFragmentWithoutBack(R.id.container, fragmentRandomPlayerGenerator,"ReviewFeedback");
    }

    private void shareScreenshot(File imagePath) {
        Uri uri = Uri.fromFile(imagePath);
        Intent sharingIntent = new Intent();
        sharingIntent.setAction(Intent.ACTION_SEND);
        sharingIntent.setType("image/*");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "");
        sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(Intent.createChooser(sharingIntent, ""));
    }

    /**
     * Binds the views, attaches listeners, loads the cached bottom banner, and restores the repair
     * tile colour from the shop message level. It also adds the child map fragment when the layout
     * does not already contain one.
     */
    private void intiView(final View view) {
        // Obtain the SupportMapFragment and get notified when the map is ready to be used.

        try {
            mSupportMapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.mapwhere);
            // A new SupportMapFragment is added only when none is found; commit runs
            // asynchronously, so the fragment is attached after this method returns.
            if (mSupportMapFragment == null) {
                FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
                mSupportMapFragment = SupportMapFragment.newInstance();
                fragmentTransaction.replace(R.id.mapwhere, mSupportMapFragment).commit();
            }
        } catch (Exception e) {

        }

        iv_waning = (ImageView) view.findViewById(R.id.iv_waning);
        ivBottomBanner = (ImageView) view.findViewById(R.id.iv_bottom_banner);
        ivParking = (ImageView) view.findViewById(R.id.iv_parking);
        ivDropDown = (ImageView) view.findViewById(R.id.iv_dropdown);
        // The searchable vehicle picker reports selections to onItemSelected on this fragment.
        spVehicleList = (SearchableSpinner) view.findViewById(R.id.spinner_brand);
        spVehicleList.setTitle("Select Vehicle");
        spVehicleList.setOnItemSelectedListener(this);
        rl_repair = (RelativeLayout) view.findViewById(R.id.rl_repair);
        rl_assistance = (RelativeLayout) view.findViewById(R.id.rl_assistance);
        rl_insurance = (RelativeLayout) view.findViewById(R.id.rl_insurance);
        rl_dealers = (RelativeLayout) view.findViewById(R.id.rl_dealers);
        rlRoot = (RelativeLayout) view.findViewById(R.id.rl_root);
        rlRepairBackground = (RelativeLayout) view.findViewById(R.id.rl_repair1);
        rlAssistanceBackground = (RelativeLayout) view.findViewById(R.id.rl_assistance1);
        rlInsuranceBackground = (RelativeLayout) view.findViewById(R.id.rl_insurance1);
        rlDealersBackground = (RelativeLayout) view.findViewById(R.id.rl_dealers1);
        rl_helth_status = (RelativeLayout) view.findViewById(R.id.rl_helth_status);

        tvLastIssueDate = (TextView) view.findViewById(R.id.tv_issue_date);
        tvSystemMessage = (TextView) view.findViewById(R.id.tv_system_message);
        tvSearch = (EditText) view.findViewById(R.id.tv_search);
        tvWarning = (TextView) view.findViewById(R.id.tv_warning);
        tvSearch.setOnClickListener(this);
        tvSearch.setClickable(false);
        // The search key on the keyboard opens the search screen when the text is non-empty and
        // consumes the event either way; other editor actions return false so default handling
        // runs.
        tvSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String searchString = tvSearch.getText().toString();
                    if (searchString != null && !searchString.equals("") && !searchString.isEmpty()) {
                        searchWebView(searchString);
                    }
                    return true;
                }
                return false;
            }
        });
        rl_repair.setOnClickListener(this);
        rl_assistance.setOnClickListener(this);
        rl_insurance.setOnClickListener(this);
        rl_dealers.setOnClickListener(this);
        iv_waning.setOnClickListener(this);
        ivParking.setOnClickListener(this);
        ivBottomBanner.setOnClickListener(this);
        // The warning icon stays disabled until a health result enables it.
        iv_waning.setEnabled(false);
        rl_repair.setClickable(true);
        rl_assistance.setClickable(true);
        rl_dealers.setClickable(true);
        rl_insurance.setClickable(true);

        // Shows the banner file cached in the session right away; loadBottomBanner later replaces
        // it with the server's current file.
        if (appSession.getUrls().getResult().getAndroidBottomBanner() != null &&
                !appSession.getUrls().getResult().getAndroidBottomBanner().equals("")) {
            Picasso.with(context)
                    .load("http://portal.example/app/" + appSession.getUrls().getResult().getAndroidBottomBanner())
                    .into(ivBottomBanner);
        }
        // The repair tile follows the last shop message level. No title gives green, and an
        // unknown title leaves the layout's background in place.
        if (Dashboard.title != null && !Dashboard.title.equals("")) {
            if (Dashboard.title.equalsIgnoreCase("Normal")) {
                rlRepairBackground.setBackground(getResources().getDrawable(R.drawable.shadow_green));
            } else if (Dashboard.title.equalsIgnoreCase("Warning")) {
                rlRepairBackground.setBackground(getResources().getDrawable(R.drawable.shadow_yellow));
            } else if (Dashboard.title.equalsIgnoreCase("Urgent")) {
                rlRepairBackground.setBackground(getResources().getDrawable(R.drawable.shadow_red));
            }

        } else
        {
            rlRepairBackground.setBackground(getResources().getDrawable(R.drawable.shadow_green));
        }
    }

    /**
     * Makes the activity's title visible and builds its menu button with the "AutoCare" label.
     */
    private void initToolbar() {
        ((MainActivity)context).mTitle.setVisibility(View.VISIBLE);
        ((MainActivity)this.getActivity()).crateMenuButton("AutoCare");

        ColorDrawable colorDrawable = new ColorDrawable();
        colorDrawable.setColor(getResources().getColor(R.color.base_color));
    }

    @Override
    public void onClick(View view) {

        getPurchaseData();
        loadBottomBanner();
        Fragment fragment;
        switch (view.getId()) {
            case R.id.iv_bottom_banner:
                fragment = new AdWebview();
                Bundle bundle1 = new Bundle();
                bundle1.putString("date", date);
                bundle1.putString("description", "Advertisement");
                // Uses the link from the last banner reply when present, and otherwise the
                // bottom-banner link cached in the session.
                if (bannerURL != null && bannerURL != "" && !bannerURL.isEmpty()) {
                    bundle1.putString("url", bannerURL);
                } else {
                    bundle1.putString("url", appSession.getUrls().getResult().getAppdBottomBannerUrl());
                }
                fragment.setArguments(bundle1);
                replaceFragmentWithBack(R.id.container, fragment, "AdWebview", "Dashboard");
                break;
            case R.id.iv_parking:

                // Parking can be saved only with GPS on; otherwise the user is pointed toward the
                // location settings.
                if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    dialogConfirmation(context, getResources().getString(R.string.confirmation), "Is your vehicle parked here?");
                } else {
                    showGPSDisabledAlertToUser(context);
                }
                // Caps later zooming at 19, so the zoom 50 requested when the parking spot is
                // saved ends up at no more than 19.
                mMaps.setMaxZoomPreference(19);
                break;
            case R.id.iv_waning:
                // The issue list opens only when a vehicle is selected, with its details passed as
                // arguments.
                if (vinNo != null && !vinNo.isEmpty()) {
                    fragment = new IssuesList();
                    Bundle bundle2 = new Bundle();
                    bundle2.putString("vehicle_name", vehicleName);
                    bundle2.putString("make", vehicleMake);
                    bundle2.putString("vinno", vinNo);
                    bundle2.putString("date", date);
                    bundle2.putString("userid", userId);
                    bundle2.putString("year", year);
                    bundle2.putString("type", type);
                    fragment.setArguments(bundle2);
                    replaceFragmentWithBack(R.id.container, fragment, "IssuesList", "Dashboard");
                }
                break;

            case R.id.rl_dealers:
                // The dialog's show() does not block, so the tile becomes clickable again as soon
                // as the dialog is on screen.
                rl_dealers.setClickable(false);
                askDeliverySelections();
                rl_dealers.setClickable(true);
                break;

            case R.id.rl_assistance:
                rl_assistance.setClickable(false);
                askAssistanceSelections();
                rl_assistance.setClickable(true);
                break;

            case R.id.rl_repair:
                rl_repair.setClickable(false);
                askShopSelections();
                rl_repair.setClickable(true);
                break;

            case R.id.rl_insurance:
                rl_insurance.setClickable(false);
                askInsuranceSelections();
                rl_insurance.setClickable(true);
                break;

            // A tap on the search field with text in it opens the search screen, the same as the
            // keyboard's search key.
            case R.id.tv_search:
                tvSearch.setClickable(false);
                String searchString = tvSearch.getText().toString();
                if (!searchString.equals("") && !searchString.isEmpty()) {
                    searchWebView(searchString);
                } else {
                    tvSearch.setClickable(false);

                }
                tvSearch.setClickable(true);
                break;

        }

    }


    /**
     * Values from the repair dialog. FIND copies the fields in; CANCEL resets them.
     */
    String providerType = "";
    String specialityText = "";
    String problemText = "";
    String addressText = "";

    /**
     * Geocodes a place name to {latitude, longitude} using the first of up to three matches. An
     * empty or null name, an empty result list or any geocoder error ends with null, through
     * either the else branch or the catch; callers then fall back to the device position.
     */
    private double[] getLatLong(String location_name) {
        double l_latitude, l_longitude;

        Geocoder gcd = new Geocoder(context);

        List<Address> addresses = null;
        double[] latLong = new double[2];
        latLong[0] = 0.0;
        latLong[1] = 0.0;
        try {
            if (!location_name.equals(""))
                addresses = gcd.getFromLocationName(location_name, 3);
            if (addresses != null) {
                Address address = addresses.get(0);
                l_latitude = address.getLatitude();
                l_longitude = address.getLongitude();
                latLong[0] = l_latitude;
                latLong[1] = l_longitude;
            } else
                latLong = null;
        } catch (Exception ex) {
            ex.printStackTrace();
            latLong = null;
        }
        return latLong;

    }

    /**
     * Builds the arguments for a provider list and opens the screen chosen by adminType:
     * Assistance, Insurance or Delivery when the name contains that word, and the shop list for
     * anything else such as "Repair".
     */
    private void loadRepairListFragment(String adminType, String shopType, String address, String problem, String specs) {
        Fragment fragment = null;
        double[] latLong = null;
        // Only a typed address is geocoded; when latLong stays null the device position is sent
        // instead.
        if(address!="") {
            latLong = getLatLong(address);
        }

        Bundle bundle = new Bundle();
        // Fall back to the device location when the address could not be geocoded
        if(latLong != null){
            bundle.putString("lat", String.valueOf(latLong[0]));
            bundle.putString("long", String.valueOf(latLong[1]));
        } else {
            bundle.putString("lat", currentLat);
            bundle.putString("long", currentLong);
        }
        // admin_type is "Shop" and class_status "2" for every kind. The kind travels in shop_type
        // and the chosen subtype in category, e.g. Assistance with Towing sends shop_type
        // "Assistance" and category "Towing".
        bundle.putString("admin_type","Shop");
        bundle.putString("class_status","2");
        bundle.putString("shop_type", adminType);
        bundle.putString("category", shopType);
        bundle.putString ("address", address);
        bundle.putString ("problem", problem);
        bundle.putString ("speciality", specs);

        if (adminType.contains("Assistance")) {
            fragment = new AssistanceList();
            fragment.setArguments(bundle);
            replaceFragmentWithBack(R.id.container, fragment, "AssistanceList", "Dashboard");
        }
        else if (adminType.contains("Insurance")) {
            fragment = new InsuranceList();
            fragment.setArguments(bundle);
            replaceFragmentWithBack(R.id.container, fragment, "InsuranceList", "Dashboard");
        }
        else if (adminType.contains("Delivery")) {
            fragment = new DeliveryList();
            fragment.setArguments(bundle);
            replaceFragmentWithBack(R.id.container, fragment, "DeliveryList", "Dashboard");
        }
        else   {
            fragment = new ShopList();
            fragment.setArguments(bundle);
            replaceFragmentWithBack(R.id.container, fragment, "ShopList", "Dashboard");
        }
    }

    /**
     * Shows a single-choice list of repair types above the shared select_repairs form; FIND passes
     * the chosen type and the three text fields to loadRepairListFragment.
     */
    private void askShopSelections() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("I want");
        // Default used when FIND is pressed without picking an item, since the list starts with
        // nothing checked (-1).
        providerType = "Repair";
        String[] category_english = {
                "Repair Maintenance Shop",
                "Mobile Mechanic",
                "Body Shop",
        };
        // Parallel to category_english: the tapped position picks the value sent, e.g. position 1,
        // "Mobile Mechanic", sends "Mobile".
        final String[] category_enum = {
                "Repair",
                "Mobile",
                "Body",
        };
        builder.setSingleChoiceItems(category_english, -1, new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int position) {
                providerType = category_enum[position];
            }
        });
        LayoutInflater factory = LayoutInflater.from(context);
        final View popUpView = factory.inflate(R.layout.select_repairs, null);
        final EditText inputAddress = (EditText) popUpView.findViewById(R.id.addressEdit);
        final EditText inputProblem = (EditText) popUpView.findViewById(R.id.problemEdit);
        final EditText inputSpecs = (EditText) popUpView.findViewById(R.id.specialityEdit);
        builder.setView(popUpView);
        builder.setPositiveButton("FIND", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                problemText = inputProblem.getText().toString();
                addressText = inputAddress.getText().toString();
                specialityText = inputSpecs.getText().toString();
                loadRepairListFragment("Repair", providerType, addressText, problemText, specialityText);
            }
        });
        // Cancel resets the type to the first option and clears the text fields.
        builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                providerType = category_enum[0];
                problemText = "";
                addressText = "";
                specialityText = "";
            }
        });
        builder.create().show();
    }

    String assistanceType = "";
    String assistanceText = "";
    String assistanceAddress = "";
    /**
     * Same form as the repair dialog, for assistance kinds; FIND opens the assistance list.
     */
    private void askAssistanceSelections() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("I want");
        // Default when nothing is tapped, matching category_enum[0].
        assistanceType = "Roadside";
        String[] category_english = {
                "Roadside Assistance",
                "Towing",
                "Gas",
                "Ambulance",
                "Rideshare",
                "Mover",
        };
        // Parallel to category_english, e.g. "Roadside Assistance" sends "Roadside".
        final String[] category_enum = {
                "Roadside",
                "Towing",
                "Gas",
                "Ambulance",
                "Rideshare",
                "Mover",
        };
        builder.setSingleChoiceItems(category_english, -1, new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int position) {
                assistanceType = category_enum[position];
            }
        });
        LayoutInflater factory = LayoutInflater.from(context);
        final View popUpView = factory.inflate(R.layout.select_repairs, null);
        final EditText inputAddress = (EditText) popUpView.findViewById(R.id.addressEdit);
        final EditText inputProblem = (EditText) popUpView.findViewById(R.id.problemEdit);
        final EditText inputSpecs = (EditText) popUpView.findViewById(R.id.specialityEdit);

        builder.setView(popUpView);
        builder.setPositiveButton("FIND", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                assistanceText = inputProblem.getText().toString();
                assistanceAddress = inputAddress.getText().toString();
                specialityText = inputSpecs.getText().toString();

                loadRepairListFragment("Assistance", assistanceType, assistanceAddress, assistanceText, specialityText);
            }
        });
        builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                assistanceText = "";
                assistanceAddress = "";
                specialityText = "";
                assistanceType = category_enum[0];
            }
        });
        builder.create().show();
    }

    String insuranceType = "Auto Insurance";
    String insuranceText = "";
    String insuranceAddress = "";
    /**
     * Insurance has one option. insuranceType starts as "Auto Insurance", but tapping the item
     * changes it to "Auto", so the value sent depends on whether the user tapped it.
     */
    private void askInsuranceSelections() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("I want");
        insuranceType = "Auto Insurance";
        String[] category_english = {
                "Auto Insurance",
        };
        final String[] category_enum = {
                "Auto",
        };
        final boolean[] checkedInsuranceSelections = new boolean[] {
                true,
        };

        builder.setSingleChoiceItems(category_english, -1, new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int position) {
                insuranceType = category_enum[position];
            }
        });
        LayoutInflater factory = LayoutInflater.from(context);
        final View popUpView = factory.inflate(R.layout.select_repairs, null);
        final EditText inputAddress = (EditText) popUpView.findViewById(R.id.addressEdit);
        final EditText inputProblem = (EditText) popUpView.findViewById(R.id.problemEdit);
        final EditText inputSpecs = (EditText) popUpView.findViewById(R.id.specialityEdit);

        builder.setView(popUpView);
        builder.setPositiveButton("FIND", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                insuranceText = inputProblem.getText().toString();
                insuranceAddress = inputAddress.getText().toString();
                specialityText = inputSpecs.getText().toString();

                loadRepairListFragment("Insurance", insuranceType, insuranceAddress, insuranceText, specialityText);
            }
        });
        builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                insuranceText = "";
                insuranceAddress = "";
                specialityText = "";
                // Cancel sets "Auto", not the opening default "Auto Insurance".
                insuranceType = category_enum[0];
            }
        });
        builder.create().show();
    }

    String deliveryType = "";
    String deliveryText = "";
    String deliveryAddress = "";
    /**
     * Delivery kinds with the same form; the sent values drop display text, e.g. "Laundry & Dry
     * Cleaner" sends "Laundry".
     */
    private void askDeliverySelections() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("I want");
        // Default when nothing is tapped, matching category_enum[0].
        deliveryType = "Grocery";
        String[] category_english = {
                "Grocery",
                "Produce",
                "Flowers",
                "Pizza",
                "Restaurant",
                "Pharmacy",
                "Laundry & Dry Cleaner",
        };
        final String[] category_enum = {
                "Grocery",
                "Produce",
                "Flowers",
                "Pizza",
                "Restaurant",
                "Pharmacy",
                "Laundry",
        };
        builder.setSingleChoiceItems(category_english, -1, new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int position) {
                deliveryType = category_enum[position];
            }
        });
        LayoutInflater factory = LayoutInflater.from(context);
        final View popUpView = factory.inflate(R.layout.select_repairs, null);
        final EditText inputAddress = (EditText) popUpView.findViewById(R.id.addressEdit);
        final EditText inputProblem = (EditText) popUpView.findViewById(R.id.problemEdit);
        final EditText inputSpecs = (EditText) popUpView.findViewById(R.id.specialityEdit);

        builder.setView(popUpView);
        builder.setPositiveButton("FIND", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                deliveryText = inputProblem.getText().toString();
                deliveryAddress = inputAddress.getText().toString();
                specialityText = inputSpecs.getText().toString();

                loadRepairListFragment("Delivery", deliveryType, deliveryAddress, deliveryText, specialityText);
            }
        });
        builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                deliveryText = "";
                deliveryAddress = "";
                specialityText = "";
                deliveryType = category_enum[0];
            }
        });
        builder.create().show();
    }

    /**
     * Opens the search screen with the search text as "stext" and the day of year as "date".
     */
    private void searchWebView(String searchString) {
        Fragment fragment = new SearchView();
        Bundle bundle1 = new Bundle();
        bundle1.putString("date", date);
        bundle1.putString("stext", searchString);
        fragment.setArguments(bundle1);
        replaceFragmentWithBack(R.id.container, fragment, "SearchView", "Dashboard");
    }

    /**
     * Static, so any context can show it. The Settings button opens the system location settings,
     * and the dialog can also be dismissed with back.
     */
    public static void showGPSDisabledAlertToUser(final Context context){
        android.support.v7.app.AlertDialog.Builder alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(context);
        alertDialogBuilder.setMessage("Please enable GPS setting.")
                .setCancelable(true)
                .setPositiveButton("Settings",
                        new DialogInterface.OnClickListener(){
                            public void onClick(DialogInterface dialog, int id){
                                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                context.startActivity(intent);
                            }
                        });
        android.support.v7.app.AlertDialog alert = alertDialogBuilder.create();
        alert.show();
    }


    /**
     * Banner file and link from the last banner reply; onClick reads bannerURL.
     */
    private String bannerFile = "";
    private String bannerURL = "";
    /**
     * Offline, it shows a network error dialog, which also happens on each click since onClick
     * calls it. Online, it asks for this user's banner, caches a non-empty file and link in the
     * session, and loads the image into the bottom banner view.
     */
    private void loadBottomBanner() {
        if (!utilities.isNetworkAvailable()) {
            utilities.dialogOK(getActivity(), "", getResources().getString(R.string.network_error), getString(R.string.ok), false);
        } else {
            final List<HashMap<String, String>> urlParameters = new ArrayList<HashMap<String, String>>();
            HashMap<String, String> param_username = new HashMap<>();
            param_username.put("name", "username");
            param_username.put("value", appSession.getUser().getUsername());
            urlParameters.add(param_username);
            OnTaskCompleted listener = new OnTaskCompleted() {
                @Override
                public void onTaskCompleted(String response) {
                    try {
                        Object json = new JSONTokener(response).nextValue();
                        if (json instanceof JSONObject) {
                            JSONObject object = new JSONObject(response);
                            String msg = object.optString("message");
                            boolean result = object.optBoolean("success");
                            Gson gson = new Gson();
                            if (result) {
                                // getString throws when result is missing; the catch below
                                // swallows it and no banner change is made.
                                String resultStr = object.getString("result").trim();
                                if (resultStr != null) {
                                    // The result field carries a JSON object as text, so it is
                                    // parsed a second time here.
                                    JSONObject bannerInfo = new JSONObject(resultStr);
                                    bannerFile = bannerInfo.optString("android_bottom_banner");
                                    bannerURL = bannerInfo.optString("banner_url");

                                    if (bannerFile!=null && bannerFile!="" && !bannerFile.isEmpty()) {
                                        appSession.getUrls().getResult().setAndroidBottomBanner(bannerFile);
                                    }
                                    if (bannerURL!=null && bannerURL!="" && !bannerURL.isEmpty()) {
                                        appSession.getUrls().getResult().setAndroidBottomBannerUrl(bannerURL);
                                    }
                                    if (bannerFile != null && !bannerFile.equals("")) {
                                        Picasso.with(context)
                                                .load("http://portal.example/app/" + bannerFile)
                                                .into(ivBottomBanner);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            };
            YourAsyncTask task = new YourAsyncTask(context, listener, urlParameters, appSession.getUser().getAuthToken(), 0, true);
            task.execute(appSession.getUrls().getResult().getWebServiceDirectory() + "auth2/get_dashboard_banner");
        }
    }

    /**
     * Sends the username, contact number and both coordinates, each encrypted separately and
     * hex-encoded. It does nothing without network, and the reply is only parsed.
     */
    private void updateGPSLocation(double currentLat, double currentLong) {
        if (utilities.isNetworkAvailable()) {
            final List<HashMap<String, String>> urlParameters = new ArrayList<HashMap<String, String>>();
            JSONObject jsonObject = new JSONObject();
            MCrypt mcrypt = new MCrypt();

            try {
                HashMap<String, String> param_username = new HashMap<>();
                param_username.put("name", "username");
                // Any encryption failure stops adding parameters, and the request still goes out
                // with those added so far.
                param_username.put("value", MCrypt.bytesToHex(mcrypt.encrypt(appSession.getUser().getUsername())));
                urlParameters.add(param_username);

                HashMap<String, String> number = new HashMap<>();
                number.put("name", "number");
                number.put("value", MCrypt.bytesToHex(mcrypt.encrypt(appSession.getUser().getContactNo())));
                urlParameters.add(number);

                HashMap<String, String> latitude = new HashMap<>();
                latitude.put("name", "lat");
                latitude.put("value", MCrypt.bytesToHex(mcrypt.encrypt(String.valueOf(currentLat))));
                urlParameters.add(latitude);

                HashMap<String, String> longitude = new HashMap<>();
                longitude.put("name", "lng");
                longitude.put("value", MCrypt.bytesToHex(mcrypt.encrypt(String.valueOf(currentLong))));
                urlParameters.add(longitude);

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            OnTaskCompleted listener = new OnTaskCompleted() {
                @Override
                public void onTaskCompleted(String response) {
                    try {
                        Object json = new JSONTokener(response).nextValue();
                        if (json instanceof JSONObject) {
                            JSONObject object = new JSONObject(response);
                            String msg = object.optString("message");
                            boolean result = object.optBoolean("success");
                            if (result && !object.optBoolean("expire_token")) {
                                MCrypt resultCrypt = new MCrypt();
                                String resultStr = object.getString("result");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            };
            YourAsyncTask task = new YourAsyncTask(context, listener, urlParameters, appSession.getUser().getAuthToken(), 0, true);
            task.execute(appSession.getUrls().getResult().getWebServiceDirectory() + "auth2/update_gps_location");
        }
    }

    /**
     * Fetches free-trial data for the encrypted username, decrypts the result and passes the
     * free-day count and first-install time to loadPurchaseData. An expired token logs the session
     * out locally with no dialog.
     */
    private void getPurchaseData() {
        if (utilities.isNetworkAvailable()) {
            final List<HashMap<String, String>> urlParameters = new ArrayList<HashMap<String, String>>();
            JSONObject jsonObject = new JSONObject();
            MCrypt mcrypt = new MCrypt();

            try {
                HashMap<String, String> param_username = new HashMap<>();
                param_username.put("name", "username");
                param_username.put("value", MCrypt.bytesToHex(mcrypt.encrypt(appSession.getUser().getUsername())));
                urlParameters.add(param_username);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            OnTaskCompleted listener = new OnTaskCompleted() {
                @Override
                public void onTaskCompleted(String response) {
                    try {
                        Object json = new JSONTokener(response).nextValue();
                        if (json instanceof JSONObject) {
                            JSONObject object = new JSONObject(response);
                            String msg = object.optString("message");
                            boolean result = object.optBoolean("success");
                            if (result) {
                                boolean expire_token = object.optBoolean("expire_token");
                                if (!expire_token) {
                                    MCrypt resultCrypt = new MCrypt();
                                    String resultStr = object.getString("result").trim();
                                    // The result is MCrypt ciphertext; it is decrypted and then
                                    // parsed as JSON.
                                    String decrypted = new String(resultCrypt.decrypt(resultStr));
                                    JSONObject jsonObject = new JSONObject(decrypted);
                                    String appDaysStr = jsonObject.optString("freeDays");
                                    String firstTimeStr = jsonObject.optString("firstInstallTime");
                                    int freeDays = 0;
                                    long firstInstallTime = 0;
                                    // Unparseable or missing numbers stay at 0, which
                                    // loadPurchaseData treats as no server value.
                                    if (appDaysStr != null && appDaysStr != "") {
                                        try {
                                            freeDays = Integer.parseInt(appDaysStr);
                                        } catch(NumberFormatException nfe) {
                                            System.out.println("Could not parse " + nfe);
                                        }
                                    }
                                    if (firstTimeStr != null && firstTimeStr != "" && !firstTimeStr.isEmpty()) {
                                        try {
                                            firstInstallTime = Long.parseLong(firstTimeStr);
                                        } catch(NumberFormatException nfe) {
                                            System.out.println("Could not parse " + nfe);
                                        }
                                    }
                                    loadPurchaseData(freeDays, firstInstallTime);
                                } else {
                                    appSession.setUser(null);
                                    appSession.setLogin(false);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            };
            YourAsyncTask task = new YourAsyncTask(context, listener, urlParameters, appSession.getUser().getAuthToken(), 0, true);
            task.execute(appSession.getUrls().getResult().getWebServiceDirectory() + "auth2/get_purchase_data");
        }
    }

    /**
     * Keeps freeDays in the default preferences. A positive server value replaces it; otherwise
     * the stored value stays, 7 when none was stored. E.g., server 0 with nothing stored writes 7,
     * and server 14 writes 14.
     */
    private void loadPurchaseData(int appDays, Long firstInstallTime) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        Long iFiTime = sharedPreferences.getLong("firstInstallTime", 0);
        long l1 = firstInstallTime;
        long l2 = iFiTime;
        if ((l1 > 0) && (l1 < l2)) {
        }
        int freeDays = sharedPreferences.getInt("freeDays", 7);
        if (appDays > 0) {
            freeDays = appDays;
        }
        editor.putInt("freeDays", freeDays);
        editor.apply();
    }


    /**
     * Loads page 1 of the user's vehicles, rebuilds the spinner, selects the vehicle matching
     * CURRENT_VIN, and colours the repair tile from the reply's notification. Offline it posts
     * 1111; with no service directory it only fetches the base URL, so vehicles load on a later
     * call.
     */
    public void callVehicleList() {

        if (!utilities.isNetworkAvailable()) {

            mHandler.obtainMessage(1111).sendToTarget();

        } else {
            // Each server method makes this same check; BaseUrlTask fills the service directory
            // for later calls.
            if (appSession.getUrls() == null || appSession.getUrls().getResult().getWebServiceDirectory() == null || appSession.getUrls().getResult().getWebServiceDirectory().equals("")) {

                BaseUrlTask task = new BaseUrlTask(context, false);
                task.execute("https://portal.example/app/api/auth2/baseUrl", "",
                        appSession.getLanguage());
            } else {
                tvSystemMessage.setText("Getting Vehicle List");
                MainActivity.iv_cloud.setImageResource(R.drawable.cloud_green);

                final List<HashMap<String, String>> urlParameters = new ArrayList<HashMap<String, String>>();
                HashMap<String, String> params1 = new HashMap<>();
                params1.put("name", "page");
                params1.put("value", "1");
                urlParameters.add(params1);

                OnTaskCompleted listener = new OnTaskCompleted() {
                    @Override
                    public void onTaskCompleted(String response) {
                        try {
                            Object json = new JSONTokener(response).nextValue();
                            if (json instanceof JSONObject) {
                                JSONObject object = new JSONObject(response);
                                String msg = object.optString("message");
                                boolean result = object.optBoolean("success");
                                boolean expire_token = object.optBoolean("expire_token");
                                Gson gson = new Gson();

                                if (result) {
                                    tvSystemMessage.setText("Completed Loading Vehicle List");
                                    // The reply arrives later; if the fragment has been detached
                                    // by then, no view is touched.
                                    if (getActivity() != null && isAdded()) {
                                        // Also refreshes the message and notification counts each
                                        // time the list loads.
                                        callMsgCount();
                                        if (object.optJSONArray("result") != null) {
                                            // Gson builds a fresh list; if result is absent, the
                                            // previous list is kept and bound again.
                                            vehicleListDTOList = new ArrayList<>();
                                            vehicleListDTOList = gson.fromJson(object.optJSONArray("result").toString(), new TypeToken<ArrayList<VehicleListDTO>>() {
                                            }.getType());
                                        }
                                        vehicleListDTOArrayAdapter = new ArrayAdapter<VehicleListDTO>(context, R.layout.my_single_choice, vehicleListDTOList);
                                        int size = vehicleListDTOList.size();
                                        spVehicleList.setAdapter(vehicleListDTOArrayAdapter);
                                        if (vehicleListDTOList.size() > 0) {
                                            // The matching index is also stored in
                                            // Utilities.selected_shop before the spinner is moved
                                            // to it.
                                            vehicleListPtr = findCurrentVehicle();
                                            Utilities.selected_shop = vehicleListPtr;
                                            spVehicleList.setSelection(Utilities.selected_shop);
                                        } else {
                                            tvSystemMessage.setText("Empty Vehicle List");
                                        }
                                        // The optional notification object updates the shared shop
                                        // fields. QUOTED_ON_ESTIMATE and DECLINE_APPOINTMENT turn
                                        // the repair tile red and show the warning badge; any
                                        // other type turns it green and hides the badge.
                                        JSONObject jsonObject = object.optJSONObject("notification");
                                        if (jsonObject != null) {
                                            // Each field is copied only when present, so values
                                            // from an earlier reply stay when a later one omits
                                            // them.
                                            if (jsonObject.has("type")) {
                                                type = jsonObject.getString("type");
                                            }
                                            if (jsonObject.has("id")) {
                                                notificationId = jsonObject.getString("id");
                                            }
                                            if (jsonObject.has("shop_id")) {
                                                shopId = jsonObject.getString("shop_id");
                                            }
                                            if (jsonObject.has("lat")) {
                                                shopLatitude = jsonObject.getString("lat");
                                            }
                                            if (jsonObject.has("long")) {
                                                shopLongtitude = jsonObject.getString("long");
                                            }
                                            if (jsonObject.has("shop_name")) {
                                                shopTitle = jsonObject.getString("shop_name");
                                            }

                                            // type is static and may still hold a value from an
                                            // earlier reply when this one has no "type" key.
                                            if (type.equalsIgnoreCase("QUOTED_ON_ESTIMATE")) {
                                                rlRepairBackground.setBackground(getResources().getDrawable(R.drawable.shadow_red));
                                                tvWarning.setVisibility(View.VISIBLE);
                                            }
                                            else if (type.equalsIgnoreCase("DECLINE_APPOINTMENT")) {
                                                rlRepairBackground.setBackground(getResources().getDrawable(R.drawable.shadow_red));
                                                tvWarning.setVisibility(View.VISIBLE);
                                            }
                                            else {
                                                rlRepairBackground.setBackground(getResources().getDrawable(R.drawable.shadow_green));
                                                tvWarning.setVisibility(View.GONE);
                                            }

                                        }
                                        else {
                                            rlRepairBackground.setBackground(getResources().getDrawable(R.drawable.shadow_green));
                                            tvWarning.setVisibility(View.GONE);
                                        }
                                    }
                                } else {
                                    tvSystemMessage.setText("No Vehicle List Found");
                                    // Session expiry clears the stored user and login flag, then
                                    // shows the expiry dialog.
                                    if (expire_token) {
                                        appSession.setUser(null);
                                        appSession.setLogin(false);

                                        utilities.dialogExpireToken(getActivity(), "", getResources().getString(R.string.your_session_has_been_expired_please_login_again), getString(R.string.ok), false);
                                    }

                                }
                            }
                        }  catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                };
                YourAsyncTask task = new YourAsyncTask(context, listener, urlParameters, appSession.getUser().getAuthToken(), 0, true);
                task.execute(appSession.getUrls().getResult().getWebServiceDirectory() + "vehicle/list");

                tvSystemMessage.setText("Loading Vehicle List");
            }
        }

    }


    /**
     * Returns the index of the vehicle whose VIN equals CURRENT_VIN, ignoring case, or 0 when
     * there is no list, no VIN or no match, so the first vehicle is the default. E.g., VINs [A1,
     * B2] with CURRENT_VIN "b2" gives 1.
     */
    private int findCurrentVehicle() {
        if (vehicleListDTOList==null || CURRENT_VIN==null) return 0;

        for (int i=0;i<vehicleListDTOList.size();i++) {
             if (CURRENT_VIN.equalsIgnoreCase(vehicleListDTOList.get(i).getVinNumber())) {
                 return i;
             }
        }
        return 0;

    }


    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Emptied so the next health report rebuilds the user and car entries from scratch.
        mapDTOList.clear();
        Utilities.selected_shop = position;
        vehicleListPtr = position;

        // With an empty list, the shared fields keep the previous vehicle and the reloads below
        // use its VIN.
        if (vehicleListDTOList != null && vehicleListDTOList.size() > 0) {
            vehicleId = vehicleListDTOList.get(position).getId();
            vehicleMake = vehicleListDTOList.get(position).getMake();
            vehicleLat = vehicleListDTOList.get(position).getLat();
            vehicleLong = vehicleListDTOList.get(position).getLong();
            vehicleName = vehicleListDTOList.get(position).getMake();
            vinNo = vehicleListDTOList.get(position).getVinNumber();
            Utilities.vehicle_id = vehicleListDTOList.get(position).getId();
            appSession.setVehicleId(vehicleId);
        }
        callGetReadinessStatus(true);
        callIssueList(true);

        GPSTracker gpsTracker = new GPSTracker(context);
        currentLat = "" + gpsTracker.getLatitude();
        currentLong = "" + gpsTracker.getLongitude();
        locationLat=vehicleLat;
        locationLng=vehicleLong;

        if (mMaps != null) {
            mMaps.clear();
        }

        // Missing, empty or "undefined" coordinates fall back to "0.0", which places the car pin
        // at latitude 0, longitude 0.
        if (vehicleLat != null && vehicleLong != null && !vehicleLat.equals("") && !vehicleLong.equals("")
                && !vehicleLat.equalsIgnoreCase("undefined") && !vehicleLong.equalsIgnoreCase("undefined")) {
            vehicleLatDouble = Double.parseDouble(vehicleLat);
            vehicleLongDouble = Double.parseDouble(vehicleLong);
        } else {
            vehicleLat = "0.0";
            vehicleLong = "0.0";
            vehicleLatDouble = Double.parseDouble(vehicleLat);
            vehicleLongDouble = Double.parseDouble(vehicleLong);
        }
        currentlatitudeMap = gpsTracker.getLatitude();
        cuurentlongitudeMap = gpsTracker.getLongitude();
        LatLng latLng = new LatLng(vehicleLatDouble, vehicleLongDouble);
        LatLng currentLatLng = new LatLng(currentlatitudeMap, cuurentlongitudeMap);
        // The map may not be ready yet; in that case only the fields above change.
        if (mMaps == null) return;
        mMaps.addMarker(new MarkerOptions().position(latLng)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.car_map_pin)));
        mMaps.addMarker(new MarkerOptions().position(currentLatLng)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.user_map_pin)));

        CameraUpdate center = CameraUpdateFactory.newCameraPosition(
                new CameraPosition.Builder()
                        .target(currentLatLng)
                        .zoom(19).build());
        mMaps.moveCamera(center);
    }

    /**
     * Waits for the map asynchronously, then redraws. It adds a user pin when GPS has a fix, a car
     * pin at locationLat/locationLng when known, and a route when the list has exactly two
     * entries. The camera goes to the user at zoom 15, or to the car when the user position is
     * unknown.
     */
    void setMap(final List<VehicleListDTO> _mapDTOList) {
        // Captured for the async callback, which may run after the caller has changed the field.
        final List<VehicleListDTO> mapDTOList = _mapDTOList;

        if (mSupportMapFragment != null) {
            mSupportMapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(final GoogleMap googleMap) {

                    googleMap.clear();
                    mMaps = googleMap;
                    mMaps.getUiSettings().setMapToolbarEnabled(false);
                    if (googleMap != null) {

                        mMaps = googleMap;
                        googleMap.clear();

                        GPSTracker gpsTracker = new GPSTracker(context);
                        currentLat = "" + gpsTracker.getLatitude();
                        currentLong = "" + gpsTracker.getLongitude();

                        // "0.0" is treated as no fix, so no user pin is drawn and tt stays true.
                        if (currentLat!=null && !currentLat.equals("0.0") && !currentLat.equals("") &&
                                currentLong!=null && !currentLong.equals("0.0") && !currentLong.equals("")) {
                            mMaps.addMarker(new MarkerOptions().position(new LatLng(Double.parseDouble(currentLat), Double.parseDouble(currentLong)))
                                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.user_map_pin)).title("My Location"));

                            CameraUpdate parking = CameraUpdateFactory.newCameraPosition(
                                    new CameraPosition.Builder()
                                    .target((new LatLng(Double.parseDouble(currentLat), Double.parseDouble(currentLong)))).zoom(15).build());
                            mMaps.moveCamera(parking);
                            tt=false;

                        } else {
                            tt=true;
                        }

                        if (locationLat!=null && !locationLat.equals("0.0") && !locationLat.equals("") &&
                                locationLng!=null && !locationLng.equals("0.0") && !locationLng.equals("")) {
                            mMaps.addMarker(new MarkerOptions()
                                    .position((new LatLng(Double.parseDouble(locationLat), Double.parseDouble(locationLng))))
                                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.car_map_pin)).title("Parking Location"));

                            // Center on the parked vehicle only when the user location is unknown
                            if (tt) {
                                CameraUpdate parking = CameraUpdateFactory.newCameraPosition(
                                        new CameraPosition.Builder()
                                                .target((new LatLng(Double.parseDouble(locationLat), Double.parseDouble(locationLng)))).zoom(15).build());
                                mMaps.moveCamera(parking);
                            }
                        }

                        // Returning false keeps the map's default marker behaviour: the camera
                        // moves to the marker and its info window opens.
                        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

                            @Override
                            public boolean onMarkerClick(Marker arg0) {
                                return false;
                            }
                        });

                        // With exactly two entries, user then car as showAlert1 appends them, a
                        // route between them is downloaded and parsed on background threads and
                        // drawn as a polyline.
                        if (mapDTOList.size() == 2) {
                            final LatLng loc1 = new LatLng(Double.parseDouble(mapDTOList.get(0).getLat()),
                                    Double.parseDouble(mapDTOList.get(0).getLong()));
                            final LatLng loc2 = new LatLng(Double.parseDouble(mapDTOList.get(1).getLat()),
                            Double.parseDouble(mapDTOList.get(1).getLong()));

                            mMaps.getUiSettings().setAllGesturesEnabled(true);
                            String url = getDirectionsUrl(loc1, loc2);

                            DownloadTask downloadTask = new DownloadTask();

                            // Start downloading json data from Google Directions API
                            downloadTask.execute(url);
                        }

                    }
                }
            });
        }
    }

    /**
     * Asks for readiness data of the selected VIN with the user id, today's date and the day of
     * year; on success it stores the raw result in ReadinessStr. Nothing is sent when no vehicle
     * is selected, and offline it shows an error dialog.
     */
    public void callGetReadinessStatus(boolean dialog) {

        if (!utilities.isNetworkAvailable()) {

            utilities.dialogOK(context, "", context.getResources().getString(R.string.network_error), this.context.getString(R.string.ok), false);
            tvSystemMessage.setText("No Internet Connection");
        } else {
            if (appSession.getUrls() == null || appSession.getUrls().getResult().getWebServiceDirectory() == null || appSession.getUrls().getResult().getWebServiceDirectory().equals("")) {

                BaseUrlTask task = new BaseUrlTask(context, false);
                task.execute("https://portal.example/app/api/auth2/baseUrl", "",
                        appSession.getLanguage());
            } else {
                if (vinNo != null && !vinNo.isEmpty()) {

                    final List<HashMap<String, String>> urlParameters = new ArrayList<HashMap<String, String>>();
                    HashMap<String, String> param_username = new HashMap<>();
                    param_username.put("name", "username");
                    param_username.put("value", userId);
                    urlParameters.add(param_username);

                    HashMap<String, String> vid = new HashMap<>();
                    vid.put("name", "vid");
                    vid.put("value", vinNo);
                    urlParameters.add(vid);

                    HashMap<String, String> dat = new HashMap<>();
                    dat.put("name", "date");
                    Date now = new Date();
                    // Two-digit day, then two-digit month, then four-digit year, in the device's
                    // default locale and time zone.
                    SimpleDateFormat dt = new SimpleDateFormat("dd-MM-yyyy");
                    String currentDate = dt.format(now);
                    dat.put("value", currentDate);
                    urlParameters.add(dat);

                    HashMap<String, String> day = new HashMap<>();
                    day.put("name", "day");
                    day.put("value", getDayOfYear());
                    urlParameters.add(day);
                    // Cleared before sending, so stale data is not read while the request is in
                    // flight.
                    ReadinessStr = null;
                    OnTaskCompleted listener = new OnTaskCompleted() {
                        @Override
                        public void onTaskCompleted(String response) {
                            try {

                                Object json = new JSONTokener(response).nextValue();
                                if (json instanceof JSONObject) {
                                    JSONObject jsonObject = new JSONObject(response);
                                    // A "Not Found" message writes the notice even if the reply
                                    // also reports success.
                                    if (jsonObject.optString("message").contains("Not Found")) {
                                        tvLastIssueDate.setText("No Readiness Data Found");
                                    }
                                    boolean result = jsonObject.optBoolean("success");
                                    boolean expire_token = jsonObject.optBoolean("expire_token");

                                    if (result) {
                                        tvSystemMessage.setText("Completed Loading Readiness Data");

                                        if (jsonObject.get("result") != null) {
                                            String resultArray = jsonObject.getString("result");
                                            if (getActivity() != null && isAdded()) {
                                                if (timer != null) {
                                                    timer.cancel();
                                                }
                                                resultPosition = 0;
                                                ReadinessStr = resultArray;
                                            }

                                        }
                                    } else {
                                        tvSystemMessage.setText("Failed to load Readiness Data");
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    };

                    // The dialog flag chooses whether YourAsyncTask shows its progress dialog.
                    YourAsyncTask task = new YourAsyncTask(context, listener, urlParameters, appSession.getUser().getAuthToken(), 0, dialog, true);
                    task.execute(appSession.getUrls().getResult().getWebServiceDirectory() + "vehicle2/get_readiness_status");
                    tvSystemMessage.setText("Loading Readiness Data");
                }
            }
        }
    }


    /**
     * Loads the selected vehicle's health report, decrypts it with MCrypt and passes it to
     * showAlert1, which updates the warning icon, alerts and map. A "Not Found" reply hides the
     * warning icon and clears the remembered alert state.
     */
    public void callIssueList(boolean dialog) {

        if (!utilities.isNetworkAvailable()) {

            utilities.dialogOK(context, "", context.getResources().getString(R.string.network_error), this.context.getString(R.string.ok), false);
            tvSystemMessage.setText("No Internet Connection");
        } else {
            if (appSession.getUrls() == null || appSession.getUrls().getResult().getWebServiceDirectory() == null || appSession.getUrls().getResult().getWebServiceDirectory().equals("")) {

                BaseUrlTask task = new BaseUrlTask(context, false);
                task.execute("https://portal.example/app/api/auth2/baseUrl", "",
                        appSession.getLanguage());
            } else {
                if (vinNo != null && !vinNo.isEmpty()) {

                    final List<HashMap<String, String>> urlParameters = new ArrayList<HashMap<String, String>>();
                    HashMap<String, String> param_username = new HashMap<>();
                    param_username.put("name", "username");
                    param_username.put("value", userId);
                    urlParameters.add(param_username);

                    HashMap<String, String> vid = new HashMap<>();
                    vid.put("name", "vid");
                    vid.put("value", vinNo);
                    urlParameters.add(vid);

                    HashMap<String, String> dat = new HashMap<>();
                    dat.put("name", "date");
                    Date now = new Date();
                    SimpleDateFormat dt = new SimpleDateFormat("dd-MM-yyyy");
                    String currentDate = dt.format(now);
                    dat.put("value", currentDate);
                    urlParameters.add(dat);

                    HashMap<String, String> day = new HashMap<>();
                    day.put("name", "day");
                    day.put("value", getDayOfYear());
                    urlParameters.add(day);

                    OnTaskCompleted listener = new OnTaskCompleted() {
                        @Override
                        public void onTaskCompleted(String response) {
                            try {

                                Object json = new JSONTokener(response).nextValue();
                                if (json instanceof JSONObject) {
                                    JSONObject jsonObject = new JSONObject(response);
                                    if (jsonObject.optString("message").contains("Not Found")) {
                                        tvLastIssueDate.setText("No Data Found");
                                        iv_waning.setEnabled(false);
                                        iv_waning.setVisibility(View.GONE);
                                        // Clearing lastAlert lets the next non-empty alert list
                                        // count again in showAlert1.
                                        lastAlert = null;
                                        lastIssueDate = null;
                                        lastResStr = null;
                                        lastUtc = 0;
                                    }
                                    boolean result = jsonObject.optBoolean("success");
                                    boolean expire_token = jsonObject.optBoolean("expire_token");

                                    if (result) {
                                        tvSystemMessage.setText("Completed Loading Health Data");
                                        mcrypt = new MCrypt();
                                        String resultStr = jsonObject.getString("result").trim();
                                        // The health result is MCrypt ciphertext; the plain text
                                        // is the JSON array that showAlert1 expects.
                                        String decrypted = new String(mcrypt.decrypt(resultStr));

                                        if (getActivity() != null && isAdded()) {

                                            iv_waning.setVisibility(View.VISIBLE);
                                            iv_waning.setEnabled(true);

                                            if (timer != null) {
                                                timer.cancel();
                                            }
                                            resultPosition = 0;

                                            // Kept as the current report so OBD_DATA handling and
                                            // other readers see the server copy.
                                            vHealthAlertStr = decrypted;
                                            showAlert1(decrypted, 0);
                                        }
                                    } else {
                                        tvSystemMessage.setText("Failed to load Health Data");
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    };

                    YourAsyncTask task = new YourAsyncTask(context, listener, urlParameters, appSession.getUser().getAuthToken(), 0, dialog, true);
                    task.execute(appSession.getUrls().getResult().getWebServiceDirectory() + "vehicle3/get_health_status2");
                    tvSystemMessage.setText("Loading Health Data from Server");
                }
            }
        }
    }


    /**
     * Uploads a health JSON for a VIN. The request goes out only when that VIN matches the
     * connected CURRENT_VIN and the data is non-null; otherwise nothing is sent and the status
     * line is unchanged.
     */
    public void callUpdateHealthStatus(String json_data, String vin_no) {

        if (!utilities.isNetworkAvailable()) {

            utilities.dialogOK(context, "", context.getResources().getString(R.string.network_error), this.context.getString(R.string.ok), false);
            tvSystemMessage.setText("No Data Connection");
        } else {
            if (appSession.getUrls() == null || appSession.getUrls().getResult().getWebServiceDirectory() == null || appSession.getUrls().getResult().getWebServiceDirectory().equals("")) {

                BaseUrlTask task = new BaseUrlTask(context, false);
                task.execute("https://portal.example/app/api/auth2/baseUrl", "",
                        appSession.getLanguage());
            } else {

                final List<HashMap<String, String>> urlParameters = new ArrayList<HashMap<String, String>>();
                HashMap<String, String> param_username = new HashMap<>();
                param_username.put("name", "username");
                param_username.put("value", userId);
                urlParameters.add(param_username);

                HashMap<String, String> vid = new HashMap<>();
                vid.put("name", "vid");
                vid.put("value", vin_no);
                urlParameters.add(vid);

                HashMap<String, String> json = new HashMap<>();
                json.put("name", "json_data");
                json.put("value", json_data);
                urlParameters.add(json);

                HashMap<String, String> day = new HashMap<>();
                day.put("name", "day");
                day.put("value", getDayOfYear());
                urlParameters.add(day);

                OnTaskCompleted listener = new OnTaskCompleted() {
                    @Override
                    public void onTaskCompleted(String response) {
                        try {

                            Object json = new JSONTokener(response).nextValue();
                            if (json instanceof JSONObject) {
                                JSONObject jsonObject = new JSONObject(response);
                                // Expiry is checked only on success; it logs the session out
                                // locally and shows the expiry dialog.
                                success = jsonObject.optBoolean("success");
                                if (success) {
                                    tvSystemMessage.setText("Completed Uploading Data");
                                    boolean expire_token = jsonObject.optBoolean("expire_token");
                                    if (expire_token) {
                                        appSession.setUser(null);
                                        appSession.setLogin(false);

                                        utilities.dialogExpireToken(getActivity(), "", getResources().getString(R.string.your_session_has_been_expired_please_login_again), getString(R.string.ok), false);
                                    }
                                } else {

                                    tvSystemMessage.setText("Failed Uploading Data");

                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                };

                // Only upload data belonging to the vehicle currently connected
                if (CURRENT_VIN != null && vin_no!=null && CURRENT_VIN.equalsIgnoreCase(vin_no) && json_data!=null) {
                    YourAsyncTask task = new YourAsyncTask(context, listener, urlParameters, appSession.getUser().getAuthToken(), 0, true);
                    task.execute(appSession.getUrls().getResult().getWebServiceDirectory() + "vehicle/upload_health_status");

                    tvSystemMessage.setText("Uploading Data");
                }

            }
        }
    }

    /**
     * Formats epoch milliseconds with the given pattern in the device time zone; showAlert1 passes
     * the report's UTC value with "MM/dd/yyyy, HH:mm:ss".
     */
    public static String getDate(long milliSeconds, String dateFormat)
    {
        // Create a DateFormatter object for displaying date in specified format.
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);

        // Create a calendar object that will convert the date and time value in milliseconds to date.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        return formatter.format(calendar.getTime());
    }

    /**
     * Day of the year in the device's calendar, from 1 for the first day up to 365 or 366.
     */
    public String getDayOfYear(){
        Calendar calendar= Calendar.getInstance();
        int day= calendar.get(Calendar.DAY_OF_YEAR);
        return Integer.toString(day);
    }

    /**
     * Redraws the map with a user pin and a car pin at (vehicle_lat, vehicle_name), where
     * vehicle_name is parsed as the longitude. The camera ends on the car at zoom 50, which the
     * map limits to its maximum.
     */
    public void showParkingLocation(String vehicle_lat,String vehicle_name){
        GPSTracker gpsTracker = new GPSTracker(context);
        String currentLat = "" + gpsTracker.getLatitude();
        String currentLong = "" + gpsTracker.getLongitude();

        if (mMaps != null) {
            mMaps.clear();
        }
        if (timer != null) {
            timer.cancel();
        }

        mMaps.addMarker(new MarkerOptions().position(new LatLng(Double.parseDouble(currentLat), Double.parseDouble(currentLong)))
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.user_map_pin)).title("My Location"));

        CameraPosition cameraPosition = new CameraPosition.Builder().target((new LatLng(Double.parseDouble(currentLat), Double.parseDouble(currentLong)))).zoom(15).build();
        mMaps.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

        mMaps.addMarker(new MarkerOptions().position(new LatLng(Double.parseDouble(vehicle_lat), Double.parseDouble(vehicle_name)))
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.car_map_pin)).title("Parking Location"));

        CameraPosition cameraPosition1 = new CameraPosition.Builder().target((new LatLng(Double.parseDouble(vehicle_lat), Double.parseDouble(vehicle_name)))).zoom(50).build();
        mMaps.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition1));
    }

    /**
     * Asks whether the vehicle is parked at the user's position. Yes reads a fresh GPS fix and
     * returns without change if either coordinate is "0.0"; otherwise it puts the car pin there,
     * stores the spot in parkingLat/parkingLng and sends it to the server.
     */
    public void dialogConfirmation(final Context context,String title,String msg) {
        final Dialog dialog = new Dialog(context);
        Window window = dialog.getWindow();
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
        tvMessage.setText(msg);
        TextView yes = (TextView) window.findViewById(R.id.tv_yes);
        TextView no = (TextView) window.findViewById(R.id.tv_no);

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                GPSTracker gpsTracker = new GPSTracker(context);
                String currentLat1 = "" + gpsTracker.getLatitude();
                String currentLong1 = "" + gpsTracker.getLongitude();
                if (currentLat1.equals("0.0") || currentLong1.equals("0.0")) {
                    return;
                }

                if (mMaps != null) {
                    mMaps.clear();
                }
                if (timer != null) {
                    timer.cancel();
                }

                // The user pin uses the static currentLat/currentLong from the last tracker read,
                // while the car pin below uses the fresh fix taken above.
                mMaps.addMarker(new MarkerOptions().position(new LatLng(Double.parseDouble(currentLat), Double.parseDouble(currentLong)))
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.user_map_pin)).title("My Location"));

                CameraPosition cameraPosition = new CameraPosition.Builder().target((new LatLng(Double.parseDouble(currentLat), Double.parseDouble(currentLong)))).zoom(15).build();
                mMaps.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

                mMaps.addMarker(new MarkerOptions().position(new LatLng(Double.parseDouble(currentLat1), Double.parseDouble(currentLong1)))
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.car_map_pin)).title("Parking Location"));

                // Requests zoom 50; the map clamps it to its maximum, which onClick capped at 19.
                CameraPosition cameraPosition1 = new CameraPosition.Builder().target((new LatLng(Double.parseDouble(currentLat1), Double.parseDouble(currentLong1)))).zoom(50).build();
                mMaps.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition1));
                // Stored before the upload, since callParkingLocationUpdate reads these statics.
                parkingLat = currentLat1;
                parkingLng = currentLong1;
                callParkingLocationUpdate();

            }
        });
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Sends vehicle_id as plain text and the parking coordinates encrypted and hex-encoded to
     * add_parking; the reply only sets the success field. Offline it posts 1111 to the handler
     * instead.
     */
    public void callParkingLocationUpdate() {

        if (!utilities.isNetworkAvailable()) {

            mHandler.obtainMessage(1111).sendToTarget();
        } else {
            if (appSession.getUrls() == null || appSession.getUrls().getResult().getWebServiceDirectory() == null || appSession.getUrls().getResult().getWebServiceDirectory().equals("")) {

                BaseUrlTask task = new BaseUrlTask(context, false);
                task.execute("https://portal.example/app/api/auth2/baseUrl", "",
                        appSession.getLanguage());
            } else {

                final List<HashMap<String, String>> urlParameters = new ArrayList<HashMap<String, String>>();
                mcrypt = new MCrypt();
                try {

                    HashMap<String, String> passCode = new HashMap<>();
                    passCode.put("name", "vehicle_id");
                    passCode.put("value", vehicleId);
                    urlParameters.add(passCode);

                    HashMap<String, String> params1 = new HashMap<>();
                    params1.put("name", "lat");
                    msgencrypted = MCrypt.bytesToHex(mcrypt.encrypt(parkingLat));
                    params1.put("value", msgencrypted);
                    urlParameters.add(params1);

                    HashMap<String, String> params2 = new HashMap<>();
                    params2.put("name", "long");
                    msgencrypted = MCrypt.bytesToHex(mcrypt.encrypt(parkingLng));
                    params2.put("value", msgencrypted);
                    urlParameters.add(params2);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                OnTaskCompleted listener = new OnTaskCompleted() {
                    @Override
                    public void onTaskCompleted(String response) {
                        try {

                            Object json = new JSONTokener(response).nextValue();
                            if (json instanceof JSONObject) {
                                JSONObject jsonObject = new JSONObject(response);
                                success = jsonObject.optBoolean("success");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                };

                YourAsyncTask task = new YourAsyncTask(context, listener, urlParameters, appSession.getUser().getAuthToken(), 0, true);
                task.execute(appSession.getUrls().getResult().getWebServiceDirectory() + "vehicle3/add_parking");
            }
        }

    }

    /**
     * Builds a directions request from two points, e.g. (1.5, 2.5) to (3.0, 4.0) gives a json
     * query "origin=1.5,2.5&destination=3.0,4.0&sensor=false".
     */
    private String getDirectionsUrl(LatLng origin,LatLng dest){

        // Origin of route
        String str_origin = "origin="+origin.latitude+","+origin.longitude;

        // Destination of route
        String str_dest = "destination="+dest.latitude+","+dest.longitude;

        // Sensor enabled
        String sensor = "sensor=false";

        // Building the parameters to the web service
        String parameters = str_origin+"&"+str_dest+"&"+sensor;

        // Output format
        String output = "json";

        // Building the url to the web service
        String url = "https://maps.googleapis.com/maps/api/directions/"+output+"?"+parameters;

        return url;
    }

    /**
     * Reads the whole response body line by line into one string; line breaks are dropped, which
     * JSON parsing tolerates. Any failure is logged and yields an empty string, and the stream and
     * connection are closed in finally.
     */
    private String downloadUrl(String strUrl) throws IOException{
        String data = "";
        InputStream iStream = null;
        HttpURLConnection urlConnection = null;
        try{
            URL url = new URL(strUrl);

            // Creating an http connection to communicate with url
            urlConnection = (HttpURLConnection) url.openConnection();

            // Connecting to url
            urlConnection.connect();

            // Reading data from url
            iStream = urlConnection.getInputStream();

            BufferedReader br = new BufferedReader(new InputStreamReader(iStream));

            StringBuffer sb  = new StringBuffer();

            String line = "";
            while( ( line = br.readLine())  != null){
                sb.append(line);
            }

            data = sb.toString();

            br.close();

        }catch(Exception e){
            Log.d("Exception url", e.toString());
        }finally{
            if (iStream != null) iStream.close();
            if (urlConnection != null) urlConnection.disconnect();
        }
        return data;
    }


    /**
     * Downloads the directions JSON in the background and hands the text to ParserTask, so parsing
     * also runs off the main thread; an empty download makes the parser return null.
     */
    private class DownloadTask extends AsyncTask<String, Void, String>{

        // Downloading data in non-ui thread
        @Override
        protected String doInBackground(String... url) {
            // For storing data from web service
            String data = "";
            try{
                // Fetching the data from web service
                data = downloadUrl(url[0]);
            }catch(Exception e){
                Log.d("Background Task",e.toString());
            }
            return data;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            ParserTask parserTask = new ParserTask();
            // Invokes the thread for parsing the JSON data
            parserTask.execute(result);
        }
    }

    /** Parses the Google Directions JSON response and draws the route */
    private class ParserTask extends AsyncTask<String, Integer, List<List<HashMap<String, String>>> >{

        // Parsing the data in non-ui thread
        @Override
        protected List<List<HashMap<String, String>>>  doInBackground(String... jsonData) {

            // Stays null when the text cannot be parsed.
            List<List<HashMap<String, String>>> routes = null;

            try{
                JSONObject jObject = new JSONObject(jsonData[0]);
                DirectionsJSONParser parser = new DirectionsJSONParser();

                // Starts parsing data
                routes = parser.parse(jObject);
            }catch(Exception e){
                e.printStackTrace();
            }
            return routes;
        }

        @Override
        protected void onPostExecute(List<List<HashMap<String, String>>> result) {
            ArrayList<LatLng> points = null;
            PolylineOptions lineOptions = null;

            try{
                MarkerOptions markerOptions = new MarkerOptions();
                // Traversing through all the routes
                for(int i=0;i<result.size();i++){
                    points = new ArrayList<LatLng>();
                    lineOptions = new PolylineOptions();

                    // Fetching i-th route
                    List<HashMap<String, String>> path = result.get(i);

                    // Fetching all the points in i-th route
                    for(int j=0;j<path.size();j++){
                        HashMap<String,String> point = path.get(j);

                        double lat = Double.parseDouble(point.get("lat"));
                        double lng = Double.parseDouble(point.get("lng"));
                        LatLng position = new LatLng(lat, lng);

                        points.add(position);
                    }

                    // Adding all the points in the route to LineOptions
                    lineOptions.addAll(points);
                    // Line width in screen pixels, drawn in the app's dark gray.
                    lineOptions.width(5);
                    lineOptions.color(getResources().getColor(R.color.dark_gray));

                }

                // Only the last route is drawn
                if (lineOptions!=null) {
                    mMaps.addPolyline(lineOptions);
                }
            }catch(Exception e){
                e.printStackTrace();
            }

        }
    }


    /**
     * Called by NetworkStateReceiver. It sets the cloud icon directly and also posts 1112 so the
     * status line updates through the handler.
     */
    @Override
    public void networkAvailable() {

        try {
            MainActivity.iv_cloud.setImageResource(R.drawable.cloud_green);
            mHandler.obtainMessage(1112).sendToTarget();
        } catch (Exception e) {
        }

    }

    /**
     * Mirror of networkAvailable: grey cloud icon, then 1111 through the handler.
     */
    @Override
    public void networkUnavailable() {
        try {
            MainActivity.iv_cloud.setImageResource(R.drawable.header_icon_cloud_2);
            mHandler.obtainMessage(1111).sendToTarget();
        } catch (Exception e) {
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        try {
            countDownTimer.cancel();
        } catch (Exception e) {}
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.i("Dashboard","onStop");
        if (registerOBDServiceRespBroadcast && obdioBrdReceiver != null) {
            context.unregisterReceiver(obdioBrdReceiver);
            registerOBDServiceRespBroadcast = false;
        }

        if (registerGPSLocUpdateBoradcast && gpsUpdadteBrdReceiver != null) {
            context.unregisterReceiver(gpsUpdadteBrdReceiver);
            registerGPSLocUpdateBoradcast = false;
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.i("Dashboard","onDestroyView");
        try {

            if (registerOBDServiceRespBroadcast && obdioBrdReceiver != null) {
                context.unregisterReceiver(obdioBrdReceiver);
                registerOBDServiceRespBroadcast = false;
            }

            if (registerGPSLocUpdateBoradcast && gpsUpdadteBrdReceiver != null) {
                context.unregisterReceiver(gpsUpdadteBrdReceiver);
                if (LocIntent!=null) {
                    context.stopService(LocIntent);
                    LocIntent = null;
                }
                registerGPSLocUpdateBoradcast = false;
            }

            context.unregisterReceiver(networkStateReceiver);
            networkStateReceiver = null;
            context.unregisterReceiver(chatnotifyReceiver1);
            if (servermsgReceiver1 != null)
                context.unregisterReceiver(servermsgReceiver1);
            if (gpsReceiver1 != null)
                context.unregisterReceiver(gpsReceiver1);
            if (notifyReceiver1 != null)
                context.unregisterReceiver(notifyReceiver1);
            if (shopmsgReceiver1 != null)
                context.unregisterReceiver(shopmsgReceiver1);
            timer.cancel();
            countDownTimer.cancel();
            VIEW_INIT = false;
        } catch (Exception e) {
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("Dashboard","onDestroy");
        try {
            timer.cancel();
            countDownTimer.cancel();
            BtOBDService.USER_ACTIVE = false;
            VIEW_INIT = false;

            if (gpsReceiver1 != null)
                getContext().unregisterReceiver(gpsReceiver1);
            getContext().unregisterReceiver(notifyReceiver1);
            if (chatnotifyReceiver1 != null)
                getContext().unregisterReceiver(chatnotifyReceiver1);
            if (servermsgReceiver1 != null)
                getContext().unregisterReceiver(servermsgReceiver1);
            if (shopmsgReceiver1 != null)
                getContext().unregisterReceiver(shopmsgReceiver1);

            if (registerOBDServiceRespBroadcast && obdioBrdReceiver != null) {
                context.unregisterReceiver(obdioBrdReceiver);
                registerOBDServiceRespBroadcast = false;
            }

            if (registerGPSLocUpdateBoradcast && gpsUpdadteBrdReceiver != null) {
                context.unregisterReceiver(gpsUpdadteBrdReceiver);
                registerGPSLocUpdateBoradcast = false;
            }

        } catch (Exception e) {
        }
    }

    /**
     * Lists the accumulated alertCountList in a dialog. Both buttons clear that list here and in
     * the application object, and Yes also reports the notification as seen; since the list is
     * cleared first, the bell and count end up hidden either way.
     */
    public void dialogAlert(Context context,String title) {
        final Dialog dialog = new Dialog(context);
        Window window = dialog.getWindow();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_box_alert);
        window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);

        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView tvTitle = (TextView) window.findViewById(R.id.tv_title);
        rvAlert = (RecyclerView) window.findViewById(R.id.rv_alerts_list);
        final LinearLayoutManager llm = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        rvAlert.setLayoutManager(llm);
        llm.setAutoMeasureEnabled(true);
        rvAlert.setNestedScrollingEnabled(false);
        rvAlert.setHasFixedSize(false);
        // The adapter holds the same list object, so clearing it empties what the adapter would
        // show.
        issueAdapter = new IssueAdapter(context,alertCountList,onItemClickCallback,R.layout.list_item_issue_detected);
        rvAlert.setAdapter(issueAdapter);
        tvTitle.setText("" + title);
        TextView tvMessage = (TextView) window.findViewById(R.id.tv_message);

        TextView yes = (TextView) window.findViewById(R.id.tv_yes);
        TextView no = (TextView) window.findViewById(R.id.tv_no);
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                alertCountList.clear();
                appCtx.alertCountList.clear();
                callNotificationReadApi();
                if (alertCountList.size() > 0) {
                    MainActivity.iv_bell.setVisibility(View.VISIBLE);
                    MainActivity.tvAlertCount.setVisibility(View.VISIBLE);
                } else {
                    MainActivity.iv_bell.setVisibility(View.GONE);
                    MainActivity.tvAlertCount.setVisibility(View.GONE);
                }
            }
        });
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                alertCountList.clear();
                appCtx.alertCountList.clear();
                if (alertCountList.size() > 0) {
                    MainActivity.iv_bell.setVisibility(View.VISIBLE);
                    MainActivity.tvAlertCount.setVisibility(View.VISIBLE);
                } else {
                    MainActivity.iv_bell.setVisibility(View.GONE);
                    MainActivity.tvAlertCount.setVisibility(View.GONE);
                }
            }
        });
        dialog.show();
    }

    /**
     * Same dialog showing the server notification list. Yes marks the notification as seen; both
     * buttons clear the health alert lists, while notificationList is left as it is.
     */
    public void dialogAlert1(Context context,String title) {
        final Dialog dialog = new Dialog(context);
        Window window = dialog.getWindow();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_box_notifications);
        window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);

        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView tvTitle = (TextView) window.findViewById(R.id.tv_title);
        rvAlert = (RecyclerView) window.findViewById(R.id.rv_alerts_list);
        final LinearLayoutManager llm = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        rvAlert.setLayoutManager(llm);
        llm.setAutoMeasureEnabled(true);
        rvAlert.setNestedScrollingEnabled(false);
        rvAlert.setHasFixedSize(false);
        notificationListAdapter = new NotificationListAdapter(context,notificationList,onItemClickCallback,R.layout.notification_list_items,true);
        rvAlert.setAdapter(notificationListAdapter);
        tvTitle.setText("" + title);
        TextView tvMessage = (TextView) window.findViewById(R.id.tv_message);

        TextView yes = (TextView) window.findViewById(R.id.tv_yes);
        TextView no = (TextView) window.findViewById(R.id.tv_no);
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                alertCountList.clear();
                appCtx.alertCountList.clear();
                callNotificationReadApi();
            }
        });
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                alertCountList.clear();
                appCtx.alertCountList.clear();
            }
        });
        dialog.show();
    }


    /**
     * Shared by both alert dialogs' adapters; a tap on a row is only logged.
     */
    private OnItemClickListener.OnItemClickCallback onItemClickCallback = new OnItemClickListener.OnItemClickCallback() {
        @Override
        public void onItemClicked(View view, int position) {
            Log.i(getClass().getName(),"click");
        }
    };

    VehicleListDTO vehicleListDTO = null;


    /**
     * Tells the server that the notification in notificationId was seen; the reply is only parsed.
     * With no service directory it fetches the base URL and shows a check-connection notice
     * instead.
     */
    public void callNotificationReadApi() {

        if (!utilities.isNetworkAvailable()) {
            utilities.dialogOK(context, "", context.getResources().getString(R.string.network_error), this.context.getString(R.string.ok), false);
        } else {
            if (appSession.getUrls() == null || appSession.getUrls().getResult().getWebServiceDirectory() == null || appSession.getUrls().getResult().getWebServiceDirectory().equals("")) {

                BaseUrlTask task = new BaseUrlTask(context, false);
                task.execute("https://portal.example/app/api/auth2/baseUrl", "",
                        appSession.getLanguage());
                utilities.dialogOK(context, "", this.context.getResources().getString(R.string.check_connection), this.context.getString(R.string.ok), false);
            } else {
                final List<HashMap<String, String>> urlParameters = new ArrayList<HashMap<String, String>>();

                HashMap<String, String> id = new HashMap<>();
                id.put("name", "notification_id");
                id.put("value", notificationId);
                urlParameters.add(id);

                OnTaskCompleted listener = new OnTaskCompleted() {
                    @Override
                    public void onTaskCompleted(String response) {
                        try {
                            Object json = new JSONTokener(response).nextValue();
                            if (json instanceof JSONObject) {
                                JSONObject jsonObject = new JSONObject(response);
                                String msg = jsonObject.optString("message");
                                boolean result = jsonObject.optBoolean("success");
                                boolean expire_token = jsonObject.optBoolean("expire_token");
                                Gson gson = new Gson();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                };
                YourAsyncTask task = new YourAsyncTask(context, listener, urlParameters, appSession.getUser().getAuthToken(), 0, true);
                task.execute(appSession.getUrls().getResult().getWebServiceDirectory() + "auth2/notification_seen");
            }

        }
    }

    /**
     * Reads the GPS provider state through a fresh LocationManager for the given context.
     */
    public boolean isGPSEnabled (Context mContext){
        LocationManager locationManager = (LocationManager)mContext.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }


    /**
     * Opens the VIN failure screen once; the latch stays set until OBD data or a connect message
     * clears it.
     */
    public void verifyVinCar() {
        if (!addNewCarStatus) {
            replaceFragmentWithBack(R.id.container, new VinReadFailed(), "VinReadFailed", "Dashboard");
            addNewCarStatus = true;
        }
    }

    /**
     * Opens the add-car screen once under the same latch as verifyVinCar.
     */
    public void addNewCar() {
        if (!addNewCarStatus) {
            replaceFragmentWithBack(R.id.container, new AddCar(), "AddCar", "Dashboard");
            addNewCarStatus = true;
        }
    }

    /**
     * Clears the line first, so a null status leaves it blank.
     */
    public static void displayStatusText(String status)
    {
        tvSystemMessage.setText("");
        if (status != null) {
            tvSystemMessage.setText(status);
        }
    }

    /**
     * Puts a single car pin at (vehicle_lat, vehicle_name), where vehicle_name is the longitude,
     * and centres at zoom 15. Both strings are parsed before the map check, so non-numeric text
     * throws even when the map is not ready.
     */
    public void displayVehicleLocation(String vehicle_lat,String vehicle_name){
        java.lang.Double latitude = Double.parseDouble(vehicle_lat);
        java.lang.Double longitude = Double.parseDouble(vehicle_name);
        LatLng latLng = new LatLng(latitude, longitude);

        if (mMaps != null) {
            mMaps.clear();
            mMaps.addMarker(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.car_map_pin)));
            CameraPosition cameraPosition = new CameraPosition.Builder().target(latLng).zoom(15).build();
            mMaps.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }
    }


    /**
     * Turns the header car icon green and shows the status; when speech is available it says "O B
     * D Connected" whatever status is passed, e.g. also for "ECU Connected".
     */
    public static void displayOBDConnected(String status){
        tvSystemMessage.setText("");
        if (status != null) {
            MainActivity.iv_car.setImageResource(R.drawable.header_icon_car_green);
            tvSystemMessage.setText(status);
            if (MainActivity.mtts!=null) {
                MainActivity.speakText("O B D Connected");
            }
        }
    }

    /**
     * Grey car icon and status text; when speech is available it announces the failed connection
     * for any status passed.
     */
    public static void displayOBDNotConnected(String status){
        tvSystemMessage.setText("");
        if (status != null) {
            MainActivity.iv_car.setImageResource(R.drawable.header_icon_car);
            tvSystemMessage.setText(status);
            if (MainActivity.mtts!=null) {
                MainActivity.speakText("Vehicle O B D connection Failed");
            }
        }
    }

    /**
     * Returns false when the VIN is already in the vehicle list, ignoring case, and true
     * otherwise, including for an empty list. E.g., list [A1] with vin "a1" gives false, so no
     * add-car screen opens.
     */
    public boolean checkNewVIN(String vin) {
        boolean newVIN = false;
        for (int i=0;i< vehicleListDTOList.size();i++){
            if (vehicleListDTOList.get(i).getVinNumber().equalsIgnoreCase(vin)) {
                return newVIN;
            }
        }
        return true;
    }

    /**
     * Applies a health report, a four-element JSON array: LOC sets the vehicle position, RES picks
     * the warning image and tile colour, ALRTS feeds the alert count and bell, and the user and
     * car markers are rebuilt before calling setMap. A null string or zero UTC changes only the
     * GPS fields, and a parse error stops partway, keeping updates made so far.
     */
    public void showAlert1(String diagAlertsJson, int i) {
        Utilities.hideKeyboard();
        if (timer != null) {
            timer.cancel();
        }

        VehicleListDTO dd;
        GPSTracker gpsTracker = new GPSTracker(context);
        currentLat = "" + gpsTracker.getLatitude();
        currentLong = "" + gpsTracker.getLongitude();

        try {
            if (diagAlertsJson != null) {
                // Health data layout: [UTC, LOC, RES, ALRTS]
                JSONArray jsonArray = new JSONArray(diagAlertsJson);
                // UTC is read at index i while the others use fixed indexes 1 to 3; both callers
                // pass 0.
                JSONObject utcObj = jsonArray.getJSONObject(i);
                JSONObject locObj = jsonArray.getJSONObject(1);
                JSONObject resObj = jsonArray.getJSONObject(2);
                JSONObject alertsObj = jsonArray.getJSONObject(3);

                long utcTime = utcObj.optLong("UTC");
                Gson gson = new Gson();

                if (utcTime != 0) {
                    JSONObject locationStatus = locObj.optJSONObject("LOC");
                    Utilities.vehicle_lat = locationStatus.optString("lat");
                    Utilities.vehicle_long = locationStatus.optString("lng");
                    locationLat = locationStatus.optString("lat");
                    locationLng = locationStatus.optString("lng");
                    IssueDTO.RES resObject = null ;
                    // alertList is refreshed only when the report has a RES object; otherwise the
                    // previous report's alerts remain.
                    if (resObj.optJSONObject("RES") != null) {
                        resObject = gson.fromJson(resObj.optJSONObject("RES").toString(), IssueDTO.RES.class);
                        alertList = new ArrayList<>();
                        alertList = gson.fromJson(alertsObj.optJSONArray("ALRTS").toString(), new TypeToken<ArrayList<IssueDTO.ALRT>>() {
                        }.getType());
                    }
                    // Checks run in priority order: MIL on, then fault codes (DTCI above 0, red
                    // tile), then alerts with no codes (yellow), else no fault (green). E.g., MIL
                    // "OFF" with DTCI 2 shows the MIL-off fault image and a red tile; MIL on
                    // leaves the tile colour unchanged.
                    if (resObject.getMIL().equalsIgnoreCase("ON")) {
                        iv_waning.setVisibility(View.VISIBLE);
                        Picasso.with(context)
                                .load("http://portal.example/app/" + appSession.getUrls().getResult().getFaultMilOnImage())
                                .into(iv_waning);
                        iv_waning.setEnabled(true);
                        speakThisText("vehicle check engine soon light detected");
                    } else if (resObject.getDTCI()>0) {
                        iv_waning.setVisibility(View.VISIBLE);
                        Picasso.with(context)
                                .load("http://portal.example/app/" + appSession.getUrls().getResult().getFaultMilOffImage())
                                .into(iv_waning);
                        rlRepairBackground.setBackground(getResources().getDrawable(R.drawable.shadow_red));
                        iv_waning.setEnabled(true);
                        speakThisText(Integer.toString(resObject.getDTCI())+"Fault Codes Detected");
                    } else if (resObject.getDTCI()==0 && !alertList.isEmpty()) {
                        iv_waning.setVisibility(View.VISIBLE);
                        Picasso.with(context)
                                .load("http://portal.example/app/" + appSession.getUrls().getResult().getWarningImage())
                                .into(iv_waning);
                        rlRepairBackground.setBackground(getResources().getDrawable(R.drawable.shadow_yellow));
                        iv_waning.setEnabled(true);
                    }
                    else {
                        iv_waning.setVisibility(View.VISIBLE);
                        Picasso.with(context)
                                .load("http://portal.example/app/" + appSession.getUrls().getResult().getNoFaultImage())
                                .into(iv_waning);
                        rlRepairBackground.setBackground(getResources().getDrawable(R.drawable.shadow_green));
                        iv_waning.setEnabled(true);
                    }
                    // mils holds the fault code text from RES, or stays empty when RES has none.
                    String mils = "";
                    if (resObject.getDTC()!=null) {
                         mils = resObject.getDTC();
                    }
                    String alerts1 = alertsObj.optJSONArray("ALRTS").toString();
                    MainActivity.tvAlertCount.setVisibility(View.VISIBLE);
                    MainActivity.iv_bell.setVisibility(View.VISIBLE);
                    tvLastIssueDate.setText(" ");
                    // The alert block runs only when the report carries alerts; otherwise the
                    // issue line stays blank.
                    if (!alertList.isEmpty() && alerts1 != null) {
                        if (alertsObj.optJSONArray("ALRTS") != null && alertsObj.optJSONArray("ALRTS").length() > 0) {

                            alertList = new ArrayList<>();
                            alertList = gson.fromJson(alertsObj.optJSONArray("ALRTS").toString(), new TypeToken<ArrayList<IssueDTO.ALRT>>() {
                            }.getType());
                            if (alertList.size() > 0) {

                                alertsizeint = alertList.size();
                                alertSize = String.valueOf(alertsizeint);
                                lastIssueDate = getDate(utcTime, "MM/dd/yyyy, HH:mm:ss");
                                MainActivity.tvAlertCount.setVisibility(View.VISIBLE);
                                MainActivity.iv_bell.setVisibility(View.VISIBLE);
                                MainActivity context = (MainActivity) this.context;
                                MainActivity.iv_bell.setColorFilter(getContext().getResources().getColor(R.color.white));
                                if (!resObject.getMIL().equalsIgnoreCase("ON")){
                                    speakThisText(Integer.toString(alertsizeint)+"Vehicle Alerts");
                                }

                                // Count each health report (keyed by its UTC time) only once
                                if (!Setlist.contains(utcTime)) {
                                    Setlist.add(utcTime);
                                    appCtx.Setlist.add(utcTime);
                                    // A new report adds its alerts only when the array text
                                    // differs from the last added one. E.g., reports at UTC 100
                                    // and 200 with the same two alerts leave the count at 2, while
                                    // a third report with different alerts raises it.
                                    if (lastAlert==null || (lastAlert!=null && !alerts1.equals(lastAlert))) {
                                        lastAlert = alerts1;
                                        alertCountList.addAll(alertList);
                                    }
                                    // Shares the same list object with the application, so the
                                    // counts survive this fragment being recreated.
                                    appCtx.alertCountList = alertCountList;
                                }
                                // The header count is the total accumulated across reports, while
                                // the issue line shows only this report's count.
                                MainActivity.tvAlertCount.setText("" + alertCountList.size());
                                if (issueAdapter != null) {
                                    issueAdapter.notifyDataSetChanged();
                                }
                                tvLastIssueDate.setText(alertSize + "  Issues (updated: " + lastIssueDate + ")");

                                if (alertCountList.size() > 0) {
                                    MainActivity.tvAlertCount.setVisibility(View.VISIBLE);
                                    MainActivity.iv_bell.setVisibility(View.VISIBLE);
                                    // The bell opens the alert dialog and hides itself; the dialog
                                    // clears the list when closed.
                                    MainActivity.iv_bell.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            dialogAlert(context, "ALERTS");
                                            MainActivity.iv_bell.setVisibility(View.GONE);
                                            MainActivity.tvAlertCount.setVisibility(View.GONE);
                                        }
                                    });
                                } else {
                                    MainActivity.tvAlertCount.setVisibility(View.GONE);
                                    MainActivity.iv_bell.setVisibility(View.GONE);
                                }
                            } else {
                                if (alertCountList.size() > 0) {
                                    MainActivity.tvAlertCount.setVisibility(View.VISIBLE);
                                    MainActivity.iv_bell.setVisibility(View.VISIBLE);
                                    MainActivity.iv_bell.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            dialogAlert(context, "ALERTS");
                                            MainActivity.iv_bell.setVisibility(View.GONE);
                                            MainActivity.tvAlertCount.setVisibility(View.GONE);
                                        }
                                    });
                                } else {
                                    MainActivity.tvAlertCount.setVisibility(View.GONE);
                                    MainActivity.iv_bell.setVisibility(View.GONE);
                                }
                                tvLastIssueDate.setText("0  Issues (updated: " + lastIssueDate + ")");
                            }
                        } else {
                            if (alertCountList.size() > 0) {
                                MainActivity.iv_bell.setVisibility(View.VISIBLE);
                                MainActivity.tvAlertCount.setVisibility(View.VISIBLE);
                                MainActivity.iv_bell.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        dialogAlert(context, "ALERTS");
                                        MainActivity.iv_bell.setVisibility(View.GONE);
                                        MainActivity.tvAlertCount.setVisibility(View.GONE);
                                    }
                                });
                            }
                            else {
                                MainActivity.iv_bell.setVisibility(View.GONE);
                                MainActivity.tvAlertCount.setVisibility(View.GONE);
                            }
                            tvLastIssueDate.setText("0  Issues (updated: " + lastIssueDate + ")");

                        }
                    }

                    // Appends the user entry and then the car entry, the order setMap's route
                    // request relies on.
                    dd = new VehicleListDTO();
                    if (currentLat != null && !currentLat.equals("0.0") && !currentLat.equals("") &&
                            currentLong != null && !currentLong.equals("0.0") && !currentLong.equals("")) {
                        dd.setLat(currentLat);
                        dd.setLong(currentLong);
                    } else {
                        // When the earlier read had no fix, the tracker is read again and its
                        // result used as is, even if it is still "0.0".
                        GPSTracker gpsTracker1 = new GPSTracker(context);
                        currentLat = "" + gpsTracker1.getLatitude();
                        Log.i(this.getClass().getName(),"gpsTracker 3 " + currentLat + "/ " + currentLong);
                        currentLong = "" + gpsTracker1.getLongitude();
                        dd.setLat(currentLat);
                        dd.setLong(currentLong);
                    }
                    dd.setStatus("My location");
                    dd.setPin(R.drawable.user_map_pin);
                    mapDTOList.add(dd);

                    dd = new VehicleListDTO();
                    JSONObject locationStatus1 = locObj.optJSONObject("LOC");
                    dd.setLat(locationStatus1.optString("lat"));
                    dd.setStatus("Parking location");
                    dd.setLong(locationStatus1.optString("lng"));
                    dd.setPin(R.drawable.car_map_pin);
                    mapDTOList.add(dd);

                    Utilities.vehicle_lat = locationStatus1.optString("lat");
                    Utilities.vehicle_long = locationStatus1.optString("lng");
                    locationLat = locationStatus1.optString("lat");
                    locationLng = locationStatus1.optString("lng");
                    if (mMaps != null) {
                        mMaps.clear();
                    }

                    // Fresh tracker read so setMap works from the latest user position.
                    gpsTracker = new GPSTracker(context);
                    currentLat = "" + gpsTracker.getLatitude();
                    currentLong = "" + gpsTracker.getLongitude();

                    setMap(mapDTOList);

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Fetches unread message and notification counts, then chains callNotificationList. A positive
     * notification count shows the badge and turns the repair tile red, and the message count
     * drives the activity's menu badge; offline it posts 1111.
     */
    public void callMsgCount() {

        if (!utilities.isNetworkAvailable()) {

            mHandler.obtainMessage(1111).sendToTarget();

        } else {
            if (appSession.getUrls() == null || appSession.getUrls().getResult().getWebServiceDirectory() == null || appSession.getUrls().getResult().getWebServiceDirectory().equals("")) {

                BaseUrlTask task = new BaseUrlTask(context, false);
                task.execute("https://portal.example/app/api/auth2/baseUrl", "",
                        appSession.getLanguage());
            } else {

                final List<HashMap<String, String>> urlParameters = new ArrayList<HashMap<String, String>>();

                OnTaskCompleted listener = new OnTaskCompleted() {
                    @Override
                    public void onTaskCompleted(String response) {
                        try {

                            Object json = new JSONTokener(response).nextValue();
                            if (json instanceof JSONObject) {
                                JSONObject jsonObject = new JSONObject(response);
                                success = jsonObject.optBoolean("success");
                                if (success) {

                                    // Started before the counts are parsed, so the notification
                                    // list still loads even if parsing below throws.
                                    callNotificationList();
                                    String msgCount = jsonObject.optString("msg_count");
                                    String allStr = jsonObject.optString("notification_count");
                                    int noIssueCount = Integer.parseInt(allStr);
                                    int countInt = Integer.parseInt(msgCount);

                                    if (noIssueCount > 0) {
                                        tvWarning.setVisibility(View.VISIBLE);
                                        tvWarning.setText(allStr);
                                        rlRepairBackground.setBackground(getResources().getDrawable(R.drawable.shadow_red));
                                    } else {
                                        tvWarning.setVisibility(View.GONE);
                                        rlRepairBackground.setBackground(getResources().getDrawable(R.drawable.shadow_green));
                                    }
                                    // A positive count is stored in MainActivity.msgCountint
                                    // before setMenu runs, so the menu reflects the new count.
                                    if (countInt > 0) {
                                        MainActivity.msgCountint = countInt;
                                        MainActivity.tvMsgCount.setVisibility(View.VISIBLE);
                                        MainActivity.tvMsgCount.setText(msgCount);
                                        if (getActivity() instanceof MainActivity) {
                                            ((MainActivity) getActivity()).setMenu();
                                        }
                                    } else {
                                        MainActivity.msgCountint = 0;
                                        if (getActivity() instanceof MainActivity) {
                                            ((MainActivity) getActivity()).setMenu();
                                        }
                                        MainActivity.tvMsgCount.setVisibility(View.GONE);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                };
                YourAsyncTask task = new YourAsyncTask(context, listener, urlParameters, appSession.getUser().getAuthToken(), 0, false);
                task.execute(appSession.getUrls().getResult().getWebServiceDirectory() + "auth2/message_count");
            }

        }
    }

    /**
     * Replaces notificationList when the reply has a result array and points the bell at the
     * notifications dialog; an empty list hides the bell and count. Unlike the other callbacks, a
     * null reply is checked before parsing.
     */
    public void callNotificationList() {

        if (!utilities.isNetworkAvailable()) {

            mHandler.obtainMessage(1111).sendToTarget();

        } else {
            if (appSession.getUrls() == null || appSession.getUrls().getResult().getWebServiceDirectory() == null || appSession.getUrls().getResult().getWebServiceDirectory().equals("")) {

                BaseUrlTask task = new BaseUrlTask(context, false);
                task.execute("https://portal.example/app/api/auth2/baseUrl", "",
                        appSession.getLanguage());
            } else {

                final List<HashMap<String, String>> urlParameters = new ArrayList<HashMap<String, String>>();
                OnTaskCompleted listener = new OnTaskCompleted() {
                    @Override
                    public void onTaskCompleted(String response) {
                        try {

                            Object json = response != null ? new JSONTokener(response).nextValue() : null;
                            if (json instanceof JSONObject) {
                                JSONObject jsonObject = new JSONObject(response);
                                Gson gson = new Gson();
                                if (jsonObject.optJSONArray("result") != null) {
                                    notificationList = gson.fromJson(jsonObject.optJSONArray("result").toString(), new TypeToken<ArrayList<NotificationListDTO>>() {
                                    }.getType());
                                }

                                if (notificationList.size() > 0) {
                                    String countNf= String.valueOf(notificationList.size());
                                    MainActivity.iv_bell.setVisibility(View.VISIBLE);
                                    MainActivity.tvAlertCount.setVisibility(View.VISIBLE);
                                    MainActivity.tvAlertCount.setText(countNf);
                                    MainActivity.iv_bell.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            dialogAlert1(context, "ALERTS");
                                        }
                                    });
                                }
                                else {
                                    MainActivity.iv_bell.setVisibility(View.GONE);
                                    MainActivity.tvAlertCount.setVisibility(View.GONE);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                };
                YourAsyncTask task = new YourAsyncTask(context, listener, urlParameters, appSession.getUser().getAuthToken(), 0, false);
                task.execute(appSession.getUrls().getResult().getWebServiceDirectory() + "auth2/notification_list");
            }

        }
    }


    /**
     * Creates a uniquely named temporary JPEG in the public DCIM/Camera folder, named from a
     * yyyyMMdd_HHmmss stamp plus a suffix added by createTempFile; it throws IOException if the
     * folder is missing or not writable.
     */
    private File createImageFile () throws IOException {
        // Create an image file name

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM), "Camera");
        File imageFile = File.createTempFile(imageFileName, ".jpg",storageDir);

        return imageFile;
    }

    // Sends an encrypted test message and checks the server echoes it back
    private String test_MCrypt(String message) {

        if (!utilities.isNetworkAvailable()) {

            mHandler.obtainMessage(1111).sendToTarget();

        } else {
            if (appSession.getUrls() == null || appSession.getUrls().getResult().getWebServiceDirectory() == null || appSession.getUrls().getResult().getWebServiceDirectory().equals("")) {

                BaseUrlTask task = new BaseUrlTask(context, false);
                task.execute("https://portal.example/app/api/auth2/baseUrl", "",
                        appSession.getLanguage());
            } else {

                final List<HashMap<String, String>> urlParameters = new ArrayList<HashMap<String, String>>();
                List<HashMap<String, String>> messages = new ArrayList<HashMap<String, String>>();
                JSONObject jsonObject = new JSONObject();
                try {
                    mcrypt = new MCrypt();
                    HashMap<String, String> msg1 = new HashMap<>();
                    msg1.put("msg1", message);
                    jsonObject.put("msg1", message);
                    messages.add(msg1);

                    HashMap<String, String> msg2 = new HashMap<>();
                    msg2.put("msg2", "This is dummy msg");
                    jsonObject.put("msg2", "This is dummy msg");
                    messages.add(msg2);

                    msgencrypted = MCrypt.bytesToHex(mcrypt.encrypt(jsonObject.toString()));
                    HashMap<String, String> param_username = new HashMap<>();
                    param_username.put("name", "username");
                    param_username.put("value", msgencrypted);
                    urlParameters.add(param_username);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                OnTaskCompleted listener = new OnTaskCompleted() {
                    @Override
                    public void onTaskCompleted(String response) {
                        try {
                            Object json = new JSONTokener(response).nextValue();
                            if (json instanceof JSONObject) {
                                JSONObject resultObject = new JSONObject(response);
                                success = resultObject.optBoolean("success");
                                if (success) {
                                    Log.i("MCrypt", "Successfl");
                                    String resultMsg = resultObject.getString("message").trim();
                                    if (resultMsg.equals(msgencrypted)) {
                                        Log.i("MCrypt", "php mcrypt success");
                                    }
                                    Log.i("MCrypt", "msg = " + new String(mcrypt.decrypt(resultMsg)));
                                } else {
                                    Log.i("MCrypt", "Unsuccessfl");
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                };
                YourAsyncTask task = new YourAsyncTask(context, listener, urlParameters, appSession.getUser().getAuthToken(), 0, true);
                task.execute(appSession.getUrls().getResult().getWebServiceDirectory() + "auth2/test_mcrypt");
            }
        }
        return msgencrypted;
    }


    private void speakThisText(String text) {
    }

    public void callSendMsgToBackend(final String btMsgStreamBuffer) {
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }


    /**
     * Maps a SHOP_CUSTOM_MSG title to the repair tile colour and stores it in Dashboard.title so
     * intiView can restore it; any other title means green and an empty title.
     */
    private class shopmsgReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().matches("shopmsg")
                    && intent.getStringExtra("type").equalsIgnoreCase("SHOP_CUSTOM_MSG")) {
                if (intent.getStringExtra("title").equalsIgnoreCase("Normal")) {
                    // The view may not exist while the fragment has no view, so the colour is
                    // applied only when it does; the title is stored either way.
                    if (rlRepairBackground != null) {
                        rlRepairBackground.setBackground(getResources().getDrawable(R.drawable.shadow_green));
                    }
                    Dashboard.title = "Normal";
                } else if (intent.getStringExtra("title").equalsIgnoreCase("Warning")) {
                    if (rlRepairBackground != null) {
                        rlRepairBackground.setBackground(getResources().getDrawable(R.drawable.shadow_yellow));
                    }
                    Dashboard.title = "Warning";
                } else if (intent.getStringExtra("title").equalsIgnoreCase("Urgent")) {
                    if (rlRepairBackground != null) {
                        rlRepairBackground.setBackground(getResources().getDrawable(R.drawable.shadow_red));
                    }
                    Dashboard.title = "Urgent";
                } else {
                    if (rlRepairBackground != null) {
                        rlRepairBackground.setBackground(getResources().getDrawable(R.drawable.shadow_green));
                    }
                    Dashboard.title = "";
                }
            }
        }
    }

    /**
     * Shows server messages of type SERVER_MSG on the status line with a prefix.
     */
    private class servermsgReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().matches("servermsg") && intent.getStringExtra("type").equals("SERVER_MSG")) {
                displayStatusText("SERVER MSG: " + intent.getStringExtra("message"));
            }
        }
    }

    /**
     * A chat notification refreshes the message and notification counts from the server.
     */
    private class chatnotifyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().matches("chatnotify") && intent.getStringExtra("type").equals("CHAT_MESSAGE_NOTIFY")) {
                callMsgCount();
            }
        }
    }

    /**
     * Only ACCEPT_APPOINTMENT produces a status message, through handler code 1113.
     */
    private class notifyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().matches("notify") && intent.getStringExtra("type").equals("ACCEPT_APPOINTMENT")) {
                mHandler.obtainMessage(1113).sendToTarget();
            }
        }
    }

    /**
     * Posts 1116 when the GPS provider is now on and 1115 when it is off; it also replaces the
     * shared locationManager field.
     */
    private class gpsReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().matches("android.location.PROVIDERS_CHANGED")) {
                locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    mHandler.obtainMessage(1116).sendToTarget();
                } else {
                    mHandler.obtainMessage(1115).sendToTarget();
                }
            }
        }
    }

    /**
     * Turns OBD service broadcasts into handler codes. The first extra found decides the action,
     * checked in the order STATUS_DISPLAY, OBD_DATA, VIN or VIN_CHANGED, VIN_FAILED,
     * READINESS_STATUS, then OBD_STATUS; VIN and readiness values come from the service's static
     * fields.
     */
    public class BtOBDResponseReceiver extends BroadcastReceiver {
        public static final String BROADCAST_ACTION = "com.valsatec.myproject.BtOBDService.BROADCAST";

        @Override
        public void onReceive(Context context, Intent intent) {
            // Any broadcast, even an empty one, marks the user as active for the service.
            BtOBDService.USER_ACTIVE = true;
            if (intent == null) {
                return;
            }
            int action;
            if (intent.hasExtra("STATUS_DISPLAY")) {
                action = STATUS_DISPLAY;
            } else if (intent.hasExtra("OBD_DATA")) {
                action = OBD_DATA;
            } else if (intent.hasExtra("VIN") || intent.hasExtra("VIN_CHANGED")) {
                action = MHANDLER_VIN;
            } else if (intent.hasExtra("VIN_FAILED")) {
                action = MHANDLER_VIN_FAILED;
            } else if (intent.hasExtra("READINESS_STATUS")) {
                action = 1110;
            } else if (intent.hasExtra("OBD_STATUS")) {
                String obdStatus = intent.getStringExtra("OBD_STATUS");
                // Substring tests, so a status holding several markers takes the first branch that
                // matches, e.g. one containing both "OBDCONNECTED" and "ECUCONNECTED" counts as
                // OBD connected.
                if (obdStatus.contains("OBDConnected") || obdStatus.contains("OBDCONNECTED")) {
                    action = MHANDLER_OBD_CONNECTED;
                } else if (obdStatus.contains("OBDNOTCONNECTED")) {
                    action = MHANDLER_OBD_NOTCONNECTED;
                } else if (obdStatus.contains("ECUNOTCONNECTED")) {
                    action = MHANDLER_ECU_NOTCONNECTED;
                } else if (obdStatus.contains("ECUCONNECTED")) {
                    action = MHANDLER_ECU_CONNECTED;
                } else {
                    // Unknown statuses fall to the default case, which shows "Brd Receiver No
                    // Action Found".
                    action = 0;
                }
            } else {
                action = 0;
            }

            switch (action) {
                case MHANDLER_LOCATION_CHANGED:
                    break;

                case STATUS_DISPLAY:
                    displayStatusText(intent.getStringExtra("STATUS_DISPLAY"));
                    intent.removeExtra("STATUS_DISPLAY");
                    break;

                // readiness status update
                case 1110:
                    if (intent.hasExtra("READINESS_STATUS")) {
                        // Copies the service's readiness result into this screen's statics.
                        ReadinessStr = BtOBDService.ReadinessStr;
                        ReadinessStatus = BtOBDService.ReadinessStatus;
                        mHandler.obtainMessage(1110).sendToTarget();
                    }
                    intent.removeExtra("READINESS_STATUS");
                    break;

                case MHANDLER_OBD_NOTCONNECTED:
                    OBDStarted = false;
                    mHandler.obtainMessage(MHANDLER_OBD_NOTCONNECTED).sendToTarget();
                    intent.removeExtra("OBD_STATUS");
                    break;

                // CURRENT_VIN is taken from the service before the handler runs, so the handler
                // can match it against the vehicle list.
                case MHANDLER_ECU_CONNECTED:
                    CURRENT_VIN = BtOBDService.VIN;
                    OBDStarted = true;
                    mHandler.obtainMessage(MHANDLER_ECU_CONNECTED).sendToTarget();
                    intent.removeExtra("OBD_STATUS");
                    break;

                case MHANDLER_ECU_NOTCONNECTED:
                    OBDStarted = false;
                    mHandler.obtainMessage(MHANDLER_ECU_NOTCONNECTED).sendToTarget();
                    intent.removeExtra("OBD_STATUS");
                    break;

                // A VIN not found in the vehicle list posts VIN_CHANGED, which opens the add-car
                // screen; a known VIN only updates the status line.
                case MHANDLER_VIN:
                case VIN_CHANGED:
                    if (intent.hasExtra("VIN") || intent.hasExtra("VIN_CHANGED")) {
                        CURRENT_VIN = BtOBDService.VIN;
                        if (checkNewVIN(CURRENT_VIN)) {
                            mHandler.obtainMessage(VIN_CHANGED).sendToTarget();
                        }
                        displayStatusText("VIN = " + CURRENT_VIN);
                    }
                    intent.removeExtra("VIN");
                    break;

                case OBD_DATA:
                    if (intent.hasExtra("OBD_DATA")) {
                        mHandler.obtainMessage(OBD_DATA).sendToTarget();
                    }
                    intent.removeExtra("OBD_DATA");
                    // The first data packet after a disconnect also counts as a connection: it
                    // fills in CURRENT_VIN if unknown and posts OBD connected once.
                    if (!OBDStarted) {
                        OBDStarted = true;
                        if (CURRENT_VIN == null) {
                            CURRENT_VIN = BtOBDService.VIN;
                        }
                        mHandler.obtainMessage(MHANDLER_OBD_CONNECTED).sendToTarget();
                    }
                    break;

                // On VIN failure the handler gets MHANDLER_VIN_FAILED and then, by falling
                // through, MHANDLER_OBD_CONNECTED, in that order.
                case MHANDLER_VIN_FAILED:
                    if (intent.hasExtra("VIN_FAILED")) {
                        CURRENT_VIN = BtOBDService.VIN;
                        mHandler.obtainMessage(MHANDLER_VIN_FAILED).sendToTarget();
                        displayStatusText("VIN Read Failed ");
                    }
                    intent.removeExtra("VIN_FAILED");
                    // falls through to the OBD connected handling
                case MHANDLER_OBD_CONNECTED:
                    mHandler.obtainMessage(MHANDLER_OBD_CONNECTED).sendToTarget();
                    intent.removeExtra("OBD_STATUS");
                    break;

                default:
                    displayStatusText("Brd Receiver No Action Found");
                    break;
            }
        }
    }

    /**
     * Forwards a new GPS position to the server only when the tracker reports a positive distance
     * and both coordinates are non-zero; missing extras default to 0.0 and are dropped.
     */
    public class LocBrodcastReceiver extends BroadcastReceiver {
        public static final String GPSUPDATE_BROADCAST_ACTION = "com.valsatec.myproject.util.GPSTracker.BROADCAST";

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.hasExtra("GPS_DISTANCE_CHANGED")) {
                double distance = intent.getDoubleExtra("GPS_DISTANCE_CHANGED", 0.0);
                double lat = intent.getDoubleExtra("GPS_LAT", 0.0);
                double lng = intent.getDoubleExtra("GPS_LNG", 0.0);
                if (distance > 0.0 && lat != 0.0 && lng != 0.0) {
                    updateGPSLocation(lat, lng);
                }
            }
        }
    }

    /**
     * Uses the same action string as BtOBDResponseReceiver but reacts only to the
     * SHOW_PARKING_LOCATION extra, posting code 1120 to the handler.
     */
    public class MainActivityBroadcastReceiver extends BroadcastReceiver {
        public static final String BROADCAST_ACTION = "com.valsatec.myproject.BtOBDService.BROADCAST";

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.hasExtra("SHOW_PARKING_LOCATION")) {
                mHandler.obtainMessage(1120).sendToTarget();
            }
        }
    }
}
