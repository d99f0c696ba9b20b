/*
 * Shows where the user's vehicle was parked on a Google map, next to the device's own position.
 * When the view is created, it reads a current location and hides the host activity's toolbar
 * actions. If Utilities.vehicle_id is set, it then asks the server's vehicle3/get_parking endpoint
 * for the parking spot. Decrypted coordinates go to showParkingLocation, which validates them and
 * waits for a permission result before showParkingLocationMap places both markers. Offline, it
 * uses the coordinates cached in Dashboard; with no configured web-service directory, it only
 * starts a BaseUrlTask to fetch one and shows nothing more in that call.
 */
package com.valsatec.myproject.fragments;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.valsatec.myproject.R;
import com.valsatec.myproject.activity.MainActivity;
import com.valsatec.myproject.util.AppConstants;
import com.valsatec.myproject.util.AppSession;
import com.valsatec.myproject.util.BaseFragment;
import com.valsatec.myproject.util.BaseUrlTask;
import com.valsatec.myproject.util.GPSTracker;
import com.valsatec.myproject.util.MCrypt;
import com.valsatec.myproject.util.OnPermissonResult;
import com.valsatec.myproject.util.OnTaskCompleted;
import com.valsatec.myproject.util.Utilities;
import com.valsatec.myproject.util.YourAsyncTask;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * A simple {@link Fragment} subclass.
 */
public class ShowParking extends BaseFragment implements AppConstants {

    GoogleMap googleMap;

    Double latitudeMap = 0.0;
    Double longitudeMap = 0.0;

    String currentLat = "0.0";
    String currentLong = "0.0";
    String class_status = "";
    String fromClass = "";
    private Context context;
    private Utilities utilities;
    private GPSTracker gpsTracker;
    private AppSession appSession;

    SupportMapFragment mSupportMapFragment;
    private GoogleMap mMaps;

    /**
     * Static, so the last parking coordinates fetched outlive any one instance of this fragment;
     * only the get_parking response handler writes them.
     */
    private static String parkingLat;
    private static String parkingLng;

    /**
     * Static device coordinates, captured by showParkingLocationMap just before the map is
     * requested and parsed with Double.parseDouble inside onMapReady for the user marker.
     */
    private static String mylat;
    private static String mylng;

    LocationManager locationManager;

    private LinearLayout ll_shop;

    public ShowParking() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The optional class_status argument is copied only when present; with no arguments or no
        // such key it keeps its empty-string default.
        Bundle b = getArguments();
        if (b != null) {
            if (b.containsKey("class_status")) {
                class_status = b.getString("class_status");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = null;
        rootView = (View) inflater.inflate(R.layout.showparking, container, false);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        context = getActivity();
        utilities = Utilities.getInstance(context);
        appSession = new AppSession(context);

        initToolbar();

        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        gpsTracker = new GPSTracker(context);
        // GPSTracker returns numbers, so concatenating an empty string turns them into text such
        // as "0.0", which the checks below compare against.
        currentLat = gpsTracker.getLatitude()+"";
        currentLong = gpsTracker.getLongitude()+"";
        // A reading of "0.0" or an empty string is replaced with fixed fallback coordinates.
        if(currentLat !=null && currentLat.equals("0.0") || currentLat.equals(""))
            currentLat = "37.4220";
        if(currentLong !=null && currentLong.equals("0.0") || currentLong.equals(""))
            currentLong = "-122.0840";

        ((MainActivity) context).hideCar();
        ((MainActivity) context).hideCloud();
        ((MainActivity) context).hidePhone();
        ((MainActivity) context).hideBell();
        ((MainActivity) context).hideSpinner();
        ((MainActivity) context).hideDelete();


        // Utilities.vehicle_id is a static shared value; the parking lookup runs only when it is
        // non-null and non-empty, otherwise a toast and a dialog ask the user to add a vehicle and
        // no map is drawn.
        if( Utilities.vehicle_id != null && !Utilities.vehicle_id.equals( "" ) )
            getParkingLocation();
        else{
            Toast.makeText( context, "No Vehicle Info Found", Toast.LENGTH_SHORT ).show();
            utilities.dialogOK( context, "WhereIParked?", "No Vehicle Info Available. Please add a Vehicle", context.getString( R.string.ok ), false );
        }


    }

    private void initToolbar() {
        ((MainActivity) context).mTitle.setVisibility( View.VISIBLE );
        ((MainActivity) getActivity() ).createBackButton( "WhereIParked?" );
        ColorDrawable colorDrawable = new ColorDrawable();
        colorDrawable.setColor( getResources().getColor( R.color.base_color ) );
    }

    /**
     * API call to get Parking Location
     */
    public void getParkingLocation() {
        HashMap< String, String > mData = new HashMap< >();
        // A fresh AppSession shadows the field; it supplies the stored URLs and the user's auth
        // token for the request.
        AppSession appSession = new AppSession( context );

        // Three outcomes: offline shows a network-error dialog and falls back to cached
        // coordinates, a usable web-service directory sends the request, and anything else only
        // starts the base-URL lookup.
        if( !utilities.isNetworkAvailable() ) {
            utilities.dialogOK( context, "", context.getResources().getString( R.string.network_error ) , context.getString( R.string.ok ), false );
            // Dashboard's static coordinates go through the same validation as server data, so an
            // unset cache ends in the "No Parking Data" dialog.
            showParkingLocation( Dashboard.parkingLat, Dashboard.parkingLng );
        }
        else if( ( appSession.getUrls() != null ) && ( appSession.getUrls().getResult().getWebServiceDirectory() != null ) && !appSession.getUrls().getResult().getWebServiceDirectory().equals( "" ) ) {

            // The request body is a list of name/value maps; here it holds a single vehicle_id
            // entry.
            ArrayList< HashMap< String, String > > mData_Array = new ArrayList< >();

            HashMap< String, String > mData_Item1 = new HashMap< >();
            mData_Item1.put( "name", "vehicle_id" );
            mData_Item1.put( "value", Utilities.vehicle_id );
            mData_Array.add( mData_Item1 );


            HashMap< String, String > file = new HashMap< >();


            // Runs with the raw server text. A response that is not a JSON object is ignored
            // without a message; success false, or any parsing or decryption exception, shows the
            // same "No Parking Info Found" toast.
            OnTaskCompleted onTaskCompleted = new OnTaskCompleted() {

                @Override
                public void onTaskCompleted(String response) {
                    try {
                        Object json = new JSONTokener(response).nextValue();
                        if (json instanceof JSONObject) {
                            JSONObject mainJson = new JSONObject( response );
                            String message = mainJson.optString("message");
                            boolean status = mainJson.optBoolean("success");
                            boolean expireToke = mainJson.optBoolean("expire_token");
                            if (status) {
                                MCrypt mcrypt = new MCrypt();
                                String result= mainJson.getString("result").trim();
                                    /* Decrypt */
                                String decrypted = null;
                                // The "result" field is decrypted into a JSON array, and only its
                                // first entry is used. An empty array makes getJSONObject(0)
                                // throw, which the catch below reports as no parking info.
                                decrypted = new String(mcrypt.decrypt(result));
                                JSONArray parkingInfo = new JSONArray(decrypted);
                                // optString gives an empty string for a missing key, which
                                // showParkingLocation then rejects as no parking data.
                                parkingLat = parkingInfo.getJSONObject(0).optString("lat");
                                parkingLng = parkingInfo.getJSONObject(0).optString("lng");
                                showParkingLocation( parkingLat, parkingLng );
                            } else {
                                Toast.makeText( context, "No Parking Info Found", Toast.LENGTH_SHORT ).show();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText( context, "No Parking Info Found", Toast.LENGTH_SHORT ).show();
                    }
                }
            };

            YourAsyncTask asyncService = new YourAsyncTask( context, onTaskCompleted, mData_Array, appSession.getUser().getAuthToken(), 0, true );
            // The URL is the stored directory with vehicle3/get_parking appended directly, so any
            // path separator must already be part of the stored directory.
            asyncService.execute( new String[]{appSession.getUrls().getResult().getWebServiceDirectory() + "vehicle3/get_parking"} );
        }
        else {
            // The base-URL lookup gets the session language as its third value; no parking request
            // follows in this call.
            new BaseUrlTask( context, false ).execute( new String[]{"https://auto.vendor.example/service/api/auth2/baseUrl", "", appSession.getLanguage()} );
        }
    }



    /**
     * Coordinates count as valid only when non-null, non-empty and not the literal "0.0". For
     * example, lat "0.0" with lng "12.5" fails on lat, so the dialog appears and the screen is
     * popped. Valid values go through utilities.checkPermissionCamera, and only a granted result
     * draws the map.
     */
    private void showParkingLocation( final String lat, final String lng ) {
        if ( lat != null && lng != null && !lat.isEmpty() && !lng.isEmpty() && !lat.equals( "0.0" ) && !lng.equals( "0.0" ) ) {
            OnPermissonResult onPermissonResult = new OnPermissonResult() {
                @Override
                public void onPermissionResult( boolean status ) {
                    if (status) {
                        showParkingLocationMap( lat, lng );
                    }
                }
            };

            utilities.checkPermissionCamera( getActivity(), onPermissonResult);
        }
        else{
            utilities.dialogOK( context, "WhereIParked?", "No Parking Data Available. Please click P to set parking location", context.getString( R.string.ok ), false );
            // Pops the activity's fragment back stack at once so the screen does not stay open
            // without a location.
            getActivity().getFragmentManager().popBackStackImmediate();
        }
    }


    /***
     * Enable GPS tracking and show location on google map
     */
    private void showParkingLocationMap( final String lat, final String lng ) {
        if ( lat != null && lng != null && !lat.isEmpty() && !lng.isEmpty() && !lat.equals( "0.0" ) && !lng.equals( "0.0" ) ) {

            // The device position is read again into the static mylat/mylng for the map callback;
            // unlike onViewCreated, a "0.0" reading is not replaced here.
            GPSTracker gpsTracker = new GPSTracker(context);
            mylat = gpsTracker.getLatitude()+"";
            mylng = gpsTracker.getLongitude()+"";


            // Reuses a map fragment already in R.id.mapwhere; otherwise a new SupportMapFragment
            // is created and committed into that container. getMapAsync then delivers the map
            // through the callback once it is ready.
            FragmentManager fragmentManager = getChildFragmentManager();
            mSupportMapFragment = (SupportMapFragment) fragmentManager.findFragmentById( R.id.mapwhere);
            if ( mSupportMapFragment == null) {
                FragmentManager fragmentManager1 = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager1.beginTransaction();
                mSupportMapFragment = SupportMapFragment.newInstance();
                fragmentTransaction.replace(R.id.mapwhere, mSupportMapFragment).commit();
            }

            if ( mSupportMapFragment != null) {
                mSupportMapFragment.getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                        MapsInitializer.initialize(getContext());
                        mMaps = googleMap;
                        LatLngBounds.Builder builder = new LatLngBounds.Builder();
                        // Clearing first keeps markers from an earlier callback from piling up.
                        mMaps.clear();

                        // Turns off the map toolbar that Google Maps would otherwise show after a
                        // marker tap.
                        mMaps.getUiSettings().setMapToolbarEnabled(false);

                        if ( googleMap != null) {

                            // The user marker is placed and the camera moved there first. The
                            // parking marker and a second moveCamera follow, so the view ends
                            // centred on the parking spot at zoom 14 with the user's pin possibly
                            // off screen.
                            mMaps.addMarker(new MarkerOptions()
                                    .position(new LatLng( Double.parseDouble( mylat ), Double.parseDouble( mylng ) ))
                                    .icon(BitmapDescriptorFactory.fromResource( R.drawable.user_map_pin ) )
                                    .title( "My Location" ));

                            CameraPosition cameraPosition = new CameraPosition.Builder()
                                    .target(new LatLng( Double.parseDouble( mylat ), Double.parseDouble( mylng ) ))
                                    .zoom(14)                   // Sets the zoom
                                    .build();
                            CameraUpdate update = CameraUpdateFactory.newCameraPosition(cameraPosition);
                            mMaps.moveCamera(update);


                            mMaps.addMarker(new MarkerOptions()
                                    .position(new LatLng( Double.parseDouble( lat ), Double.parseDouble( lng ) ))
                                    .icon(BitmapDescriptorFactory.fromResource( R.drawable.car_map_pin ) )
                                    .title( "Parking Location" ));


                            CameraPosition cameraPosition1 = new CameraPosition.Builder()
                                    .target(new LatLng( Double.parseDouble( lat ), Double.parseDouble( lng ) ))
                                    .zoom(14)                   // Sets the zoom
                                    .build();
                            CameraUpdate update1 = CameraUpdateFactory.newCameraPosition(cameraPosition1);
                            mMaps.moveCamera(update1);
                        }
                    }
                });
            }
        }
        else{
            utilities.dialogOK( context, "WhereIParked?", "No Parking Data Available. Please click P to set parking location", context.getString( R.string.ok ), false );
        }
    }

    /*******************LIFE CYCLE METHODS*******************/
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
