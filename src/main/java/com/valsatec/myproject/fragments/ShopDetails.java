/*
 * Shows the details of one shop. onCreate reads the shop id, coordinates and display options from
 * the fragment arguments. onViewCreated builds the views and the two-marker map, then sends
 * authenticated requests for the shop detail and the first page of ratings. A successful detail
 * response fills the header, appointments, coupons, featured items, catalogs and weekly timings,
 * and starts the timing and estimate follow-up requests. Toolbar icons owned by MainActivity are
 * rewired for calling, favoriting, rating and chat, while in-page buttons lead to estimates,
 * appointments, delivery ordering, catalogs, the website and driving directions. Directions are
 * downloaded on DownloadTask and parsed on ParserTask before a polyline is drawn on the map that
 * setMap stored in mMaps.
 */
package com.valsatec.myproject.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import com.valsatec.myproject.R;
import com.valsatec.myproject.activity.MainActivity;
import com.valsatec.myproject.adapter.AppointmentAdapter;
import com.valsatec.myproject.adapter.CouponsAdapter;
import com.valsatec.myproject.adapter.NotificationListAdapter;
import com.valsatec.myproject.adapter.PromotionAdapter;
import com.valsatec.myproject.adapter.RatingAdapter;
import com.valsatec.myproject.adapter.ShopDiscountPagerAdapter;
import com.valsatec.myproject.adapter.ShopPromotionPagerAdapter;
import com.valsatec.myproject.dto.AppointmentDTO;
import com.valsatec.myproject.dto.CouponsDTO;
import com.valsatec.myproject.dto.EstimateDTO;
import com.valsatec.myproject.dto.NotificationListDTO;
import com.valsatec.myproject.dto.PromotionDTO;
import com.valsatec.myproject.dto.RatingDTO;
import com.valsatec.myproject.dto.RepairDTO;
import com.valsatec.myproject.dto.ShopDetailDTO;
import com.valsatec.myproject.util.AppConstants;
import com.valsatec.myproject.util.AppSession;
import com.valsatec.myproject.util.BaseFragment;
import com.valsatec.myproject.util.BaseUrlTask;
import com.valsatec.myproject.util.DirectionsJSONParser;
import com.valsatec.myproject.util.DividerItemDecoration;
import com.valsatec.myproject.util.GPSTracker;
import com.valsatec.myproject.util.OnItemClickListener;
import com.valsatec.myproject.util.OnPermissonResult;
import com.valsatec.myproject.util.OnTaskCompleted;
import com.valsatec.myproject.util.Utilities;
import com.valsatec.myproject.util.YourAsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * One onClick switch serves every in-page button that intiView registers with
 * setOnClickListener(this). Toolbar icons in MainActivity get their own anonymous listeners
 * instead. Much of the state is held in fields that survive view recreation while the fragment
 * sits on the back stack, so methods that rebuild lists clear them first.
 */
public class ShopDetails extends BaseFragment implements AppConstants,View.OnClickListener {
    Fragment fragment;
    Bundle bundle;
    private Context context;
    View view;
    /**
     * Only the value "Delivery" changes behaviour. It relabels and rewires the buttons in
     * intiView, sends the estimate button into the delivery order flow, and is the only case in
     * which catalogs are parsed from the detail response. Any other value, including this default,
     * takes the repair path.
     */
    private String shop_type="Repair";
    private String  distance="" ;
    private String  address="";
    /**
     * User position, kept as text. It is used for the first map marker and as the origin when
     * tv_setting asks for directions. Double.parseDouble is applied when these are used, so a
     * non-numeric argument throws inside that click handler.
     */
    private String  currentLat="37.4133028" ;
    private String  currentLong="-122.151307";
    /**
     * Shop position, kept as text. setMap treats "0.0" as missing and does not plot it at that
     * value. tv_setting parses these strings directly, with no such check.
     */
    private String  latitude="0.0";
    private String  longitude="0.0" ;
    private String shopId = "";
    private Utilities utilities;
    private String message;
    private int code;
    private boolean success;
    private String title= "" ;
    private AppSession appSession;
    /**
     * Fallback marker position in setMap. Each valid point overwrites it, so a point with missing
     * coordinates is drawn where the previous point was. For the first point it falls back to
     * these initial values.
     */
    private Double latitudeMap = 37.4133028, longitudeMap = -122.151307;
    private Double currentLatDouble;
    private Double cuurentlngDouble;
    private LinearLayout ll_estimate;
    private LinearLayout ll_promotion;
    /**
     * Starts as an empty instance so click handlers can call getters before the detail response
     * arrives. The successful response replaces it with the Gson result, and callFavoriteApi
     * updates its favStatus in place.
     */
    private ShopDetailDTO shopDetailDTO = new ShopDetailDTO();
    private TextView tv_specialities, tv_time, tv_setting, tv_phone, tv_review, tv_promotion, tv_discount, tv_catalog, tv_appoinment,
                    tv_estimate, tv_add_your_feedback, tv_review_text,tv_send,tv_feedback_review,tv_weblink, tv_show_all_review;
    private RecyclerView rv_appointment, rv_rating;
    private ImageView iv_details;
    private AppointmentAdapter appointmentAdapter;
    private List<AppointmentDTO> appointmentDTOList = new ArrayList<>();
    private List<PromotionDTO> promotionDTOList = new ArrayList<>();
    private List<CouponsDTO> couponsDTOList = new ArrayList<>();
    private List<CouponsDTO> featuredDTOList = new ArrayList<>();
    private List<PromotionDTO> discountDTOList = new ArrayList<>();
    private List<PromotionDTO> catalogDTOList = new ArrayList<>();
    private ImageView iv_promotion1, iv_promotion2, iv_discounts;
    private RecyclerView rvShopPromotion,rvShopDiscount;
    private RatingAdapter ratingAdapter;
    private List<RatingDTO> ratingDTOList = new ArrayList<>();
    /**
     * ratingDTOLists holds only the page most recently parsed by callShopRatingApi. ratingDTOList
     * accumulates the pages and is the list handed to RatingAdapter.
     */
    private List<RatingDTO> ratingDTOLists = new ArrayList<>();
    /**
     * Next rating page to request. It is read when callShopRatingApi builds its parameters and
     * advanced by that method's callback. onViewCreated resets it to 1 before the first request.
     */
    private int page = 1;
    private boolean isLoading = true;
    LinearLayoutManager linearLayoutManager;
    private RelativeLayout rl_add_your_feedback;
    /**
     * State of tv_show_all_review. It starts as "1". It becomes "3" when the first page has more
     * than three reviews and the adapter is limited to three. It becomes "load_more" after the
     * user expands the list. onClick uses it to decide between expanding and fetching another
     * page.
     */
    private String btnClickStatus = "1";
    Dialog dialog;
    private NotificationListAdapter issueAdapter;
    private GPSTracker gpsTracker;
    private PromotionAdapter promotionAdapter;
    private String class_status="";
    private CouponsAdapter couponsAdapter;
    private String notificationIds="";
    /**
     * Static, so it is shared by all instances and outlives this fragment. Nothing in this class
     * sets it to true. The notification dialog is shown only while it is true, and both dialog
     * buttons reset it to false.
     */
    public static boolean status=false;
    HashMap<String, String> hashMap;
    /**
     * estimateDTOList holds the weekly timings used by the appointment button. estimateDTOLists
     * holds the estimates fetched by callEstimageList. The two are never mixed.
     */
    List<EstimateDTO> estimateDTOList = new ArrayList<>();
    List<EstimateDTO> estimateDTOLists  = new ArrayList<>();
    private static int colourId;
    List<NotificationListDTO> notificationList = new ArrayList<>();
    private SupportMapFragment mSupportMapFragment;
    GoogleMap mMaps;

    ShopPromotionPagerAdapter shopPromotionPagerAdapter;
    ShopDiscountPagerAdapter shopDiscountPagerAdapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Each argument is copied only if its key is present, so absent keys keep the defaults
        // above. A key that is present must carry a non-null string, because later code calls
        // equals and parseDouble on these fields without checking for null.
        super.onCreate(savedInstanceState);

        Bundle bundle = this.getArguments();
        if (bundle != null) {
            if (bundle.containsKey("shop_type"))
                shop_type = bundle.getString("shop_type");
            if (bundle.containsKey("currentLat"))
                currentLat = bundle.getString("currentLat");
            if (bundle.containsKey("currentLong"))
                currentLong = bundle.getString("currentLong");
            if (bundle.containsKey("lat"))
                latitude = bundle.getString("lat");
            if (bundle.containsKey("long"))
                longitude = bundle.getString("long");
            if (bundle.containsKey("address"))
                address = bundle.getString("address");
            if (bundle.containsKey("shop_id"))
                shopId = bundle.getString("shop_id");
            if (bundle.containsKey("title"))
                title = bundle.getString("title");
            if (bundle.containsKey("class_status"))
                class_status = bundle.getString("class_status");
            if (bundle.containsKey("distance"))
                distance = bundle.getString("distance");
            if (bundle.containsKey("notificationids"))
                notificationIds = bundle.getString("notificationids");
            if(bundle.containsKey("notificationlist"))
                notificationList = (List<NotificationListDTO>) bundle.getSerializable("notificationlist") ;
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container.
        return inflater.inflate(R.layout.shop_details, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters here. context, appSession and utilities must exist before intiView and the
        // API calls use them. page is reset just before callShopRatingApi, which reads it
        // synchronously while building its parameters, so re-entering the screen starts again from
        // page 1.
        context = getActivity();
        appSession = new AppSession(getActivity());
        utilities = Utilities.getInstance(getContext());
        intiView(view);
        MainActivity.tvAlertCount.setVisibility(View.GONE);
        callShopDetailApi(shopId, appSession.getVehicleId(),latitude ,longitude);
        page = 1;
        callShopRatingApi(shopId);
        initToolbar();
        ((MainActivity)context).hideCar() ;
        ((MainActivity)context).hideCloud() ;

        // This call button lasts only until the detail response arrives. setData then either hides
        // the icon or turns it into the rating star with a new listener, depending on the shop's
        // rating status.
        if(class_status.equals("1") || class_status.equals("2"))
        {
            ((MainActivity) context).showPhone();
            ((MainActivity)context).iv_phone.setImageDrawable(context.getResources().getDrawable(R.drawable.call)) ;
            ((MainActivity)context).iv_phone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OnPermissonResult onPermissonResult = new OnPermissonResult() {
                        @Override
                        public void onPermissionResult(boolean isSuccess) {
                            if(isSuccess)
                            {
                                Intent phoneIntent = new Intent(Intent.ACTION_CALL);
                                phoneIntent.setData(Uri.parse("tel:"+shopDetailDTO.getContactNumber()));
                                startActivity(phoneIntent);
                            }
                        }
                    } ;
                    // checkPermissionPhone reports back through the callback. The ACTION_CALL
                    // intent is started only when it reports success, because placing a call
                    // directly needs the phone permission.
                    utilities.checkPermissionPhone(getActivity(), onPermissonResult);
                }
            });
        }
        ((MainActivity)context).showBell();
        MainActivity.tvAlertCount.setVisibility(View.GONE);
        ((MainActivity)context).iv_bell.setImageDrawable(context.getResources().getDrawable(R.drawable.shop_selected));
        ((MainActivity)context).iv_bell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               callFavoriteApi(shopId);
            }
        });
        ((MainActivity)context).hideSpinner();
        ((MainActivity)context).showDelete() ;
        ((MainActivity)context).iv_delete.setImageDrawable(context.getResources().getDrawable(R.drawable.header_icon_msz)) ;

        ((MainActivity) context).iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment fragment = new ChatFragment();
                Bundle bundle = new Bundle();
                bundle.putString("shop_id",shopId);
                bundle.putString("shop_name","" + title);
                fragment.setArguments(bundle) ;
                replaceFragmentWithBack(R.id.container, fragment, "ChatFragment", "Dashboard");
            }
        }) ;
        // The notification dialog needs both the static flag and a non-empty list from the
        // arguments. Re-entering with status already reset does not show it again.
        if(status && notificationList.size() > 0)
            dialogAlert(context,"NOTIFICATION");
    }

    private void initToolbar()
    {
        ((MainActivity) context).mTitle.setVisibility(View.VISIBLE);
        Log.i(getClass().getName(), "cap 1 " + title) ;
        Log.i(getClass().getName(), "cap " + title);
        ((MainActivity) getActivity()).createBackButton(title);
        ColorDrawable colorDrawable = new ColorDrawable();
        colorDrawable.setColor(getResources().getColor(R.color.white));
        MainActivity.tvAlertCount.setVisibility(View.GONE);
    }

    private void intiView(View view) {
        MainActivity.tvAlertCount.setVisibility(View.GONE);
        this.view = view;
        // Looks the map fragment up first, so a map already in the layout or restored by the child
        // fragment manager is reused. A new SupportMapFragment is committed only when none is
        // found, which avoids stacking a second map when the view is recreated.
        mSupportMapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.mapwhere);
        if (mSupportMapFragment == null) {
            FragmentManager fragmentManager = getChildFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager
                    .beginTransaction();
            mSupportMapFragment = SupportMapFragment.newInstance();
            fragmentTransaction.replace(R.id.mapwhere, mSupportMapFragment).commit();
        }
        iv_details = (ImageView) view.findViewById(R.id.iv_details);
        rv_appointment = view.findViewById(R.id.rv_appointment);
        rv_rating = view.findViewById(R.id.rv_rating);
        // Kept in a field because the rating list's scroll position is measured through this same
        // manager. It must stay the one attached to rv_rating.
        linearLayoutManager = new LinearLayoutManager(context,LinearLayoutManager.VERTICAL,false);
        rv_rating.setLayoutManager(linearLayoutManager);
        rv_rating.addItemDecoration(new DividerItemDecoration(getActivity(), R.drawable.line_divider));
        tv_review = view.findViewById(R.id.tv_review);
        tv_review_text = view.findViewById(R.id.tv_review_text);
        tv_promotion = view.findViewById(R.id.tv_promotion);
        tv_show_all_review = view.findViewById(R.id.tv_show_all_review);
        tv_discount = view.findViewById(R.id.tv_discount);
        tv_phone = view.findViewById(R.id.tv_phone);
        tv_specialities = view.findViewById(R.id.tv_specialities);
        tv_setting = view.findViewById(R.id.tv_setting);
        tv_weblink = view.findViewById(R.id.tv_weblink);
        tv_send = view.findViewById(R.id.tv_send);
        tv_feedback_review = view.findViewById(R.id.tv_feedback_review);
        ll_estimate = view.findViewById(R.id.ll_estimate);
        tv_estimate = view.findViewById(R.id.tv_estimate);
        tv_catalog = view.findViewById(R.id.tv_catalog);
        tv_appoinment = view.findViewById(R.id.tv_appoinment);
        rvShopPromotion = view.findViewById(R.id.rv_shop_promotion);
        rvShopDiscount = view.findViewById(R.id.rv_shop_discounts);
        rl_add_your_feedback = view.findViewById(R.id.rl_add_your_feedback);
        rl_add_your_feedback.setOnClickListener(this);
        tv_add_your_feedback = view.findViewById(R.id.tv_add_your_feedback);
        // Delivery shops show ORDER and CATALOG and hide the appointment button, so tv_appoinment
        // gets no listener. Other shops hide the catalog and wire the appointment button. The
        // buttons registered after this block are shared by both kinds.
        if(shop_type.equals("Delivery"))
        {
            init_delivery_view();
            tv_catalog.setOnClickListener(this);
        } else {
            tv_catalog.setVisibility(View.GONE);
            tv_appoinment.setOnClickListener(this);
        }
        tv_phone.setOnClickListener(this);
        tv_setting.setOnClickListener(this);
        tv_weblink.setOnClickListener(this);
        ll_estimate.setOnClickListener(this);
        tv_estimate.setOnClickListener(this);
        tv_show_all_review.setOnClickListener(this);

        // mapList is a field that survives view recreation, so it is cleared before the two points
        // are added again. The order matters: the marker click handler in setMap takes index 0 as
        // the route origin and index 1 as the destination.
        mapList.clear();
        repairDTO = new RepairDTO();
        repairDTO.setLat(currentLat);
        repairDTO.setLong(currentLong);
        repairDTO.setAddress("Current location");
        repairDTO.setPin(R.drawable.user);
        mapList.add(repairDTO);

        repairDTO = new RepairDTO();
        repairDTO.setLat(latitude);
        repairDTO.setLong(longitude);
        repairDTO.setAddress(address);
        // The distance is shown as the marker snippet inside parentheses. For example, a distance
        // argument of "2.5 km" gives "(2.5 km)", and a missing one gives "()".
        repairDTO.setDistance("(" + distance + ")");
        repairDTO.setPin(R.drawable.map_pin_);
        mapList.add(repairDTO);

        setMap(mapList);

    }

    /**
     * For delivery shops, the estimate button becomes the order button (it later goes through
     * callDeliveryEstimate) and the catalog button opens CatalogView through callShowWebPage.
     */
    void init_delivery_view(){
        tv_estimate.setText("ORDER");
        tv_catalog.setText("CATALOG");
        tv_appoinment.setVisibility(View.GONE);
    }

    void setMap(final List<RepairDTO> mapDTOList) {
        if (mSupportMapFragment != null) {
            // getMapAsync calls back once the map is ready. mMaps is assigned only inside this
            // callback, so tv_setting and ParserTask rely on the callback having run before they
            // touch the map.
            mSupportMapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    mMaps = googleMap;
                    mMaps.getUiSettings().setMapToolbarEnabled(false);
                    LatLng latLng = null;
                    if (googleMap != null) {
                        mMaps = googleMap;
                        for (int i = 0; i < mapDTOList.size(); i++) {

                            // Only null, "", "0.0" and "0.00000" count as missing. Another zero
                            // spelling such as "0" is parsed and plotted at 0,0.
                            if (mapDTOList.get(i).getLat() != null && !mapDTOList.get(i).getLat().equals("") && !mapDTOList.get(i).getLat().equals("0.0")
                                    && !mapDTOList.get(i).getLat().equals("0.00000") && mapDTOList.get(i).getLong() != null &&
                                    !mapDTOList.get(i).getLong().equals("") && !mapDTOList.get(i).getLong().equals("0.0") &&
                                    !mapDTOList.get(i).getLong().equals("0.00000")) {
                                latitudeMap = Double.parseDouble(mapDTOList.get(i).getLat());
                                longitudeMap = Double.parseDouble(mapDTOList.get(i).getLong());
                            }
                            // Markers reuse the last valid position. If the shop's latitude is
                            // "0.0", the shop marker is placed on top of the user marker at the
                            // current-location coordinates.
                            latLng = new LatLng(latitudeMap, longitudeMap);
                            int pin = mapDTOList.get(i).getPin();
                            Marker marker = mMaps.addMarker(new MarkerOptions().position(latLng)
                                    .icon(BitmapDescriptorFactory
                                            .fromResource(pin))
                                    .title("" + mapDTOList.get(i).getAddress())
                                    .snippet(mapDTOList.get(i).getDistance()));
                            Log.i(getClass().getName(), "info adapter ");
                            // The tag carries the whole RepairDTO so a marker can be mapped back
                            // to its data.
                            marker.setTag(mapDTOList.get(i));
                            // The camera is moved for each marker, so after the loop it is centred
                            // at zoom 11 on the last point in the list, which intiView makes the
                            // shop.
                            mMaps.moveCamera(CameraUpdateFactory
                                    .newCameraPosition(new CameraPosition.Builder().target(latLng).zoom(11).build()));
                        }
                        mMaps.getUiSettings().setAllGesturesEnabled(true);
                        // Any marker click asks for the route from entry 0 to entry 1. Unlike the
                        // loop above, it parses the raw strings, so the fallback position is not
                        // used here. Returning true consumes the click, which suppresses the map's
                        // default behaviour of centring and opening the info window.
                        mMaps.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                            @Override
                            public boolean onMarkerClick(Marker marker) {
                                if(mapDTOList.size()>= 2)
                                { // from and to
                                    LatLng origin = new LatLng(Double.parseDouble(mapDTOList.get(0).getLat()), Double.parseDouble(mapDTOList.get(0).getLong()));
                                    LatLng dest = new LatLng(Double.parseDouble(mapDTOList.get(1).getLat()), Double.parseDouble(mapDTOList.get(1).getLong()));
                                    mMaps.getUiSettings().setAllGesturesEnabled(true);
                                    getDirectionsUrl(origin, dest);
                                }
                                return true;
                            }
                        });

                    }
                }
            });
        }
    }

    List<RepairDTO> mapList = new ArrayList<>();
    RepairDTO repairDTO = null;

    private RecyclerView.OnScrollListener recyclerViewOnScrollListener = new RecyclerView.OnScrollListener()
    {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            int visibleItemCount = linearLayoutManager.getChildCount();
            int totalItemCount = linearLayoutManager.getItemCount();
            int pastVisibleItems = linearLayoutManager.findFirstVisibleItemPosition();

            if (isLoading) {
                if ((visibleItemCount + pastVisibleItems) >= totalItemCount) {
                    if (pastVisibleItems >= 0 && totalItemCount >= 4) {
                        isLoading = false;
                        callShopRatingApi(shopId);
                    }
                }
            }
        }
    };

    /**
     * This method starts navigation to dest through a google.navigation URI, and fetches the route
     * from origin to dest from the Directions API (DownloadTask) to draw it on the map.
     */
    private String getDirectionsUrl(LatLng origin, LatLng dest) {

        // Origin of route
        String str_origin = "origin=" + origin.latitude + "," + origin.longitude;

        // Destination of route
        String str_dest = "destination=" + dest.latitude + "," + dest.longitude;

        // The request is built from three query parameters. For example, origin 1.5,2.5 and
        // destination 3.5,4.5 give "origin=1.5,2.5&destination=3.5,4.5&key=…" appended after
        // "json?".
        String key = "key=" + MainActivity.MAP_API_KEY;

        // Building the parameters to the web service
        String parameters = str_origin + "&" + str_dest + "&" + key;

        // Output format
        String output = "json";

        // Building the url to the web service
        String url = "https://maps.googleapis.com/maps/api/directions/" + output + "?" + parameters;
        Uri gmmIntentUri = Uri.parse("google.navigation:q=" + dest.latitude + "," + dest.longitude);
        // Create an Intent from gmmIntentUri. Set the action to ACTION_VIEW
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
        // Make the Intent explicit by setting the Google Maps package
        mapIntent.setPackage("com.google.android.apps.maps");
        // Attempt to start an activity that can handle the Intent
        if(mapIntent.resolveActivity(context.getPackageManager()) != null)
            startActivity(mapIntent);
        // execute must be called on the main thread, which holds here because both callers are UI
        // click handlers. The returned url is not used by either caller.
        new DownloadTask().execute(url);

        return url;
    }

    /**
     * Blocking network read, meant to be called only from DownloadTask.doInBackground. Lines are
     * joined without separators, which is harmless for JSON. Any exception inside the try,
     * including a ClassCastException if the URL is not https, is logged and yields "". Only a
     * failure while closing in the finally block propagates as IOException.
     */
    private String downloadUrl(String strUrl) throws IOException {
        String data = "";
        InputStream iStream = null;
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(strUrl);

            // Creating an http connection to communcate with url
            urlConnection = (HttpsURLConnection) url.openConnection();

            // Connecting to url
            urlConnection.connect();

            // Reading data from url
            iStream = urlConnection.getInputStream();

            BufferedReader br = new BufferedReader(new InputStreamReader(iStream));

            StringBuffer sb = new StringBuffer();

            String line = "";
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }

            data = sb.toString();

            // The reader is closed on success. In the finally block the underlying stream is also
            // closed and the connection is released whether or not reading succeeded.
            br.close();

        } catch (Exception e) {
            Log.d("Exception url", e.toString());
        } finally {
            if (iStream != null)
                iStream.close();
            if (urlConnection != null)
                urlConnection.disconnect();
        }
        return data;
    }

    /**
     * All request methods in this class follow the same pattern. If there is no network they show
     * a dialog. If the web service directory is missing or empty they start BaseUrlTask and show a
     * check-connection dialog, without retrying the request. Otherwise they send name/value pairs
     * with the session auth token through YourAsyncTask, and the callback runs when the response
     * arrives.
     */
    public void callShopDetailApi(String shop_id, String vehicleId, String lat, String lng)
    {
        new HashMap<>();
        final AppSession appSession = new AppSession(context);
        if (!utilities.isNetworkAvailable())
            utilities.dialogOK(context, "", this.context.getResources().getString(R.string.network_error),
                    context.getString(R.string.ok), false);
        else {
            // getUrls() is checked for null, but getResult() is not, so a stored URL object
            // without a result would throw here.
            if (appSession.getUrls() != null && appSession.getUrls().getResult().getWebServiceDirectory() != null
                    && !appSession.getUrls().getResult().getWebServiceDirectory().equals("")) {
                // Each parameter is a map with exactly two keys, "name" and "value", collected in
                // an ordered list. That is the shape YourAsyncTask receives from every method in
                // this class.
                ArrayList<HashMap<String, String>> headersParams = new ArrayList<>();
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("name", "shop_id");
                hashMap.put("value", shop_id);
                headersParams.add(hashMap);
                hashMap = new HashMap<>();
                hashMap.put("name", "vehicle_id");
                hashMap.put("value", vehicleId);
                headersParams.add(hashMap);
                hashMap = new HashMap<>();
                hashMap.put("name", "lat");
                hashMap.put("value", lat);
                headersParams.add(hashMap);
                hashMap = new HashMap<>();
                hashMap.put("name", "long");
                hashMap.put("value", lng);
                headersParams.add(hashMap);
                hashMap = new HashMap<>();
                hashMap.put("name", "notification_ids");
                // Holds "" when no ids were passed in the arguments.
                hashMap.put("value", notificationIds);
                headersParams.add(hashMap);
                new YourAsyncTask(context, new OnTaskCompleted() {
                    @Override
                    public void onTaskCompleted(String response)
                    {
                        try {
                            // Only JSON object bodies are handled. An array, a bare value or an
                            // empty response is silently ignored, and a malformed body throws into
                            // the catch, which only prints the stack trace.
                            if (new JSONTokener(response).nextValue() instanceof JSONObject) {
                                JSONObject jsonObject = new JSONObject(response);
                                String message = jsonObject.optString("message");

                                boolean isSuccess = jsonObject.optBoolean("success");
                                boolean isExpire = jsonObject.optBoolean("expire_token");

                                Gson gson = new Gson();
                                if (isSuccess) {
                                    // Both follow-up requests start before this response is
                                    // parsed. callShopTiming writes estimateDTOList, and so does
                                    // the weekly-timing branch below, so whichever of the two
                                    // writes happens later decides the list the appointment button
                                    // uses.
                                    callShopTiming(shop_id);
                                    callEstimageList1(appSession.getVehicleId(), shopId);
                                    if(jsonObject.optJSONObject("result") != null)
                                    {
                                        // setData runs before setAppointmentData because it
                                        // replaces title with the shop name, which
                                        // setAppointmentData then capitalises.
                                        shopDetailDTO = gson.fromJson(jsonObject.optJSONObject("result").toString(), ShopDetailDTO.class);
                                        setData(shopDetailDTO);
                                    }
                                    // The appointment list is shown only when the array is present
                                    // and non-empty. Otherwise the list keeps the visibility it
                                    // had in the layout.
                                    if(jsonObject.optJSONArray("appointments") != null && jsonObject.optJSONArray("appointments").length() > 0)
                                    {
                                        rv_appointment.setVisibility(View.VISIBLE);
                                        appointmentDTOList = gson.fromJson(jsonObject.optJSONArray("appointments").toString(),
                                                new TypeToken<ArrayList<AppointmentDTO>>() {}.getType());
                                        setAppointmentData(appointmentDTOList);
                                    }
                                    // Catalogs are kept only for delivery shops. They are not
                                    // displayed here; callShowWebPage turns them into URL and date
                                    // arrays when the catalog button is tapped.
                                    if( "Delivery".equals(shop_type) && jsonObject.optJSONArray("catalogs") != null && jsonObject.optJSONArray("catalogs").length() > 0 )
                                    {
                                        catalogDTOList = new ArrayList<>();
                                        catalogDTOList = gson.fromJson(jsonObject.optJSONArray("catalogs").toString(),
                                                new TypeToken<ArrayList<PromotionDTO>>() {}.getType());
                                    }
                                    // Coupons fill rvShopPromotion and featured items fill
                                    // rvShopDiscount, each as a horizontal list with its own click
                                    // callback. Both assign the same couponsAdapter field, so
                                    // afterwards it refers to the featured adapter whenever
                                    // featured items exist.
                                    if(jsonObject.optJSONArray("coupons") != null && jsonObject.optJSONArray("coupons").length() > 0 )
                                    {
                                        couponsDTOList = new ArrayList<>();
                                        couponsDTOList = gson.fromJson(jsonObject.optJSONArray("coupons").toString(),
                                                new TypeToken<ArrayList<CouponsDTO>>() {}.getType());
                                        rvShopPromotion.setVisibility(View.VISIBLE);
                                        LinearLayoutManager layoutManager = new LinearLayoutManager(context,LinearLayoutManager.HORIZONTAL,false);
                                        rvShopPromotion.setLayoutManager(layoutManager);
                                        couponsAdapter = new CouponsAdapter(context,    couponsDTOList, onItemClickCoupons, "coupons");
                                        rvShopPromotion.setAdapter(couponsAdapter);
                                        tv_promotion.setVisibility(View.VISIBLE);
                                    } else {
                                        rvShopPromotion.setVisibility(View.GONE);
                                        tv_promotion.setVisibility(View.GONE);
                                    }
                                    if(jsonObject.optJSONArray("featured") != null && jsonObject.optJSONArray("featured").length() > 0)
                                    {
                                        featuredDTOList = new ArrayList<>();
                                        featuredDTOList = gson.fromJson(jsonObject.optJSONArray("featured").toString(),
                                                new TypeToken<ArrayList<CouponsDTO>>() {}.getType());
                                        rvShopDiscount.setVisibility(View.VISIBLE);
                                        LinearLayoutManager layoutManager = new LinearLayoutManager(context,LinearLayoutManager.HORIZONTAL,false);
                                        rvShopDiscount.setLayoutManager(layoutManager);
                                        couponsAdapter = new CouponsAdapter(context,    featuredDTOList, onItemClickFeatured, "featured");
                                        rvShopDiscount.setAdapter(couponsAdapter);
                                        tv_discount.setVisibility(View.VISIBLE);
                                    } else {
                                        rvShopDiscount.setVisibility(View.GONE);
                                        tv_discount.setVisibility(View.GONE);
                                    }
                                    if(jsonObject.optJSONArray("shop_weekly_timing") != null && jsonObject.optJSONArray("shop_weekly_timing").length() > 0)
                                    {
                                        // The weekly timings become estimateDTOList. onClick
                                        // passes its first element to AddAppointment.
                                        estimateDTOList = new ArrayList<>();
                                        estimateDTOList = gson.fromJson(jsonObject.optJSONArray("shop_weekly_timing").toString(),
                                                new TypeToken<ArrayList<EstimateDTO>>() {}.getType());

                                    } else {
                                        rvShopDiscount.setVisibility(View.GONE);
                                        tv_discount.setVisibility(View.GONE);
                                    }
                                } else {
                                    // An expired token clears the stored user and login flag
                                    // before showing the expiry dialog. Other failures are
                                    // ignored, leaving the screen with its layout defaults.
                                    if(isExpire)
                                    {
                                        appSession.setUser(null);
                                        appSession.setLogin(false);
                                        utilities.dialogExpireToken(getActivity(), "", getResources().getString(R.string.your_session_has_been_expired_please_login_again), getString(R.string.ok), false);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, headersParams, appSession.getUser().getAuthToken(), 0, true)
                        .execute(appSession.getUrls().getResult().getWebServiceDirectory() + "shop/detail");
            } else {
                // The current request is dropped; the user sees the check-connection dialog and
                // has to trigger the action again.
                new BaseUrlTask(context, false).execute("https://backend.example/service/api/auth2/baseUrl","",appSession.getLanguage());
                utilities.dialogOK(context, "", this.context.getResources().getString(R.string.check_connection), context.getString(R.string.ok), false);
            }
        }
    }

    /**
     * Loads one page of reviews, numbered by page. The first page replaces the list and may
     * collapse it to three rows. Later pages are appended to ratingDTOList and the existing
     * adapter is refreshed.
     */
    public void callShopRatingApi(String shopId)
    {
        new HashMap<>();
        final AppSession appSession = new AppSession(context);
        if (!utilities.isNetworkAvailable())
            utilities.dialogOK(context, "", this.context.getResources().getString(R.string.network_error),
                    context.getString(R.string.ok), false);
        else {
            if (appSession.getUrls() != null && appSession.getUrls().getResult().getWebServiceDirectory() != null
                    && !appSession.getUrls().getResult().getWebServiceDirectory().equals("")) {
                ArrayList<HashMap<String, String>> headersParams = new ArrayList<>();
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("name", "shop_id");
                hashMap.put("value", shopId);
                headersParams.add(hashMap);
                hashMap = new HashMap<>();
                hashMap.put("name", "page");
                // page is read now, when the request is built. Changes made by the callback affect
                // only the next request.
                hashMap.put("value", "" + page);
                headersParams.add(hashMap);
                new YourAsyncTask(context, new OnTaskCompleted() {
                    @Override
                    public void onTaskCompleted(String response) {
                        try {
                            if (new JSONTokener(response).nextValue() instanceof JSONObject) {
                                JSONObject jsonObject = new JSONObject(response);
                                String message = jsonObject.optString("message");

                                boolean isSuccess = jsonObject.optBoolean("success");
                                boolean isExpire = jsonObject.optBoolean("expire_token");

                                Gson gson = new Gson();
                                if (isSuccess) {
                                    rv_rating.setVisibility(View.VISIBLE);
                                    if (jsonObject.optJSONArray("result") != null) {
                                        // Gson can return null for a JSON null, so the page is
                                        // checked for null below before use.
                                        ratingDTOLists = gson.fromJson(jsonObject.optJSONArray("result").toString(), new TypeToken<ArrayList<RatingDTO>>() {
                                        }.getType());
                                        tv_show_all_review.setVisibility(View.VISIBLE);
                                        if (ratingDTOLists != null) {
                                            // Example: if the first page returns 10 reviews, the
                                            // list holds 10, the header shows "(10 Reviews)", the
                                            // adapter is limited to three rows, btnClickStatus
                                            // becomes "3" and page becomes 2. If it returns 3 or
                                            // fewer, they are all shown, the show-all button is
                                            // hidden and page stays at 1.
                                            if (page == 1) {
                                                if (!ratingDTOList.isEmpty()) {
                                                    ratingDTOList.clear();
                                                }
                                                ratingDTOList.addAll(ratingDTOLists);

                                                if (ratingDTOList != null && ratingDTOList.size() > 0) {
                                                    // These texts overwrite the review counts setData
                                                    // wrote from the shop detail. After this callback
                                                    // they show how many reviews have been loaded.
                                                    tv_feedback_review.setText("Reviews("+ratingDTOList.size()+") - Your review counts. Please click the Star at the top.");
                                                    tv_review_text.setText("(" +ratingDTOList.size()+ " Reviews)");
                                                    if (ratingDTOList.size() > 3) {
                                                        btnClickStatus = "3";
                                                        ratingAdapter = new RatingAdapter(context,"3", 3, ratingDTOList, onItemClickRating);
                                                        rv_rating.setAdapter(ratingAdapter);
                                                        isLoading = true;
                                                        page = page + 1;
                                                    } else {
                                                        tv_show_all_review.setVisibility(View.GONE);
                                                        if (!ratingDTOList.isEmpty()){
                                                            ratingDTOList.clear();
                                                        }
                                                        ratingDTOList.addAll(ratingDTOLists);
                                                        ratingAdapter = new RatingAdapter(context,"",0,  ratingDTOList, onItemClickRating);
                                                        rv_rating.setAdapter(ratingAdapter);
                                                    }
                                                }
                                            } else {
                                                // A page of fewer than 10 reviews is treated as the
                                                // last one. For example, if page 2 returns 4
                                                // reviews, the list grows from 10 to 14 and the
                                                // button is hidden, although page still advances to
                                                // 3.
                                                if (ratingDTOLists.size() < 10) {
                                                    tv_show_all_review.setVisibility(View.GONE);
                                                }
                                                page = page + 1;
                                                isLoading = true;
                                                ratingDTOList.addAll(ratingDTOLists);
                                                // page goes beyond 1 only in the first-page branch
                                                // that also creates ratingAdapter, so the adapter
                                                // exists whenever this branch runs.
                                                ratingAdapter.notifyDataSetChanged();
                                            }
                                        }
                                    }
                                } else {
                                    //handle failure response
                                    if (isExpire) {
                                        appSession.setUser(null);
                                        appSession.setLogin(false);
                                        utilities.dialogExpireToken(getActivity(), "", getResources().getString(R.string.your_session_has_been_expired_please_login_again), getString(R.string.ok), false);
                                    }
                                    // On failure the show-all button is hidden, the list is hidden
                                    // if nothing was loaded, and isLoading is set to false.
                                    tv_show_all_review.setVisibility(View.GONE);
                                    if (ratingDTOList.isEmpty()) {
                                        rv_rating.setVisibility(View.GONE);
                                        tv_show_all_review.setVisibility(View.GONE);
                                    }
                                    isLoading = false;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, headersParams, appSession.getUser().getAuthToken(), 0, true)
                        .execute(appSession.getUrls().getResult().getWebServiceDirectory() + "shop/rating_list");
            } else {
                new BaseUrlTask(context, false).execute("https://backend.example/service/api/auth2/baseUrl","",appSession.getLanguage());
                utilities.dialogOK(context, "", this.context.getResources().getString(R.string.check_connection), context.getString(R.string.ok), false);
            }
        }
    }

    /**
     * Toggles the shop's favourite state on the server. Success is assumed to flip the state, so
     * the local favStatus and the bell tint are flipped without reading a new state from the
     * response. favStatus must have been filled by the detail response, because equals is called
     * on it.
     */
    void callFavoriteApi(String id){
        if (!utilities.isNetworkAvailable())
            utilities.dialogOK(getActivity(), "", getResources().getString(R.string.network_error),
                    getString(R.string.ok), false);
        else {
            if (appSession.getUrls() != null && appSession.getUrls().getResult().getWebServiceDirectory() != null
                    && !appSession.getUrls().getResult().getWebServiceDirectory().equals("")) {
                ArrayList<HashMap<String, String>> headersParams = new ArrayList<>();
                // Uses the shared hashMap field instead of a local map.
                hashMap = new HashMap<>();
                hashMap.put("name", "shop_id");
                hashMap.put("value", id);
                headersParams.add(hashMap);
                new YourAsyncTask(context, new OnTaskCompleted() {
                    @Override
                    public void onTaskCompleted(String response) {
                        try {
                            if (new JSONTokener(response).nextValue() instanceof JSONObject) {
                                JSONObject jsonObject = new JSONObject(response);
                                code = jsonObject.optInt("code");
                                message = jsonObject.optString("message");
                                success = jsonObject.optBoolean("success");
                                boolean isExpire = jsonObject.optBoolean("expire_token");

                                Gson gson = new Gson();
                                if (success) {
                                    ((MainActivity)context).iv_bell.setImageDrawable(context.getResources().getDrawable(R.drawable.shop_selected));
                                    // Example: favStatus "0" and a successful response make the
                                    // bell the star colour and set favStatus to "1"; the next
                                    // successful toggle turns it white and sets it back to "0".
                                    if(shopDetailDTO.getFavStatus().equals("0"))
                                    {
                                        ((MainActivity)context).iv_bell.setColorFilter(getContext().getResources().getColor(R.color.star_color));
                                        shopDetailDTO.setFavStatus("1");
                                    } else {
                                        ((MainActivity)context).iv_bell.setColorFilter(getContext().getResources().getColor(R.color.white));
                                        shopDetailDTO.setFavStatus("0");
                                    }

                                    Log.i("#############Fav Status" , shopDetailDTO.getFavStatus() ) ;
                                    Utilities.hideKeyboard();
                                } else {
                                    //handle failure response
                                    if (isExpire) {
                                        appSession.setUser(null);
                                        appSession.setLogin(false);
                                        utilities.dialogExpireToken(getActivity(), "", getResources().getString(R.string.your_session_has_been_expired_please_login_again), getString(R.string.ok), false);
                                    }
                                    Utilities.hideKeyboard();
                                    // Tags are removed from the server message with the pattern
                                    // <[^>]*>, so "<b>Already added</b>" is shown as "Already
                                    // added".
                                    utilities.dialogOK(context, "", message.replaceAll("\\<[^>]*>",""), "ok", false);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, headersParams, appSession.getUser().getAuthToken(), 0, true)
                        .execute(appSession.getUrls().getResult().getWebServiceDirectory() + "shop/add_remove_fav");
            } else {
                new BaseUrlTask(getActivity(), false).execute("https://backend.example/service/api/auth2/baseUrl","","", "");
                utilities.dialogOK(getActivity(), "", getResources().getString(R.string.check_connection), getString(R.string.ok), false);
            }
        }
    }

    /**
     * Fills the horizontal appointment strip. When appointments exist, it also shows the
     * capitalised shop name above it and sets the toolbar title to "My Shop". title must be
     * non-empty here, because substring(0, 1) throws on an empty string.
     */
    private void setAppointmentData(List<AppointmentDTO> appointmentDTO){
        Log.i(getClass().getName(),"detail size " + appointmentDTO.size()) ;
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        rv_appointment.setLayoutManager(layoutManager);
        appointmentAdapter = new AppointmentAdapter(context, appointmentDTO, onItemClickAppointment, "1");
        rv_appointment.setAdapter(appointmentAdapter);
        if(appointmentDTO.size() > 0)
        {
            TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
            tv_title.setVisibility(View.VISIBLE);
            // Only the first character is upper-cased. For example, "city auto" becomes "City
            // auto".
            String strTitle = title.substring(0, 1).toUpperCase() + title.substring(1);
            tv_title.setText("" + strTitle);
            ((MainActivity) context).mTitle.setVisibility(View.VISIBLE);
            ((MainActivity) context).mTitle.setText("My Shop");
        }
    }

    private void setData(ShopDetailDTO shopDetailDTO)
    {
        if(shopDetailDTO != null) {
            // title now holds the server's shop name. The chat button and setAppointmentData use
            // this value from here on.
            title = shopDetailDTO.getName() ;
            Log.i(getClass().getName(),"image path " + appSession.getUrls().getResult().getBaseUrl() + shopDetailDTO.getFilename()) ;
            // Picasso loads the image asynchronously into iv_details and shows the logo drawable
            // if loading fails.
            Picasso.with(context).load("http://backend.example/service/" + shopDetailDTO.getFilename()).error(R.drawable.logo).into(iv_details);
            // A missing contact number shows "Not Available". The tv_phone click handler checks
            // for null itself before calling.
            if (shopDetailDTO.getContactNumber() != null)
                tv_phone.setText(shopDetailDTO.getContactNumber());
            else
                tv_phone.setText("Not Available");
            tv_review.setText(shopDetailDTO.getRating());
            tv_review_text.setText("(" + shopDetailDTO.getReview() + " Reviews)");
            if (shopDetailDTO.getSpecialities() != null)
                tv_specialities.setText(shopDetailDTO.getSpecialities());
            else
                tv_specialities.setText("TBD");
            tv_setting.setText(shopDetailDTO.getAddress());
            tv_weblink.setText("Web Site");
            tv_feedback_review.setText("Reviews(" + shopDetailDTO.getReview() + ") - Your review counts. Please click the Star at the top.");
            // The bell tint mirrors favStatus: "1" is the star colour and any other value is
            // white. callFavoriteApi later flips it locally.
            if(shopDetailDTO.getFavStatus().equals("1"))
                ((MainActivity)context).iv_bell.setColorFilter(getContext().getResources().getColor(R.color.star_color));
            else
                ((MainActivity)context).iv_bell.setColorFilter(getContext().getResources().getColor(R.color.white));
            // Rating status "2" removes the toolbar rating entry. Any other value turns the phone
            // icon into a star that opens RatingView, replacing the call listener set in
            // onViewCreated.
            if(shopDetailDTO.getRatingStatus().equals("2")) {
                rl_add_your_feedback.setVisibility(View.GONE);
                ((MainActivity) context).hidePhone() ;
            } else {
                rl_add_your_feedback.setVisibility(View.GONE);
                ((MainActivity)context).showPhone();
                ((MainActivity)context).iv_phone.setImageDrawable(context.getResources().getDrawable(R.drawable.star_icon)) ;
                ((MainActivity)context).iv_phone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        fragment = new RatingView();
                        bundle = new Bundle();
                        bundle.putString("shop_id", shopId);
                        fragment.setArguments(bundle);
                        replaceFragmentWithBack(R.id.container, fragment, "RatingView", "ShopDetails");
                    }
                });


            }
        }
    }

    @Override
    public void onClick(View v) {
        // Switches on view ids. Views without a case, such as tv_appoinment on delivery shops,
        // which gets no listener, simply do nothing.
        switch (v.getId())
        {
            case R.id.rl_add_your_feedback:
                fragment = new RatingView();
                bundle = new Bundle();
                bundle.putString("shop_id", shopId);
                fragment.setArguments(bundle);
                replaceFragmentWithBack(R.id.container, fragment, "RatingView", "ShopDetails");
                break;

            case R.id.tv_catalog:
                callShowWebPage(shopId) ;
                break ;

            // The static AddAppointment.classStatus is set before the fragment is pushed, so it is
            // shared by every AddAppointment instance. If no weekly timings were loaded, get(0)
            // throws IndexOutOfBoundsException; the catch only logs it and the screen stays where
            // it is.
            case R.id.tv_appoinment:
                try {
                    fragment = new AddAppointment();
                    AddAppointment.classStatus = "shopdetails";
                    bundle = new Bundle();
                    bundle.putString("shop_id", shopId);
                    bundle.putSerializable("dto", estimateDTOList.get(0));
                    fragment.setArguments(bundle);
                    replaceFragmentWithBack(R.id.container, fragment, "AddAppointment", "AppointmentDetails");
                } catch (Exception e) {
                    Log.d("exceptionshopclass", e.toString());
                }
                break;

            case R.id.ll_estimate:
            case R.id.tv_estimate:
                // Delivery shops first check for pending orders, which decides between the order
                // dialog and the order list. Other shops go to the estimate flow, which decides
                // between AddEstimate and EstimateList.
                if(shop_type.equals("Delivery"))
                    callDeliveryEstimate(shopId);
                else
                    callEstimageList(appSession.getVehicleId(), shopId);
                break;
            case R.id.tv_phone:
                OnPermissonResult onPermissonResult = new OnPermissonResult() {
                    @Override
                    public void onPermissionResult(boolean isSuccess) {
                        // Both conditions must hold: permission granted and a contact number
                        // present. Otherwise nothing happens.
                        if(isSuccess && shopDetailDTO.getContactNumber() != null)
                        {
                            Intent phoneIntent = new Intent(Intent.ACTION_CALL);
                            phoneIntent.setData(Uri.parse("tel:"+shopDetailDTO.getContactNumber()));
                            startActivity(phoneIntent);
                        }
                    }
                } ;
                utilities.checkPermissionPhone(getActivity(), onPermissonResult);
                break;
            case R.id.tv_setting:
                // Parses the argument strings directly, without setMap's missing-value check, so a
                // shop coordinate of "0.0" routes to 0,0. mMaps must already be set by setMap's
                // callback.
                LatLng origin = new LatLng(Double.parseDouble(currentLat), Double.parseDouble(currentLong));
                LatLng dest = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
                mMaps.getUiSettings().setAllGesturesEnabled(true);
                getDirectionsUrl(origin, dest);
                break;
            case R.id.tv_show_all_review:
                // Example: after a first page of 10, the first tap swaps in an unlimited adapter
                // showing all 10 and renames the button "Load more". Each later tap requests page
                // 2, 3 and so on, until a short page hides the button.
                if(ratingDTOList != null && ratingDTOList.size() > 0) {
                    if(btnClickStatus.equals("3")) {
                        ratingAdapter = new RatingAdapter(context, "",0, ratingDTOList, onItemClickRating);
                        rv_rating.setAdapter(ratingAdapter);
                        tv_show_all_review.setText("Load more");
                        btnClickStatus = "load_more";
                    } else if (btnClickStatus.equals("load_more")) {
                        callShopRatingApi(shopId);
                    }
                }
                break;
            case R.id.tv_weblink: {
                Fragment fragment = new Shopwebview();
                Bundle bundle = new Bundle();
                bundle.putString("shop_id", shopId);
                // Server values replace the field defaults only when they are non-empty, and they
                // stay in the fields for later taps.
                if(shopDetailDTO.getWeblink()!=null && !shopDetailDTO.getWeblink().isEmpty()){
                    shop_web_link = shopDetailDTO.getWeblink();
                }
                bundle.putString("URL", shop_web_link);
                if(shopDetailDTO.getAdUrl()!=null && !shopDetailDTO.getAdUrl().isEmpty()){
                    shop_adUrl = shopDetailDTO.getAdUrl();
                }
                bundle.putString("banner_ad_url", shop_adUrl);
                fragment.setArguments(bundle);
                replaceFragmentWithBack(R.id.container, fragment, "Shopwebview", "ShopDetails");
                break;
            }
        }
    }

    /**
     * Fallbacks sent to Shopwebview and CatalogView when the shop detail has no web link or ad
     * URL.
     */
    String shop_web_link = "http://www.shop.example";
    String shop_adUrl = "";

    /**
     * Opens CatalogView for this shop. The URL and date arrays are added only when the first
     * catalog has an image, and they are index-aligned. For example, two catalogs give two-element
     * arrays of base URL plus "/" plus image, and their dates in the same order.
     */
    void callShowWebPage(String shopId){
        Fragment fragment = new CatalogView();
        Bundle bundle = new Bundle();
        bundle.putString("shop_id", shopId);
        if(catalogDTOList != null && !catalogDTOList.isEmpty() && catalogDTOList.get(0) != null && catalogDTOList.get(0).getImage()!=null && !catalogDTOList.get(0).getImage().isEmpty()){
            String [] c_urls = new String[catalogDTOList.size()];
            String [] c_dates = new String[catalogDTOList.size()];
            for(int i=0;i<catalogDTOList.size();i++){
                c_urls[i] = appSession.getUrls().getResult().getBaseUrl()  + "/" +catalogDTOList.get(i).getImage() ;
                c_dates[i] = catalogDTOList.get(i).getDate();
            }
            bundle.putStringArray("catalog_links", c_urls);
            bundle.putStringArray("catalog_dates", c_dates);
        }
        if(shopDetailDTO.getAdUrl()!=null && !shopDetailDTO.getAdUrl().isEmpty()){
            shop_adUrl = shopDetailDTO.getAdUrl();
        }
        bundle.putString("banner_ad_url", shop_adUrl);
        fragment.setArguments(bundle);
        replaceFragmentWithBack(R.id.container, fragment, "CatalogView", "ShopDetails");
    }
    // delivery code

        String deliveryType = "";
        String deliveryName = "";
        String deliveryPhone = "";
        String deliveryAddress = "";
        EditText [] et_array;
        EditText [] et_array_code;
        EditText [] et_array_qty;
        boolean item_entry_error = false;
        /**
         * Scratch array. askOrderSelections overwrites it with the split parts of each stored
         * entry.
         */
        String [] item = {"code" ,"name", "price", "qty", "cost"};
        ArrayList<String> item_list = new ArrayList<String>();

    /**
     * Builds the order dialog from the delivery_order layout with nine item rows, each with a
     * code, a name and a quantity. It is prefilled from the previous attempt. A single message is
     * chosen by priority, and fields that are still missing get red hints. Pressing ADD validates
     * the input and either reopens this dialog with what was entered or hands the items to
     * placeDeliveryOrder.
     */
    private void askOrderSelections(final ArrayList<String> order_item_list, String name, String phone, String addr, String type) {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(context);
        final String[] category_string = {"Delivery", "Pickup"};
        final String[] category_enum = {"Delivery","Pickup"};

        View mView = LayoutInflater.from(context).inflate(R.layout.delivery_order, null);
        final EditText et_name = (EditText) mView.findViewById(R.id.et_name);
        final EditText et_phone = (EditText) mView.findViewById(R.id.et_phone);
        final EditText et_address = (EditText) mView.findViewById(R.id.et_address);

        // The three arrays are index-aligned by row: index i of each refers to the same row.
        // item_list is built from these nine rows, so it never holds more entries than there are
        // rows to fill back.
        et_array = new EditText[]{
                (EditText) mView.findViewById(R.id.et_item1),
                (EditText) mView.findViewById(R.id.et_item2),
                (EditText) mView.findViewById(R.id.et_item3),
                (EditText) mView.findViewById(R.id.et_item4),
                (EditText) mView.findViewById(R.id.et_item5),
                (EditText) mView.findViewById(R.id.et_item6),
                (EditText) mView.findViewById(R.id.et_item7),
                (EditText) mView.findViewById(R.id.et_item8),
                (EditText) mView.findViewById(R.id.et_item9)
        };

        et_array_qty = new EditText[]{
                (EditText) mView.findViewById(R.id.et_item1_qty),
                (EditText) mView.findViewById(R.id.et_item2_qty),
                (EditText) mView.findViewById(R.id.et_item3_qty),
                (EditText) mView.findViewById(R.id.et_item4_qty),
                (EditText) mView.findViewById(R.id.et_item5_qty),
                (EditText) mView.findViewById(R.id.et_item6_qty),
                (EditText) mView.findViewById(R.id.et_item7_qty),
                (EditText) mView.findViewById(R.id.et_item8_qty),
                (EditText) mView.findViewById(R.id.et_item9_qty)
        };
        et_array_code = new EditText[]{
                (EditText) mView.findViewById(R.id.et_item1_code),
                (EditText) mView.findViewById(R.id.et_item2_code),
                (EditText) mView.findViewById(R.id.et_item3_code),
                (EditText) mView.findViewById(R.id.et_item4_code),
                (EditText) mView.findViewById(R.id.et_item5_code),
                (EditText) mView.findViewById(R.id.et_item6_code),
                (EditText) mView.findViewById(R.id.et_item7_code),
                (EditText) mView.findViewById(R.id.et_item8_code),
                (EditText) mView.findViewById(R.id.et_item9_code)
        };

        int i=0;
        int defaultIndex = 0;
        item_entry_error = false;

        // entries are stored as "code=name=qty"
        if (!order_item_list.isEmpty()) {
            for (i = 0; i < order_item_list.size(); i++) {
                // Example: "000000=Pizza=2" gives code, name and quantity. For "12=Soda=", split
                // drops the trailing empty string and returns two parts, so the quantity branch
                // marks an error and shows a red hint.
                item = order_item_list.get(i).split("=");
                if (item.length > 0 && !item[0].isEmpty()) {
                    et_array_code[i].setText(item[0]);
                }
                if (item.length > 1 && !item[1].isEmpty()) {
                    et_array[i].setText(item[1]);
                }
                if (item.length > 2 && !item[2].isEmpty()) {
                    et_array_qty[i].setText(item[2]);
                } else {
                    item_entry_error = true;
                    et_array_qty[i].setHintTextColor(Color.RED);
                    et_array_qty[i].setHint("Enter Quantity");
                }
            }
        }
        // Messages are chosen by priority: items and quantities first, then the delivery address,
        // then the pickup name and phone. A non-empty deliveryType means there was an earlier
        // attempt, so an empty item list is reported then but not on the first opening.
        if (item_entry_error || (!deliveryType.isEmpty() && order_item_list.isEmpty())) {
            mBuilder.setMessage("Please enter items and qty.");
        } else if (type.equals("Delivery") && addr.isEmpty()) {
            mBuilder.setMessage("Please enter Name, Phone and Address for Delivery");
        } else if (type.equals("Pickup") && (name.isEmpty()  || phone.isEmpty())) {
            mBuilder.setMessage("Please enter Name and Phone for Pickup");
            deliveryType =    "Pickup";
            defaultIndex = 1;
            // AlertDialog.Builder keeps only the last setSingleChoiceItems call, so the one a few
            // lines below replaces this one.
            mBuilder.setSingleChoiceItems(category_string, defaultIndex, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    deliveryType = category_enum[1];
                }
            });
        }
        // Before any attempt (deliveryType "") the fields are simply filled with the given values.
        // After one, empty name and phone get red hints. The address hint depends on the type
        // being "Delivery".
        if (!deliveryType.isEmpty() && name.isEmpty()) {
            et_name.setHintTextColor(Color.RED);
            et_name.setHint("Please enter contact name");
        } else {
            et_name.setText(name);
        }
        if (!deliveryType.isEmpty() && phone.isEmpty()) {
            et_phone.setHintTextColor(Color.RED);
            et_phone.setHint("Please enter contact phone");
        } else {
            et_phone.setText(phone);
        }
        if (type.equals("Delivery") && addr.isEmpty()) {
            et_address.setHintTextColor(Color.RED);
            et_address.setHint("Please enter delivery address");
        } else {
            et_address.setText(addr);
        }
        // Preselects Pickup only when that was the last choice; otherwise the first choice,
        // Delivery, is preselected.
        defaultIndex = deliveryType.equals("Pickup")?1:0;
        mBuilder.setSingleChoiceItems(category_string, defaultIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deliveryType = category_enum[which];
            }
        });
        // Any type other than Pickup defaults to Delivery, matching the preselected first choice.
        // Pressing ADD without touching the list therefore orders a delivery.
        if(!deliveryType.equals("Pickup")) {
            deliveryType = category_enum[0];
        }

        mBuilder.setIcon(R.drawable.logo_confeti_48);
        mBuilder.setView(mView);

        // The builder's buttons dismiss the dialog before this runs. Any retry therefore opens a
        // fresh dialog through a recursive call to askOrderSelections, and the input is carried
        // over in the parameters.
        mBuilder.setPositiveButton("ADD", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                deliveryAddress = et_address.getText().toString();
                deliveryName = et_name.getText().toString();
                deliveryPhone = et_phone.getText().toString();

                item_list.clear();
                // j is the next insert index and always equals item_list.size(), so entries keep
                // row order without gaps.
                int i, j=0;
                item_entry_error = false;
                // Rows with an empty name are skipped, even if they have a code or quantity. A
                // named row with no quantity sets the error flag but is still added, so the retry
                // dialog can show it.
                for (i = 0; i < et_array.length; i++) {
                    if (!et_array[i].getText().toString().isEmpty()) {
                        String item_code = et_array_code[i].getText().toString();
                        String item_name = et_array[i].getText().toString();
                        String item_qty = et_array_qty[i].getText().toString();
                        if (item_name.isEmpty() || item_qty.isEmpty()) {
                            item_entry_error = true;
                        }
                        if(item_code.isEmpty()) {
                            // An empty code is stored as "000000", so every entry has three
                            // "="-separated parts.
                            item_code = "000000";
                        }
                        item_list.add(j++, item_code+"="+item_name + "=" + item_qty);
                    }
                }
                // Validation runs in this order: items, delivery contact details, pickup contact
                // details. Any failure reopens the dialog with the current input. Only fully valid
                // input reaches placeDeliveryOrder.
                if (item_entry_error || item_list.isEmpty()) {
                    askOrderSelections(item_list, deliveryName, deliveryPhone, deliveryAddress, deliveryType);
                } else if (deliveryType.equals("Delivery") && (deliveryAddress.isEmpty() || deliveryName.isEmpty() || deliveryPhone.isEmpty())) {
                    askOrderSelections(item_list, deliveryName, deliveryPhone, deliveryAddress, deliveryType);
                } else if (deliveryType.equals("Pickup") && (deliveryName.isEmpty() || deliveryPhone.isEmpty())) {
                    askOrderSelections(item_list, deliveryName, deliveryPhone, deliveryAddress, deliveryType);
                }
                else
                    placeDeliveryOrder(item_list);
            }
        });
        mBuilder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The address is cleared but name, phone and items are kept. "Cancelled" is
                // non-empty, so the next opening treats it as a previous attempt when choosing
                // hints and messages.
                deliveryAddress = "";
                deliveryType = "Cancelled";
            }
        });
        AlertDialog mDialog = mBuilder.create();
        mDialog.show();
    }

    /**
     * Delivery orders always start by checking for pending orders.
     */
    public void callDeliveryEstimate(String shopId){
        checkDeliveryExist(shopId);
    }

    /**
     * Opens the list of this shop's delivery orders instead of starting a new one.
     */
    void gotoShowOrderlist(){
        fragment = new DeliveryOrderList();
        bundle = new Bundle();
        bundle.putString("shop_id", shopId);
        fragment.setArguments(bundle);
        replaceFragmentWithBack(R.id.container, fragment, "DeliveryOrderList", "ShopDetails");
    }

    /**
     * Asks the server for pending delivery orders of this shop. A count above zero opens the order
     * list; zero, or a failure response, opens the order dialog with the state kept from earlier
     * attempts.
     */
    public void checkDeliveryExist(final String shopId){
        new HashMap<>();
        final AppSession appSession = new AppSession(context);
        if (!utilities.isNetworkAvailable())
            utilities.dialogOK(context, "", this.context.getResources().getString(R.string.network_error),
                    context.getString(R.string.ok), false);
        else {
            if (appSession.getUrls() != null && appSession.getUrls().getResult().getWebServiceDirectory() != null
                    && !appSession.getUrls().getResult().getWebServiceDirectory().equals("")) {
                ArrayList<HashMap<String, String>> headersParams = new ArrayList<>();
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("name", "page");
                hashMap.put("value", "" + 1);
                headersParams.add(hashMap);
                hashMap = new HashMap<>();
                hashMap.put("name", "shop_id");
                hashMap.put("value", shopId);
                headersParams.add(hashMap);
                new YourAsyncTask(context, new OnTaskCompleted() {
                    @Override
                    public void onTaskCompleted(String response) {
                        try {
                            if (new JSONTokener(response).nextValue() instanceof JSONObject) {
                                JSONObject jsonObject = new JSONObject(response);
                                String message = jsonObject.optString("message");

                                boolean isSuccess = jsonObject.optBoolean("success");

                                Gson gson = new Gson();
                                if (isSuccess) {
                                    // "result" holds the number of pending orders
                                    int result = jsonObject.optInt("result", 0);
                                    if(result == 0)
                                        askOrderSelections(item_list, deliveryName, deliveryPhone, deliveryAddress, deliveryType);
                                    else
                                        gotoShowOrderlist();
                                } else {
                                    //handle failure response
                                    askOrderSelections(item_list, deliveryName, deliveryPhone, deliveryAddress, deliveryType);
                                    isLoading = false;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, headersParams, appSession.getUser().getAuthToken(), 0, true)
                        .execute(appSession.getUrls().getResult().getWebServiceDirectory() + "delivery/checkpending");
            } else {
                new BaseUrlTask(context, false).execute("https://backend.example/service/api/auth2/baseUrl","",appSession.getLanguage());
                utilities.dialogOK(context, "", this.context.getResources().getString(R.string.check_connection), context.getString(R.string.ok), false);
            }
        }
    }

    /**
     * Nothing happens for an empty list. Otherwise the items in "code=name=qty" form, the chosen
     * type and the contact details go to DeliveryEstimate, with from_list set to "1".
     */
    void placeDeliveryOrder(ArrayList<String> item_list){
        if(!item_list.isEmpty() ) {
            // go to DeliverEstimate fragment
            fragment = new DeliveryEstimate();
            bundle = new Bundle();
            bundle.putString("shop_id", shopId);
            bundle.putString("from_list", "1");
            bundle.putStringArrayList("item_list", item_list);
            bundle.putString("delivery_type", deliveryType);
            bundle.putString("name", deliveryName);
            bundle.putString("phone", deliveryPhone);
            bundle.putString("address", deliveryAddress);
            fragment.setArguments(bundle);
            replaceFragmentWithBack(R.id.container, fragment, "DeliveryEstimate", "ShopDetails");
        }
    }

    /**
     * Fetches the first page of this vehicle's estimates with this shop. No estimates, or a failed
     * response, opens AddEstimate with blank fields and from_list "1". Existing estimates open
     * EstimateList, whose bundle has no from_list key.
     */
    public void callEstimageList(String vehicleId, final String shopId){
        new HashMap<>();
        final AppSession appSession = new AppSession(context);
        if (!utilities.isNetworkAvailable())
            utilities.dialogOK(context, "", this.context.getResources().getString(R.string.network_error),
                    context.getString(R.string.ok), false);
        else {
            if (appSession.getUrls() != null && appSession.getUrls().getResult().getWebServiceDirectory() != null
                    && !appSession.getUrls().getResult().getWebServiceDirectory().equals("")) {
                ArrayList<HashMap<String, String>> headersParams = new ArrayList<>();
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("name", "page");
                hashMap.put("value", "" + 1);
                headersParams.add(hashMap);
                hashMap = new HashMap<>();
                hashMap.put("name", "vehicle_id");
                hashMap.put("value", vehicleId);
                headersParams.add(hashMap);
                hashMap = new HashMap<>();
                hashMap.put("name", "shop_id");
                hashMap.put("value", shopId);
                headersParams.add(hashMap);
                new YourAsyncTask(context, new OnTaskCompleted() {
                    @Override
                    public void onTaskCompleted(String response) {
                        try {
                            if (new JSONTokener(response).nextValue() instanceof JSONObject) {
                                JSONObject jsonObject = new JSONObject(response);
                                String message = jsonObject.optString("message");

                                boolean isSuccess = jsonObject.optBoolean("success");

                                Gson gson = new Gson();
                                if (isSuccess) {
                                    if(jsonObject.optJSONArray("result") != null)
                                    {
                                        // When "result" is absent, estimateDTOLists keeps the
                                        // value from an earlier call, so a stale non-empty list
                                        // can still lead to EstimateList.
                                        estimateDTOLists = gson.fromJson(jsonObject.optJSONArray("result").toString(),
                                                new TypeToken<ArrayList<EstimateDTO>>() {}.getType());
                                    }
                                    Log.i(getClass().getName(),"list size " + estimateDTOList.isEmpty()) ;
                                    if(estimateDTOLists.isEmpty()) {
                                        fragment = new AddEstimate();
                                        bundle = new Bundle();
                                        bundle.putString("shop_id", shopId);
                                        bundle.putString("is_drivable", "");
                                        bundle.putString("safe_place","");
                                        bundle.putString("need_ride", "");
                                        bundle.putString("is_tow_needed", "");
                                        bundle.putString("high_priority", "");
                                        bundle.putString("description", "");
                                        bundle.putString("from_list", "1");
                                        fragment.setArguments(bundle);
                                        replaceFragmentWithBack(R.id.container, fragment, "AddEstimate", "ShopDetails");
                                    } else {
                                        fragment = new EstimateList();
                                        bundle = new Bundle();
                                        bundle.putString("shop_id", shopId);
                                        bundle.putString("is_drivable", "");
                                        bundle.putString("safe_place","");
                                        bundle.putString("need_ride", "");
                                        bundle.putString("is_tow_needed", "");
                                        bundle.putString("high_priority", "");
                                        bundle.putString("description", "");
                                        fragment.setArguments(bundle);
                                        replaceFragmentWithBack(R.id.container, fragment, "EstimateList", "ShopDetails");
                                    }
                                } else {
                                    //handle failure response
                                    Log.i(getClass().getName(),"list size " + estimateDTOList.isEmpty()) ;
                                    fragment = new AddEstimate();
                                    bundle = new Bundle();
                                    bundle.putString("shop_id", shopId);
                                    bundle.putString("is_drivable", "");
                                    bundle.putString("need_ride", "");
                                    bundle.putString("safe_place","");
                                    bundle.putString("is_tow_needed", "");
                                    bundle.putString("high_priority", "");
                                    bundle.putString("description", "");
                                    bundle.putString("from_list", "1");

                                    fragment.setArguments(bundle);
                                    replaceFragmentWithBack(R.id.container, fragment, "AddEstimate", "ShopDetails");
                                    isLoading = false;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, headersParams, appSession.getUser().getAuthToken(), 0, true)
                        .execute(appSession.getUrls().getResult().getWebServiceDirectory() + "shop/estimate_list");
            } else {
                new BaseUrlTask(context, false).execute("https://backend.example/service/api/auth2/baseUrl","",appSession.getLanguage());
                utilities.dialogOK(context, "", this.context.getResources().getString(R.string.check_connection), context.getString(R.string.ok), false);
            }
        }
    }

    /**
     * position indexes couponsDTOList, the same list given to the coupons adapter, so the two must
     * stay in step. Replacing the list without a new adapter would show the wrong item.
     */
    private OnItemClickListener.OnItemClickCallback onItemClickCoupons = new OnItemClickListener.OnItemClickCallback() {
        @Override
        public void onItemClicked(View v, int position) {
            final CouponsDTO shopItem = couponsDTOList.get(position) ;
            String imageUrl = appSession.getUrls().getResult().getBaseUrl() + "/" +shopItem .getImageUrl() ;
            if (imageUrl.contains("https:"))
                imageUrl = imageUrl.replace("https:", "http:");
            imageDialogCoupons(shopItem) ;
            Log.i(getClass().getName(), "click");
        }
    };

    /**
     * Same as the coupons callback, but backed by featuredDTOList and the featured adapter.
     */
    private OnItemClickListener.OnItemClickCallback onItemClickFeatured = new OnItemClickListener.OnItemClickCallback() {
        @Override
        public void onItemClicked(View v, int position) {
            final CouponsDTO shopItem = featuredDTOList.get(position) ;
            String imageUrl = appSession.getUrls().getResult().getBaseUrl() + "/" +shopItem .getImageUrl() ;
            if (imageUrl.contains("https:"))
                imageUrl = imageUrl.replace("https:", "http:");
            imageDialogFeatured(shopItem) ;
            Log.i(getClass().getName(), "click");
        }
    };

    private OnItemClickListener.OnItemClickCallback onItemClickDiscount = new OnItemClickListener.OnItemClickCallback() {
        @Override
        public void onItemClicked(View v, int position) {
            final PromotionDTO shopItem = discountDTOList.get(position) ;
            String imageUrl = appSession.getUrls().getResult().getBaseUrl() + "/" +shopItem .getImage() ;
            if (imageUrl.contains("https:"))
                imageUrl = imageUrl.replace("https:", "http:");
            imageDialog(imageUrl) ;
            Log.i(getClass().getName(), "click");
        }
    };
    /**
     * Shows a featured item: name, price, SKU, description and its image loaded by Picasso from
     * the base URL plus "/" plus the item path. The expiry line is hidden and a red custom title
     * is used. OK only dismisses the dialog.
     */
    private void imageDialogFeatured(CouponsDTO promotionDTO) {
        // Create an alert builder
        AlertDialog.Builder builder
                = new AlertDialog.Builder(context);

        View mView = LayoutInflater.from(context).inflate(R.layout.showimage_dialog, null);
        ImageView iv_image = (ImageView) mView.findViewById(R.id.iv_showimage);
        iv_image.setMaxHeight(200);
        TextView txtTitle = (TextView) mView.findViewById(R.id.txtTitle);
        TextView tvPrice = (TextView) mView.findViewById(R.id.tvPrice);
        TextView tvSku = (TextView) mView.findViewById(R.id.tvSku);
        TextView tvDescription = (TextView) mView.findViewById(R.id.tvDescription);
        TextView tvExpires = (TextView) mView.findViewById(R.id.tvExpires);

        tvExpires.setVisibility(View.GONE);
        txtTitle.setText(promotionDTO.getName());
        tvPrice.setText(promotionDTO.getPrice());
        tvSku.setText(promotionDTO.getSku());
        tvDescription.setText(promotionDTO.getText1());
        String imageUrl = appSession.getUrls().getResult().getBaseUrl() + "/" +promotionDTO .getImageUrl() ;
        Picasso.with(context).load(imageUrl).into(iv_image);
        builder.setView(mView);
        TextView tv = new TextView(context);
        tv.setText("Contact us for the Best Deals in town.");
        tv.setPadding(10, 10, 10, 10);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.RED);
        tv.setTextSize(16);
        builder.setCustomTitle(tv);

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                new OnPermissonResult() {
                    @Override
                    public void onPermissionResult(boolean isSuccess) {
                    }
                } ;
            }
        });
        // create and show the alert dialog
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Coupons reuse the same layout as featured items. The SKU field shows the promo code, the
     * expiry field shows the end date, and the price is centred.
     */
    private void imageDialogCoupons(CouponsDTO promotionDTO) {
        // Create an alert builder
        AlertDialog.Builder builder
                = new AlertDialog.Builder(context);

        View mView = LayoutInflater.from(context).inflate(R.layout.showimage_dialog, null);
        ImageView iv_image = (ImageView) mView.findViewById(R.id.iv_showimage);
        TextView txtTitle = (TextView) mView.findViewById(R.id.txtTitle);
        TextView tvPrice = (TextView) mView.findViewById(R.id.tvPrice);
        TextView tvSku = (TextView) mView.findViewById(R.id.tvSku);
        TextView tvDescription = (TextView) mView.findViewById(R.id.tvDescription);
        TextView tvExpires = (TextView) mView.findViewById(R.id.tvExpires);

        txtTitle.setText(promotionDTO.getName());
        tvPrice.setText(promotionDTO.getPrice());
        tvPrice.setGravity(Gravity.CENTER);
        tvSku.setText(promotionDTO.getPromocode());
        tvDescription.setText(promotionDTO.getDescription());
        tvExpires.setText(promotionDTO.getEndDate());
        String imageUrl = appSession.getUrls().getResult().getBaseUrl() + "/" +promotionDTO.getImageUrl() ;
        Picasso.with(context).load(imageUrl).into(iv_image);
        builder.setView(mView);
        TextView tv = new TextView(context);
        tv.setText("Contact us for the Best Deals in town.");
        tv.setPadding(10, 10, 10, 10);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.RED);
        tv.setTextSize(16);
        builder.setCustomTitle(tv);

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                new OnPermissonResult() {
                    @Override
                    public void onPermissionResult(boolean isSuccess) {
                    }
                } ;
            }
        });
        // create and show the alert dialog
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void imageDialog(String imageUrl) {
        // Create an alert builder
        AlertDialog.Builder builder
                = new AlertDialog.Builder(context);
        builder.setTitle("Thank YOU for shopping with us!");

        View mView = LayoutInflater.from(context).inflate(R.layout.showimage_dialog, null);
        ImageView iv_image = (ImageView) mView.findViewById(R.id.iv_showimage);
        Picasso.with(context).load(imageUrl).into(iv_image);
        builder.setView(mView);

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                new OnPermissonResult() {
                    @Override
                    public void onPermissionResult(boolean isSuccess) {
                    }
                } ;
            }
        });
        // create and show the alert dialog
        AlertDialog dialog = builder.create();
        dialog.show();
    }
    /**
     * Appointment and rating items only log when clicked; no screen is opened.
     */
    private OnItemClickListener.OnItemClickCallback onItemClickAppointment = new OnItemClickListener.OnItemClickCallback() {
        @Override
        public void onItemClicked(View v, int position) {
            Log.i(getClass().getName(), "Appointment Item clicked");
        }
    };

    private OnItemClickListener.OnItemClickCallback onItemClickRating = new OnItemClickListener.OnItemClickCallback() {
        @Override
        public void onItemClicked(View v, int position) {
            Log.i(getClass().getName(), "Rating Item clicked");
        }
    };

    /**
     * Shows the notifications passed in the arguments. The Dialog is kept in a field so onPause
     * can dismiss it. A transparent window background lets the layout's own shape show. Both
     * buttons dismiss it, reset the static status flag and report the ids as seen; only the yes
     * button checks first that there are ids to send.
     */
    public void dialogAlert(final Context context, String title_message)   {
        dialog = new Dialog(context);
        Window window = dialog.getWindow();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_box_notifications);
        window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView tv_title = (TextView) window.findViewById(R.id.tv_title);
        RecyclerView rv_alerts_list = (RecyclerView) window.findViewById(R.id.rv_alerts_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        rv_alerts_list.setLayoutManager(layoutManager);
        layoutManager.setAutoMeasureEnabled(true);
        rv_alerts_list.setNestedScrollingEnabled(false);
        rv_alerts_list.setHasFixedSize(false);
        issueAdapter = new NotificationListAdapter(context, notificationList, onItemClickCallback, R.layout.notification_list_items, false);
        rv_alerts_list.setAdapter(issueAdapter);
        tv_title.setText("" + title_message);
        TextView tv_message = (TextView) window.findViewById(R.id.tv_message);
        TextView tv_yes = (TextView) window.findViewById(R.id.tv_yes);
        TextView tv_no = (TextView) window.findViewById(R.id.tv_no);
        tv_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                status = false;
                if(notificationIds != null && ! notificationIds.isEmpty())
                    callNotificationsReadApi(notificationIds);
            }
        });
        tv_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                status = false;
                callNotificationsReadApi(notificationIds);
            }
        });
        dialog.show();
    }

    private OnItemClickListener.OnItemClickCallback onItemClickCallback = new OnItemClickListener.OnItemClickCallback() {
        @Override
        public void onItemClicked(View v, int position) {
            Log.i(getClass().getName(), "click");
        }
    };

    /**
     * Sends the comma-free string of ids from the arguments as a single "notification_id"
     * parameter to the seen endpoint. It follows the same network and directory checks as the
     * other requests.
     */
    public void callNotificationsReadApi(String notificationIds)
    {
        new HashMap<>();
        if (!utilities.isNetworkAvailable())
            utilities.dialogOK(context, "", this.context.getResources().getString(R.string.network_error),
                    context.getString(R.string.ok), false);
        else {
            if (appSession.getUrls() != null && appSession.getUrls().getResult().getWebServiceDirectory() != null
                    && !appSession.getUrls().getResult().getWebServiceDirectory().equals("")) {
                ArrayList<HashMap<String, String>> headersParams = new ArrayList<>();
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("name", "notification_id");
                hashMap.put("value", notificationIds);
                headersParams.add(hashMap);
                new YourAsyncTask(context, new OnTaskCompleted() {
                    @Override
                    public void onTaskCompleted(String response) {
                        try {
                            if (new JSONTokener(response).nextValue() instanceof JSONObject) {
                                JSONObject jsonObject = new JSONObject(response);
                                String message = jsonObject.optString("message");
                                boolean isSuccess = jsonObject.optBoolean("success");
                                boolean isExpire = jsonObject.optBoolean("expire_token");

                                Gson gson = new Gson();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, headersParams, appSession.getUser().getAuthToken(), 0, true)
                        .execute(appSession.getUrls().getResult().getWebServiceDirectory() + "auth2/notification_s_seen");
            } else {
                new BaseUrlTask(context, false).execute("https://backend.example/service/api/auth2/baseUrl","",appSession.getLanguage());
                utilities.dialogOK(context, "", this.context.getResources().getString(R.string.check_connection), context.getString(R.string.ok), false);
            }
        }
    }

    /**
     * Requests the same estimate_list endpoint as callEstimageList but opens no screen. On a
     * failure with an expired token it logs the user out, like the detail request.
     */
    public void callEstimageList1(String vehicleId,final String shopId){
        new HashMap<>();
        if (!utilities.isNetworkAvailable())
            utilities.dialogOK(context, "", this.context.getResources().getString(R.string.network_error),
                    context.getString(R.string.ok), false);
        else {
            if (appSession.getUrls() != null && appSession.getUrls().getResult().getWebServiceDirectory() != null
                    && !appSession.getUrls().getResult().getWebServiceDirectory().equals("")) {
                ArrayList<HashMap<String, String>> headersParams = new ArrayList<>();
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("name", "page");
                hashMap.put("value", "" + 1);
                headersParams.add(hashMap);
                hashMap = new HashMap<>();
                hashMap.put("name", "vehicle_id");
                hashMap.put("value", vehicleId);
                headersParams.add(hashMap);
                hashMap = new HashMap<>();
                hashMap.put("name", "shop_id");
                hashMap.put("value", shopId);
                headersParams.add(hashMap);
                new YourAsyncTask(context, new OnTaskCompleted() {
                    @Override
                    public void onTaskCompleted(String response) {
                        try {
                            if (new JSONTokener(response).nextValue() instanceof JSONObject) {
                                JSONObject jsonObject = new JSONObject(response);
                                String message = jsonObject.optString("message");
                                boolean isSuccess = jsonObject.optBoolean("success");
                                boolean isExpire = jsonObject.optBoolean("expire_token");

                                Gson gson = new Gson();
                                if (isSuccess) {
                                    jsonObject.optJSONArray("result");
                                } else {
                                    Log.i(getClass().getName(),"list size " + estimateDTOList.isEmpty()) ;
                                    //handle failure response
                                    if (isExpire) {
                                        appSession.setUser(null);
                                        appSession.setLogin(false);
                                        utilities.dialogExpireToken(getActivity(), "", getResources().getString(R.string.your_session_has_been_expired_please_login_again), getString(R.string.ok), false);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, headersParams, appSession.getUser().getAuthToken(), 0, true)
                        .execute(appSession.getUrls().getResult().getWebServiceDirectory() + "shop/estimate_list");
            } else {
                new BaseUrlTask(context, false).execute("https://backend.example/service/api/auth2/baseUrl","",appSession.getLanguage());
                utilities.dialogOK(context, "", this.context.getResources().getString(R.string.check_connection), context.getString(R.string.ok), false);
            }
        }
    }

    /**
     * Loads this shop's timings from the holiday endpoint. A successful response with a result
     * replaces estimateDTOList, whose first element the appointment button passes to
     * AddAppointment.
     */
    public void callShopTiming(final String shopId){
        new HashMap<>();
        if (!utilities.isNetworkAvailable())
            utilities.dialogOK(context, "", this.context.getResources().getString(R.string.network_error),
                    context.getString(R.string.ok), false);
        else {
            if (appSession.getUrls() != null && appSession.getUrls().getResult().getWebServiceDirectory() != null
                    && !appSession.getUrls().getResult().getWebServiceDirectory().equals("")) {
                ArrayList<HashMap<String, String>> headersParams = new ArrayList<>();
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("name", "shop_id");
                hashMap.put("value", shopId);
                headersParams.add(hashMap);
                new YourAsyncTask(context, new OnTaskCompleted() {
                    @Override
                    public void onTaskCompleted(String response) {
                        try {
                            if (new JSONTokener(response).nextValue() instanceof JSONObject) {
                                JSONObject jsonObject = new JSONObject(response);
                                String message = jsonObject.optString("message");

                                boolean isSuccess = jsonObject.optBoolean("success");
                                boolean isExpire = jsonObject.optBoolean("expire_token");

                                Gson gson = new Gson();
                                if (isSuccess) {
                                    if (jsonObject.optJSONArray("result") != null) {
                                        estimateDTOList = new ArrayList<>();
                                        estimateDTOList = gson.fromJson(jsonObject.optJSONArray("result").toString(), new TypeToken<ArrayList<EstimateDTO>>() {}.getType());
                                    }
                                } else {
                                    Log.i(getClass().getName(),"list size " + estimateDTOList.isEmpty()) ;
                                    //handle failure response
                                    if (isExpire) {
                                        appSession.setUser(null);
                                        appSession.setLogin(false);
                                        utilities.dialogExpireToken(getActivity(), "", getResources().getString(R.string.your_session_has_been_expired_please_login_again), getString(R.string.ok), false);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, headersParams, appSession.getUser().getAuthToken(), 0, true)
                        .execute(appSession.getUrls().getResult().getWebServiceDirectory() + "shop/get_shop_holiday");
            } else {
                new BaseUrlTask(context, false).execute("https://backend.example/service/api/auth2/baseUrl","",appSession.getLanguage());
                utilities.dialogOK(context, "", this.context.getResources().getString(R.string.check_connection), context.getString(R.string.ok), false);
            }
        }
    }

    /**
     * Runs downloadUrl off the main thread. onPostExecute runs on the main thread, which is where
     * AsyncTask requires execute to be called, so ParserTask can be chained from there. A failed
     * download passes "" on to the parser.
     */
    private class DownloadTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... url) {

            String data = "";

            try {
                data = downloadUrl(url[0]);
            } catch (Exception e) {
                Log.d("Background Task", e.toString());
            }
            return data;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            ParserTask parserTask = new ParserTask();
            parserTask.execute(result);
        }
    }

    /**
     * Parses the directions JSON in the background with DirectionsJSONParser into routes, each a
     * list of points with "lat" and "lng" strings. A parse failure returns null, which
     * onPostExecute then reaches and catches, so no line is drawn.
     */
    private class ParserTask extends AsyncTask<String, Integer, List<List<HashMap<String, String>>>> {

        @Override
        protected List<List<HashMap<String, String>>> doInBackground(
                String... jsonData) {

            JSONObject jObject;
            List<List<HashMap<String, String>>> routes = null;

            try {
                jObject = new JSONObject(jsonData[0]);
                DirectionsJSONParser parser = new DirectionsJSONParser();
                routes = parser.parse(jObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return routes;
        }

        @Override
        protected void onPostExecute(List<List<HashMap<String, String>>> result) {
            ArrayList points = null;
            PolylineOptions lineOptions = null;
            MarkerOptions markerOptions = new MarkerOptions();

            try {
                // lineOptions is recreated for each route, so only the last route's polyline
                // reaches addPolyline. A null result throws here and is caught, and nothing is
                // drawn.
                for (int i = 0; i < result.size(); i++) {
                    points = new ArrayList();
                    lineOptions = new PolylineOptions();

                    List<HashMap<String, String>> path = result.get(i);

                    for (int j = 0; j < path.size(); j++) {
                        HashMap<String, String> point = path.get(j);

                        double lat = Double.parseDouble(point.get("lat"));
                        double lng = Double.parseDouble(point.get("lng"));
                        LatLng position = new LatLng(lat, lng);

                        points.add(position);
                    }
                    lineOptions.addAll(points);
                    // The polyline width is 5 screen pixels, and its colour comes from the
                    // dark_gray resource.
                    lineOptions.width(5);
                    lineOptions.color(getResources().getColor(R.color.dark_gray));

                }
                if (lineOptions != null) {
                    mMaps.addPolyline(lineOptions);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        Log.d("onPause", "onPause");
        // Dismisses the notification dialog when the fragment pauses, so its window does not
        // outlive the screen that showed it.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog.hide();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("onResume", "onResume");
    }
}
