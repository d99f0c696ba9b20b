/*
 * Lets the user pick a Bluetooth device and returns an RFCOMM socket for it to MainActivity as
 * this activity's result. Creation and resume ask to switch the adapter on, load the saved remote
 * address through vstorage, and start discovery with a receiver that lists each found device. A
 * tap on a device row, or a discovered device whose address matches the saved one, goes to
 * btConnect. btConnect stops discovery, creates the socket and hands it over through the static
 * MainActivity.btSocket field with RESULT_OK. Missing hardware and the Cancel button instead
 * return BT_FAILED with an "error" extra. The receiver-registration flag and btSocket are the
 * state all these paths share.
 */
package com.valsatec.myproject.activity;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.valsatec.myproject.R;
import com.valsatec.myproject.msgStruc;
import com.valsatec.myproject.vstorage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class btdiscovery extends Activity {

    private static final String TAG = "BTDiscovery";
    private static final UUID uuid	=UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private Context context = this;
    private static final int REQUEST_ENABLE_BT = 1;
    /**
     * Result code sent back to MainActivity on failure or cancel; success uses RESULT_OK.
     */
    private static final int BT_FAILED = 400;
    /**
     * Static, like btAdapter, so the static helpers displayList and isBTEnabled can reach it. Each
     * onCreate replaces it with an adapter over this instance's devicelist.
     */
    private static ArrayAdapter<String> deviceAdapter;
    private static BluetoothAdapter btAdapter;
    private ArrayList<String> devicelist = new ArrayList<String>();
    private ListView list;
    /**
     * True while discoveryResult is registered; checked before every unregisterReceiver so the
     * receiver is never unregistered twice.
     */
    private boolean BT_BROADCAST_REGISTERED = false;
    /**
     * Set once enableBT has launched the enable request, so onResume does not launch it again when
     * that request returns and resumes this activity.
     */
    private boolean BT_ENABLE_REQUESTED = false;
    private boolean DEVICE_SELECTED  = false;
    private boolean CONNECTED_TO_OBD  = false;
    private BluetoothSocket btSocket=null;
    private String btAddress=null;
    /**
     * Filled by loadCnfg from the saved config; discoveryResult connects on its own to a device
     * with this address.
     */
    public static String remoteBtAddress;
    public static final int SOCKET_CONNECTED = 4;

    private ArrayList<BluetoothDevice> foundDevices = new ArrayList<BluetoothDevice>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG,"onCreate BtDiscovery Activity \n");
        setContentView(R.layout.btdiscovery);
        deviceAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, devicelist);
        list = (ListView)findViewById(R.id.list_discovered);
        list.setAdapter(deviceAdapter);
        list.setClickable(false);
        BT_BROADCAST_REGISTERED = false;
        btSocket=null;

        btAdapter=BluetoothAdapter.getDefaultAdapter();
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        firebaseAnalytics.setAnalyticsCollectionEnabled(false);

        if (btAdapter==null)
        {
            Log.i(TAG,"Bluetooth not supported\n");
            displayToast("Bluetooth not supported");
            sendtoMainError("Bluetooth not supported\n");
            finish();
        }
        else {
                if (btSocket == null) {
                    enableBT();
                    discoverDevices();
                    list.setClickable(true);
                    setupListView();
                } else {
                    displayList("BluetoothAlreadyON\n");
                    Log.i(TAG,"Bluetooth Already ON");
                    sendtoMainError("BluetoothAlreadyON\n");
                    finish();
                }
        }
        // Broadcasts are delivered on the main thread only after onCreate returns, so these two
        // status lines always take rows 0 and 1 ahead of any discovery result.
        displayList("Starting Bluetooth Discovery\n");
        displayList("Please select OBD II \n");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume. Only on API 23 and above does it drive enabling (asked once per
        // activity), discovery, or returning an existing socket.
        setupCancelButton();
        int currentapiVersion = Build.VERSION.SDK_INT;
        // Runs on every resume at every API level, so the location prompt can reappear each time
        // the user returns.
        checkLocationOn();
        if (currentapiVersion > Build.VERSION_CODES.LOLLIPOP_MR1) {
            if ((btSocket == null) && !isBTEnabled()) {
                if (!BT_ENABLE_REQUESTED) {
                    enableBT();
                }
            } else if ((btSocket == null) && isBTEnabled()) {
                // With the adapter already on, the guards inside discoverDevices stop a second
                // call from registering the receiver twice.
                discoverDevices();
                list.setClickable(true);
                setupListView();
            } else if (btSocket != null) {
                sendtoMain(btSocket);
                finish();
            }
        }

    }

    /**
     * Shows the settings prompt only when both the GPS and network providers are off; a provider
     * whose check throws counts as off.
     */
    void checkLocationOn(){
        boolean gps_enabled = false;
        boolean network_enabled = false;
        LocationManager lm = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch(Exception ex) {}

        try {
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch(Exception ex) {}

        if(!gps_enabled && !network_enabled) {
            // notify user
            showGPSDisabledAlertToUser(context);
        }
    }

    /**
     * Builds a cancelable dialog whose Settings button opens the system location settings through
     * the given context.
     */
    public static void showGPSDisabledAlertToUser(final Context context) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        String message = "Please enable GPS setting.";
        alertDialogBuilder
                .setMessage(message)
                .setCancelable(true)
                .setPositiveButton("Settings",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                Intent callGPSSettingIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                context.startActivity(callGPSSettingIntent);
                            }
                        });
        AlertDialog alert = alertDialogBuilder.create();
        alert.show();
    }

    public void checkPermission() {
        // PERMISSION_GRANTED is 0 and a denial is -1, so the sum equals PERMISSION_GRANTED only
        // when both are granted. With either one denied, both are requested under code 1001.
        if ((checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) + checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 1001);
        }
    }

    public static boolean isBTEnabled(){
        return btAdapter.isEnabled();
    }

    /**
     * Drops any existing socket, loads the saved remote address, then asks the system to enable
     * Bluetooth. The answer goes to onActivityResult, and the next onResume acts on the adapter
     * state. Always returns true.
     */
    public boolean enableBT() {
        if (btSocket != null) {
            try {
                btSocket.close();
                btSocket = null;
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        loadCnfg();
        Intent enableBTIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        BT_ENABLE_REQUESTED = true;
        startActivityForResult(enableBTIntent, REQUEST_ENABLE_BT);
        return true;
    }

    /**
     * Returns true and sets remoteBtAddress only when the config file exists, parses, and holds a
     * "remoteBtAddress" string. In every other case it returns false and leaves the previous
     * address in place.
     */
    public boolean loadCnfg() {
        vstorage vstorage1 = new vstorage(this.getApplicationContext());
        JSONObject jOBJ1 = vstorage1.readJOBJ(vstorage1.vconfigfname);
        if (jOBJ1 != null) {
            msgStruc configStruc = new msgStruc();
            try {
                configStruc.remoteBtAddress = jOBJ1.getString("remoteBtAddress");
                remoteBtAddress = configStruc.remoteBtAddress;
                return true;
            } catch (JSONException e) {
                Log.i(TAG,"cnfig read failed");
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * The socket travels through MainActivity's static btSocket field and the address as the
     * "address" extra; the result reaches MainActivity once the caller finishes this activity.
     */
    private void sendtoMain(BluetoothSocket btSocket){
        Intent result = new Intent(this, MainActivity.class);
        MainActivity.btSocket=btSocket;
        result.putExtra("address",btAddress);
        setResult(RESULT_OK, result);
    }

    /**
     * Also copies the current btSocket, which may be null, into MainActivity.btSocket.
     */
    private void sendtoMainError(String error){
        Intent result = new Intent(this, MainActivity.class);
        MainActivity.btSocket=btSocket;
        result.putExtra("error",error);
        setResult(BT_FAILED, result);
    }

    public static void displayList(String msg)
    {
        if (msg != null)
        {
            deviceAdapter.add(msg);
        }
    }

    public void displayToast(String msg)
    {
        Toast.makeText(getApplicationContext(),msg,Toast.LENGTH_SHORT).show();
    }

    /**
     * Called on every resume, so the listener is set again each time. Cancel reports "User
     * Cancelled" with BT_FAILED and closes.
     */
    private void setupCancelButton() {
        final Button cancel_button = (Button) findViewById(R.id.Cancel_Button);
        cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendtoMainError("User Cancelled");
                finish();
            }
        });
    }

    private void setupListView() {
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String device, address;
                // Rows 0 and 1 are status lines. A device row ends with its address, which is 17
                // characters (six two-digit hex pairs and five colons), so the last 17 characters
                // are taken. A status row ends with a newline and fails checkBluetoothAddress.
                if (position > 1) {
                    device = ((TextView) view).getText().toString();
                    address = device.substring(device.length() - 17);
                    btAddress = address;
                    if (address != null && BluetoothAdapter.checkBluetoothAddress(address)) {
                        displayList("Connecting to Selected Bluetooth Device Address:" + address + "\n");
                        btConnect(address);
                    }
                }
            }
        });
    }

    /**
     * Proceeds only with no existing socket, a non-null address and an adapter; otherwise it shows
     * a hint and returns. Discovery is stopped and the receiver removed before the socket is
     * created. connect is not called here, so the socket reaches MainActivity unconnected.
     */
    public void btConnect(final String BD_Address) {
        if ((btSocket == null) && (BD_Address != null) && (btAdapter != null)) {
            try {
                if (BT_BROADCAST_REGISTERED) {
                    btAdapter.cancelDiscovery();
                    unregisterReceiver(discoveryResult);
                    BT_BROADCAST_REGISTERED = false;
                }
                BluetoothDevice device = btAdapter.getRemoteDevice(BD_Address);
                Log.i(TAG,"Remote Device Address = " + BD_Address);
                if (device != null) {
                    btSocket = device.createRfcommSocketToServiceRecord(uuid);
                    DEVICE_SELECTED = true;
                }
                if (btSocket != null) {
                    btAddress = BD_Address;
                    sendtoMain(btSocket);
                    finish();
                }
            }catch (IOException e) {
                // On failure, the socket is closed and cleared so a later tap can try again with
                // btSocket null, and the list is made clickable again.
                try {
                    if (btSocket != null) {
                        btSocket.close();
                        btSocket = null;
                    }
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                displayList("Selected device connection failed" + BD_Address + "\n");
                list.setClickable(true);
                DEVICE_SELECTED = false;
                CONNECTED_TO_OBD = false;
                Log.i(TAG,"remote socket connection failed\n");
                Log.d("BLUETOOTH_CLIENT", e.getMessage());
                deviceAdapter.add("Remote Device Connection Failed\n");
                return;
            }
        }else {
            displayList("Please select a device from Discovered List and StartCLient\n");
            return;
        }
    }


    /**
     * Same flow as btConnect, except that it calls connect on the socket and reports success only
     * after connect returns. connect blocks until the link is up or fails.
     */
    public void btConnect1(final String BD_Address) {
        if (btSocket == null)
        {
            try {
                if (BT_BROADCAST_REGISTERED) {
                    btAdapter.cancelDiscovery();
                    unregisterReceiver(discoveryResult);
                    BT_BROADCAST_REGISTERED = false;
                }
                BluetoothDevice device = btAdapter.getRemoteDevice(BD_Address);
                Log.i(TAG,"Remote Device Address = " + BD_Address);
                btSocket = device.createRfcommSocketToServiceRecord(uuid);
                DEVICE_SELECTED = true;
                if (!btSocket.isConnected()) {
                    btSocket.connect();
                }
                CONNECTED_TO_OBD = true;
                list.setClickable(false);
                sendtoMain(btSocket);
                finish();
            }catch (IOException e) {
                try {
                    if (btSocket != null) {
                        btSocket.close();
                        btSocket = null;
                    }
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                displayList("Selected device connection failed" + BD_Address + "\n");
                list.setClickable(true);
                DEVICE_SELECTED = false;
                CONNECTED_TO_OBD = false;
                Log.i(TAG,"remote socket connection failed\n");
                Log.d("BLUETOOTH_CLIENT", e.getMessage());
                deviceAdapter.add("Remote Device Connection Failed\n");
            }
        }else {
            displayList("Please select a device from Discovered List and StartCLient\n");
        }
    }


    /**
     * Registers the receiver once and only while no socket exists, and starts discovery only if it
     * is not already running. Repeated calls from onCreate and onResume therefore neither register
     * twice nor restart a running scan.
     */
    private void discoverDevices() {

        if ((!BT_BROADCAST_REGISTERED) && (btSocket == null)) {
            IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
            registerReceiver(discoveryResult, filter);
            BT_BROADCAST_REGISTERED = true;
        }
        if (!btAdapter.isDiscovering()) {
            btAdapter.startDiscovery();
        }
    }
    /**
     * Each ACTION_FOUND result is kept in foundDevices and shown as a three-line row ending in the
     * address, which setupListView relies on. A named device whose address equals remoteBtAddress
     * is connected to without a tap.
     */
    private final BroadcastReceiver discoveryResult = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // if discovery has thrown up a new result
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice result = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                foundDevices.add(result);
                String deviceName = result.getName();
                String deviceAdd = "Device Discovered\n" + result.getName() + "\n" + result.getAddress();

                deviceAdapter.add(deviceAdd);
                deviceAdapter.notifyDataSetChanged();
                if ((deviceName != null) && (remoteBtAddress != null) && (result.getAddress().equals(remoteBtAddress))){
                        btConnect(result.getAddress());
                }
            }
        }
    };

    /**
     * Only logs the outcome. Whether Bluetooth ended up on is handled by onResume, which runs
     * after this callback.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (requestCode == REQUEST_ENABLE_BT && resultCode == RESULT_OK) {
            Log.i(TAG, "Bluetooth Enabled");
        } else if (requestCode != REQUEST_ENABLE_BT && resultCode == RESULT_OK) {
            Log.i(TAG, "Bluetooth Enabled but unknown request");
        } else{
            Log.i(TAG, "Bluetooth ON Failed");
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // btConnect may already have unregistered the receiver, so the flag decides whether there
        // is anything left to stop.
        if (BT_BROADCAST_REGISTERED) {
            btAdapter.cancelDiscovery();
            unregisterReceiver(discoveryResult);
            BT_BROADCAST_REGISTERED = false;
        }
    }
}
