/*
 * Lists repair or assistance shops near a search point in two paged lists, one fed by the
 * shop/list request and one by the shop/yelplist request, and pins them on a map. onCreate reads
 * the search options from the arguments. onViewCreated resolves the device coordinates, with
 * fallbacks, builds the views and the map, then asks for page 1 of shop/list and, unless
 * class_status is "1", page 1 of shop/yelplist. Each response is parsed with Gson into RepairDTO
 * rows, added to the list behind its adapter, and handed through setDatainList to setMap, which
 * draws numbered pins. One scroll listener asks for the next page when a list's end is visible and
 * isLoading allows it. Tapping a shop/list row opens ShopDetails, and tapping a shop/yelplist row
 * offers a phone call behind a permission check.
 */
package com.valsatec.myproject.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.SmsManager;
import android.text.InputType;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valsatec.myproject.R;
import com.valsatec.myproject.activity.MainActivity;
import com.valsatec.myproject.adapter.RepairAdapter;
import com.valsatec.myproject.dto.NotificationListDTO;
import com.valsatec.myproject.dto.RepairDTO;
import com.valsatec.myproject.util.AppConstants;
import com.valsatec.myproject.util.AppSession;
import com.valsatec.myproject.util.BaseFragment;
import com.valsatec.myproject.util.BaseUrlTask;
import com.valsatec.myproject.util.GPSTracker;
import com.valsatec.myproject.util.OnItemClickListener;
import com.valsatec.myproject.util.OnPermissonResult;
import com.valsatec.myproject.util.OnTaskCompleted;
import com.valsatec.myproject.util.Utilities;
import com.valsatec.myproject.util.YourAsyncTask;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Extends BaseFragment, whose replaceFragmentWithBack opens ShopDetails. The fields below are
 * shared by the two request callbacks, the scroll listener and the map callbacks, so a change to
 * one path can affect the others.
 */
public class ShopList extends BaseFragment implements AppConstants {
    private Context context;
    private Utilities utilities;
    RepairAdapter adapter;
    private RecyclerView rvRepair, rvRepairYelp;
    private GPSTracker gpsTracker;
    /**
     * Working coordinates for setMap. Each call first resets them to the search centre, then
     * overwrites them with each shop's parsed coordinates in turn. A shop without usable
     * coordinates therefore takes the previous pin's position, or the centre if it comes first.
     */
    Double latitudeMap = 0.0, longitudeMap = 0.0;
    private GoogleMap googleMap;
    SupportMapFragment mSupportMapFragment;
    /**
     * Overwritten in onViewCreated from GPSTracker. They are the request and map centre whenever
     * no "lat"/"long" argument was given.
     */
    String currentLat = "0.0", currentLong = "0.0";
    private LinearLayoutManager linearLayoutManager, linearLayoutManagerYelp;
    private TextView tv_repair_shop, tv_yelprepair_shop, tv_norecord;
    private LinearLayout ll_shop, ll_repair_shop, ll_yelprepair_shop;
    private AppSession appSession;
    /**
     * "1" selects favourites mode: the menu-button toolbar, an extra fav=1 request field, and no
     * shop/yelplist request at all.
     */
    String class_status = "";
    String fromClass = "";
    /**
     * Set to the item count of the latest non-empty response from either list. alertSize is its
     * string form and is the number written into the tv_repair_shop header.
     */
    int alertsizeint = 0;
    String alertSize = "";
    String lastIssueDate = "";
    ImageView iv_map;
    String shopId = "";
    String shop_web_link = "http://www.garagefinder.example";
    /**
     * Assigned in both response loops with optDouble, so each ends holding the last result item's
     * "lat"/"lng", or NaN when that key is missing.
     */
    double shopLat;
    double shopLong;
    /**
     * Rebuilt on every row tap, so it only holds the tapped shop's notifications when ShopDetails
     * is opened.
     */
    List<NotificationListDTO> notificationList = new ArrayList<>();

    /**
     * Holds every loaded shop/list page and backs the adapter. repairDTOList below holds only the
     * latest response and is reset at the start of each callShopList.
     */
    List<RepairDTO> repairDTOLists = new ArrayList<>();
    List<RepairDTO> repairDTOList = new ArrayList<>();
    /**
     * Same pairing for shop/yelplist: yelprepairDTOLists accumulates pages and backs yelpadapter,
     * while yelprepairDTOList holds the latest response.
     */
    List<RepairDTO> yelprepairDTOLists = new ArrayList<>();
    List<RepairDTO> yelprepairDTOList = new ArrayList<>();
    /**
     * Next page numbers to request. Both are reset to 1 in onViewCreated and advance by one each
     * time a successful response is handled.
     */
    private int page = 1, yelpPage = 1;
    /**
     * Gate for paging. The scroll listener only requests a page while this is true and clears it
     * before requesting. A handled success sets it back, as does a missing network in
     * callShopList. A shop/list failure response leaves it false, which stops further scroll
     * requests.
     */
    private boolean isLoading = true;
    /**
     * Search options copied from the arguments. category_type can be rewritten in place by the
     * request builders, so later pages send the rewritten value.
     */
    private String shop_type = "", shop_lat = "", shop_lng = "", shop_problem = "", shop_speciality = "",category_type="";
    private String notificationIds="";

    /*reads the search options passed in the fragment arguments*/
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is null when the fragment was added without arguments; every option then
        // keeps its empty default and class_status "" means the non-favourites mode.
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("class_status")) {
                class_status = bundle.getString("class_status");
            }
            if (bundle.containsKey("shop_type")) {
                shop_type = bundle.getString("shop_type");
            }
            if (bundle.containsKey("category")) {
                category_type = bundle.getString("category");
            }
            // "lat" and "long" are string arguments. When present and non-empty they replace the
            // device position as the search and map centre in every request and in both map
            // methods.
            if (bundle.containsKey("lat")) {
                shop_lat = bundle.getString("lat");
            }
            if (bundle.containsKey("long")) {
                shop_lng = bundle.getString("long");
            }

            if (bundle.containsKey("problem")) {
                shop_problem = bundle.getString("problem");
            }

            if (bundle.containsKey("speciality")) {
                shop_speciality = bundle.getString("speciality");
            }
        }
    }

    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.repair_shops, container, false);
    }

    final int MY_PERMISSIONS_REQUEST_SEND_SMS = 100;


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The order below matters: context and utilities are used by everything after; the
        // coordinates must be resolved before initMap and the requests read them; initView must
        // run before callShopList, which writes tv_repair_shop on page 1.
        super.onViewCreated(view, savedInstanceState);

        // The host activity is cast to MainActivity throughout, so this fragment only works inside
        // that activity.
        context = getActivity();
        utilities = Utilities.getInstance(context);
        appSession = new AppSession(context);

        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        // Resetting totalText restarts pin numbering at 1 for a new view. mapText is the step
        // added for each pin drawn.
        totalText=0;

        mapText = 1;


        if (class_status.equals("1")) {
            initToolbar1();
        } else {
            initToolbar2();
        }

        gpsTracker = new GPSTracker(context);
        // The GPS values are turned into strings, so a position of 0.0 becomes the text "0.0",
        // which the checks below look for.
        this.currentLat = gpsTracker.getLatitude() + "";
        this.currentLong = gpsTracker.getLongitude() + "";

        // A "0.0" or empty reading is replaced by fixed fallback coordinates, so the requests and
        // map get a usable centre when no fix is available.
        if (currentLat != null && currentLat.equals("0.0") || currentLat.equals("")) {
            currentLat = "37.4220";
        }
        if (currentLong != null && currentLong.equals("0.0") || currentLong.equals("")) {
            currentLong = "-122.0840";
        }

        ((MainActivity) context).hideCar();
        ((MainActivity) context).hideCloud();
        ((MainActivity) context).hidePhone();
        ((MainActivity) context).hideBell();
        ((MainActivity) context).hideSpinner();
        ((MainActivity) context).showDelete();
        ((MainActivity) context).iv_delete.setImageDrawable(context.getResources().getDrawable(R.drawable.reload));
        // setOnClickListener replaces any listener the activity's shared delete view already had,
        // so a handler set for an earlier screen does not run here.
        try {
            ((MainActivity) context).iv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        // initView wires both RecyclerViews before any response can set an adapter on them.
        // initMap then shows the centre before pins arrive.
        initView(view);
        initMap();
        // Resetting both pages and clearing the accumulated rows makes a recreated view start a
        // fresh search instead of appending to the rows it had before.
        page = yelpPage = 1;
        repairDTOLists.clear();
        notificationList = new ArrayList<>();
        callShopList();
        Log.i(getClass().getName(),"totalText before "+totalText);
        if(fromClass.equals("notificationType")) {
        }
        // The shop/yelplist request is only sent outside favourites mode, so in that mode its
        // section stays hidden.
        yelprepairDTOLists.clear();
        if (!class_status.equals("1")) {
            callYelpList();
        }
    }

    /* here initialize all the views*/
    private void initView(View view) {

        iv_map = view.findViewById(R.id.iv_map);
        tv_yelprepair_shop = view.findViewById(R.id.tv_yelprepair_shop);
        // The shop/yelplist header stays hidden until a non-empty shop/yelplist response shows it.
        tv_yelprepair_shop.setVisibility(View.GONE);
        tv_repair_shop = view.findViewById(R.id.tv_repair_shop);

        if (class_status.equals("1")) {
            tv_repair_shop.setEnabled(true);
        } else {
            tv_repair_shop.setEnabled(true);
        }
        try {
            // Tapping the shop/list header opens the dialog that asks for a shop's phone number
            // and calls it.
            tv_repair_shop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogShopPhone();
                }
            });
        }catch (Exception e){e.printStackTrace();}

        tv_norecord = view.findViewById(R.id.tv_norecord);

        ll_shop = view.findViewById(R.id.ll_shop);
        ll_repair_shop = view.findViewById(R.id.ll_repair_shop);
        ll_yelprepair_shop = view.findViewById(R.id.ll_yelprepair_shop);
        // Both lists get their own vertical LinearLayoutManager but share one scroll listener,
        // which tells them apart by the RecyclerView it is handed.
        rvRepair = view.findViewById(R.id.rv_repairlist);
        linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        rvRepair.setLayoutManager(linearLayoutManager);
        rvRepair.addOnScrollListener(recyclerViewOnScrollListener);

        rvRepairYelp = view.findViewById(R.id.rv_repairlistYelp);
        linearLayoutManagerYelp = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        rvRepairYelp.setLayoutManager(linearLayoutManagerYelp);
        rvRepairYelp.addOnScrollListener(recyclerViewOnScrollListener);

    }

    /*asks for the next page of a list once its end has been scrolled into view*/
    private RecyclerView.OnScrollListener recyclerViewOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            // Defaults to the shop/list manager's figures and swaps in the shop/yelplist manager's
            // when that list is the one scrolling.
            int visibleItemCount = linearLayoutManager.getChildCount();
            int totalItemCount = linearLayoutManager.getItemCount();
            int pastVisiblesItems = linearLayoutManager.findFirstVisibleItemPosition();

            if (recyclerView == rvRepairYelp) {
                visibleItemCount = linearLayoutManagerYelp.getChildCount();
                totalItemCount = linearLayoutManagerYelp.getItemCount();
                pastVisiblesItems = linearLayoutManagerYelp.findFirstVisibleItemPosition();
            }

            // Fires when the last visible row reaches the end. For example, with 10 rows, the
            // first visible at index 6 and 4 rows visible, 6 + 4 = 10 >= 10 and the next page is
            // requested.
            if (isLoading && (visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                // findFirstVisibleItemPosition gives -1 when nothing is laid out, and a total of 0
                // means an empty list; both cases send no request.
                if (pastVisiblesItems >= 0) {
                    if (totalItemCount >= 1) {
                        // Cleared before the request so further scroll events for the same
                        // position cannot send a duplicate request. The response handler sets it
                        // back.
                        isLoading = false;
                        // Any RecyclerView other than rvRepair is treated as the shop/yelplist
                        // list.
                        if (recyclerView == rvRepair) callShopList(); else callYelpList();
                    }
                }
            }
        }
    };


    /**
     * Sends the shopmessage field as one SMS to phone, but only inside the permission callback
     * after utilities.checkPermissionPhone reports a grant. A null phone sends nothing.
     */
    void callSMS(final String phone, final String message) {
        if (phone == null || phone == "") {

        } else {
            OnPermissonResult permissionCallback = new OnPermissonResult() {
                @Override
                public void onPermissionResult(boolean isPermissionGranted) {
                    if (isPermissionGranted) {
                        SmsManager smsManager = SmsManager.getDefault();
                        smsManager.sendTextMessage(phone, null, shopmessage, null, null);
                    }
                }
            };
            utilities.checkPermissionPhone(getActivity(), permissionCallback);
        }
    }

    /*call number dialog view*/
    private String shopPhone = "";
    private String shopmessage = "Let us connect via AutoLink Digital Platform. Please signup at www.autolink.example/shop";
    /**
     * Shows a dialog with a phone-keypad field. CALL reads the entered number and, when it is
     * non-empty, asks for the phone permission before dialling it.
     */
    String dialogShopPhone() {
        final AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle("Please help your shop join in your Digital Journey");
        alert.setMessage("Enter the phone number of your shop.");
        final EditText shopNo = new EditText(context);
        shopNo.setInputType(InputType.TYPE_CLASS_PHONE);
        alert.setView(shopNo);
        alert.setPositiveButton("CALL", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // The entered number is stored in shopPhone and copied into a final local, because
                // the permission callback runs later and captures that local.
                shopPhone = shopNo.getText().toString();
                if (shopPhone != null && !shopPhone.equals("")) {
                    final String phone = shopPhone;
                    OnPermissonResult permissionCallback = new OnPermissonResult() {
                        @Override
                        public void onPermissionResult(boolean isPermissionGranted) {
                            if (isPermissionGranted) {
                                // ACTION_CALL dials directly rather than opening the dialer, which
                                // is why it is only started inside the callback once permission is
                                // granted.
                                Intent intent = new Intent(Intent.ACTION_CALL);
                                intent.setData(Uri.parse("tel:" + phone));
                                startActivity(intent);
                            }
                        }
                    };
                    utilities.checkPermissionPhone(getActivity(), permissionCallback);
                }
            }
        });
        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                OnPermissonResult permissionCallback = new OnPermissonResult() {
                    @Override
                    public void onPermissionResult(boolean isPermissionGranted) {
                    }
                };
                // Cancel runs the same permission check, with a callback that does nothing on
                // either result.
                utilities.checkPermissionPhone(getActivity(), permissionCallback);
            }
        });
        alert.create().show();
        // show does not wait for input, so the value returned is shopPhone as it stood before this
        // dialog, either the previous entry or "".
        return shopPhone;
    }

    /*here set shop data in list and parse data for map pin with the help of list*/
    void setDatainList(List<RepairDTO> repairList) {
        // Each row is copied field by field into a new DTO through "" + value, so a null field
        // becomes the text "null". setMap's coordinate check tests for that text.
        List<RepairDTO> mapDTOList = new ArrayList<>();
        if (repairList.size() > 0) {
            for (int i = 0; i < repairList.size(); i++) {
                RepairDTO mapDTO = new RepairDTO();
                mapDTO.setLong("" + repairList.get(i).getLong());
                mapDTO.setAddress("" + repairList.get(i).getAddress());
                mapDTO.setAdminType("" + repairList.get(i).getAdminType());
                mapDTO.setContactNumber("" + repairList.get(i).getContactNumber());
                mapDTO.setFilename("" + repairList.get(i).getFilename());
                mapDTO.setId("" + repairList.get(i).getId());
                mapDTO.setImagePath("" + repairList.get(i).getImagePath());
                mapDTO.setLat("" + repairList.get(i).getLat());
                mapDTO.setLong("" + repairList.get(i).getLong());
                mapDTO.setName("" + repairList.get(i).getName());
                mapDTO.setRating("" + repairList.get(i).getRating());
                mapDTO.setReview("" + repairList.get(i).getReview());
                mapDTO.setStatus("" + repairList.get(i).getStatus());
                mapDTO.setDistance("" + repairList.get(i).getDistance());
                mapDTO.setFavStatus("" + repairList.get(i).getFavStatus());
                // Pin choice: favStatus "1" gives fav_location_icon. "0", null, "null" and any
                // other value give map_pin1.
                if (repairList.get(i).getFavStatus() != null && !repairList.get(i).getFavStatus().equals("null") && repairList.get(i).getFavStatus().equals("0")) {
                    mapDTO.setPin(R.drawable.map_pin1);
                } else if (repairList.get(i).getFavStatus() != null && !repairList.get(i).getFavStatus().equals("null") && repairList.get(i).getFavStatus().equals("1")) {
                    mapDTO.setPin(R.drawable.fav_location_icon);
                } else {
                    mapDTO.setPin(R.drawable.map_pin1);
                }
                mapDTOList.add(mapDTO);
            }
        }
        // Also called with an empty list, in which case setMap clears the map and draws no pins.
        setMap(mapDTOList);
    }

    /*opens the details of the tapped member shop*/
    private OnItemClickListener.OnItemClickCallback onItemClick = new OnItemClickListener.OnItemClickCallback() {


        @Override
        public void onItemClicked(View view, int position) {
            List<RepairDTO> repairDTOList = repairDTOLists; // the rows the adapter shows, all pages loaded
            // Sets the static ShopDetails.status flag before the details screen is created.
            ShopDetails.status = true;
            notificationIds = "";
            notificationList = new ArrayList<>();
            Bundle bundle = new Bundle();
            // The row is read by its adapter position from the accumulated list, and its fields
            // travel to ShopDetails as strings.
            bundle.putString("shop_id", repairDTOList.get(position).getId());
            bundle.putString("lat", repairDTOList.get(position).getLat());
            bundle.putString("long", repairDTOList.get(position).getLong());
            bundle.putString("address", repairDTOList.get(position).getAddress());
            bundle.putString("title", repairDTOList.get(position).getName());
            bundle.putString("currentLat", currentLat);
            bundle.putString("currentLong", currentLong);
            bundle.putString("class_status", class_status);
            // The distance gets an "m" suffix, so a distance of 1200 is passed as "1200m".
            bundle.putString("distance", repairDTOList.get(position).getDistance() + "m");
            // Each shop notification is copied into a new NotificationListDTO carrying its title,
            // estimate id and message, and its id is appended to notificationIds.
            for (int i=0 ;i< repairDTOList.get(position).getShopNotification().size();i++){
                NotificationListDTO notificationlistDto = new NotificationListDTO();
                notificationlistDto.setTitle(""+ repairDTOList.get(position).getShopNotification().get(i).getTitle());
                notificationlistDto.setEstimateId(""+ repairDTOList.get(position).getShopNotification().get(i).getEstimateId());
                notificationlistDto.setMessage(""+ repairDTOList.get(position).getShopNotification().get(i).getMessage());
                notificationList.add(notificationlistDto);
                // notificationList and notificationIds are reset at the start of each tap, so
                // they hold only this shop's entries.
                // Ids are joined with a comma and space, e.g. "12, 15".
                if(notificationIds.equals("")){
                    notificationIds = ""+ repairDTOList.get(position).getShopNotification().get(i).getId();
                }else{
                    notificationIds = notificationIds +", "+ repairDTOList.get(position).getShopNotification().get(i).getId();
                }
            }
            bundle.putString("notificationids",notificationIds);
            // The list is an ArrayList, which is Serializable, so it can go into the bundle with
            // putSerializable.
            bundle.putSerializable("notificationlist", (Serializable) notificationList);
            Fragment fragmentShopDetail = new ShopDetails();
            fragmentShopDetail.setArguments(bundle);
            // Replaces the container with ShopDetails and records the change on the back stack, so
            // back returns here.
            replaceFragmentWithBack(R.id.container, fragmentShopDetail, "ShopDetails", "ShopList");
        }
    };
    RepairAdapter yelpadapter;

    private OnItemClickListener.OnItemClickCallback onItemClickYelp = new OnItemClickListener.OnItemClickCallback() {

        @Override
        public void onItemClicked(View view, int position) {

            // yelprepairDTOLists is the adapter's list, so the position indexes it directly.
            yelpDialog(yelprepairDTOLists.get(position).getContactNumber());
        }
    };

    /*view phone call*/
    private void yelpDialog(final String phone) {
        final AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle("Please invite the Shop to Signup");
        LayoutInflater inflater = LayoutInflater.from(context);

        // Inflated with a null parent because the AlertDialog owns the view through setView.
        View dialogView = inflater.inflate(R.layout.yelpdialog, null);
        TextView tv_dialogText = dialogView.findViewById(R.id.tv_dialogtext);

        ImageView image = dialogView.findViewById(R.id.iv_dialogimage);

        TextView tv_dialog_phone = dialogView.findViewById(R.id.tv_dialogphone);
        // The number is shown as given, so a null phone shows the text "null".
        tv_dialog_phone.setText(" Shop Contact Number: " + phone);

        alert.setView(dialogView);

        alert.setPositiveButton("Call", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                OnPermissonResult permissionCallback = new OnPermissonResult() {
                    @Override
                    public void onPermissionResult(boolean isPermissionGranted) {
                        if (isPermissionGranted) {
                            // After a grant, a null or empty number does nothing, so no call is
                            // attempted.
                            if (phone == null || phone.equals("")) {

                            } else {
                                Intent intent = new Intent(Intent.ACTION_CALL);
                                intent.setData(Uri.parse("tel:" + phone));
                                startActivity(intent);
                            }
                        }
                    }
                };
                utilities.checkPermissionPhone(getActivity(), permissionCallback);
            }
        });
        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        alert.create().show();
    }

    /*here set title if class status =1 */
    private void initToolbar1() {
        ((MainActivity) context).mTitle.setVisibility(View.VISIBLE);
        ((MainActivity) getActivity()).crateMenuButton("My Favorite Shops");
        ColorDrawable colorDrawable = new ColorDrawable();

        int color = R.color.base_color;
        colorDrawable.setColor(getResources().getColor(color));
    }

    /*set title*/
    private void initToolbar2() {
        ((MainActivity) context).mTitle.setVisibility(View.VISIBLE);
        ((MainActivity) getActivity()).createBackButton("Repair Shops");
        ColorDrawable colorDrawable = new ColorDrawable();

        int color = R.color.base_color;
        colorDrawable.setColor(getResources().getColor(color));
    }

    /*loads the Yelp shop list for the current search and shows it below the member shops*/
    public void callYelpList() {

        // Only the latest response is reset here. The accumulated yelprepairDTOLists is only
        // cleared when a page-1 response arrives.
        yelprepairDTOList = new ArrayList<>();
        Map<String, String> map = new HashMap<>();
        if (!utilities.isNetworkAvailable()) {
            utilities.dialogOK(context, "", context.getResources().getString(R.string.network_error), context.getString(R.string.ok), false);
        } else if (appSession.getUrls() == null || appSession.getUrls().getResult().getWebServiceDirectory() == null || appSession.getUrls().getResult().getWebServiceDirectory().equals("")) {
            new BaseUrlTask(context, false).execute(new String[]{"https://auto.autolink.example/autolink/api/auth2/baseUrl", "", appSession.getLanguage()});
            utilities.dialogOK(context, "", context.getResources().getString(R.string.check_connection), context.getString(R.string.ok), false);
        } else {

            // Request fields are name/value maps added in a fixed order: username, page, lat,
            // long, admin_type, shop_type, category, problem and speciality.
            List<Map<String, String>> lisArg = new ArrayList<>();

            Map<String, String> mapId1 = new HashMap<>();
            mapId1.put("name", "username");
            mapId1.put("value", appSession.getUser().getUsername());
            lisArg.add(mapId1);

            Map<String, String> mapId2 = new HashMap<>();
            mapId2.put("name", "page");
            mapId2.put("value", yelpPage + "");
            lisArg.add(mapId2);

            Map<String, String> mapId3 = new HashMap<>();
            mapId3.put("name", "lat");
            // The "lat" argument wins over the device latitude when it is non-empty; "long" is
            // chosen the same way below.
            if (shop_lat != null && !shop_lat.equals("")) {
                mapId3.put("value", shop_lat);
            } else {
                mapId3.put("value", currentLat);
            }
            lisArg.add(mapId3);

            Map<String, String> mapId4 = new HashMap<>();
            mapId4.put("name", "long");
            if (shop_lng != null && !shop_lng.equals("")) {
                mapId4.put("value", shop_lng);
            } else {
                mapId4.put("value", currentLong);
            }
            lisArg.add(mapId4);

            Map<String, String> mapId5 = new HashMap<>();
            mapId5.put("name", "admin_type");
            mapId5.put("value", "Shop");
            lisArg.add(mapId5);

            // "Assistance" is the only shop_type passed through unchanged; any other value,
            // including "", is sent as "Repair".
            if (shop_type.equals("Assistance")) {
                Map<String, String> mapId6 = new HashMap<>();
                mapId6.put("name", "shop_type");
                mapId6.put("value", "Assistance");
                lisArg.add(mapId6);

                Map<String, String> mapId7 = new HashMap<>();
                mapId7.put("name", "category");
                // "Roadside Assistance", in any letter case, is sent as "Roadside". The rewrite is
                // stored in the field, so later pages and the other request send "Roadside" too.
                if (category_type.equalsIgnoreCase("Roadside Assistance")){
                    category_type="Roadside";
                }
                mapId7.put("value", category_type);
                lisArg.add(mapId7);
            } else {
                Map<String, String> mapId6 = new HashMap<>();
                mapId6.put("name", "shop_type");
                mapId6.put("value", "Repair");
                lisArg.add(mapId6);

                Map<String, String> mapId7 = new HashMap<>();
                mapId7.put("name", "category");
                // A category containing "Mobile", such as "Mobile Mechanic", becomes "Mobile".
                // "Shop", in any case, becomes "Repair". Any other value is sent unchanged.
                if (category_type.contains("Mobile")) {
                    category_type = "Mobile";
                } else if (category_type.equalsIgnoreCase("Shop")) {
                    category_type = "Repair";
                }
                mapId7.put("value", category_type);
                lisArg.add(mapId7);
            }

            Map<String, String> mapId8 = new HashMap<>();
            mapId8.put("name", "problem");
            mapId8.put("value", shop_problem);
            lisArg.add(mapId8);

            Map<String, String> mapId9 = new HashMap<>();
            mapId9.put("name", "speciality");
            mapId9.put("value", shop_speciality);
            lisArg.add(mapId9);

            OnTaskCompleted onVehicleList = new OnTaskCompleted() {
                @Override
                public void onTaskCompleted(String response) {
                    try {
                        // Only a top-level JSON object is handled. An array or plain value is
                        // ignored, and text that does not parse throws into the catch below.
                        if (new JSONTokener(response).nextValue() instanceof JSONObject) {
                            final JSONObject jsonObject = new JSONObject(response);
                            String message = "";
                            message = jsonObject.optString("message");
                            boolean flag = false;
                            flag = jsonObject.optBoolean("success");

                            boolean status = false;
                            status = jsonObject.optBoolean("expire_token");

                            Gson gson = new Gson();

                            if (flag) {
                                // get throws when "result" is absent, so the catch ends handling
                                // and the section, adapter and page stay as they were.
                                if (jsonObject.get("result")!=null) {

                                    yelprepairDTOList = new ArrayList<>();

                                    // The result array is parsed twice: Gson maps it into
                                    // RepairDTO rows, and the loop below reads each raw item.
                                    yelprepairDTOList = gson.fromJson(jsonObject.optJSONArray("result").toString(), new TypeToken<ArrayList<RepairDTO>>() {
                                    }.getType());

                                    JSONArray array_data = jsonObject.getJSONArray("result");
                                    String arrayFixValues[] = new String[array_data.length()];
                                    for (int i = 0; i < array_data.length(); i++) {
                                        JSONObject object = array_data.getJSONObject(i);
                                        shopLat = object.optDouble("lat");
                                        shopLong = object.optDouble("lng");
                                        arrayFixValues[i] = object.getString("name");
                                    }
                                    if (yelprepairDTOList.size() > 0) {
                                        // Gives the shop/yelplist section a layout weight based on
                                        // how many rows arrived.
                                        setllParams(ll_yelprepair_shop, yelprepairDTOList.size());
                                        ll_yelprepair_shop.setVisibility(View.VISIBLE);
                                        alertsizeint = yelprepairDTOList.size();
                                        alertSize = String.valueOf(alertsizeint);
                                        tv_yelprepair_shop.setVisibility(View.VISIBLE);
                                        // LinkMovementMethod makes any links in the header text
                                        // respond to taps.
                                        tv_yelprepair_shop.setMovementMethod(LinkMovementMethod.getInstance());
                                    } else {
                                        ll_yelprepair_shop.setVisibility(View.GONE);
                                        tv_yelprepair_shop.setVisibility(View.GONE);
                                    }
                                }
                                ll_shop.setVisibility(View.VISIBLE);
                                tv_norecord.setVisibility(View.GONE);
                                if (yelprepairDTOList != null) {
                                    // On page 1 any earlier rows are dropped, so a new search does
                                    // not append to the previous one.
                                    if(yelpPage == 1 && !yelprepairDTOLists.isEmpty()) {
                                        yelprepairDTOLists.clear();
                                    }
                                    yelprepairDTOLists.addAll(yelprepairDTOList);

                                    // A new adapter and layout manager are set over the whole
                                    // accumulated list after each page.
                                    yelpadapter = new RepairAdapter(context, yelprepairDTOLists, onItemClickYelp);
                                    LinearLayoutManager llm = new LinearLayoutManager(context);
                                    llm.setOrientation(LinearLayoutManager.VERTICAL);
                                    rvRepairYelp.setLayoutManager(llm);
                                    rvRepairYelp.setAdapter(yelpadapter);
                                    isLoading = true;
                                    // yelpPage moves on to this list's next page.
                                    yelpPage = yelpPage + 1;
                                }
                                // The shop/yelplist rows are only pinned when the latest shop/list
                                // response held no rows at the moment this response arrives.
                                if (repairDTOList == null || (repairDTOList != null && repairDTOList.size() == 0)) {
                                    setDatainList(yelprepairDTOList);
                                }
                            } else {
                                // An expired token clears the stored user, marks the session
                                // logged out and shows the expiry dialog.
                                if (status) {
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
            };

            // Sends lisArg with the user's auth token to shop/yelplist under the stored web
            // service directory. onVehicleList handles the response text.
            new YourAsyncTask(context, onVehicleList, lisArg, appSession.getUser().getAuthToken(), 0, true).execute(new String[]{appSession.getUrls().getResult().getWebServiceDirectory() + "shop/yelplist"});
        }
    }

    /*here get the data from server side in list for showing the number of shop and also fetching the data for map view*/
    public void callShopList() {
        // A new search's header shows 0 until a non-empty response replaces it. An empty or
        // failed response leaves it at 0; a later page keeps the count shown.
        if (page == 1) {
            this.alertSize = String.valueOf(0);
            tv_repair_shop.setText("GarageFinder Member Shops (" + alertSize + ") - Don't see your shop? Click here to invite your shop.");
        }

        // Reset before the request so a response without a "result" array leaves an empty list,
        // which then clears the map pins.
        repairDTOList = new ArrayList<>();
        Map<String, String> map = new HashMap<>();
        if (!utilities.isNetworkAvailable()) {
            utilities.dialogOK(context, "", context.getResources().getString(R.string.network_error), context.getString(R.string.ok), false);
            // Restored after the network dialog so a later scroll can try this page again.
            isLoading = true;
        } else if (appSession.getUrls() == null || appSession.getUrls().getResult().getWebServiceDirectory() == null || appSession.getUrls().getResult().getWebServiceDirectory().equals("")) {
            new BaseUrlTask(context, false).execute(new String[]{"https://auto.autolink.example/autolink/api/auth2/baseUrl", "", appSession.getLanguage()});
            utilities.dialogOK(context, "", context.getResources().getString(R.string.check_connection), context.getString(R.string.ok), false);
        } else {

            List<Map<String, String>> lisArg = new ArrayList<>();

            Map<String, String> mapId1 = new HashMap<>();
            mapId1.put("name", "username");
            mapId1.put("value", appSession.getUser().getUsername());
            lisArg.add(mapId1);

            Map<String, String> mapId2 = new HashMap<>();
            mapId2.put("name", "page");
            mapId2.put("value", page+"");
            lisArg.add(mapId2);

            Map<String, String> mapId3 = new HashMap<>();
            mapId3.put("name", "lat");
            if (shop_lat != null && !shop_lat.equals("")) {
                mapId3.put("value", shop_lat);
            } else {
                mapId3.put("value", currentLat);
            }
            lisArg.add(mapId3);

            Map<String, String> mapId4 = new HashMap<>();
            mapId4.put("name", "long");
            if (shop_lng != null && !shop_lng.equals("")) {
                mapId4.put("value", shop_lng);
            } else {
                mapId4.put("value", currentLong);
            }
            lisArg.add(mapId4);

            Map<String, String> mapId5 = new HashMap<>();
            mapId5.put("name", "admin_type");
            mapId5.put("value", "Shop");
            lisArg.add(mapId5);

            if (shop_type.equals("Assistance")) {
                Map<String, String> mapId6 = new HashMap<>();
                mapId6.put("name", "shop_type");
                mapId6.put("value", "Assistance");
                lisArg.add(mapId6);

                Map<String, String> mapId7 = new HashMap<>();
                mapId7.put("name", "category");
                if (category_type.equalsIgnoreCase("Roadside Assistance")){
                    category_type="Roadside";
                }
                mapId7.put("value", category_type);
                lisArg.add(mapId7);
            } else {
                Map<String, String> mapId6 = new HashMap<>();
                mapId6.put("name", "shop_type");
                mapId6.put("value", "Repair");
                lisArg.add(mapId6);

                Map<String, String> mapId7 = new HashMap<>();
                mapId7.put("name", "category");
                if (category_type.contains("Mobile")) {
                    category_type = "Mobile";
                } else if (category_type.equalsIgnoreCase("Shop")) {
                    category_type = "Repair";
                }
                mapId7.put("value", category_type);
                lisArg.add(mapId7);
            }

            Map<String, String> mapId8 = new HashMap<>();
            mapId8.put("name", "problem");
            mapId8.put("value", shop_problem);
            lisArg.add(mapId8);

            Map<String, String> mapId9 = new HashMap<>();
            mapId9.put("name", "speciality");
            mapId9.put("value", shop_speciality);
            lisArg.add(mapId9);

            // Only favourites mode adds fav=1, so the same endpoint can return just the favourite
            // shops.
            if (class_status.equals("1")) {
                Map<String, String> mapId10 = new HashMap<>();
                mapId10.put("name", "fav");
                mapId10.put("value", "1");
                lisArg.add(mapId10);
            }

            OnTaskCompleted onVehicleList = new OnTaskCompleted() {
                @Override
                public void onTaskCompleted(String response) {
                    try {
                        if (new JSONTokener(response).nextValue() instanceof JSONObject) {
                            final JSONObject jsonObject = new JSONObject(response);
                            String message = "";
                            message = jsonObject.optString("message");
                            boolean flag = false;
                            flag = jsonObject.optBoolean("success");
                            boolean status = false;
                            status = jsonObject.optBoolean("expire_token");

                            Gson gson = new Gson();

                            if (flag) {
                                // optJSONArray gives null for a missing or non-array "result",
                                // which skips parsing; the header then keeps the count it showed
                                // before.
                                if (jsonObject.optJSONArray("result")!=null) {
                                    repairDTOList = new ArrayList<>();

                                    repairDTOList = gson.fromJson(jsonObject.optJSONArray("result").toString(), new TypeToken<ArrayList<RepairDTO>>() {
                                    }.getType());

                                    JSONArray array_data = jsonObject.getJSONArray("result");
                                    for (int i = 0; i < array_data.length(); i++) {
                                        JSONObject object = array_data.getJSONObject(i);
                                        shopLat = object.optDouble("lat");
                                        shopLong = object.optDouble("lng");
                                    }
                                    // An empty page leaves the header and section weight
                                    // unchanged, so later empty pages keep the previous count.
                                    if (repairDTOList.size() > 0) {
                                        setllParams(ll_repair_shop, repairDTOList.size());
                                        ll_repair_shop.setVisibility(View.VISIBLE);
                                        alertsizeint = repairDTOList.size();
                                        alertSize = String.valueOf(alertsizeint);
                                        tv_repair_shop.setVisibility(View.VISIBLE);

                                        tv_repair_shop.setText("GarageFinder Member Shops (" + alertSize + ") - Don't see your shop? Click here to invite your shop.");

                                    }
                                }
                                ll_shop.setVisibility(View.VISIBLE);
                                tv_norecord.setVisibility(View.GONE);
                                // Always true here, because of the reset above, so every success
                                // re-pins the map with this response's rows only.
                                if (repairDTOList != null) {
                                    setDatainList(repairDTOList);
                                    // Page 1 builds the adapter over the accumulated list; later
                                    // pages append and notify. For example, page 1 with 10 rows
                                    // shows 10, and page 2 with 10 more shows 20 while page
                                    // becomes 3.
                                    if (page == 1) {
                                        if(!repairDTOLists.isEmpty()) {
                                            repairDTOLists.clear();
                                        }
                                        repairDTOLists.addAll(repairDTOList);
                                        adapter = new RepairAdapter(context, repairDTOLists, onItemClick);
                                        rvRepair.setAdapter(adapter);
                                        isLoading = true;
                                        page = page + 1;
                                    } else {
                                        page = page + 1;
                                        isLoading = true;
                                        repairDTOLists.addAll(repairDTOList);
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            } else {
                                if (status) {
                                    appSession.setUser(null);
                                    appSession.setLogin(false);
                                    utilities.dialogExpireToken(getActivity(), "", getResources().getString(R.string.your_session_has_been_expired_please_login_again), getString(R.string.ok), false);
                                }
                                // A failure stops paging, since the scroll listener needs
                                // isLoading to be true. The server's message is then shown in
                                // place of the list.
                                isLoading = false;
                                tv_norecord.setText(message + "");
                                tv_norecord.setVisibility(View.VISIBLE);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            // Same transport as shop/yelplist, sent to shop/list with this request's fields.
            new YourAsyncTask(context, onVehicleList, lisArg, appSession.getUser().getAuthToken(), 0, true).execute(new String[]{appSession.getUrls().getResult().getWebServiceDirectory() + "shop/list"});
        }

    }


    /*sets the layout weight of a list section from its item count*/
    void setllParams(LinearLayout ll_param, int itemSize) {
        int noOfItem;
        // Fewer rows give a larger weight. One row gives noOfItem 2 and weight 8 / 2 = 4, while
        // two or more give noOfItem 4 and weight 2. Callers only pass sizes above zero.
        if (itemSize >= 2) {
            noOfItem = 4;
        } else {
            noOfItem = 2;
        }
        int weight = 8 / noOfItem;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        params.weight = weight;
        ll_param.setLayoutParams(params);
    }

    /*here map will set on the view*/
    void initMap() {
        // The "lat" and "long" arguments take priority over the device position. Double.valueOf
        // throws on a value that is not a number.
        Double latitude = 0.0, longitude = 0.0;
        if (this.shop_lat != null && !this.shop_lat.equals("")) {
            latitude = Double.valueOf(this.shop_lat);
        } else if (this.currentLat != null) {
            latitude = Double.valueOf(this.currentLat);
        }

        if (this.shop_lng != null && !this.shop_lng.equals("")) {
            longitude = Double.valueOf(this.shop_lng);
        } else if (this.currentLong != null) {
            longitude = Double.valueOf(this.currentLong);
        }
        final LatLng latlng = new LatLng(latitude, longitude);
        // The map lives at R.id.mapwhere. When no fragment is found there, a new
        // SupportMapFragment is created and committed into that container.
        mSupportMapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.mapwhere);
        if (mSupportMapFragment == null) {
            FragmentManager fm = getFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            mSupportMapFragment = SupportMapFragment.newInstance();
            ft.replace(R.id.mapwhere, mSupportMapFragment).commit();
        }


        if (mSupportMapFragment != null) {
            // The callback runs once the map is ready. It clears the map, disables the map toolbar
            // and centres the camera on the search point without changing the zoom.
            mSupportMapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap mMap) {

                    // MapsInitializer.initialize prepares the Maps classes, such as
                    // BitmapDescriptorFactory, before they are used.
                    MapsInitializer.initialize(getContext());
                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    mMap.clear();
                    mMap.getUiSettings().setMapToolbarEnabled(false);

                    if (mMap != null) {

                        mMap.moveCamera(CameraUpdateFactory.newLatLng(latlng));
                    }

                }
            });
        }
    }

    /*places a numbered pin for each shop on the map and fits the camera to them*/
    void setMap(final List<RepairDTO> mapDTOList) {

        // The search centre is the default pin position, used for any shop whose coordinates fail
        // the check below.
        if (this.shop_lat != null && !this.shop_lat.equals("")) {
            latitudeMap = Double.valueOf(this.shop_lat);
        } else if (this.currentLat != null) {
            latitudeMap = Double.valueOf(this.currentLat);
        }
        if (this.shop_lng != null && !this.shop_lng.equals("")) {
            longitudeMap = Double.valueOf(this.shop_lng);
        } else if (this.currentLong != null) {
            longitudeMap = Double.valueOf(this.currentLong);
        }


        mSupportMapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.mapwhere);
        if (mSupportMapFragment == null) {
            FragmentManager fm = getFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            mSupportMapFragment = SupportMapFragment.newInstance();
            ft.replace(R.id.mapwhere, mSupportMapFragment).commit();
        }


        if (mSupportMapFragment != null) {
            mSupportMapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap mMap) {

                    MapsInitializer.initialize(getContext());
                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    // Clearing first means each call shows only the pins of the list it was given.
                    mMap.clear();
                    mMap.getUiSettings().setMapToolbarEnabled(false);

                    if (mMap != null) {
                        for (int i = 0; i < mapDTOList.size(); i++) {
                            // Coordinates are rejected when null, "null", "", "0.0" or "0.00000".
                            // A shop whose getLat is "null", from setDatainList's string
                            // conversion, is drawn at the previous coordinates.
                            if (mapDTOList.get(i).getLat() != null && !mapDTOList.get(i).getLat().equals("null") && !mapDTOList.get(i).getLat().equals("") && !mapDTOList.get(i).getLat().equals("0.0") && !mapDTOList.get(i).getLat().equals("0.00000")
                                    && mapDTOList.get(i).getLong() != null && !mapDTOList.get(i).getLong().equals("null") && !mapDTOList.get(i).getLong().equals("") && !mapDTOList.get(i).getLong().equals("0.0") && !mapDTOList.get(i).getLong().equals("0.00000")) {

                                latitudeMap = Double.parseDouble(mapDTOList.get(i).getLat());
                                longitudeMap = Double.parseDouble(mapDTOList.get(i).getLong());

                            }
                            LatLng latLng = new LatLng(latitudeMap, longitudeMap);
                            // The drawable id comes from setDatainList's favourite check. The pin
                            // number drawn on it comes from the totalText counter in
                            // writeTextOnDrawable.
                            int pin_id = mapDTOList.get(i).getPin();

                            Marker marker = mMap.addMarker(new MarkerOptions()
                                    .position(latLng).icon(BitmapDescriptorFactory.fromBitmap(writeTextOnDrawable(mapDTOList.get(i).getFavStatus(),pin_id, (i + 1) + ""))));

                            // The row's DTO is attached to its marker as the marker's tag.
                            marker.setTag(mapDTOList.get(i));


                            LatLng latlng1 = new LatLng(latitudeMap, longitudeMap);
                            CameraPosition cameraPosition = new CameraPosition.Builder()
                                    .target(latlng1).zoom(11).build();

                            // Every pin's position is added to the bounds that frame the camera
                            // after the loop.
                            if (marker != null)
                                builder.include(marker.getPosition());

                            // Each pass moves the camera to the current pin at zoom 11. Only the
                            // last pass matters, and the bounds move after the loop replaces it.
                            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitudeMap, longitudeMap), 2));
                            mMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                        }
                        try {

                            // Frames every pin, using the screen width, a height of 150 and
                            // padding of 1500. With no pins, building the bounds throws
                            // IllegalStateException, which the empty catch absorbs, leaving a
                            // cleared map.
                            mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), getResources().getDisplayMetrics().widthPixels, 150, 1500));
                            mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                                @Override
                                public boolean onMarkerClick(Marker arg0) {
                                    // Returning false keeps the map's default marker tap handling,
                                    // which centres the marker and shows its info window.
                                    return false;
                                }
                            });


                        } catch (Exception e) {

                        }
                    }
                }
            });
        }
    }

    public void onClick(View v) {
    }
    LocationManager locationManager;

    /**
     * Counts pins drawn since onViewCreated, stepping by mapText. Because setMap runs for each
     * page and both lists, numbers keep rising: a first page of 3 shops draws 1 to 3, and a next
     * page of 2 draws 4 and 5.
     */
    int totalText = 0;
    int mapText = 1;

    /*draws the running pin number onto a copy of the pin drawable*/
    private Bitmap writeTextOnDrawable(String fav , int drawableId, String text) {
        int pinMap  = drawableId;

        // The decoded resource is copied to a mutable ARGB_8888 bitmap because a Canvas can only
        // draw on a mutable bitmap.
        Bitmap pin = BitmapFactory.decodeResource(this.getResources(), pinMap).copy(Bitmap.Config.ARGB_8888, true);
        Typeface tf = Typeface.create("Helvetica", Typeface.BOLD);
        Paint paint = new Paint();
        paint.setStyle(Style.FILL);
        paint.setColor(Color.WHITE);
        paint.setTypeface(tf);
        paint.setTextAlign(Align.CENTER);
        // Text starts at 15dp, converted to pixels for the screen density.
        paint.setTextSize(convertToPixelsShop(context, 15));
        Rect textRect = new Rect();
        // The text argument is only measured. If its width reaches the bitmap width minus 4
        // pixels, the size drops to 7dp.
        paint.getTextBounds(text, 0, text.length(), textRect);

        Canvas canvas = new Canvas(pin);
        if (textRect.width() >= (canvas.getWidth() - 4)) {
            paint.setTextSize(convertToPixelsShop(context, 7));
        }
        // With Align.CENTER the text is centred on the bitmap's middle, shifted 2 pixels left.
        // yPos is the baseline at half the height, so the digits sit just above the centre.
        int xPos = (canvas.getWidth() / 2) - 2;
        int yPos = (int) ((canvas.getHeight() / 2));

        // Numbers are drawn white for favStatus "0", null or "null", and black for any other
        // value, such as "1" on the favourite icon.
        if (fav != null && !fav.equals("null")) {
            if (fav.equals("0")) {
                // The number drawn is the incremented counter, not the text argument.
                totalText=totalText + mapText;
                Log.i(getClass().getName(), "totalText "+totalText);


                canvas.drawText(totalText + "", xPos, yPos, paint);
            } else {
                paint.setColor(Color.BLACK);
                totalText=totalText + mapText;
                canvas.drawText(totalText + "", xPos, yPos, paint);
            }
        } else {
            totalText=totalText + mapText;
            Log.i(getClass().getName(), "totalText "+totalText);
            canvas.drawText(totalText + "", xPos, yPos, paint);
        }
        return pin;
    }
    /**
     * Converts dp to pixels, rounding to the nearest pixel by adding 0.5 before truncation. For
     * example, 15dp at density 2.0 gives 30.5, then 30, and at density 1.5 gives 22.5 + 0.5, then
     * 23.
     */
    public static int convertToPixelsShop(Context context, int nDP) {
        final float conversionScale = context.getResources().getDisplayMetrics().density;

        return (int) ((nDP * conversionScale) + 0.5f);
    }
}
