package com.valsatec.myproject.util;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

/**
 * Location helper with two uses.
 * <p>
 * Constructed with a Context, it reads the last known fix of the GPS provider, or of the network
 * provider when GPS has none; latitude and longitude stay 0.0 when there is no fix or no location
 * permission.
 * <p>
 * Started as a Service, it listens to both providers and broadcasts
 * "com.valsatec.myproject.util.GPSTracker.BROADCAST" each time the position moves, with the double
 * extras GPS_DISTANCE_CHANGED (metres moved since the last broadcast position), GPS_LAT and GPS_LNG.
 */
public class GPSTracker extends Service implements LocationListener {

    private static final String TAG = "GPSTracker";
    private static final String BROADCAST_ACTION = "com.valsatec.myproject.util.GPSTracker.BROADCAST";
    private static final long MIN_TIME_BW_UPDATES = 30 * 1000; /* 30 secs */
    private static final float MIN_DISTANCE_CHANGE_FOR_UPDATES = 10; /* 10 meters */

    /** True while the service is running, so Dashboard starts it only once. */
    public static boolean GpsUpdateServiceStarted = false;

    private LocationManager locationManager;
    private Location location;
    private double latitude = 0.0;
    private double longitude = 0.0;

    /** Used by the system when the class is started as a service. */
    public GPSTracker() {
    }

    public GPSTracker(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        location = getLastLocation();
        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        }
    }

    private Location getLastLocation() {
        Location last = null;
        try {
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                last = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
            if (last == null && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                last = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        } catch (SecurityException e) {
            Log.e(TAG, "No location permission", e);
        }
        return last;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!GpsUpdateServiceStarted) {
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            location = getLastLocation();
            try {
                if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                            MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                }
                if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                            MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                }
            } catch (SecurityException e) {
                Log.e(TAG, "No location permission", e);
            }
            GpsUpdateServiceStarted = true;
        }
        return START_STICKY;
    }

    @Override
    public void onLocationChanged(Location newLocation) {
        latitude = newLocation.getLatitude();
        longitude = newLocation.getLongitude();
        if (location == null) {
            location = newLocation;
            return;
        }
        double distance = location.distanceTo(newLocation);
        if (distance > 0) {
            location = newLocation;
            Intent intent = new Intent(BROADCAST_ACTION);
            intent.putExtra("GPS_DISTANCE_CHANGED", distance);
            intent.putExtra("GPS_LAT", latitude);
            intent.putExtra("GPS_LNG", longitude);
            sendBroadcast(intent);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onDestroy() {
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
        GpsUpdateServiceStarted = false;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
