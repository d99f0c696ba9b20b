/*
 * Runs a started Android service that links over Bluetooth RFCOMM to an OBD adapter driven by AT
 * commands, polls vehicle data and publishes it. onStartCommand takes the adapter address from the
 * intent or the saved config, then starts OBDMainThread and the location service. The thread
 * connects, runs the init sequence in startOBDTalk, then loops over OBDReadLoop: each mnemonic
 * becomes a request, the reply is read up to the '>' prompt and parsed into a JSON fragment, and
 * the assembled message goes to mHandler as OBD_DATA. mHandler turns messages into broadcasts and
 * encrypted uploads. Socket, streams, connection flags, VIN and OBDMSGCount are static and shared
 * by the service, its thread and the handler.
 */
package com.valsatec.myproject;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.valsatec.myproject.activity.MainActivity;
import com.valsatec.myproject.util.ActivityLog;
import com.valsatec.myproject.util.AppConstants;
import com.valsatec.myproject.util.AppSession;
import com.valsatec.myproject.util.MCrypt;
import com.valsatec.myproject.util.OnTaskCompleted;
import com.valsatec.myproject.util.obdUploadAsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class BtOBDService extends Service implements AppConstants{

	final static public String ATZ = "ATZ ";
	final static public String ATWS = "ATWS ";
	final static public String ATC1 = "ATC1 ";
	final static public String ATCS = "ATCS ";
	final static public String ATRV = "ATRV ";							// Read Voltage
	final static public String ATMA = "ATMA ";							// Monitor all
	final static public String ATSP = "ATSP ";							// Set Proto
	final static public String ATDM1 = "ATDM1 ";
	//
	final static public String Mode1 = "01 ";
	final static public String Mode2 = "02";
	final static public String Mode3 = "03";
	final static public String Mode4 = "04";
	final static public String Mode5 = "05";
	final static public String Mode6 = "06";			// Mon Test Results
	final static public String Mode7 = "07";			// Pending codes
	final static public String Mode8 = "08";
	final static public String Mode9 = "09";
	final static public String Mode10 = "0A";			// Permanent DTC

	final static public int BT_FAILED = 400;
	final static public int BT_DISCOVERY = 20;

	final static public int COMPONENT_TEST = 4;
	final static public int FUEL_SYSTEM_TEST = 2;
	final static public int MISFIRE_TEST = 1;

	final static public int FOUT_OPEN	=  1;
	final static public int FOUT_CLOSE	=  2;
	final static public int FOUT_WRITE	=  3;
	final static public int FOUT_READ	=  4;

	final static public int START_OBDTHREAD  = 36;

	public final static int INTENT_BT_DISCOVERY = 20;
	public static final int INTENT_ENABLE_BT = 1;
	public static final int INTENT_MEDIA_OK = 4;
	public static final int INTENT_LOGIN_OK = 10;
	public static final int INTENT_INSP_OK = 11;
	public static final int INTENT_ACL_OK = 12;
	public static final int INTENT_TERMINAL_OK = 14;

	public static final int MHANDLER_STATUS_DISPLAY = 9;
	public static final int MHANDLER_DIAGSERVER_DISPLAY = 21;
	public static final int MHANDLER_OBDDATA_RECEIVED = 2;
	public static final int MHANDLER_REMOTE_COMMAND = 1;
	public static final int MHANDLER_REMOTE_DISPLAY = 2;
	public static final int MHANDLER_LOCATION_CHANGED = 3;
	public static final int MHANDLER_REMOTE_FAILED = 4;
	public static final int MHANDLER_REMOTE_SERVER_CONNECTED = 6;
	public static final int MHANDLER_REMOTE_SERVER_NOTCONNECTED = 10;
	public static final int MHANDLER_AUTHENTICATED = 7;
	public static final int MHANDLER_OBD_THREAD = 11;
	public static final int MHANDLER_OBD_CONNECTED = 38;
	public static final int MHANDLER_OBD_NOTCONNECTED = 40;
	public static final int MHANDLER_ECU_CONNECTED = 41;
	public static final int MHANDLER_ECU_NOTCONNECTED = 42;
	public static final int MHANDLER_VIN = 44;
	public static final int VIN_CHANGED = 48;
	public static final int OBD_DATA = 46;

	public static final int MHANDLER_VIN_READ_FAILED = 45;
	public static final int MHANDLER_DIAG_COMMAND = 8;

	public static final int TEST_ON = 14;
	public static final int TEST_OFF = 15;

	public static final int UPDATE_ON = 1;
	public static final int UPDATE_OFF = 2;
	//
	public static final int TERMINAL_ON = 3;
	public static final int TERMINAL_OFF = 6;
	public static final int LOGIN_ON = 5;
	public static final int REMOTE_ON = 4;
	public static final int FAST_ON = 22;
	public static final int FAST_OFF = 24;

	public static final int OBD = 1;
	public static final int OBD_SELECTION = 2;
	public static final int TERMINAL = 3;
	public static final int REMOTE = 4;
	public static final int DISEL = 8;
	public static final int DIAG = 10;
	public static final int DIAG_ON = 11;
	public static final int DIAG_OFF = 12;
	public static final int RESULT_OK = -1;

	// DIAG COMMANDS
	public static final int FUEL_SYSTEM_TEST_COMPLETE = 32;
	public static final int MISFIRE_TEST_COMPLETE = 16;
	public static final int COMPONENT_TEST_COMPLETE = 64;
	public static final int END_BUTTON = 30;

	public static final int STATUS_DISPLAY = 35;
	public static final int STATUS_FINISHED = 31;
	public static final int STATUS_RUNNING = 30;
	public static final int STATUS_ERROR = 32;
	public static final int STATUS_RECONNECT = 33;
	public static final int STATUS_STOPPING = 34;

	public static final int btFALSE = 0;
	public static final int btTRUE = 1;
	public static final int btUNKNOWN = 3;
	public static final int btOBDERROR = 4;
	public static final int btCANCELLED = 5;

	public static boolean Authenticated;

	/**
	 * Fetched lazily from btSocket by the two read methods and set back to null by obdioClose and
	 * OBDreconnect, so the first read after a new socket fetches that socket's stream.
	 */
	private static InputStream mmInStream = null;
	/**
	 * Incremented once per processOBDData call and used as a throttle. RAW uploads happen when it
	 * is 1 or a multiple of 4, HEALTH uploads and readiness posts when it is 1 or even, and the
	 * PID scan when it is 1 or a multiple of 8.
	 */
	public static int OBDMSGCount = 0;

	private static String TAG = "OBDIO";
	private static final String CR = "\r";
	private static final String LF = "\n";

	public static final String CHANNEL_ID = "ValsatecAutoApp";

	private static final String CR_LF = "\n\r";
	private static UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	public static Context context;
	public static String remoteBtAddress;
	/**
	 * The read methods touch the socket only while this is btTRUE. btConnect and btReConnect set
	 * it, and a read IOException sets btOBDERROR, which makes every later read return OBDReadError
	 * until a reconnect succeeds.
	 */
	private static int BLUETOOTH_ON = btUNKNOWN;

	public static BluetoothSocket btSocket;
	private static int btCANCELLED_FLAG = 0;
	private static BluetoothAdapter btAdapter;
	private static OutputStream outStream;
	public static boolean MONITOR_STATUS = false;
	public static boolean DEBUG_MODE;
	public static boolean DIAG_MODE = false;

	public static String VIN = "FFFFFFFF";
	public static String VINID = "FFFF";
	public static String ARV = "";
	public static String OBD_PROTO = "A3";
	public static boolean OBD_CONNECTED = false;
	public static boolean ECU_CONNECTED = false;
	public static boolean SERVER_CONNECTED = false;
	/**
	 * Comma-separated mnemonics that sendOBDRemoteCommand maps to requests. OBDReadLoop also uses
	 * the count: with these 20 entries, 18 or more NO DATA replies mark the ECU as silent.
	 */
	public static String defaultCmdList = "ARV,MPH,RPM,ECT,IAT,DTCI,DTC,CLV,LTF1,STF1,STF2,LTF2,FST,OB11,OB12,OB21,OB22,MAP,MAF,TPS";
	/**
	 * startOBDTalk sends these in order, each prefixed with "AT" by sendATCommand, so "Z" (reset)
	 * goes first and "SP0" last.
	 */
	public String[] obdInitCmds = {
			"Z", "E0", "M0", "L0", "S1", "@1","I", "H0", "AT1" , "SP0"
	};
	//
	public static boolean OBDIOSERVICE = false;
	private static boolean MAX_MSG_LEN = false;
	public static boolean USER_ACTIVE = false;

	private static OBDMainThread OBDThread = null;
	/**
	 * True while no poll thread runs. The OBDMainThread constructor clears it, the loop exits once
	 * it is set, and startOBDThread and TriggerSendUpdate only start a thread while it is true.
	 */
	public static boolean STOP_THREAD = true;
	public static boolean FAST_UPDATE = true;

	private static msgStruc cnfg = null;
	public static Intent LocIntent = null;
	public static boolean OBDThreadStarted = false;
	public static boolean AWSThreadStarted = false;
	public static boolean LOCThreadStarted = false;

	private MCrypt mcrypt;
	public static LocationManager locationManager = null;
	private static Intent broadcastIntent = null;
	public static String OBDDataStr = null;
	public static String OBDHealthStr = null;
	private static processOBDDataStr procOBDStr = new processOBDDataStr();
	public static int SLEEP_INTERVAL = 30000;
	public static String ReadinessStr = null;
	public static boolean ReadinessStatus = false;
	public static String userID = "dummy";
	public static String devID = "dummy";
	public static String dummyvID = "FFFF";
	public static String vID = "FFFF";
	public static String LastVID = "FFFF";
	/**
	 * Fallback location fragment that processOBDData splices into the message when
	 * LocationService.LocUpdateMsg is null. The MHANDLER_LOCATION_CHANGED case replaces it.
	 */
	static String CurrentLatLng = "\"LOC\":{\"lat\":0,\"lng\":0,\"alt\":0,\"dist\":0,\"t\":0,\"speed\":0}";
	static JSONObject ObdData = null;
	/**
	 * Kept sorted by ECU id string by prcessA3Message and prcessCANMessage. Nothing in this class
	 * clears it, so ids from earlier connections remain.
	 */
	public static List<String[]> myECUList = new ArrayList<String[]>();
	/**
	 * All reply lines of the last mnemonic request, split on CR. They are stored before
	 * parseObdData runs so that Mode 3 and the 01 01 status parsing can read every ECU's line, not
	 * just the first.
	 */
	private String[] obdDataArr = null;
	boolean background_loc_permission = false;

	/**
	 * Doubles as a counter: startOBDTalk resets it to 0 and adds one per failed step, and
	 * OBDReadLoop returns its current value as the status when it aborts.
	 */
	private int UNABLE_TO_CONNECT = -1;
	private int NORMAL = 1;
	private int NO_DATA = -1;
	public boolean DISEL_COMPRESSION = false;
	/**
	 * One [supported, complete] pair per monitor row, indexed in parallel with
	 * MONITOR_STATUS_TESTS and filled by process_monitor_status.
	 */
	public boolean[][] TEST_STATUS = {{false, false}, {false, false}, {false, false}, {false, false}, {false, false},
			{false, false}, {false, false}, {false, false}, {false, false}, {false, false}, {false, false},
			{false, false}};

	/**
	 * Created on the thread that constructs the service, so every obtainMessage from the poll
	 * thread runs here, where broadcasts and uploads are made. Each case uses the single shared
	 * broadcastIntent, which startOBDThread creates, so no message may arrive before the first
	 * startOBDThread call.
	 */
	public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	// Most cases remove their extra after sending so the next broadcast does not carry a
        	// stale key. The STATUS_RUNNING group and the "result" cases leave theirs in place.
        	broadcastIntent.setAction("com.valsatec.myproject.BtOBDService.BROADCAST");
			broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

        	// Every sender passes a String or null as obj. A non-String would fail this cast
        	// before the switch runs.
        	String ss = (String) msg.obj;
        	switch (msg.what) {
				case MHANDLER_AUTHENTICATED:
					Authenticated = true;
					break;
				case MHANDLER_STATUS_DISPLAY:
				case STATUS_DISPLAY:
					broadcastIntent.putExtra("STATUS_DISPLAY", ss);
					sendBroadcast(broadcastIntent);
					broadcastIntent.removeExtra("STATUS_DISPLAY");

					break;
				case STATUS_RUNNING:
				case STATUS_FINISHED:
				case STATUS_ERROR:
				case STATUS_RECONNECT:
				case STATUS_STOPPING:
					broadcastIntent.putExtra("STATUS_DISPLAY", ss);
					sendBroadcast(broadcastIntent);

					break;
				case START_OBDTHREAD:
					startOBDThread();

					break;
				case MHANDLER_REMOTE_COMMAND:
					processRemoteOBDCommand(ss);

					break;
				case VIN_CHANGED:
					broadcastIntent.putExtra("VIN_CHANGED", ss);
					sendBroadcast(broadcastIntent);
					broadcastIntent.removeExtra("VIN_CHANGED");
					uploadVehicleActivityLog("VIN Changed");

					break;
				case MHANDLER_OBDDATA_RECEIVED:
					// Replies equal to "ACK" are dropped. Every other reply is broadcast under
					// "result".
					if(!ss.equals("ACK")){
						broadcastIntent.putExtra("result", ss);
						sendBroadcast(broadcastIntent);
					}

					break;
				case MHANDLER_REMOTE_FAILED:
	            	AWSThreadStarted = false;

	            	break;
				case MHANDLER_REMOTE_SERVER_CONNECTED:
					SERVER_CONNECTED=true;
					broadcastIntent.putExtra("result", "SERVERCONNECTED");
					sendBroadcast(broadcastIntent);
					break;
				case MHANDLER_REMOTE_SERVER_NOTCONNECTED:
					SERVER_CONNECTED=false;
					Authenticated = false;

					break;
				case MHANDLER_LOCATION_CHANGED:
					// Location updates both refresh the fallback fragment and act as a wake-up.
					// TriggerSendUpdate restarts polling only when no thread is running.
					CurrentLatLng = ss;
					// trigger OBD GET
					if(STOP_THREAD) TriggerSendUpdate();

					break;
				case MHANDLER_OBD_CONNECTED:
					OBD_CONNECTED = true;
					broadcastIntent.putExtra("OBD_STATUS", "OBDCONNECTED");
					sendBroadcast(broadcastIntent);
					broadcastIntent.removeExtra("OBD_STATUS");
					uploadVehicleActivityLog("OBD Connected");

					break;
				case MHANDLER_OBD_NOTCONNECTED:
					OBD_CONNECTED = false;
					broadcastIntent.putExtra("OBD_STATUS", "OBDNOTCONNECTED");
					sendBroadcast(broadcastIntent);
					broadcastIntent.removeExtra("OBD_STATUS");
					uploadVehicleActivityLog("OBD Not Connected");

					break;
				case MHANDLER_ECU_CONNECTED:
					ECU_CONNECTED = true;
					broadcastIntent.putExtra("OBD_STATUS", "ECUCONNECTED");
					sendBroadcast(broadcastIntent);
					broadcastIntent.removeExtra("OBD_STATUS");
					uploadVehicleActivityLog("ACTIVITY_ECU_CONNECTED");

					break;
				case MHANDLER_ECU_NOTCONNECTED:
					ECU_CONNECTED = false;
					broadcastIntent.putExtra("OBD_STATUS", "ECUNOTCONNECTED");
					sendBroadcast(broadcastIntent);
					broadcastIntent.removeExtra("OBD_STATUS");
					uploadVehicleActivityLog("ECU Not Connected");

					break;
				case MHANDLER_VIN:
					broadcastIntent.putExtra("VIN", ss);
					sendBroadcast(broadcastIntent);
					broadcastIntent.removeExtra("VIN");

					break;
				case MHANDLER_VIN_READ_FAILED:
					broadcastIntent.putExtra("VIN_FAILED", ss);
					sendBroadcast(broadcastIntent);
					broadcastIntent.removeExtra("VIN_FAILED");
					uploadVehicleActivityLog("VIN Read Failed");

					break;
				// Posted by process_monitor_status after it has stored ReadinessStr. The readiness
				// JSON is uploaded first, and then listeners are told it is ready.
				case 1110: // readiness status
					broadcastIntent.putExtra("READINESS_STATUS", "READINESS_STATUS");
					uploadOBDData(ReadinessStr,VIN,"READINESS");
					sendBroadcast(broadcastIntent);
					broadcastIntent.removeExtra("READINESS_STATUS");

					break;
				case OBD_DATA:
					OBDDataStr = ss;
					if(OBDDataStr!=null){
						// For example, counts 1, 4 and 8 upload the raw JSON, and counts 1, 2, 4,
						// 6 and 8 upload the health string that procOBDStr derives from it.
						if(OBDMSGCount==1 || OBDMSGCount%4==0) {
			            	uploadOBDData(ss,VIN,"RAW");
			    		}
			    		OBDHealthStr = procOBDStr.processOBDDataStr(ss);
			    		if(OBDMSGCount==1 || OBDMSGCount%2==0) {
			    			uploadOBDData(OBDHealthStr,VIN,"HEALTH");
			    		}

		    			broadcastIntent.putExtra("OBD_DATA", "OBDMSGCount = "+ Integer.toString(OBDMSGCount));
		    			sendBroadcast(broadcastIntent);
		    			broadcastIntent.removeExtra("OBD_DATA");
					}
					break;
				default:
				break;
        	}
        }
    };


	@Override
	public void onCreate() {
	    Log.i(TAG, "OBDIO OnCreate");
		context = getBaseContext();
		mcrypt = new MCrypt();
	}

	/**
	 * Setup runs once per service lifetime because OBDIOSERVICE stays true until onDestroy.
	 * START_REDELIVER_INTENT has the system restart the service with the last intent if the
	 * process is killed.
	 */
	@SuppressLint({ "NewApi", "DefaultLocale" })
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String address = null;
		Log.d(TAG, "Starting OBDIO Intenet");

		// btSocket is cleared before the thread starts, so btConnect builds a fresh socket. On API
		// 26 and later the service enters the foreground first.
		if (!OBDIOSERVICE) {
			btSocket = null;
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            	startOBDForeground();
            }

			OBDIOSERVICE = true;
			loadCnfg();

			// extract remote bluetooth address
			if(intent != null){
				address = intent.getStringExtra("address");
				userID = intent.getStringExtra("userId");
			}

			// An address extra wins, and the literal string "null" counts as absent. Otherwise the
			// saved config supplies both the address and the user name.
			if(address != null && !address.equals("null")) {
				remoteBtAddress = address;
			}
			else if(BtOBDService.cnfg != null)
		    {
		    	remoteBtAddress = BtOBDService.cnfg.remoteBtAddress;
				userID = BtOBDService.cnfg.uname;
		    }

			btAdapter = BluetoothAdapter.getDefaultAdapter();

			startOBDThread();
			startLOCService();
		}

		// Returned even when setup was skipped because the service was already running.
		return START_REDELIVER_INTENT;
	}

	/**
	 * A started service must call startForeground on API 26 and later to keep running. The
	 * notification opens MainActivity when tapped and uses the channel created just before.
	 */
	@SuppressLint("NewApi")
	private void startOBDForeground(){
        createNotificationChannel();
        Intent notificationIntent = new Intent(this, MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this,
                0, notificationIntent, 0);

        Notification notification = new NotificationCompat.Builder(this,CHANNEL_ID)
                .setContentTitle("Valsatec")
                .setContentText("OBD Background Service Running")
                .setSmallIcon(R.drawable.logo_confeti_48)
                .setContentIntent(pendingIntent)
                .build();

        startForeground(1, notification);

	}

    /**
     * Creating a channel with an existing id does nothing, so this is safe to call on every start.
     */
    @TargetApi(26)
    private void createNotificationChannel(){
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            String CHANNEL_NAME = "OBD Foreground Service";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, importance);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }
	//
	public void startLOCService() {
		// Both flags are checked so that a LocationService already started elsewhere is not
		// started again. The handler is set on the static field before start so that the service's
		// first update can reach this instance.
		if( !LOCThreadStarted && !LocationService.LOCServiceStarted){

				LocIntent = new Intent(getBaseContext(), LocationService.class);
				LocationService.OBDmsgHandler = mHandler;
				startService(LocIntent);
				LOCThreadStarted = true;
		}
	}

	/**
	 * Stops only a location service that this class started with LocIntent.
	 */
	public void stopLOCService() {
		if( LOCThreadStarted && LocIntent !=null){
			stopService(LocIntent);
			LOCThreadStarted = false;
		}
	}


	//
	public boolean loadCnfg(){
		// cnfg is assigned before the keys are read, so after a JSONException it stays non-null
		// with only the fields read before the missing key. onStartCommand then takes
		// remoteBtAddress from it.
		boolean result = false;
		vstorage Cs = new vstorage(context);
		JSONObject tcnfg = null;
		tcnfg = Cs.readJOBJ(Cs.vconfigfname);

		if(tcnfg != null) {
			cnfg = new msgStruc();
			try {
				cnfg.uname =  tcnfg.getString("uname");
				cnfg.vin =  tcnfg.getString("vin");
				cnfg.remoteBtAddress =  tcnfg.getString("remoteBtAddress");
				remoteBtAddress = cnfg.remoteBtAddress;
				result = true;
			} catch (JSONException e) {
				Log.i(TAG, "cnfig read failed");
				e.printStackTrace();
			}
		}

		return(result);

	}
	//
	public boolean updateCnfgFile(){
		// Writes only after a config was loaded, that is when cnfg is non-null. It saves the
		// current statics, including OBDHealthStr under "data", which loadCnfg does not read back.
		boolean result = false;

		vstorage Cs = new vstorage(context);
		JSONObject tcnfg = new JSONObject();
		if (cnfg != null)
		{
			try {
				tcnfg.put("uname", userID);
				tcnfg.put("vin", VIN);
				tcnfg.put("data", OBDHealthStr);
				tcnfg.put("remoteBtAddress", remoteBtAddress);

				result = Cs.writeJOBJ(tcnfg,Cs.vconfigfname);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return(result);

	}

	//
	public void startOBDThread() {
		// The guard needs both no thread started and STOP_THREAD true. The new thread's
		// constructor clears STOP_THREAD at once, so a second call cannot start another thread.
		// broadcastIntent is recreated here.
		if( !OBDThreadStarted && STOP_THREAD){
				OBDThreadStarted = true;
				broadcastIntent = new Intent();
				OBDThread = new OBDMainThread();
				OBDThread.start();
		}

	}

	//
	public void startAWSThread() {
		// Only sets the flag. No thread is started by this method.
		if(!AWSThreadStarted) {
			AWSThreadStarted = true;
		}

	}

	public void stopAWSThread() {

		AWSThreadStarted = false;

	}
	//
	public void stopLOCThread() {

		LOCThreadStarted = false;

	}

	//
	public void obdioClose(){
		// The config is saved unconditionally. Stream and socket teardown happens only outside
		// DIAG_MODE and only while an input stream exists. ATZ goes out before the streams close
		// so the adapter is reset for the next session.
		updateCnfgFile();

		if(mmInStream != null &&  !DIAG_MODE)
		{
			sendATCommand("Z"); // CMD to reload OBD
			try {
				mmInStream.close();
				if (outStream != null) {outStream.close();}
				mmInStream = null;
				outStream = null;
			} catch (IOException e) {
				Log.i(TAG, "InStream Close Exception");
				e.printStackTrace();
			}
			if (btSocket != null)
			{
				try {
					btSocket.close();
				} catch (IOException e) {
					Log.i(TAG, "btSocket Close Exception");
					e.printStackTrace();
				}
			}
			Log.d(TAG, "Stopping OBDIO Intenet");
			OBD_CONNECTED = false;
			sendbrcast_ObdNotConnected();
			STOP_THREAD = true;
		}
	}

	/**
	 * Shares broadcastIntent with mHandler but calls sendBroadcast directly on whichever thread
	 * runs it, the poll thread included.
	 */
	private void sendbrcast_ObdNotConnected() {
		OBD_CONNECTED = false;
		broadcastIntent.putExtra("OBD_STATUS", "OBDNOTCONNECTED");
		sendBroadcast(broadcastIntent);
		broadcastIntent.removeExtra("OBD_STATUS");
	}


	//
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	//
	@Override
	public void onDestroy() {
		// The handler is detached from LocationService first so late location messages no longer
		// reach this instance. STOP_THREAD plus interrupt wakes the poll thread from its sleep so
		// the loop condition is re-read.
		super.onDestroy();

		LocationService.OBDmsgHandler = null;
		obdioClose();

		stopLOCService();

		STOP_THREAD = true;
		if(OBDThread != null) OBDThread.interrupt();
        OBDThreadStarted = false;
        AWSThreadStarted = false;
        LOCThreadStarted = false;
        OBDIOSERVICE = false;
        OBDThread = null;
		Log.i(TAG, "onDestroy");
	}

	/**
	 * Returns "Invalid Command" for an empty command, and null when the write fails. Otherwise it
	 * returns the raw adapter reply up to the prompt.
	 */
	public String sendDiagTerminalCommand(String cmd) {
		String flowSts = null;
		btDataRec OBDBLRDr1;

		if (cmd.equals(""))
			flowSts = "Invalid Command";

		else {
			if(sendOBDMessage(cmd)) {
				OBDBLRDr1 = OBDIOreadOBD(cmd);
				flowSts = new String(OBDBLRDr1.buffer, 0, OBDBLRDr1.length);
			}
		}

		return (flowSts);
	}

	/**
	 * Returns the day of year (1 to 366) as text. It becomes the "day" field of the upload
	 * metadata.
	 */
	public String getDayOfYear(){
		Calendar calobj = Calendar.getInstance();

		int i = calobj.get(Calendar.DAY_OF_YEAR);

		return Integer.toString(i);
	}

	/**
	 * Any exception, for example a missing permission, is treated as no network.
	 */
	public boolean isNetworkAvailable(){
		try {
			ConnectivityManager connMgr = (ConnectivityManager)
				context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
			if(networkInfo != null && networkInfo.isConnected()){
				return true;
			}
		} catch (Exception e){
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Builds two form fields, each encrypted with MCrypt and hex-encoded: "username" holds a
	 * metadata JSON (type, uname, vid, day) and "data" holds the payload. Nothing is sent without
	 * a network, or when vid or data is null. appSession must already hold a user, since its auth
	 * token is read.
	 */
	public void uploadOBDData(String data, String vid, String type) {
		List<HashMap<String,String>> aList;
		HashMap<String, String> dataMap = new HashMap<String, String>();
		byte[] enc = null;
		JSONObject obdData = null;
		AppSession appSession = new AppSession(context);
		if(isNetworkAvailable()){

			aList = new ArrayList<HashMap<String,String>>();
			obdData = new JSONObject();
			mcrypt= new MCrypt();

			try {
				obdData.put("type", type);
				obdData.put("uname", userID);
				obdData.put("vid", vid);
				obdData.put("day",getDayOfYear());
				String s1 = MCrypt.bytesToHex(mcrypt.encrypt(obdData.toString()));

        		dataMap = new HashMap<String, String>();
				dataMap.put("name", "username");
				dataMap.put("value", s1);
    		    aList.add(dataMap);

    		    dataMap = new HashMap<String, String>();
				dataMap.put("name", "data");
				enc = mcrypt.encrypt(data);
				String s2 = MCrypt.bytesToHex(enc);
				dataMap.put("value", s2);
    		    aList.add(dataMap);

			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			OnTaskCompleted taskCompleted = new OnTaskCompleted() {

				@Override
				public void onTaskCompleted(String response) {
					try
					{
						Object json = new JSONTokener(response).nextValue();

						if (json instanceof JSONObject){
							JSONObject obj = new JSONObject(response);
							String message = obj.optString("message");
							Boolean success = obj.optBoolean("success");
							if(success) {
								// A success reply carrying expire_token logs the session out. A
								// reply without success posts a status message instead.
								if(obj.optBoolean("expire_token")) {
									appSession.setUser(null);
									appSession.setLogin(false);
								}
							}
							else
								sendStatustoActivity(BtOBDService.STATUS_DISPLAY,"Vehicle Data Upload Failed");
						}
					}
					catch(Exception ex)
					{
						ex.printStackTrace();

					}
				}
			};

			if(vid != null && data != null) {
				obdUploadAsyncTask uploadTask = new obdUploadAsyncTask(context, taskCompleted, aList, appSession.getUser().getAuthToken(),0,true);
				uploadTask.execute(appSession.getUrls().getResult().getWebServiceDirectory()+"vehicle3/upload_vehicle_data");
			}
		}


	}

	/**
	 * Reads MainActivity.context, so it depends on that activity having set its static context.
	 */
	void uploadVehicleActivityLog(String msg){
		ActivityLog acLog = new ActivityLog(context);

		acLog.uploadVehicleActivityLog(MainActivity.context, userID, VIN, msg);
	}

	/**
	 * Restarts polling after a stop once the reported speed exceeds 5.0 in LocationService's
	 * units, but never in DIAG_MODE.
	 */
	public void TriggerSendUpdate(){
		if((LocationService.speed > 5.0) && (STOP_THREAD) && !DIAG_MODE)
			startOBDThread();

	}

	/**
	 * An interrupt is logged and swallowed, which clears the thread's interrupt flag, so the
	 * caller carries on.
	 */
	public void delay(int lng) {
		try {
			TimeUnit.MILLISECONDS.sleep(lng);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Polls the default mnemonic list only when an ECU answered and diagnostics are off. It
	 * returns whether a poll ran, not whether it succeeded.
	 */
	public boolean sendUpdate(){
		boolean result = false;

        if(ECU_CONNECTED && !DIAG_MODE) {
        	OBDReadLoop(defaultCmdList);
        	String Msg1 = Integer.toString(OBDMSGCount);
			Log.i(TAG, "OBDMSGCount = "+ Msg1);
        	result = true;
        }

        return result;
	}

	/**
	 * Asks readPIDSupported which mode 1 PIDs each ECU in myECUList supports. The poll loop calls
	 * it at counts 1 and every multiple of 8.
	 */
	public List<String[][]> readPID$1() {
		readPIDSupported pidReader = new readPIDSupported(context);
		return pidReader.getMode$1Arr(1, myECUList);
	}

	/**
	 * Routes a status through mHandler so the work runs on the handler's thread whatever thread
	 * calls this.
	 */
	public void sendStatustoActivity(int id, String Msg) {
		mHandler.obtainMessage(id, Msg).sendToTarget();

	}

	/**
	 * The array is sized for all bonded devices but filled only for names containing one of the
	 * three markers, so entries after the last match stay null. It returns null when Bluetooth is
	 * off or missing.
	 */
	private String[] getPairedBluetooth() {
		btAdapter = BluetoothAdapter.getDefaultAdapter();
		String[] addresses = null;
		if(btAdapter == null || !btAdapter.isEnabled()) return null;

		Set<BluetoothDevice> pairedDevices = btAdapter.getBondedDevices();
		if(pairedDevices != null && pairedDevices.size() != 0) {
			addresses = new String[pairedDevices.size()];
			int c = 0;
			for(BluetoothDevice device : pairedDevices) {
				String pairedName = device.getName();
				if(pairedName != null && (pairedName.contains("OBD")
						|| pairedName.contains("MY-PC")
						|| pairedName.contains("MYWINDOWSPC"))) {
					addresses[c++] = device.getAddress();
				}
			}
		}
		return addresses;
	}

	/**
	 * Closes the old socket and streams first. btReConnect only connects while btSocket is null,
	 * and the read methods only fetch a stream while mmInStream is null. On success the full init
	 * sequence runs again.
	 */
	private boolean OBDreconnect(){

		Log.i(TAG, "Starting Bluetooth Reconnect");
		boolean result1;

		displayMsg("Reconnecting OBD");
		if(btSocket!=null){
			try{
				btSocket.close();
				btSocket = null;
			}
			catch(IOException ioe){
				ioe.printStackTrace();
			}
		}

		if(mmInStream!=null){
			try{
				mmInStream.close();
				if(outStream!=null)outStream.close();
				mmInStream = null;
				outStream = null;
			}
			catch(IOException ioe){
				ioe.printStackTrace();
			}
		}

		if(remoteBtAddress != null) result1 = btReConnect(remoteBtAddress);
		else {
			storeToFile("null remoteBtAddress\n");
			result1 = false;
		}

	    if(result1)
	    	startOBDTalk();
	    else
	    	sendStatustoActivity(MHANDLER_OBD_NOTCONNECTED, "OBD Reconnect Failed ");

	    return result1;
	}

	/**
	 * Uses an insecure RFCOMM socket. With a null address no new socket is made, and the result
	 * depends on whether btSocket already holds one. A failed connect closes and nulls the socket,
	 * and BLUETOOTH_ON records the outcome for the read methods.
	 */
	private boolean btConnect(String btAddrss) {
		boolean  result = false;

		Log.d(TAG, "Connecting to OBD");

		try {
			BluetoothDevice modem = null;
			if( btAddrss != null) {
				modem = btAdapter.getRemoteDevice(btAddrss);
				Log.i(TAG, "Remote Device Address = " + btAddrss);
			}
			else	Log.i(TAG, "Remote Device Address = Null");

			if(modem != null) btSocket = modem.createInsecureRfcommSocketToServiceRecord(uuid);
			if(btSocket != null)	 {
				if(!btSocket.isConnected())	   btSocket.connect();
				remoteBtAddress = btAddrss;
				result = true;
			}

		} catch (IOException e1) {
			e1.printStackTrace();
			try {
				if(btSocket != null)	 btSocket.close();
				btSocket = null;
			} catch (IOException e2) {
				e2.printStackTrace();
			}
			Log.d("BLUETOOTH_CLIENT", e1.getMessage());
		}
		if(result){
			BLUETOOTH_ON = btTRUE;
			storeToFile("btCconnect successful\n");
			Log.i(TAG, "btCconnect successful");
		}
		else {
			BLUETOOTH_ON = btUNKNOWN;
			displayMsg("OBD Connection Failed");
			storeToFile(" OBD connect failed\n");
			Log.i(TAG, "OBD connect failed");
		}

	    return result;

	}

	/**
	 * Uses a secure RFCOMM socket, unlike btConnect. It does nothing unless btSocket is null,
	 * which is why OBDreconnect clears it first.
	 */
	private boolean btReConnect(String btAddr) {
		Log.d(TAG, "Retrying btReconnnect");
		boolean result = false;

		if(btSocket == null && btAddr != null) {
			try {
				BluetoothDevice modem = btAdapter.getRemoteDevice(btAddr);
				Log.i(TAG, "Remote Device Address = " + btAddr);
				if(modem != null) btSocket = modem.createRfcommSocketToServiceRecord(uuid);
				if(btSocket == null || !btSocket.isConnected())	  {
					btSocket.connect();
					remoteBtAddress = btAddr;
					result = true;
				}
			} catch (IOException e1) {
				try {
					if(btSocket != null) btSocket.close();
					btSocket = null;
				} catch (IOException e2) {
					e2.printStackTrace();
				}
				Log.d("BLUETOOTH_CLIENT", e1.getMessage());
			}
		}
		if(result){
			BLUETOOTH_ON = btTRUE;
			storeToFile("btReconnect successful\n");
			Log.i(TAG, "btReconnect successful");

		}
		else {
			BLUETOOTH_ON = btUNKNOWN;
			displayMsg("OBD Connection Failed");
			storeToFile("btReconnect failed\n");
			Log.i(TAG, "btReconnect failed");
		}
		return result;

	}

	public void displayMsg(String msg) {
		if(msg != null)  sendStatustoActivity(STATUS_DISPLAY, msg);
	}

	public void processRemoteOBDCommand(String msg) {

		if(OBD_CONNECTED){
			OBDReadLoop(msg);
		}

		return;
	}

	/**
	 * Appends a carriage return, which the adapter takes as the end of a command. The output
	 * stream is fetched on each call and kept in outStream so the close paths can close it. It
	 * returns false on a null socket, a null message or a write failure.
	 */
	public static boolean sendOBDMessage(String queryMessage){

		if(btSocket == null || queryMessage==null) return false;

		String Msg1 = queryMessage;
		try {
			outStream = btSocket.getOutputStream();
			byte[] bytes = (queryMessage + '\r').getBytes();
			outStream.write(bytes);
			outStream.flush();
			Msg1 = queryMessage + LF;
			return true;
		} catch (IOException e) {
			Log.i(TAG, e.getMessage());
		}

		return false;
	}

	public boolean sendMessage(String cmd) {
		return(sendOBDMessage(cmd));
	}

	/**
	 * Init order: reset and settings via obdInitCmds, a 0100 probe, headers on (H1), protocol
	 * number (DPN) into OBD_PROTO, ECU discovery (which needs headers and OBD_PROTO), headers off
	 * with two 0100 probes, VIN by protocol family, and finally a battery voltage read (RV). That
	 * last reply alone decides the result posted to mHandler.
	 */
	public boolean startOBDTalk() {
		int res, i;
		String resp = null;
		boolean result = false;
		btDataRec resp1;
		UNABLE_TO_CONNECT = 0;
		OBD_CONNECTED = false;
		ECU_CONNECTED = false;
		Log.i(TAG, "in StartOBDTalk\n");

        // Init OBD IO commands
		res = 0;
		// Three or more failed init commands abort with res 0. resp then stays null and the
		// service reports OBDNOTCONNECTED without probing further.
		for(i=0;i<obdInitCmds.length;i++){

			resp1 = sendATCommand(obdInitCmds[i]);
			if(resp1 != null && !resp1.status) {
				UNABLE_TO_CONNECT++;
			}
			if(UNABLE_TO_CONNECT > 2) {
				res = 0;
				break;
			}
			res = 1;
		}
		if(res==1) {
			sendOBDMessage("0100");
            resp1 = readOBDData("0100");
            resp = new String(resp1.buffer, 0, resp1.length);
            if(!resp.equals("OBDReadError") && !resp.contains("UNABLE")) {
                Log.i(TAG, "0100:"+ resp);
            }
            else {
                Log.i(TAG, "startOBDTalk OBD Read Error\n");
                UNABLE_TO_CONNECT++;
            }
            // headers on
            resp1 = sendATCommand("H1");
			if(resp1 != null && !resp1.status) {
				UNABLE_TO_CONNECT++;
			}
            // read the detected protocol
            resp1 = sendATCommand("DPN");
			// The reply to DPN is stripped of CR and '>' so that OBD_PROTO compares equal to codes
			// such as "A6" elsewhere.
			if(resp1 != null && resp1.status) {
				String OBDCommand = new String(resp1.buffer, 0, resp1.length);
				OBD_PROTO = removeCR(OBDCommand);
			}
			else {
				UNABLE_TO_CONNECT++;
			}
			getECUList();

			// Headers go off again so that later replies start with the service byte that
			// parseObdData and parseVIN look for.
			sendATCommand("H0");
            sendOBDMessage("0100");
            readOBDData("0100");

			sendATCommand("H0");
            sendOBDMessage("0100");
            readOBDData("0100");

            // get VIN #
			if(!OBD_PROTO.equalsIgnoreCase("A6") &&
			   !OBD_PROTO.equalsIgnoreCase("A7") &&
			   !OBD_PROTO.equalsIgnoreCase("A8"))
				readVIN();
			else
				readVINA6();

			// The voltage reply is the only response checked below, so failures in the earlier
			// probes only add to UNABLE_TO_CONNECT.
			resp1 = sendATCommand("RV");
			resp = new String(resp1.buffer, 0, resp1.length);
		}

		if(resp == null)
		{
			Log.i(TAG, "startOBDTalk OBD Read Error\n");

			OBD_CONNECTED = false;
			mHandler.obtainMessage(MHANDLER_OBD_NOTCONNECTED, "OBDNOTConnected").sendToTarget();
		}
		else if(resp.equals("OBDReadError")) {
			Log.i(TAG, "startOBDTalk OBD Read Error\n");

			OBD_CONNECTED = false;
			mHandler.obtainMessage(MHANDLER_OBD_NOTCONNECTED, "OBDNOTConnected").sendToTarget();
		}
		else if(resp.contains("UNABLE")) {
			Log.i(TAG, "startOBDTalk ECU Read Error\n");

			ECU_CONNECTED = false;
			mHandler.obtainMessage(MHANDLER_ECU_NOTCONNECTED, "ECUNOTCONNECTED").sendToTarget();
		}
		else {
			OBD_CONNECTED = true;
			Log.i(TAG, "startOBDTalk OBD Connected");
			mHandler.obtainMessage(MHANDLER_OBD_CONNECTED, "OBDConnected").sendToTarget();
			result = true;
		}
		return result;
	}

	/**
	 * VIN request for the protocols handled by parseVINA6 (A6, A7 and A8 in startOBDTalk). A reply
	 * still showing SEARCHING is requested once more. A reply containing DATA means the ECU
	 * answered without a VIN, so ECU connected and VIN failed are both posted.
	 */
	public boolean readVINA6() {
		String resp = null;
		boolean result = false;

		btDataRec resp1;

		sendOBDMessage("09 02");
		resp1 = readOBDData("09 02");
        resp = new String(resp1.buffer, 0, resp1.length);
        if(resp.toUpperCase().contains("SEARCHING")){
            sendOBDMessage("09 02");
            resp1 = readOBDData("09 02");
            resp = new String(resp1.buffer, 0, resp1.length);
        }
        if(resp.contains("UNABLE")) {
        	ECU_CONNECTED = false;
        	mHandler.obtainMessage(MHANDLER_ECU_NOTCONNECTED, "ECUNOTCONNECTED").sendToTarget();
        }
        else if(resp.contains("DATA")) {
        	ECU_CONNECTED = true;
        	mHandler.obtainMessage(MHANDLER_ECU_CONNECTED, "ECUCONNECTED").sendToTarget();
        	Log.i(TAG, "VIN Read Failed\n.");
			mHandler.obtainMessage(MHANDLER_VIN_READ_FAILED, "VIN Read Failed").sendToTarget();
        }
        else {
        	if(!parseVINA6(resp)) {
        		Log.i(TAG, "VIN Read Failed\n.");
				mHandler.obtainMessage(MHANDLER_VIN_READ_FAILED, "VIN Read Failed").sendToTarget();
        	}
        	else {
        		ECU_CONNECTED = true;
    			mHandler.obtainMessage(MHANDLER_VIN, VIN).sendToTarget();
            	mHandler.obtainMessage(MHANDLER_ECU_CONNECTED, "ECUCONNECTED").sendToTarget();
        		result = true;
        	}
        }

		return result;
	}

	/**
	 * Expects three frame lines of the form "n: bytes". When the first line has no ':' it is taken
	 * as a length line and skipped, so the input needs three or four lines. Splitting each frame's
	 * data on spaces leaves an empty token at index 0, so the first frame starts at index 4,
	 * skipping "", "49", "02" and the count. Zero bytes are dropped.
	 */
	private boolean parseVINA6(String msg) {
		byte[] vinarr = new byte[100];
		String[] n1;
		String[] n2;
		String[] n3;
		boolean status = false;

		VIN = "FF FF FF FF";
		VINID = "FFFF";

		int i,c,d;
		String[] lines = msg.split(CR);

		int lines_len = lines.length;

		if(lines[0].contains(":")) {
			n1 = lines[0].split(":");
			n2 = lines[1].split(":");
			n3 = lines[2].split(":");
		}
		else {
			n1 = lines[1].split(":");
			n2 = lines[2].split(":");
			n3 = lines[3].split(":");
		}

		String[] n11 = n1[1].split(" ");
		String[] n22 = n2[1].split(" ");
		String[] n33 = n3[1].split(" ");

		// For example, "0: 49 02 01 31 47 31" gives tokens ["", "49", "02", "01", "31", "47",
		// "31"], so bytes 0x31, 0x47 and 0x31 are appended and c becomes 3.
		for(c=0,i=4; i<n11.length; i++) {
			if(n11[i]!=null || n11[i] != " ") {
				d = (byte) Integer.parseInt(n11[i].trim(), 16);
				if(d != '\0')  {
					vinarr[c] = (byte)d;
					c++;
				}
			}
		}

		for(i=1; i<n22.length; i++) {
			if(n22[i]!=null || n22[i] != " ") {
				d = (byte) Integer.parseInt(n22[i].trim(), 16);
				if(d != '\0')  {
					vinarr[c] = (byte)d;
					c++;
				}
			}
		}

		for(i=1;i<n33.length; i++) {
			if(n33[i]!=null || n33[i] != " ") {
				d = (byte) Integer.parseInt(n33[i].trim(), 16);
				if(d != '\0')  {
					vinarr[c] = (byte)d;
					c++;
				}
				status=true;
			}
		}

		// VINID takes six characters: VIN positions 0, 1, 2 and 9, then 15 and 16, falling back to
		// 10 and 11 when those are zero. A zero first byte becomes '?'. Unfilled slots of vinarr
		// are zero.
		if(status)
		{
			byte[] vinarr1 = new byte[10];
			vinarr1[0] = (vinarr[0] == '\0') ?  (byte) '?' : vinarr[0];
			vinarr1[1] = vinarr[1];
			vinarr1[2] = vinarr[2];
			vinarr1[3] = vinarr[9];
			vinarr1[4] = (vinarr[15] == '\0') ?  vinarr[10] : vinarr[15];
			vinarr1[5] = (vinarr[16] == '\0') ?  vinarr[11] : vinarr[16];

			VINID = new String(vinarr1,0,6);

			VIN = new String(vinarr,0,c);

			String Msg = "VIN ="+VIN+"\n";
		}

		return status;

	}


	/**
	 * Same flow as readVINA6 but parses non-CAN replies with parseVIN.
	 */
	public boolean readVIN() {
		String resp = null;
		boolean result = false;

		btDataRec resp1;

		sendOBDMessage("09 02");
		resp1 = readOBDData("09 02");
        resp = new String(resp1.buffer, 0, resp1.length);
        if(resp.toUpperCase().contains("SEARCHING")){
            sendOBDMessage("09 02");
            resp1 = readOBDData("09 02");
            resp = new String(resp1.buffer, 0, resp1.length);
        }
        if(resp.contains("UNABLE")) {
        	ECU_CONNECTED = false;
        	mHandler.obtainMessage(MHANDLER_ECU_NOTCONNECTED, "ECUNOTCONNECTED").sendToTarget();
        }
        else if(resp.contains("DATA")) {
        	ECU_CONNECTED = true;
        	mHandler.obtainMessage(MHANDLER_ECU_CONNECTED, "ECUCONNECTED").sendToTarget();
        	Log.i(TAG, "VIN Read Failed\n.");
			mHandler.obtainMessage(MHANDLER_VIN_READ_FAILED, "VIN Read Failed").sendToTarget();
        }
        else {
        	if(!parseVIN(resp)) {
        		Log.i(TAG, "VIN Read Failed\n.");
				mHandler.obtainMessage(MHANDLER_VIN_READ_FAILED, "VIN Read Failed").sendToTarget();
        	}
        	else {
        		ECU_CONNECTED = true;
    			mHandler.obtainMessage(MHANDLER_VIN, VIN).sendToTarget();
            	mHandler.obtainMessage(MHANDLER_ECU_CONNECTED, "ECUCONNECTED").sendToTarget();
        		result = true;
        	}
        }

		return result;
	}

	/**
	 * Scans the tokens for each "49" marker, skips it with the following two tokens (mode echo and
	 * frame number), and takes the next four bytes. For example, "49 02 01 00 00 00 31"
	 * contributes only 0x31, because zero padding is dropped. At least four bytes must follow each
	 * marker.
	 */
	private boolean parseVIN(String msg) {
		byte[] vinarr = new byte[100];
		int i,c,d,j;
		boolean status = false;

		VIN = "FF FF FF FF";
		VINID = "FFFF";

		String msg1 = removeCR(msg).trim();
		String[] lines = msg1.split(" ");
		int lines_len = lines.length;

		for(c=0,i=0; i < lines_len; ){

			// find the next "49" response marker
			while(i < lines_len && !lines[i].equals("49"))
				i++;
			if(i >= lines_len)
				break;
			i+=3;

			for(j=0; j < 4; j++, i++) {
				d = (byte) Integer.parseInt(lines[i].trim(), 16);
				if(d != '\0')  {
					vinarr[c] = (byte)d;
					c++;
				}
			}
			status=true;
		}
		if(status)
		{
			byte[] vinarr1 = new byte[10];
			vinarr1[0] = (vinarr[0] == '\0') ?  (byte) '?' : vinarr[0];
			vinarr1[1] = vinarr[1];
			vinarr1[2] = vinarr[2];
			vinarr1[3] = vinarr[9];
			vinarr1[4] = (vinarr[15] == '\0') ?  vinarr[10] : vinarr[15];
			vinarr1[5] = (vinarr[16] == '\0') ?  vinarr[11] : vinarr[16];

			VINID = new String(vinarr1,0,6);

			VIN = new String(vinarr,0,c);

			String Msg = "VIN ="+VIN+"\n";
		}

		return status;

	}


	/**
	 * Static twin of sendATCommand for callers without an instance. It reads through
	 * diagOBDIOreadOBD, skips the debug file log, and on OBDReadError clears only OBD_CONNECTED.
	 * The reply's status flag is true only for a reply that is neither an error nor UNABLE.
	 */
	public static btDataRec sendATCommandStatic(String cmd) {

		String msg1;
		String msg;
		boolean status = false;

		msg = "AT" + cmd;

		sendOBDMessage(msg);
		btDataRec OBDSTR = diagOBDIOreadOBD(msg);
		if (OBDSTR != null)
			msg1 = new String(OBDSTR.buffer, 0, OBDSTR.length);
		else
			msg1 = null;

		if (msg1 == null) {
			OBD_CONNECTED = false;
		} else if (msg1.equals("OBDReadError")) {
			Log.i(TAG, "sendATCommand OBD Read Error\n");

			OBD_CONNECTED = false;
		} else if (msg1.contains("UNABLE")) {
			Log.i(TAG, "sendATCommand ECU Read Error\n");
			ECU_CONNECTED = false;
		} else {
			OBD_CONNECTED = true;
			ECU_CONNECTED = true;
			Log.i(TAG, "sendATCommand OBD Connected");
			status = true;
		}
		OBDSTR.status = status;
		return OBDSTR;
	}

	/**
	 * Prefixes "AT", sends, and reads through readOBDData. A normal reply marks both adapter and
	 * ECU as connected, so any AT reply that is not an error raises ECU_CONNECTED.
	 */
	protected btDataRec sendATCommand(String cmd) {

		String msg1;
		String msg;
		boolean status = false;

		msg = "AT" + cmd;

		sendMessage(msg);
		btDataRec OBDSTR = readOBDData(msg);
		if (OBDSTR != null)
			msg1 = new String(OBDSTR.buffer, 0, OBDSTR.length);
		else
			msg1 = null;

		if (msg1 == null) {
			OBD_CONNECTED = false;
		} else if (msg1.equals("OBDReadError")) {
			Log.i(TAG, "sendATCommand OBD Read Error\n");

			OBD_CONNECTED = false;
			ECU_CONNECTED = false;
		} else if (msg1.contains("UNABLE")) {
			Log.i(TAG, "sendATCommand ECU Read Error\n");
			ECU_CONNECTED = false;
		} else {
			OBD_CONNECTED = true;
			ECU_CONNECTED = true;
			Log.i(TAG, "sendATCommand OBD Connected");
			status = true;
		}
		OBDSTR.status = status;
		return OBDSTR;
	}

	public void sendOBDFaultCommand() {
		btDataRec resp1;
		sendOBDMessage("0101");
		resp1 = readOBDData("0101");
		parseObdData("0101", new String(resp1.buffer, 0, resp1.length));
		sendOBDMessage("03");
		resp1 = readOBDData("03");
		parseObdData("0101", new String(resp1.buffer, 0, resp1.length));

	}

	public void sendOBDClrFaultCommand() {
		btDataRec resp1;
		sendOBDMessage("04");
		resp1 = readOBDData("04");
		parseObdData("04", new String(resp1.buffer, 0, resp1.length));
	}

	/**
	 * Sends headers off twice, 5 ms apart, then runs each mnemonic, retrying once after 30 ms when
	 * the parsed reply contains ERROR. The parsed JSON fragments are joined with commas, with none
	 * after the last. The loop aborts after three OBDReadError replies or more than three
	 * SEARCHING...UNABLE replies. Only a run whose status stays NORMAL reaches processOBDData.
	 */
	public int OBDReadLoop(String cmdList) {
		btDataRec fullresp;
		int sts = NORMAL;
		int i;
		int fcc = 0;
		int unable_count = 0;
		int nodata_count = 0;
		sendATCommand("H0");
		delay(5);
		sendATCommand("H0");

		fullresp = new btDataRec();
		fullresp.buffer = new byte[1000];
		fullresp.length = 0;

		String msg1 = null;
		btDataRec resp;

		String[] pidCmd = getCmdList(cmdList);
		int len = pidCmd.length;
		for(i = 0; (i < len) && (fcc < 3); i++ ) {
			resp = sendOBDRemoteCommand(pidCmd[i]);
			msg1 = new String(resp.buffer, 0, resp.length);
			if(msg1.contains("ERROR")) {
				delay(30);
				resp = sendOBDRemoteCommand(pidCmd[i]);
				msg1 = new String(resp.buffer, 0, resp.length);
			}

			if(msg1.contains("SEARCHING...UNABLE"))
				unable_count++;
			else if(msg1.contains("NO DATA"))
				nodata_count++;
			else if(msg1.contains("OBDReadError"))
				fcc++;
			// With the 20 default commands, NO_DATA is set once 18 replies have said NO DATA.
			// Later successes do not clear it.
			if(nodata_count > len - 3)
				sts = NO_DATA;

			// The buffer grows to the larger of double its size and the exact need. For example,
			// 990 used plus a 20-byte reply plus a comma exceeds 1000, so it grows to 2000.
			if(fullresp.length + resp.length + 1 > fullresp.buffer.length)
				fullresp.buffer = Arrays.copyOf(fullresp.buffer,
						Math.max(fullresp.buffer.length * 2, fullresp.length + resp.length + 1));

			for(int j=0; j < resp.length; j++)
				fullresp.buffer[fullresp.length++] = resp.buffer[j];

			if(len - i > 1)
				fullresp.buffer[fullresp.length++] = ',';

			if(unable_count > 3 || fcc >= 3)	{
				sts = UNABLE_TO_CONNECT;
				break;
			}

			delay(10);

		}

		// A silent ECU (NO_DATA or repeated UNABLE) is reported, and any abnormal run also clears
		// OBD_CONNECTED. The main loop then falls into its reconnect branch.
		if(sts == NO_DATA  || unable_count > 3 ) {
			mHandler.obtainMessage(MHANDLER_ECU_NOTCONNECTED, "ECUNOTCONNECTED").sendToTarget();
		}
		if(sts != NORMAL || unable_count > 3 || fcc >= 3) {
			OBD_CONNECTED = false;
			return sts;
		}
		processOBDData(fullresp);

		return sts;
	}


	/**
	 * Splits on commas with no trimming, so a space after a comma becomes part of the next
	 * mnemonic.
	 */
	public String[] getCmdList(String cmdlistStr) {
		String[] pidCmdList = null;
		pidCmdList = cmdlistStr.split(",");
		return pidCmdList;

	}

	/**
	 * Reads chunks until the latest chunk contains the '>' prompt or 1024 bytes are stored. The
	 * returned length counts stored bytes. When the first read fails or cannot happen (socket not
	 * connected, BLUETOOTH_ON not btTRUE), the bytes of "OBDReadError" replace the buffer.
	 */
	public static btDataRec diagOBDIOreadOBD(String cmd) {
		btDataRec result = new btDataRec();
		byte[] mmBuffer; // mmBuffer store for the stream
		byte Buffer[];
		int numBytes = -1;

		// Keep reading until the prompt arrives or an exception occurs
		int j, i = 0;

		if(BLUETOOTH_ON == btTRUE)
		{
			if (btSocket != null && mmInStream == null){
				try{
					mmInStream = btSocket.getInputStream();
				}
				catch (IOException e) {

				}
			}
		}

		mmBuffer = new byte[1024];
		Buffer = new byte[1024];
		try {
			if(BLUETOOTH_ON == btTRUE && mmInStream != null && btSocket.isConnected())
				numBytes = mmInStream.read(mmBuffer);
			else
				numBytes = -1;
			if(numBytes!= -1) {
				String s = new String(mmBuffer, 0, numBytes);
				for (i = 0; i < numBytes; i++)
					Buffer[i] = mmBuffer[i];

	            // Only the newest chunk is searched for '>', which is enough because the prompt is
	            // the last byte the adapter sends.
	            while( !s.contains(">") ) {
	            	if(i >= Buffer.length) break;
	            	try{
	            		numBytes = mmInStream.read(mmBuffer);
	            	} catch (IOException e) {
	            		e.printStackTrace();
	            		BLUETOOTH_ON = btOBDERROR;
	            		Log.d(TAG, "Bluetooth Read Failed");
	            		break;
	            	}
	            	if(numBytes > 0) {
		            	s = new String(mmBuffer, 0, numBytes);
						for (j = 0; j < numBytes && i < Buffer.length; i++,j++) 	Buffer[i] = mmBuffer[j];
	            	}
	            }
			}
		}
		catch (IOException ie) {
			BLUETOOTH_ON = btOBDERROR;
			Log.d(TAG, "Bluetooth Read Failed");
			ie.printStackTrace();
		}

		if(numBytes < 1){
			Buffer = "OBDReadError".getBytes();
			i = Buffer.length;
		}

		result.buffer = Buffer;
		result.length = i;
		byte[] nm = new byte[i+1];
		for(j=0; j < i; j++) nm[j] = Buffer[j];

		return result;
	}

	/**
	 * Instance copy of diagOBDIOreadOBD with the same read-until-prompt and OBDReadError
	 * behaviour.
	 */
	public btDataRec OBDIOreadOBD(String cmd) {
		btDataRec result = new btDataRec();
		byte[] mmBuffer; // mmBuffer store for the stream
		byte Buffer[];
		int numBytes = -1;

		// Keep reading until the prompt arrives or an exception occurs
		int j, i = 0;

		if(BLUETOOTH_ON == btTRUE)
		{
			if (btSocket != null && mmInStream == null){
				try{
					mmInStream = btSocket.getInputStream();
				}
				catch (IOException e) {

				}
			}
		}

		mmBuffer = new byte[1024];
		Buffer = new byte[1024];
		try {
			if(BLUETOOTH_ON == btTRUE && mmInStream != null && btSocket.isConnected())
				numBytes = mmInStream.read(mmBuffer);
			else
				numBytes = -1;
			if(numBytes!= -1) {
				String s = new String(mmBuffer, 0, numBytes);
				for (i = 0; i < numBytes; i++)
					Buffer[i] = mmBuffer[i];

	            while( !s.contains(">") ) {
	            	if(i >= Buffer.length) break;
	            	try{
	            		numBytes = mmInStream.read(mmBuffer);
	            	} catch (IOException e) {
	            		e.printStackTrace();
	            		BLUETOOTH_ON = btOBDERROR;
	            		Log.d(TAG, "Bluetooth Read Failed");
	            		break;
	            	}
	            	if(numBytes > 0) {
		            	s = new String(mmBuffer, 0, numBytes);
						for (j = 0; j < numBytes && i < Buffer.length; i++,j++) 	Buffer[i] = mmBuffer[j];
	            	}
	            }
			}
		}
		catch (IOException ie) {
			BLUETOOTH_ON = btOBDERROR;
			Log.d(TAG, "Bluetooth Read Failed");
			ie.printStackTrace();
		}

		if(numBytes < 1){
			Buffer = "OBDReadError".getBytes();
			i = Buffer.length;
		}

		result.buffer = Buffer;
		result.length = i;
		byte[] nm = new byte[i+1];
		for(j=0; j < i; j++) nm[j] = Buffer[j];

		return result;
	}

	/**
	 * Logs "cmd> reply" to the debug file and clears OBD_CONNECTED whenever the reply is the
	 * read-error marker.
	 */
	public btDataRec readOBDData(String cmd) {
		btDataRec resp = OBDIOreadOBD(cmd);
		String s = new String(resp.buffer, 0, resp.length);
		storeToFile(cmd + "> " + s);
		if(s.contains("OBDReadError"))
			OBD_CONNECTED = false;

		return resp;
	}

	/**
	 * Writes only in DEBUG_MODE, and needs the static context set in onCreate.
	 */
	public static void storeToFile(String gi) {
		if(DEBUG_MODE) {
			vstorage Fs = new vstorage(context);
			Fs.writeMsg(gi,Fs.vdatafname);
		}
	}

	/**
	 * Drops every CR and '>' byte without inserting separators. For example, "41 0C 1A F8 \r\r>"
	 * becomes "41 0C 1A F8 ".
	 */
	public String removeCR(String msg) {
		int len;

		byte[] bytearr1 = msg.getBytes();
		byte[] bytearr = new byte[Math.max(1000, bytearr1.length)];

		len = bytearr1.length;
		int c = 0;
		for(int i=0; i<len; i++){

			if(bytearr1[i] != '\r' && bytearr1[i] != '>') {
				bytearr[c] = bytearr1[i];
				c++;
			}
		}
		return new String(bytearr, 0 ,c);

	}

	public static String removeCRstatic(String msg) {
		int len;

		byte[] bytearr1 = msg.getBytes();
		byte[] bytearr = new byte[Math.max(1000, bytearr1.length)];

		len = bytearr1.length;
		int c = 0;
		for(int i=0; i<len; i++){

			if(bytearr1[i] != '\r' && bytearr1[i] != '>') {
				bytearr[c] = bytearr1[i];
				c++;
			}
		}
		return new String(bytearr, 0 ,c);

	}

	/**
	 * Maps a mnemonic to a JSON member reporting "Data ERROR" under its key. An empty command
	 * gives CMDERROR, and unknown mnemonics use the "ERR" key.
	 */
	private String makeOBDErrStr(String OBDCmd) {
		String Str = null;
		if(OBDCmd.equals(""))
			Str = "\"ERR\":\"CMDERROR\"";
		else if(OBDCmd.equalsIgnoreCase("DTCI"))
			Str = "\"DTCI\":\"Data ERROR\"";
		else if(OBDCmd.equalsIgnoreCase("DTC"))
			Str = "\"DTC\":\"Data ERROR\"";
		else if(OBDCmd.equalsIgnoreCase("RPM"))
			Str = "\"RPM\":\"Data ERROR\"";
		else if(OBDCmd.equalsIgnoreCase("MPH"))
			Str = "\"MPH\":\"Data ERROR\"";
		else if(OBDCmd.equalsIgnoreCase("ARV"))
			Str = "\"ARV\":\"Data ERROR\"";
		else if(OBDCmd.equalsIgnoreCase("ECT"))
			Str = "\"ECT\":\"Data ERROR\"";
		else if(OBDCmd.equalsIgnoreCase("IAT"))
			Str = "\"IAT\":\"Data ERROR\"";
		else if(OBDCmd.equalsIgnoreCase("FST"))
			Str = "\"FST\":\"Data ERROR\"";
		else if(OBDCmd.equalsIgnoreCase("CLV"))
			Str = "\"CLV\":\"Data ERROR\"";
		else if(OBDCmd.equalsIgnoreCase("STF1"))
			Str = "\"STF1\":\"Data ERROR\"";
		else if(OBDCmd.equalsIgnoreCase("LTF1"))
			Str = "\"LFT1\":\"Data ERROR\"";
		else if(OBDCmd.equalsIgnoreCase("STF2"))
			Str = "\"STF2\":\"Data ERROR\"";
		else if(OBDCmd.equalsIgnoreCase("LTF2"))
			Str = "\"LTF2\":\"Data ERROR\"";
		else if(OBDCmd.equalsIgnoreCase("MAP"))
			Str = "\"MAP\":\"Data ERROR\"";
		else if(OBDCmd.equalsIgnoreCase("MAF"))
			Str = "\"MAF\":\"Data ERROR\"";
		else if(OBDCmd.equalsIgnoreCase("TPS"))
			Str = "\"TPS\":\"Data ERROR\"";
		else if(OBDCmd.equalsIgnoreCase("OB11"))
			Str = "\"OB11\":\"Data ERROR\"";
		else if(OBDCmd.equalsIgnoreCase("OB12"))
			Str = "\"OB12\":\"Data ERROR\"";
		else if(OBDCmd.equalsIgnoreCase("OB21"))
			Str = "\"OB21\":\"Data ERROR\"";
		else if(OBDCmd.equalsIgnoreCase("OB22"))
			Str = "\"OB22\":\"Data ERROR\"";
		else if(OBDCmd.equalsIgnoreCase("O2S1L"))
			Str = "\"O2S1L\":\"Data ERROR\"";
		else if(OBDCmd.equalsIgnoreCase("O2S5L"))
			Str = "\"O2S5L\":\"Data ERROR\"";
		else if(OBDCmd.equalsIgnoreCase("TEMP"))
			Str = "\"TEMP\":\"Data ERROR\"";
		else if(OBDCmd.equalsIgnoreCase("VIN"))
			Str = "\"VIN\":\"Data ERROR\"";
		else Str = "\"ERR\":\"Data ERROR\"";

		return Str;

	}

	/**
	 * Returns one JSON member for the reply. AT echoes go to processATResp. Otherwise leading
	 * non-hex tokens such as "SEARCHING..." are skipped by shifting the array left, and a "7F"
	 * negative reply or a short reply gives an error member.
	 */
	public String parseObdData(String cmd, String msg) {
		boolean status = false;
		int i, j, len = 0;
		String Str = null;
		String msg1 = removeCR(msg);

		if(msg1!= null && msg1.length() > 1){
			String msgStr[] = msg1.trim().split(" ");

			len = msgStr.length;

			if(msgStr[0] == null || !msgStr[0].equals("AT")) {

				for (i = 0; i < len && msgStr[i] != null; i++)
				{
					// Only two-digit uppercase hex tokens count. A reply with none, such as "NO
					// DATA", is returned verbatim under the command's key.
					if(msgStr[i].matches("[0-9A-F]{2}")) {
						status = true;
						break;
					}
				}
				if(!status) return "\"" + cmd + "\":\"" + msg1+"\""; // not an OBD message

				// shift the response so it starts at the first hex byte
				if(i > 0)
				{
					int diff = msgStr.length - i;
					for(j=0;j<diff;j++)
					{
						msgStr[j] = msgStr[i];
						i++;
					}
				}

				if(msgStr.length > 1 && msgStr[0] != null && msgStr[1] != null && msgStr[0].length() < 4){
					if(msgStr[0].equals("7F"))
						return makeOBDErrStr(cmd);

					// The service byte is read as decimal. For example, "41" gives 41, and 41 - 40
					// = 1 selects mode 1. A byte containing A to F would throw here.
					int iEct = Integer.parseInt(msgStr[0].trim());
					switch (iEct - 40) {
					case 1:
						Str = processMode1(msgStr);
						break;
					case 2:
						Str = processMode2(msgStr);
						break;
					case 3:
						// Mode 3 is decoded from obdDataArr, all lines of the last reply, rather
						// than from msgStr, so codes from several ECUs are collected.
						Str = processMode3(obdDataArr);
						break;
					case 4:
						Str = processMode4(msgStr);
						break;
					case 5:
						Str = processMode5(msgStr);
						break;
					case 9:
						Str = "\"VIN\":\"" + msg1 + "\"";
						break;
					default:
						Str = "\"ERR\":\"" + msg1+"\"";
					}
				}
				else
					return makeOBDErrStr(cmd);

			}
			else
			{
				Str = "\"AT\":\"" + processATResp(msgStr)+"\"";
			}
		}
		else
			Str = makeOBDErrStr(cmd);

		return Str;

	}

	public String processATResp(String[] Msg) {
		return "AT " + Msg[1];
	}

	/**
	 * ORs bytes A to D of every "41 01" line in obdDataArr, merging several ECUs. Byte A holds the
	 * MIL bit (0x80) and the code count. For example, A=0x83 gives "Y ON" and a count of 3. The
	 * rest runs only while bit 3 of byte B is clear.
	 */
	public boolean process_monitor_status() {
		int i, PD, DTA=0, DTB=0, DTC=0, DTD=0;
		boolean Status = true;
		String MSG00 = null;
		String tct = null;
		int drc = 0;
		int testIdx = 0;

		if(obdDataArr != null && obdDataArr.length > 1) {

			for(i=0;i < obdDataArr.length; i++) {
	  			String msg1 = removeCR(obdDataArr[i]);

	  			if(msg1!= null && msg1.length() > 3){

					String msgStr[] = msg1.trim().split(" ");

					int len = msgStr.length;

					if(Integer.parseInt(msgStr[1].trim(), 16)==0x01){
						PD = Integer.parseInt(msgStr[2].trim(), 16);
						DTA |= PD;
						PD = Integer.parseInt(msgStr[3].trim(), 16);
						DTB |= PD;
						PD = Integer.parseInt(msgStr[4].trim(), 16);
						DTC |= PD;
						PD = Integer.parseInt(msgStr[5].trim(), 16);
						DTD |= PD;
					}
	  			}
			}
		}

		// process received diagnostic monitor data
		if((DTA & 0x80)==0x80){
			drc = DTA - 0x80;
			MSG00 = "Y ON";
		}
		else{
			drc = DTA & 0x7F;
			MSG00 = "Y OFF";
		}

		tct = "Y " + String.valueOf(drc);

		if((DTB & 0x8) != 0x8) {
			// Bits of C mark rows 1 onward as supported, and a set bit in D marks that row
			// incomplete, hence the inverted second flag. The row count comes from
			// MONITOR_STATUS_TESTS.length - 6.
			for(i = 1,PD=1; i < MONITOR_STATUS_TESTS.length - 5; i++,PD<<=1 ) {
				if((PD & DTC)== PD)
					TEST_STATUS[i][0] = true;
				else
					TEST_STATUS[i][0] = false;
				if((PD & DTD) == PD)
					TEST_STATUS[i][1] = false;
				else
					TEST_STATUS[i][1] = true;
			}
			// Bits 0 to 2 of byte B give support and bits 4 to 6 give incompleteness for the three
			// rows after the C/D rows. The index is advanced after each row's second flag.
			if((DTB & 0x1) == 0x1)
				TEST_STATUS[i][0] = true;
			else
				TEST_STATUS[i][0] = false;
			if((DTB & 0x10) == 0x10)
				TEST_STATUS[i++][1] = false;
			else
				TEST_STATUS[i++][1] = true;
			if((DTB & 0x2) == 0x2)
				TEST_STATUS[i][0] = true;
			else
				TEST_STATUS[i][0] = false;
			if((DTB & 0x20) == 0x20)
				TEST_STATUS[i++][1] = false;
			else
				TEST_STATUS[i++][1] = true;
			if((DTB & 0x4) == 0x4)
				TEST_STATUS[i][0] = true;
			else
				TEST_STATUS[i][0] = false;
			if((DTB & 0x40) == 0x40)
				TEST_STATUS[i][1] = false;
			else
				TEST_STATUS[i][1] = true;
			testIdx = i;
		}
		// The report is built only when the rows were filled above. When bit 3 of byte B is set,
		// testIdx stays 0 and no readiness is produced.
		if (testIdx==MONITOR_STATUS_TESTS.length-3)
		{
			JSONObject itemObject = new JSONObject();
			String itemStr = null;
			String passed;
			String testList = null;
			try {
				itemObject.put(MONITOR_STATUS_TESTS[0],"AVAILABLE COMPLETE");
				// Overall readiness ANDs the completion flags of every supported row except EVAP.
				// Unsupported rows are reported "NA N".
				for(i = 1; i < MONITOR_STATUS_TESTS.length - 2 ; i++) {
					itemStr = "NA";
					if(TEST_STATUS[i][0]){
						if(!MONITOR_STATUS_TESTS[i].equals("EVAP")) {
							Status = Status && TEST_STATUS[i][1];
						}
						if(TEST_STATUS[i][1]){
							itemStr = "Y";
							passed = "Y";
						}
						else {
							itemStr = "Y";
							passed = "N";
						}
					}
					else
						passed = "N";

					if(testList == null)
						testList = MONITOR_STATUS_TESTS[i] + ": " + itemStr + "," + passed;
					else
						testList = testList + ";" + MONITOR_STATUS_TESTS[i] + ": " + itemStr + "," + passed;

					itemObject.put(MONITOR_STATUS_TESTS[i], itemStr + " " + passed);
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			try {
				// monitor status and DTC count together
				itemObject.put(MONITOR_STATUS_TESTS[MONITOR_STATUS_TESTS_ENUM.MIL_ON.ordinal()], MSG00);
				itemObject.put(MONITOR_STATUS_TESTS[MONITOR_STATUS_TESTS_ENUM.DTC_COUNT.ordinal()], tct);

				if(drc > 0 || MSG00.equalsIgnoreCase("Y"))	Status = false;
				String readyStatus = null;
				if(Status)	readyStatus = "Y Y";
				else		readyStatus = "Y N";

				itemObject.put("STATUS", readyStatus);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			ReadinessStr = itemObject.toString();
			if(drc > 0 || MSG00.equalsIgnoreCase("Y"))	Status = false;

			// ReadinessStatus is stored before mHandler is told, so the 1110 case uploads the same
			// ReadinessStr that was just built.
			ReadinessStatus = Status;

			// Send to activity
			if(OBDMSGCount == 1 || OBDMSGCount%2==0) mHandler.obtainMessage(1110, "READINESS_STATUS").sendToTarget();
		}

		return Status;
	}

	/**
	 * Uses only byte A of the merged 01 01 replies. For example, A=0x82 gives "DTCI":"2,MILON: 1".
	 * Bytes B to D are parsed and discarded, so a line with fewer than six tokens throws. It also
	 * refreshes the monitor readiness as a side effect.
	 */
	public String processDTCI() {
		int i, PD, DTA=0, mil;

		if(obdDataArr != null && obdDataArr.length > 1) {

			for(i=0;i < obdDataArr.length; i++) {
	  			String msg1 = removeCR(obdDataArr[i]);

	  			if(msg1!= null && msg1.length() > 3){

					String msgStr[] = msg1.trim().split(" ");

					int len = msgStr.length;

					if(Integer.parseInt(msgStr[1].trim(), 16)==0x01){
						PD = Integer.parseInt(msgStr[2].trim(), 16);
						Integer.parseInt(msgStr[3].trim(), 16);
						Integer.parseInt(msgStr[4].trim(), 16);
						Integer.parseInt(msgStr[5].trim(), 16);
						DTA |= PD;
					}
	  			}
			}
		}

		// process received diagnostic monitor data
		mil = 0;
		int dtcCount = DTA & 0x7F;
		if((DTA & 0x80)==0x80){
			dtcCount = DTA - 0x80;
			mil =1;
		}
		String ms = "";

		if(mil==1)
			ms = ",MILON: 1";
		else
			ms = ",MILON: 0";
		String fs = "\"DTCI\":\"" + String.valueOf(dtcCount) + ms + "\"";

		process_monitor_status();

		return fs;
	}

	/**
	 * Msg[1] is the PID and Msg[2] its first data byte. Integer division truncates. For example,
	 * RPM with 1A F8 gives (256*26+248)/4 = 1726, and speed 0x50 gives 80*5/8 = 50. Some values
	 * are quoted strings and others bare numbers.
	 */
	public String processMode1(String[] Msg) {

		int len = Msg.length;
		int pid = Integer.parseInt(Msg[1].trim(), 16);
		int PD = Integer.parseInt(Msg[2].trim(), 16);
		String flowSts = "";
		int tv;
		float tp1;

		switch(pid) {
		case 0:
			if(len == 6)
				flowSts = "PIDs " + Msg[2] + Msg[3] + Msg[4] + Msg[5];
			else
				flowSts = "\"ERR\":\"" + "Data ERROR"+ '\"';
			break;
		case 1:
			flowSts = processDTCI();
			break;
		case 2:
			String frz = Msg[2] + Msg[3];
			flowSts = "\"FREEZE\":\"" + frz + "\"";
			break;
		case 3:
			tv = PD;
				if(tv==1) {
					flowSts="Open loop due to insufficient engine temperature";
					}
				else if(tv==2) {
					flowSts="Closed loop, using oxygen sensor feedback to determine fuel mix";
					}
				else if(tv==4) {
					flowSts="Open loop due to engine load OR fuel cut due to deceleration";
					}
				else if (tv==8) {
					flowSts="Open loop due to system failure";
					}
				else if (tv==16) {
					flowSts="Closed loop, using at least one oxygen sensor but there is a fault in the feedback system";
					}
				else {
					flowSts = "";
				}
				flowSts = "\"FST\":\"" + flowSts + "\"";
			break;
		case 4:
			tv = PD * 100/255;
			flowSts = "\"CLV\":\"" + String.valueOf(tv) + "\"";
			break;
		case 5:
			// Celsius offset by 40, then converted to Fahrenheit. For example, 0x7B gives 123-40 =
			// 83, and 83*9/5+32 = 181.
			PD = PD - 40;
			tv = PD * 9/5 + 32;
			flowSts = "\"ECT\":\"" + String.valueOf(tv) + "\"";
			break;
		case 6:
			// Fuel trim in percent around 128. For example, 0x90 gives (144-128)*100/128 = 12.
			PD = PD - 128;
			tv = PD * 100/128;
			flowSts = "\"STF1\":" + String.valueOf(tv);
			break;
		case 7:
			PD = PD - 128;
			tv = PD * 100/128;
			flowSts = "\"LTF1\":" + String.valueOf(tv);
			break;
		case 8:
			PD = PD - 128;
			tv = PD * 100/128;
			flowSts = "\"STF2\":" + String.valueOf(tv);
			break;
		case 9:
			PD = PD - 128;
			tv = PD * 100/128;
			flowSts = "\"LTF2\":" + String.valueOf(tv);
			break;

		case 10:
			tv = PD;
			flowSts = "\"FUELPRESSURE\":" + String.valueOf(tv*3);
			break;
		case 11:
			tv= PD;
			flowSts = "\"MAP\":" + String.valueOf(tv);
			break;
		case 12:
			int PD1 = Integer.parseInt(Msg[3].trim(), 16);
			tv = (256*PD + PD1)/4;
			flowSts = "\"RPM\":\"" + String.valueOf(tv) + "\"";
			break;
		case 13:
			tv = PD * 5/8;
			flowSts = "\"MPH\":\"" + String.valueOf(tv) + "\"";
			break;
		case 14:
			PD = PD - 128;
			tv = PD/2;
			flowSts = "\"TADVANCE\":" + String.valueOf(tv);
			break;
		case 15:
			PD = PD - 40;
			tv = PD * 9/5 + 32;

			flowSts = "\"IAT\":\"" + String.valueOf(tv) + "\"";
			break;
		case 16:
			int PD16 = Integer.parseInt(Msg[3].trim(), 16);
			// Airflow is (256A+B)/100 as a float. For example, 01 F4 gives 5.0.
			tp1 = (256*PD + PD16)/100f;
			flowSts = "\"MAF\":\"" + tp1 + "\"";
			break;
		case 17:
			tv = PD * 100/255;
			flowSts = "\"TPS\":\"" + String.valueOf(tv) + "\"";
			break;
		case 20:
			Integer.parseInt(Msg[3].trim(), 16);
			// Oxygen sensor voltage is A times 0.005 V. Byte B is parsed and discarded, so it must
			// be present.
			tp1 = (float)(PD*0.005);
			flowSts = "\"OB11\":" + String.valueOf(tp1);
			break;
		case 21:
			Integer.parseInt(Msg[3].trim(), 16);
			tp1 = (float)(PD*0.005);
			flowSts = "\"OB12\":" + String.valueOf(tp1);
			break;
		case 24:
			Integer.parseInt(Msg[3].trim(), 16);
			tp1 = (float)(PD*0.005);
			flowSts = "\"OB21\":" + String.valueOf(tp1);
			break;
		case 25:
			Integer.parseInt(Msg[3].trim(), 16);
			tp1 = (float)(PD*0.005);
			flowSts = "\"OB22\":" + String.valueOf(tp1);
			break;
		case 31:
			flowSts = "ERT: " + String.valueOf(PD * 256 + Integer.parseInt(Msg[3], 16));
			break;
		case 70:
			PD = PD - 40;
			tv = PD * 9/5 + 32;
			flowSts = "\"ATEMP\":\"" + String.valueOf(tv) + "\"";
			break;
		default:
			tv = PD;
			flowSts = "\"Unkown PID \":\"" + String.valueOf(tv) + "\"";
			break;
		}

		return flowSts;
	}

	public String processMode2(String[] Msg) {
		String flowSts = "";
		flowSts = "FREEZEDATA: " + Msg[1] + Msg[2];
		return flowSts;
	}

	/**
	 * The top two bits of the first byte pick P, C, B or U and the next two the first digit. For
	 * example, "01 33" gives "P0133 " and "C1 23" gives "U0123 ". Each code ends with a space.
	 * Tokens that are not two uppercase hex digits give "E531 ".
	 */
	public static String processDTC(String[] s) {
		int ds = 0;
		String dcs = null;

		if(s[0].matches("[0-9A-F]{2}") && s[1].matches("[0-9A-F]{2}")){
			ds = Integer.parseInt(s[0],16);
			int i = ds & 0x0F;
			switch(ds >> 4) {
			case 0:
				dcs = "P0";
				break;
			case 1:
				dcs = "P1";
				break;
			case 2:
				dcs = "P2";
				break;
			case 3:
				dcs = "P3";
				break;
			case 4:
				dcs = "C0";
				break;
			case 5:
				dcs = "C1";
				break;
			case 6:
				dcs = "C2";
				break;
			case 7:
				dcs = "C3";
				break;
			case 8:
				dcs = "B0";
				break;
			case 9:
				dcs = "B1";
				break;
			case 10:
				dcs = "B2";
				break;
			case 11:
				dcs = "B3";
				break;
			case 12:
				dcs = "U0";
				break;
			case 13:
				dcs = "U1";
				break;
			case 14:
				dcs = "U2";
				break;
			case 15:
				dcs = "U3";
				break;
			default:
				dcs = "E532 ";
				break;
			}
			if(!dcs.equals("E532 "))
				dcs = dcs + Integer.toHexString(i).toUpperCase() + s[1] + " ";
		}
		else {
			dcs = "E531 ";
		}

		return dcs;
	}

	/**
	 * Concatenates procMode3 results over every line longer than 3 characters. The first non-null
	 * result is kept even if it reports ERROR, and later ones only when they do not. With no
	 * usable line the value becomes the text "null".
	 */
	public static String processMode3(String[] msgStr) {
		int i;
		String DTC0 = null;
		String DTCS=null;

		if(msgStr != null && msgStr.length > 1) {

			for(i=0; i < msgStr.length; i++){
	  			String msg1 = removeCRstatic(msgStr[i]);

	  			if(msg1!= null && msg1.length() > 3){

					String mStr[] = msg1.trim().split(" ");

					int len = mStr.length;

					DTC0 = procMode3(mStr);

					if(DTCS == null && DTC0 != null)
						DTCS = DTC0;
					else if(DTC0 != null && !DTC0.toUpperCase().contains("ERROR"))
						DTCS += DTC0;
	  			}
			}
		}

		DTCS = "\"DTC\":\"" + DTCS + "\"";

		return DTCS;
	}


	/**
	 * Finds the first "43" or "42" token. CAN protocols and "42" replies carry one more byte
	 * before the codes, so it is skipped. Codes are then read in pairs. Pairs starting "00" and
	 * P0000 are ignored, and "NO ERROR" is returned when nothing remains.
	 */
	public static String procMode3(String msgStr[]){
		int i, k;
		String DTCS = null;
		String DTC0 = null;
		String[] dtc = new String[2];

		int len = msgStr.length;

		if(msgStr == null || len < 4 || msgStr[0].equals("7F")) return "";

		for(i=0; i<msgStr.length; i++) {
			if(msgStr[i].equals("43") || msgStr[i].equals("42"))
					break;
		}

		if(i >= len) return "";
		// skip the extra byte for "42" responses and CAN protocols
		int start = (msgStr[i].equals("42") || OBD_PROTO.equalsIgnoreCase("A6") || OBD_PROTO.equalsIgnoreCase("A7")
				|| OBD_PROTO.equalsIgnoreCase("A8") ? i + 1 : i) + 1;

		// For example, non-CAN "43 01 33 00 00 00 00" gives start 1 and three pairs, and yields
		// "P0133 ".
		k = len - start;
		for(i=start; k>=2; k-=2)
		{
			dtc[0] = msgStr[i++];
			dtc[1] = msgStr[i++];

			if(!dtc[0].equals("00")) {
				DTC0 = processDTC(dtc);
			}
			else DTC0 = null;

			if(DTCS == null && DTC0 != null && !DTC0.equalsIgnoreCase("P0000"))
				DTCS = DTC0;
			else
				if(DTC0 != null && !DTC0.equalsIgnoreCase("P0000"))
					DTCS +=  DTC0;
		}
		if(DTCS == null) DTCS = "NO ERROR";

		return DTCS;

	}

	/**
	 * Concatenates every token after the service byte without separators.
	 */
	public String processMode4(String[] Msg) {
		String msg1 = "";
		int len = Msg.length;

		if(len > 1){

			for(int i=1; i<len; i++){
				msg1 += Msg[i];
			}

		}
		msg1 = "CLRDTC: " + msg1;
		return msg1;
	}

	public String processMode5(String[] Msg) {
		String flowSts = "";

		flowSts = "OXYGENSENSOR: " + Msg[1] + Msg[2];
		return flowSts;
	}

	/**
	 * "END" skips sending and only reads. The raw reply is wrapped by processOBDData as if it were
	 * a polled batch.
	 */
	public void sendOBDTerminalCommand(String cmd) {

		if(cmd.equals("")) return;

		if(!cmd.equals("END"))
			sendOBDMessage(cmd);

		processOBDData(readOBDData(cmd));

	}

	/**
	 * Builds the vehicle id from the user name and VINID. A name longer than 6 characters is cut
	 * to its first 5, for example "abcdefgh" gives "abcde" + VINID. A changed id posts VIN_CHANGED
	 * unless the user is still "dummy".
	 */
	public String getvID() {
		String vidStr;
		vidStr = userID;
		if(vidStr.length() > 6)	vidStr = vidStr.substring(0, 5);
		vID = vidStr + dummyvID; // default
		if(VINID!=null)	vID = vidStr + VINID;

		if(!vID.equals(LastVID)){
			LastVID = vID;
			if(!userID.equals("dummy"))
				sendStatustoActivity(VIN_CHANGED, VIN);

		}

		return vID;

	}

	public JSONObject makeJSONObj(String Str, String Type) {
		JSONObject dataObj = null;
		vID = getvID();

		try {
			String Msg1;

			// Compared by reference. The "OBD" literal passed by processOBDData is interned, so it
			// matches. Both templates are then overwritten with the real user, vehicle and device
			// ids.
			if(Type == "OBD")
				{
				Msg1 = "{\"from\":\" AGENT \",\"uname\":\"mobile23\",\"vid\":\"vid\",\"devid\":\"dev23\",\"type\":\"OBD\",\"data\":\"dummy\"}";
				dataObj = new JSONObject(Msg1);
				dataObj.put("uname", userID);
				dataObj.put("vid", vID);
				dataObj.put("devid",devID);
				}
			else
				{
				Msg1 = "{\"from\":\" AGENT \",\"uname\":\"mobile23\",\"vid\":\"vid\",\"devid\":\"dev23\",\"type\":\"Register\",\"data\":\"dummy\"}";
				dataObj = new JSONObject(Msg1);
				dataObj.put("uname", userID);
				dataObj.put("vid", vID);
				dataObj.put("devid",devID);
				}

			if(Str !=null) dataObj.put("data", Str);

			// The type is inferred from Str's content only when Type is null, and the first
			// matching keyword wins.
			if(Type !=null) dataObj.put("type", Type);
			else if(Str.contains("END")) dataObj.put("type", "END");
			else if(Str.contains("Error")) dataObj.put("type", "ERROR");
			else if(Str.contains("Login")) dataObj.put("type", "LOGIN");
			else if(Str.contains("Logout")) dataObj.put("type", "LOGOUT");
			else if(Str.contains("LOC")) dataObj.put("type", "LOC");
			else if(Str.contains("NOTE")) dataObj.put("type", "NOTE");

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return dataObj;
	}

	/**
	 * Wraps the joined fragments as {"OBD":{...},"UTC":millis,<location>}, preferring
	 * LocationService's latest fragment. The count is incremented after posting, so the handler
	 * sees whatever value the counter holds when it runs.
	 */
	public void processOBDData(btDataRec obdData) {
		String Msg1 = null;

		Msg1 = "\"OBD\":{" + new String(obdData.buffer, 0, obdData.length) + "}";
		String str = "\"UTC\":" + System.currentTimeMillis();
		if(LocationService.LocUpdateMsg != null)
			Msg1 = "{"+Msg1+","+str+","+ LocationService.LocUpdateMsg +"}";
		else
			Msg1 = "{"+Msg1+","+str+","+ CurrentLatLng +"}";

		ObdData = makeJSONObj(Msg1, "OBD");

		sendStatustoActivity(OBD_DATA, ObdData.toString());
		OBDMSGCount++;
	}

	/**
	 * "EXT" reads a pending reply without sending anything. An empty command returns "Null CMD"
	 * without touching the socket.
	 */
	public btDataRec sendOBDRemoteCommand1(String cmd) {
		btDataRec resp;
		String msg = null;
		if(cmd.equals(""))
		{
			resp = new btDataRec();
			msg = "Null CMD" + '\n';
			resp.buffer = msg.getBytes();
			resp.length = msg.length();
		}
		else {
			if(!cmd.equals("EXT"))
				sendMessage(cmd);
			resp = readOBDData(cmd);
		}

		return resp;
	}

	/**
	 * Translates a mnemonic into its request and returns the parsed JSON member. A one- or
	 * two-digit hex code is a numeric shortcut whose raw reply is returned unparsed. Unknown
	 * commands return "CMDERROR" plus the command and no read happens.
	 */
	public btDataRec sendOBDRemoteCommand(String cmd) {
		String msg = "";
		String msg1;
		boolean Obdcmd = false;

		String obdCS = cmd;

		if(!cmd.equals("")){
			if(cmd.equalsIgnoreCase("DTCI"))
				sendMessage("01 01");
			else if(cmd.equalsIgnoreCase("DTC"))
				sendMessage("03");
			else if(cmd.equalsIgnoreCase("RPM"))
				sendMessage("01 0C");
			else if(cmd.equalsIgnoreCase("MPH"))
				sendMessage("01 0D");
			else if(cmd.equalsIgnoreCase("ARV"))
				sendMessage("AT RV");
			else if(cmd.equalsIgnoreCase("ECT"))
				sendMessage("01 05");
			else if(cmd.equalsIgnoreCase("IAT"))
				sendMessage("01 0F");
			else if(cmd.equalsIgnoreCase("FST"))
				sendMessage("01 03");
			else if(cmd.equalsIgnoreCase("CLV"))
				sendMessage("01 04");
			else if(cmd.equalsIgnoreCase("STF1"))
				sendMessage("01 06");
			else if(cmd.equalsIgnoreCase("LTF1"))
				sendMessage("01 07");
			else if(cmd.equalsIgnoreCase("STF2"))
				sendMessage("01 08");
			else if(cmd.equalsIgnoreCase("LTF2"))
				sendMessage("01 09");
			else if(cmd.equalsIgnoreCase("MAP"))
				sendMessage("01 0B");
			else if(cmd.equalsIgnoreCase("MAF"))
				sendMessage("01 10");
			else if(cmd.equalsIgnoreCase("TPS"))
				sendMessage("01 11");
			else if(cmd.equalsIgnoreCase("OB11"))
				sendMessage("01 14");
			else if(cmd.equalsIgnoreCase("OB12"))
				sendMessage("01 15");
			else if(cmd.equalsIgnoreCase("OB21"))
				sendMessage("01 18");
			else if(cmd.equalsIgnoreCase("OB22"))
				sendMessage("01 19");
			else if(cmd.equalsIgnoreCase("O2S1L"))
				sendMessage("01 34");
			else if(cmd.equalsIgnoreCase("O2S5L"))
				sendMessage("01 38");
			else if(cmd.equalsIgnoreCase("TEMP"))
				sendMessage("01 46");
			else if(cmd.equalsIgnoreCase("VIN"))
				sendMessage("09 02");
			else if(cmd.equals("@1"))
				sendMessage("AT@1");
			else if(cmd.equalsIgnoreCase("RESET"))
				sendMessage("ATZ");
			else if(cmd.equalsIgnoreCase("BD"))
				sendMessage("ATBD");
			else if(cmd.equalsIgnoreCase("DP"))
				sendMessage("ATDP");
			else if(cmd.matches("[0-9A-F]") || cmd.matches("[0-9A-F]{2}")){
				// Only codes 0 to 7 and 9 are mapped. Others fall through to CMDERROR. Named
				// commands such as "BD" that also look like hex are caught by the earlier
				// branches.
				Obdcmd = true;
				int icmd = Integer.parseInt(cmd, 16);
				switch(icmd){
				case 0:
					sendMessage("01 00"); obdCS = "PROTO" ;  break;
				case 1:
					sendMessage("01 01"); obdCS = "DTCI" ;  break;
				case 2:
					sendMessage("01 0D"); obdCS = "MPH" ;  break;
				case 3:
					sendMessage("03"); obdCS = "DTC: "; break;
				case 4:
					sendMessage("01 05"); obdCS = "ECT: " ;  break;
				case 5:
					sendMessage("01 0F"); obdCS = "IAT: " ;  break;
				case 6:
					sendMessage("AT RV"); obdCS = "ARV: " ;  break;
				case 7:
					sendMessage("01 46"); obdCS = "ATEMP: " ;  break;
				case 9:
					sendMessage("09 02"); obdCS = "VIN";  break;
				default:
					msg = "CMDERROR";
					break;
				}

			}
			else msg = "CMDERROR";
		}
		else msg = "CMDERROR";

		if(!msg.equals("CMDERROR") && !obdCS.equals("END")){
			btDataRec resp0 = readOBDData(obdCS);
			msg1 = new String(resp0.buffer, 0, resp0.length);
			// Reply lines are saved before parsing because Mode 3 and the 01 01 status decoders
			// read obdDataArr rather than the parsed tokens.
			if(!Obdcmd) {
				obdDataArr = null;
				obdDataArr = msg1.split(CR);
				msg1 = parseObdData(obdCS,msg1);
			}
			btDataRec resp = new btDataRec();
			resp.buffer = msg1.getBytes();
			resp.length = msg1.length();

			return resp;
		}
		else {
			msg = msg + obdCS;
			btDataRec resp = new btDataRec();
			resp.buffer = msg.getBytes();
			resp.length = msg.length();

			return resp;
		}
	}

	/**
	 * Turns headers on (ATH1, then H1) and sends 0100 so every ECU answers with its header.
	 * OBD_PROTO must already hold the detected protocol to choose the parser. It returns the
	 * shared, accumulated list.
	 */
	public List<String[]> getECUList() {
		if(sendOBDMessage("ATH1")) {
			btDataRec resp = diagOBDIOreadOBD("ATH1");
			String msg00000 = new String(resp.buffer,0,resp.length);

			delay(5);
			sendATCommand("H1");
			delay(5);
			// send first data command to trigger the protocol auto detect process
			sendOBDMessage("0100");
			btDataRec resp2 = diagOBDIOreadOBD("0100");
			String msg2 = new String(resp2.buffer,0,resp2.length);
			String[] msgStrATs = msg2.split(CR);

			// CAN replies start with the sender id, for example "7E8 06 41 00 ...". Other
			// protocols carry it as the third header byte.
			if(msgStrATs != null && (OBD_PROTO.equals("A6") || OBD_PROTO.equals("A8")
					|| OBD_PROTO.equals("AB") || OBD_PROTO.equals("AC"))){
				prcessCANMessage(msgStrATs);
			}
			else {
				prcessA3Message(msgStrATs);
			}
		}
		return myECUList;
	}

	/**
	 * Takes the third token as the ECU id, for example "10" from "48 6B 10 41 00 ...". It inserts
	 * the id in ascending string order by swapping: with [10, 18] and "12", "18" is replaced and
	 * carried to the end, giving [10, 12, 18]. Duplicates are skipped.
	 */
	public void prcessA3Message(String[] msgStrATs){
		int i, j;

		for(i=0;i < msgStrATs.length; i++) {
			if(msgStrATs[i].length() > 6) {
				msgStrATs[i] = removeCR(msgStrATs[i]);
				String[] mStr = msgStrATs[i].split(" ");

				// Negative replies and lines of six tokens or fewer are ignored.
				if(!mStr[0].equals("7F") && mStr.length > 5){
					String[] n = new String[2];
					boolean exists = false;
					n[0] = mStr[2];
					if(n[0].equals("10") || n[0].equals("12"))
						n[1] = "ENGINE CONTROL";
					else if(n[0].equals("18"))
						n[1] = "TRANSMISSION";
					else
						n[1] = "TBD";
					if(myECUList != null && myECUList.size() > 0){
						for(j=0;j<myECUList.size(); j++){
							String[] currentElem = myECUList.get(j);
							if(currentElem[0].equals(n[0])){
								exists = true;
								break;
							}
							else {
								if(currentElem[0].compareTo(n[0]) > 0){
									myECUList.set(j, n);
									n = currentElem;
								}
							}
						}
					}
					if(!exists) myECUList.add(n);

				}

			}
		}

	}

	/**
	 * Same sorted insertion as prcessA3Message, using the first token as the id. Only "7E8" gets a
	 * name.
	 */
	public void prcessCANMessage(String[] msgStrATs){
		int i, j;

		for(i=0;i < msgStrATs.length; i++) {
			if(msgStrATs[i].length() > 6) {
				msgStrATs[i] = removeCR(msgStrATs[i]);
				String[] mStr = msgStrATs[i].split(" ");

				String[] n = new String[2];
				boolean exists = false;
				n[0] = mStr[0];
				if(n[0].equals("7E8"))
					n[1] = "ECU1";
				else
					n[1] = "TBD";
				if(myECUList != null && myECUList.size() > 0){
					for(j=0;j<myECUList.size(); j++){
						String[] currentElem = myECUList.get(j);
						if(currentElem[0].equals(n[0])){
							exists = true;
							break;
						}
						else {
							if(currentElem[0].compareTo(n[0]) > 0){
								myECUList.set(j, n);
								n = currentElem;
							}
						}
					}
				}
				if(!exists) myECUList.add(n);

			}
		}

	}

	/**
	 * Poll thread. The constructor runs on the caller's thread, so STOP_THREAD is already false
	 * when startOBDThread returns.
	 */
	public class OBDMainThread extends Thread {
		public OBDMainThread() {
			STOP_THREAD = false;
			storeToFile("OBDIO Thread Started\n");
			Log.i(TAG, "OBDIO Thread Started");
		}

		@Override
		public void run() {
			// Priority 10 is Android's background thread priority, below normal threads.
			android.os.Process.setThreadPriority(10);
			btConnect(remoteBtAddress);
			if(btSocket != null)
				startOBDTalk();
			else
				OBDreconnect();
			if(btSocket != null && OBD_CONNECTED)
				sendStatustoActivity(MHANDLER_OBD_CONNECTED, "OBDConnected");
			else
				sendStatustoActivity(MHANDLER_OBD_NOTCONNECTED, "ReconnectFailed");

			// Reconnects are limited to three in a row. The counter resets whenever a poll runs,
			// so the thread stops only after three failed reconnects without an intervening poll.
			int retries = 3;
			while(!STOP_THREAD) {
				// Connected: poll, scan PIDs on the throttle counts, and sleep 30 s while the user
				// is active or 120 s otherwise. When the adapter is connected but no ECU answers
				// and diagnostics are off, the last branch stops the thread. In DIAG_MODE the loop
				// keeps sleeping.
				if(ECU_CONNECTED & !DIAG_MODE) {
					sendUpdate();
					if(OBDMSGCount == 1 || OBDMSGCount % 8 == 0)
						readPID$1();
					if(USER_ACTIVE)
						SLEEP_INTERVAL = 30000;
					else
						SLEEP_INTERVAL = 120000;
					retries = 3;
				}
				else if(!OBD_CONNECTED && retries > 0) {
					OBDreconnect();
					retries--;
					if(USER_ACTIVE)
						SLEEP_INTERVAL = 30000;
					else
						SLEEP_INTERVAL = 300000;
				}
				else if(!DIAG_MODE) {
					STOP_THREAD = true;
				}
				try {
					Thread.sleep(SLEEP_INTERVAL);
				} catch (InterruptedException e) {
					Log.i(TAG, "OBDIO Main While Loop Thread Sleep Exception\n");
					e.printStackTrace();
				}
			}
			// Flags are reset before obdioClose so startOBDThread can start a new thread.
			// obdioClose sends the adapter reset and closes the streams and socket.
			OBDThreadStarted = false;
			STOP_THREAD = true;
			sendbrcast_ObdNotConnected();
			storeToFile("\nOBDMainThreadStopped\n");
			sendStatustoActivity(STATUS_ERROR, "OBDMainThreadStopped");
			Log.i(TAG, "OBDIO Thread Stopped");
			obdioClose();
		}
	}

}
