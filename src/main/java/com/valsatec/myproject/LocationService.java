/*
 * Android service that tracks the device's location and forwards throttled location reports to a
 * handler that other code registers. onStartCommand builds a ReadLocationThread whose constructor
 * registers a GPS listener; each fix goes to updateWithNewLocation, which computes distance and
 * speed, rebuilds the static CurrentLatLng string and sets LOCUpdateFlag through calculateDelay.
 * While that flag is set the thread posts LOCATION_CHANGED to mHandler every 10 ms; mHandler
 * forwards the string to OBDmsgHandler at most once per two minutes, then clears the flag and
 * stores the reported point as the new reference. onDestroy unregisters the listener and sets
 * STOP_Thread, which ends the loop.
 */
package com.valsatec.myproject;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

public class LocationService extends Service {

    /**
     * Volatile because the main thread sets it in onStartCommand, onDestroy and the thread
     * constructor, while the worker's loop in run() reads it.
     */
    private volatile boolean STOP_Thread =false;
    /**
     * Set by the ReadLocationThread constructor; it is the target of the loop's LOCATION_CHANGED
     * posts.
     */
    private Handler myHandler = null;

    // returns an integer based on the type of network we are connected to
    public int checkNetworkConnection() {
        int result = -1;

        ConnectivityManager connMgr = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo;

        networkInfo = connMgr.getActiveNetworkInfo();
        boolean isMobile = false;
        boolean isWifi = false;

        if (networkInfo != null) {
            if (networkInfo != null)
            {
                isMobile = (networkInfo != null && networkInfo.isConnectedOrConnecting());
                isWifi = (networkInfo.getType() == (ConnectivityManager.TYPE_WIFI));
            }
        }

        // isMobile holds for any connected or connecting active network, and isWifi only tags its
        // type. So Wi-Fi gives 3 and "W", any other connected type gives 1 and "C", and no network
        // or a disconnected one gives -1 and "N".
        if (isMobile && isWifi) {
            CurrentNet = "\"NET\":\"W\"";
            isNetConnected = true;
            result = 3;
        } else if (isMobile) {
            CurrentNet = "\"NET\":\"C\"";
            isNetConnected = true;
            result = 1;
        } else {
            result = -1;
            CurrentNet = "\"NET\":\"N\"";
            isNetConnected = false;
        }
        return result;
    }

    public int checkBattery() {
        int result = 3;

        return result;
    }

    public static boolean isNetworkConnected() {
        return isNetConnected;
    }

    /**
     * Static, so it keeps the last result of checkNetworkConnection across service instances.
     */
    private static boolean isNetConnected = false;
    private static ConnectivityManager cm;
    private static NetworkInfo activeNetwork;

    public LocationService() {

    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {


        // Reset so that a service started again after onDestroy runs a fresh loop instead of
        // exiting at once.
        STOP_Thread = false;
        // The constructor runs here on the calling thread and does all of the location setup;
        // run() only posts messages.
        ReadLocationThread socketthread = new ReadLocationThread(mHandler);
        socketthread.start();

        LOCServiceStarted = true;
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }
    /**
     * Static, so whichever handler setmHandler stored last receives the reports of every instance.
     */
    public static Handler OBDmsgHandler;
    static double speed;
    public static boolean LOCServiceStarted = false;
    static boolean statusOfGPS = false;

    static String LocUpdateMsg= "";

    public void setmHandler(Handler handler) {
        OBDmsgHandler = handler;
    }
    public static void deliverServerCmd(String ServerCmd) {
        // Copied to a local so that a concurrent change to the static field cannot swap in null
        // between the check and the use.
        Handler handler = OBDmsgHandler;
        if (handler != null) {
            handler.obtainMessage(BtOBDService.MHANDLER_LOCATION_CHANGED, ServerCmd).sendToTarget();
        }
    }
    public static void displayStatusMsg(String msg) {
        Handler handler = OBDmsgHandler;
        if (handler != null) {
            handler.obtainMessage(BtOBDService.MHANDLER_STATUS_DISPLAY, msg).sendToTarget();
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering first stops further listener callbacks into a service that is being torn
        // down.
        if ((locationManager != null) && (mlocationListener != null)) {
            locationManager.removeUpdates(mlocationListener);
        }
        // The worker sees this on its next wake-up, within about 10 ms, leaves its loop and calls
        // stopSelf.
        STOP_Thread = true;
        LOCServiceStarted = false;

        Log.i("LOC", "Location Service Destroyed");
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * The message code that the worker posts and mHandler tests; both sides must use the same
     * value.
     */
    private final int LOCATION_CHANGED = 3;
    private final int ENV_CHANGED = 6;
    private final int ACL_CHANGED = 8;

    /**
     * With a void return type this is an ordinary method that does nothing, not a constructor.
     */
    public void LocationService() {
    }



    /***************************** LOCATION ONLY ************************************/
    private static final String TAG = "GetLocation";

    private boolean NetworkLocationON = false;
    private boolean GPSLocationON = false;
    private double current_lat = 0,current_lng=0,current_alt=0 ;
    private long current_time = 0;

    private double last_lat = 0,last_lng=0,last_alt=0 ;
    private long last_time = 0;

    private double lat = 0,lng=0,alt=0,Dist=0 ;
    private long time  = 0;

    private long LastUpdate= 0;
    private boolean LOCUpdateFlag = true;
    private LocationManager locationManager=null;
    private LocationListener mlocationListener;

    private long MIN_UPDATE_INTERVAL5 = (2 * 60 * 1000); /* 2 Mins */
    private long MIN_UPDATE_INTERVAL30 = (9 * 60 * 1000); /* 9 Mins */
    private int GPS_UPDATE_INTERVAL = 30 * 1000; /* 30 Secs */
    private float GPS_UPDATE_MIN_DIST = 10; /* 10 meters */
    private int THREAD_SLEEP_TIME  = 10;
    private int ENV_UPDATE_INTERVAL = 9 * 60 * 1000; /* 9 Minutes */

    /**
     * Thresholds that calculateDelay compares with 5000 times the distance in miles: 50, 200, 500,
     * 1000 and 5000 for the five speed bands.
     */
    private int LOC1MILE_DELAY =        50;
    private int LOC10MILE_DELAY =      (4*LOC1MILE_DELAY);
    private int LOC20MILE_DELAY =      (10*LOC1MILE_DELAY);
    private int LOC20PLUSMILE_DELAY =  (20*LOC1MILE_DELAY);
    private int LOC65PLUSMILE_DELAY =   (5*LOC20PLUSMILE_DELAY);

    public class ReadLocationThread extends Thread {

        String provider;
        Location location;

        /**
         * Instance field initializers such as locationListener run before this body, so that field
         * is non-null by the time it is assigned below.
         */
        public ReadLocationThread(Handler handler) {
            myHandler = handler;

            locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);

          /* use the location manager here */
            Criteria location_criteria = new Criteria();
            location_criteria.setAccuracy(Criteria.ACCURACY_FINE);
            location_criteria.setAltitudeRequired(false);
            location_criteria.setBearingRequired(false);
            location_criteria.setCostAllowed(true);
            location_criteria.setPowerRequirement(Criteria.POWER_LOW);

            // Runtime permission checks apply only from API 23 on, hence the version test.
            if (Build.VERSION.SDK_INT > 22) {
                checkPermission();
                if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    // Without the permission the thread ends at once and stops the service.
                    STOP_Thread = true;
                    return;
                }
            }
            // The best enabled provider that matches the criteria, used only to seed the first fix
            // from its last known location.
            provider = locationManager.getBestProvider(location_criteria, true);
            // no provider is returned when every location provider is disabled
            location = (provider != null) ? locationManager.getLastKnownLocation(provider) : null;

            // Seeds last_* and the reference point, or does nothing when there is no cached fix.
            updateWithNewLocation(location);
            // Removing a listener left by an earlier thread keeps only one listener attached when
            // the service is started again.
            if (mlocationListener != null) {
                locationManager.removeUpdates(mlocationListener);
            }
            mlocationListener = locationListener;

            statusOfGPS = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            if (!statusOfGPS) {
                displayStatusMsg("GPS Disabled");
                Toast.makeText(getApplicationContext(),"Please TURN ON GPS",Toast.LENGTH_LONG).show();
            }
            else
                displayStatusMsg("GPS Enaabled");

            // Registers for GPS updates whatever provider getBestProvider chose, at most every 30
            // s and only after 10 m of movement; callbacks arrive on this thread's Looper.
            locationManager.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER,
                    GPS_UPDATE_INTERVAL, GPS_UPDATE_MIN_DIST, mlocationListener);

        }

        @Override
        public void run() {
            Log.i(TAG, "Location Thread Started\n");
            // Posts the current location string every 10 ms while LOCUpdateFlag is set; mHandler
            // decides whether to forward it and clears the flag when it does.
            while (STOP_Thread == false) {
                if (LOCUpdateFlag) {
                    myHandler.obtainMessage(LOCATION_CHANGED, CurrentLatLng).sendToTarget();
                }

                try {
                    // An interrupt is only logged; the loop goes on until STOP_Thread is set.
                    Thread.sleep(THREAD_SLEEP_TIME);
                } catch (InterruptedException e) {
                    System.out.println("AGENTChild> Thread Sleep Exception\n");
                    Log.i("LOC", "Location Thread Exception");
                    e.printStackTrace();
                }
            }
            Log.i("LOC", "Location Thread Stopped");
            // Stops the service from the worker once the loop ends, including when the constructor
            // set STOP_Thread because the permission was missing.
            stopSelf();
        }

        public void checkPermission() {
            checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
            checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);

        }

        private final LocationListener locationListener = new LocationListener() {

            @Override
            public void onLocationChanged(Location location) {

                updateWithNewLocation(location);
            }

            public void checkPermission() {
                BtOBDService.context.checkSelfPermission("Manifest.permission.ACCESS_FINE_LOCATION");
                BtOBDService.context.checkSelfPermission("Manifest.permission.ACCESS_COARSE_LOCATION");
            }

            // Moves the listener to the network provider, removing it first so that only one
            // provider feeds it; enableGPSProvider does the same for GPS.
            public void enableNetworkProvider() {
                checkPermission();
                locationManager.removeUpdates(mlocationListener);
                locationManager.requestLocationUpdates(
                        LocationManager.NETWORK_PROVIDER,
                        GPS_UPDATE_INTERVAL, GPS_UPDATE_MIN_DIST, mlocationListener);
            }

            public void enableGPSProvider() {
                checkPermission();
                locationManager.removeUpdates(mlocationListener);
                locationManager.requestLocationUpdates(
                        LocationManager.GPS_PROVIDER,
                        GPS_UPDATE_INTERVAL, GPS_UPDATE_MIN_DIST, mlocationListener);
            }

            @Override
            public void onProviderDisabled(String provider) {
                // Both providers are read again on each callback, but a toast appears only for the
                // provider named in the callback.
                GPSLocationON = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                NetworkLocationON = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

                if((GPSLocationON==false) &&(provider.equalsIgnoreCase(LocationManager.GPS_PROVIDER)))
                {
                    Toast.makeText(LocationService.this.getApplicationContext(), "GPS Disabled", Toast.LENGTH_LONG).show();
                    displayStatusMsg("GPS Disabled");
                }
                else if (GPSLocationON)
                    displayStatusMsg("GPS Enaabled");


                if((NetworkLocationON==false) &&(provider.equalsIgnoreCase(LocationManager.NETWORK_PROVIDER)))
                    Toast.makeText(LocationService.this.getApplicationContext(), "NETWORK Location Disabled", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onProviderEnabled(String provider) {
                GPSLocationON = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                NetworkLocationON = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

                if((GPSLocationON==true) &&(provider.equalsIgnoreCase(LocationManager.GPS_PROVIDER)))
                {
                    Toast.makeText(LocationService.this.getApplicationContext(), "GPS Enaabled", Toast.LENGTH_LONG).show();
                    displayStatusMsg("GPS Enabled");
                }


                if((NetworkLocationON==true) &&(provider.equalsIgnoreCase(LocationManager.NETWORK_PROVIDER)))
                    Toast.makeText(LocationService.this.getApplicationContext(), "NETWORK Location Enabled", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }
        };

        /**
         * Decides whether the new point is worth reporting: the distance from the last reported
         * point, in miles times 5000, must exceed the threshold for the speed band. Example: at 15
         * mph a 0.05-mile move gives 250, not above 500, so false; a 0.2-mile move gives 1000, so
         * true. Below 0.1 mph the result is false.
         */
        private boolean calculateDelay(double speed, double distance) {
            boolean UpdateServerflag = true;

            double distSpeed = (5000 * distance);

            if(speed < 0.1)
                UpdateServerflag = false;
            else if ((speed <= 1) && (distSpeed <= LOC1MILE_DELAY))
                UpdateServerflag = false;
            else if ((speed > 1) && (speed <= 10) && (distSpeed <= LOC10MILE_DELAY))
                UpdateServerflag = false;
            else if ((speed > 10) && (speed <= 20) && (distSpeed <= LOC20MILE_DELAY))
                UpdateServerflag = false;
            else if ((speed > 20) && (speed <= 65) && (distSpeed <= LOC20PLUSMILE_DELAY))
                UpdateServerflag = false;
            else if ((speed > 65)&& (distSpeed <= LOC65PLUSMILE_DELAY))
                UpdateServerflag = false;

            return UpdateServerflag;
        }
        private void updateWithNewLocation(Location location) {
            if (location != null) {
                location.getProvider();
                lat = location.getLatitude();
                lng = location.getLongitude();
                alt = location.getAltitude();
                time = location.getElapsedRealtimeNanos();

                // Integer division truncates to whole seconds, so fixes less than one second apart
                // give a delta of 0 and a speed of 0.
                long delta = (time - last_time) / 1000000000;  /* converted to seconds */
                long vplayDeltaTime = System.currentTimeMillis();
                double current_dist = 0;

                // The first fix has no earlier point, so it becomes the reference point and is
                // flagged for reporting.
                if (last_time == 0) {
                    speed = 0;
                    Dist = 0;
                    current_lat = lat;
                    current_lng = lng;

                    LOCUpdateFlag = true ;
                } else {
                    // Dist is measured from the previous fix and is used only for speed.
                    Dist = getDistanceBetweenTwoPoints(last_lat, last_lng, lat, lng);
                    if (delta != 0) {
                        // Miles per second times 3600 gives mph: 0.1 mile over 20 s gives 3600 ×
                        // 0.1 / 20 = 18.
                        speed = (3600 * (Dist))/delta; //miles per hour
                    } else {
                        speed = 0;
                    }

                    // The distance from the last reported point, which mHandler updates when it
                    // forwards a report; this value, not Dist, drives the reporting decision.
                    current_dist = getDistanceBetweenTwoPoints(current_lat, current_lng, lat, lng);

                    LOCUpdateFlag= calculateDelay(speed,current_dist);
                }

                // Rounds to four decimal places, so 0.123456 becomes 0.1235.
                double roundDist = (float) Math.round(current_dist * 10000d) / 10000d;

                speed = (float) Math.round(speed * 10000d) / 10000d;

                // "t" is wall-clock milliseconds, while the stored time is elapsed-realtime
                // nanoseconds used only for speed.
                CurrentLatLng = "\"LOC\":{\"lat\":" + lat + ",\"lng\":" + lng + ",\"alt\":" + alt + ",\"dist\":" + roundDist + ",\"t\":" + vplayDeltaTime +",\"speed\":"+speed +"}";
                LocUpdateMsg  = CurrentLatLng;

                // Saved after use so that the next fix measures its speed from this one.
                last_time = time;
                last_lat = lat;
                last_lng = lng;
                last_alt = alt;
            }
        }

        /**
         * Spherical law of cosines: the central angle in degrees times 60 nautical miles per
         * degree times 1.1515 gives statute miles. 'K' converts to kilometres, 'N' to nautical
         * miles, and any other unit leaves miles.
         */
        private double getDistance(double lat1, double lon1, double lat2, double lon2, char unit) {
            double theta = lon1 - lon2;
            double dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2)) + Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2)) * Math.cos(deg2rad(theta));
            dist = Math.acos(dist);
            dist = rad2deg(dist);
            dist = dist * 60 * 1.1515;
            if (unit == 'K') {
                dist = dist * 1.609344;
            } else if (unit == 'N') {
                dist = dist * 0.8684;
            }
            return (dist);
        }

        /**
         * Haversine formula on a sphere of radius 3961 miles; two points 0.01 degrees of latitude
         * apart at the same longitude give 3961 × 0.000174533 ≈ 0.691 miles.
         */
        public Double getDistanceBetweenTwoPoints(double latitude1, double longitude1, double latitude2, double longitude2) {

            final double RADIUS_EARTH_MILES = 3961.0; // in miles

            Double dLat = getRad((latitude2 - latitude1));
            Double dLng = getRad((longitude2 - longitude1));

            Double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(getRad(latitude1)) * Math.cos(getRad(latitude2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);

            Double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
            Double d = RADIUS_EARTH_MILES * c;

            return d;
        }

        private double getRad(Double x) {
            return x * Math.PI / 180;
        }

        //:: This function converts decimal degrees to radians :://
        private double deg2rad(double deg) {
            return (deg * Math.PI / 180.0);
        }

        //:: This function converts radians to decimal degrees :://
        private double rad2deg(double rad) {
            return (rad * 180 / Math.PI);
        }

    }

    /* Battery Related Info */
    static int NetworkStatus=0;
    static  int BatteryStatus =0;
    /**
     * Starts as all zeros and is replaced on each fix; the worker and mHandler both read it.
     */
    static String CurrentLatLng = "\"LOC\":{\"lat\":0,\"lng\":0,\"alt\":0,\"dist\":0,\"t\":0,\"speed\":0}";
    static String CurrentNet = "";

    /**
     * Created while the service is constructed on the main thread, so the no-argument Handler
     * binds to the main Looper and handles messages one at a time.
     */
    public Handler mHandler = new Handler()  {

        @Override
        public void handleMessage(Message msg) {

            long currentTimeMs = System.currentTimeMillis();
            long timeSinceLastPostMs = currentTimeMs - LastUpdate;

            if (msg.what == LOCATION_CHANGED) {
                // The posted object is ignored; the current static string is read again instead.
                LocUpdateMsg = CurrentLatLng;

                // Forwards only when more than two minutes have passed; earlier posts are dropped
                // with LOCUpdateFlag still set, so the worker keeps posting until the window has
                // passed.
                if (timeSinceLastPostMs > MIN_UPDATE_INTERVAL5) {
                    boolean flag = LOCUpdateFlag;
                    deliverServerCmd(LocUpdateMsg);

                    LastUpdate = currentTimeMs;
                    // Clearing the flag stops the worker's posts until a new fix moves far enough
                    // from the point stored below.
                    LOCUpdateFlag = false;
                    current_time = time;
                    current_lat = lat;
                    current_lng = lng;
                    current_alt = alt;
                }
            }
        }
    };
    /**
     * Returns the milliseconds since the last forwarded report and also refreshes LocUpdateMsg.
     */
    public long timeElapsed()
    {
        long currentTimeMs = System.currentTimeMillis();
        LocUpdateMsg = CurrentLatLng;
        return currentTimeMs - LastUpdate;
    }
}
