/*
 * Entry screen shown at launch. On view creation it computes a SHA digest over each of the app's
 * signing signatures and starts a BaseUrlTask when the network is available. It also clears the
 * root background and schedules one delayed navigation. After the delay, a logged-in session
 * launches MainActivity and finishes the current activity, while anyone else gets the Welcome
 * fragment. As a LocationListener, getLocation registers for GPS updates that store the latest
 * coordinates as strings, and a disabled provider raises a dialog.
 */
package com.valsatec.myproject.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.valsatec.myproject.R;
import com.valsatec.myproject.activity.MainActivity;
import com.valsatec.myproject.util.AppSession;
import com.valsatec.myproject.util.BaseFragment;
import com.valsatec.myproject.util.BaseUrlTask;
import com.valsatec.myproject.util.Utilities;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Splash extends BaseFragment implements LocationListener {

    /**
     * Delay in seconds; it is multiplied by 1000 when posting, so the navigation runs after 3000
     * ms.
     */
    public static final int SPLASH_DELAY = 3;
    RelativeLayout rlMain;
    Context context;
    Utilities utilities;
    AppSession appSession;
    LocationManager locationManager;

    String currentLat = "0.0";
    String currentLong = "0.0";
    /**
     * Minimum time in milliseconds and distance in metres between GPS updates, both passed
     * straight to requestLocationUpdates.
     */
    public int locminTime = 1000;
    public int locminDistance = 10; // 10metters

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.splash, container, false);
        return rootView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        context = getActivity();
        appSession = new AppSession(getActivity());
        utilities = Utilities.getInstance(getContext());

        try {
            // Reads the package's signing signatures and feeds each one's bytes into a new SHA
            // digest; a missing package or algorithm is caught and ignored, so the splash always
            // continues.
            PackageInfo info = getActivity().getPackageManager().getPackageInfo("com.valsatec.myproject", PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
            }
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {

        }

        if (utilities.isNetworkAvailable()) {
            // Offline, no base-URL request is made and the delayed navigation below still runs.
            new BaseUrlTask(getActivity(), false).execute(new String[]{"https://auto.vendor.example/service/api/auth2/baseUrl", "", "", ""});
        }

        intiView(view);

        Bundle bundle = getArguments();

        // After the delay, a logged-in user goes to MainActivity and this activity finishes.
        // Anyone else gets the Welcome fragment. Nothing happens once the user has left the splash.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) {
                    return;
                }
                if (appSession.isLogin()) {
                    Intent i = new Intent(getActivity(), MainActivity.class);
                    startActivity(i);
                    getActivity().finish();
                } else {
                    try {
                        showFragment(new Welcome(), "Welcome");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, SPLASH_DELAY * 1000);
    }

    void intiView(View view) {
        rlMain = (RelativeLayout) view.findViewById(R.id.rl_main);
        // A color value of 0 is fully transparent, which clears any background the layout set.
        rlMain.setBackgroundColor(0);
    }


    /**
     * Registers this fragment for GPS provider updates; the SecurityException thrown when location
     * permission is missing is caught and shown as a dialog instead of ending the app.
     */
    void getLocation() {
        try {
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            locationManager.requestLocationUpdates( LocationManager.GPS_PROVIDER, locminTime, locminDistance, this );
        } catch (SecurityException e) {
            utilities.dialogOK(context, "Location", "Location permission might be OFF", context.getString(R.string.ok), false);
            e.printStackTrace();
        }
    }


    @Override
    public void onLocationChanged( Location location ) {
        // Stores the fix as text through concatenation, so a latitude of 37.5 becomes "37.5".
        currentLat = location.getLatitude() + "";
        currentLong = location.getLongitude() + "";
        Log.i(getClass().getName(), "Current Location: 121 > " + currentLat + ", " + currentLong);
    }

    @Override
    public void onStatusChanged( String provider, int status, Bundle extras ) {

    }

    @Override
    public void onProviderEnabled( String provider ) {

    }

    @Override
    public void onProviderDisabled( String provider ) {
        // Warns the user whenever a location provider is switched off while this listener is
        // registered.
        utilities.dialogOK(context, "Location", "Location Settings Maybe OFF", context.getString(R.string.ok), false);

    }

    public interface OnTaskResult {
        public void onSuccess();
    }
}
