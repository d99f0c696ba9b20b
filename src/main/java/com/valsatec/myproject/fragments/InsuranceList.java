/*
 * Lists insurance shops near a location in a paged RecyclerView and draws them as numbered map
 * pins, with a second list of Yelp shops the user can phone to invite. onCreate reads the search
 * filters from the arguments. onViewCreated resolves the current coordinates, sets up the
 * MainActivity toolbar and views, then calls callShopList and, unless class_status is "1",
 * callYelpList. Each call posts name/value parameters through YourAsyncTask; its callback parses
 * the JSON result with Gson into RepairDTO rows, updates the views and page counters, and passes
 * rows through setDatainList to setMap. Scrolling either list to its end requests the next page,
 * gated by the shared isLoading flag, and marker numbers come from the totalText counter.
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
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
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
 * Needs its host activity to be MainActivity, because onViewCreated and both toolbar methods cast
 * the context to it and call its members.
 */
public class InsuranceList extends BaseFragment implements AppConstants {
    private Context context;
    private AppSession appSession;
    private Utilities utilities;
    /**
     * Overwritten for every row of each shop or Yelp response, so they hold the coordinates of the
     * last row parsed; optDouble gives NaN when a row has no such key.
     */
    double shopLat;
    double shopLong;
    private GPSTracker gpsTracker;
    /**
     * rvRepair shows repairDTOLists through adapter, and rvRepairYelp shows yelprepairDTOLists
     * through yelpadapter.
     */
    private RecyclerView rvRepair, rvRepairYelp;
    private TextView tv_insurance_innetwork, tv_yelp_assistance, tv_norecord;
    private LinearLayout ll_insurance_innetwork, ll_yelp_assistance,ll_insurance;
    /**
     * adapter is rebuilt on each page-1 shop response and reused by notifyDataSetChanged for later
     * pages.
     */
    RepairAdapter adapter, yelpadapter;
    LocationManager locationManager;
    /**
     * Replaced on each page-1 shop response, where the new manager is assigned here so the scroll
     * listener reads the one rvRepair uses.
     */
    private LinearLayoutManager linearLayoutManager;
    private LinearLayoutManager linearLayoutManagerYelp;
    ImageView iv_map;
    private GoogleMap googleMap;
    SupportMapFragment mSupportMapFragment;
    /**
     * Set in setMap only from rows whose coordinates pass its checks; a row that fails them reuses
     * the last accepted values, which persist across calls and start at 0.0.
     */
    Double latitudeMap = 0.0;
    Double longitudeMap = 0.0;
    /**
     * Text form of the GPSTracker reading, replaced in onViewCreated by fixed fallback coordinates
     * when the reading is "0.0" or empty.
     */
    String currentLat = "0.0";
    String currentLong = "0.0";
    /**
     * "1" selects the My Shops toolbar, adds fav=1 to the shop request and skips the Yelp list;
     * any other value selects the Insurance back-button toolbar and loads both lists.
     */
    String class_status = "";
    String fromClass = "";
    /**
     * Row count of the latest non-empty response, written by both list callbacks; the shop
     * callback puts it in the header text.
     */
    int alertsizeint = 0;
    String alertSize = "";
    String lastIssueDate = "";
    /**
     * Comma-separated notification ids of the tapped row, built in onItemClick; ids 4 and 9 give
     * "4, 9".
     */
    String shopId ="";
    String shop_web_link = "http://www.shop-finder.example";
    /**
     * Rebuilt on each item click and passed to ShopDetails as a Serializable.
     */
    List<NotificationListDTO> notificationList = new ArrayList<>();
    /**
     * repairDTOLists accumulates every loaded shop page and backs adapter, while repairDTOList
     * holds only the rows of the latest response and is emptied at the start of each callShopList.
     */
    List<RepairDTO> repairDTOLists = new ArrayList<>();
    List<RepairDTO> repairDTOList = new ArrayList<>();
    /**
     * yelprepairDTOLists backs yelpadapter; yelprepairDTOList holds the latest Yelp response.
     */
    List<RepairDTO> yelprepairDTOLists = new ArrayList<>();
    List<RepairDTO> yelprepairDTOList = new ArrayList<>();

    /**
     * The next page of each list: callShopList sends page and callYelpList yelpPage, and each adds 1
     * on a successful response.
     */
    private int page = 1, yelpPage = 1;
    /**
     * True when a scroll may start a load; the scroll listener sets it false before calling a list
     * method, and successful responses set it true again. Both lists share it, so while one list
     * is loading, scrolling the other starts nothing, and an unsuccessful response or parse error
     * leaves it false.
     */
    private boolean isLoading = true;
    /**
     * Filters taken from the arguments; an empty shop_lat or shop_lng makes both requests send the
     * current coordinates instead.
     */
    private String shop_type = "", shop_lat = "", shop_lng = "", shop_problem = "", shop_speciality = "";
    /**
     * callShopList rewrites "Auto Insurance" here to "Auto" before sending, and the field keeps
     * the shorter value for later pages.
     */
    private String category_type = "";

    // Loads the next page when the end of either list is reached.
    private RecyclerView.OnScrollListener recyclerViewOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Reads the shop list's manager first and switches to the Yelp manager only when the
            // event came from rvRepairYelp.
            int visibleItemCount = linearLayoutManager.getChildCount();
            int totalItemCount = linearLayoutManager.getItemCount();
            int pastVisibleItems = linearLayoutManager.findFirstVisibleItemPosition();

            if(recyclerView==rvRepairYelp){
                visibleItemCount = linearLayoutManagerYelp.getChildCount();
                totalItemCount = linearLayoutManagerYelp.getItemCount();
                pastVisibleItems = linearLayoutManagerYelp.findFirstVisibleItemPosition();
            }

            // The end is reached when the first visible position plus the visible child count
            // covers the item count: 3 visible rows starting at position 17 of 20 gives 20 >= 20
            // and loads, while starting at 16 gives 19 and does not.
            if (isLoading) {
                if ((visibleItemCount + pastVisibleItems) >= totalItemCount) {
                    // findFirstVisibleItemPosition returns -1 when nothing is laid out, and an
                    // empty list has no page to follow, so both cases skip the load.
                    if (pastVisibleItems >= 0 && totalItemCount >= 1) {
                        // Cleared before the request so further scroll events during the same load
                        // do not send duplicate requests.
                        isLoading = false;

                        // The RecyclerView that scrolled decides which endpoint is called for the
                        // next page.
                        if(recyclerView==rvRepair){
                            callShopList();
                        }else {
                            callYelpList();
                        }
                    }
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each key is read only when present, so absent keys keep the empty-string defaults that
        // the requests check for.
        Bundle b = getArguments();
        if (b != null) {

            if (b.containsKey("class_status")) {
                class_status = b.getString("class_status");
            }
            if (b.containsKey("shop_type")) {
                shop_type = b.getString("shop_type");
            }
            if (b.containsKey("category")) {
                category_type = b.getString("category");
            }
            if (b.containsKey("lat")) {
                shop_lat = b.getString("lat");
            }
            if (b.containsKey("long")) {
                shop_lng = b.getString("long");
            }
            if (b.containsKey("problem")) {
                shop_problem = b.getString("problem");
            }
            if (b.containsKey("speciality")) {
                shop_speciality = b.getString("speciality");
            }

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Only inflates the layout; views are bound in onViewCreated once context is set.
        return inflater.inflate(R.layout.insurance, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // context is first set here, so every method that uses it, including both list calls,
        // needs onViewCreated to have run first.
        context = getActivity();

        utilities = Utilities.getInstance(context);
        appSession = new AppSession(context);
        locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        // Resets marker numbering so the first map drawn for this view starts at 1; mapText is the
        // step added per numbered pin.
        totalText=0;
        mapText =1;
        if (class_status.equals("1")) {
            initToolbar1();
        } else {
            initToolbar2();
        }
        // The tracker's coordinates are turned into strings; "0.0" marks a missing fix and
        // triggers the fallbacks below.
        gpsTracker = new GPSTracker(context);
        currentLat = "" + gpsTracker.getLatitude();
        currentLong = "" + gpsTracker.getLongitude();

        // Substitutes fixed default coordinates when GPS gave 0.0 or nothing, so the requests
        // always carry a position.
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
        // The activity's delete button is repurposed as reload: its icon becomes the reload
        // drawable and its click restarts the shop list.
        try {
            ((MainActivity) context).iv_delete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) { page = 1; totalText = 0; callShopList(); }
            });
        } catch (Exception e) { e.printStackTrace();}

        // Views must be bound before the first request, since the response callbacks write to
        // them.
        initView(view);
        // Both lists restart from page 1 and the accumulated shop rows are dropped so a recreated
        // view does not append to rows from an earlier one.
        page = yelpPage = 1;
        repairDTOLists.clear();
        notificationList = new ArrayList<>();
        callShopList();
        Log.i(getClass().getName(), "totalText before " + this.totalText);

        if (fromClass.equals("notificationType")) {
        }

        yelprepairDTOLists.clear();

        // The Yelp list is requested only outside the class_status "1" mode.
        if (!class_status.equals("1")) {
            callYelpList();
        }

    }

    /**
     * Binds the header, list and container views; both RecyclerViews share
     * recyclerViewOnScrollListener, which tells them apart by identity.
     */
    private void initView(View view) {
        iv_map = (ImageView) view.findViewById(R.id.iv_map);
        tv_yelp_assistance = (TextView) view.findViewById(R.id.tv_yelp_assistance);
        tv_yelp_assistance.setText(R.string.Assistance_Signup);
        // The Yelp header stays hidden until a Yelp response returns at least one row.
        tv_yelp_assistance.setVisibility(View.GONE);
        tv_insurance_innetwork = (TextView) view.findViewById(R.id.tv_insurance_innetwork);
        tv_insurance_innetwork.setEnabled(true);
        try{
            // Tapping the in-network header opens the dialog for entering and calling a shop phone
            // number.
            tv_insurance_innetwork.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialogShopPhone();
                }
            });
        } catch (Exception e){e.printStackTrace();}

        tv_norecord = (TextView) view.findViewById(R.id.tv_norecord);
        ll_insurance = (LinearLayout) view.findViewById(R.id.ll_insurance);
        ll_insurance_innetwork = (LinearLayout) view.findViewById(R.id.ll_insurance_innetwork);
        ll_yelp_assistance = (LinearLayout) view.findViewById(R.id.ll_yelp_assistance);
        rvRepair = (RecyclerView) view.findViewById(R.id.rv_insurance_list);
        linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        rvRepair.setLayoutManager(linearLayoutManager);
        rvRepair.addOnScrollListener(recyclerViewOnScrollListener);

        rvRepairYelp = (RecyclerView) view.findViewById(R.id.rv_yelp_assistance_list);
        linearLayoutManagerYelp = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        rvRepairYelp.setLayoutManager(linearLayoutManagerYelp);
        rvRepairYelp.addOnScrollListener(recyclerViewOnScrollListener);

    }

    /**
     * Builds the ShopDetails arguments from the tapped shop row; repairDTOLists holds every loaded
     * page, so position matches the adapter's row.
     */
    private OnItemClickListener.OnItemClickCallback onItemClick = new OnItemClickListener.OnItemClickCallback() {
        @Override
        public void onItemClicked(View v, int position) {
            List<RepairDTO> repairDTOList = repairDTOLists; // the rows the adapter shows, all pages loaded
            // Both are reset on each click so ids and titles from an earlier tap do not carry into
            // this one.
            shopId = "";
            notificationList = new ArrayList<>();


            ShopDetails.status = true;
            Bundle bundle = new Bundle();
            bundle.putString("shop_type", "Assistance");
            bundle.putString("shop_id", repairDTOList.get(position).getId());
            bundle.putString("lat", repairDTOList.get(position).getLat());
            bundle.putString("long", repairDTOList.get(position).getLong());
            bundle.putString("address", repairDTOList.get(position).getAddress());
            bundle.putString("title", repairDTOList.get(position).getName());
            bundle.putString("currentLat", currentLat);
            bundle.putString("currentLong", currentLong);
            bundle.putString("class_status", class_status);
            // Distance gets "m" appended as text, so "350" becomes "350m".
            bundle.putString("distance", repairDTOList.get(position).getDistance() + "m");

            // Copies each notification title into a new DTO and joins the ids, adding ", " before
            // every id after the first.
            for (int j = 0; j < repairDTOList.get(position).getShopNotification().size(); j++) {
                    NotificationListDTO notificationListDTO = new NotificationListDTO();
                    notificationListDTO.setTitle("" + repairDTOList.get(position).getShopNotification().get(j).getTitle());
                    notificationList.add(notificationListDTO);
                    if(shopId.equals("")) {
                        shopId = ""+ repairDTOList.get(position).getShopNotification().get(j).getId();
                    }else {
                        shopId=shopId +", "+ repairDTOList.get(position).getShopNotification().get(j).getId();
                    }
            }
            bundle.putString("notificationids",shopId);
            bundle.putSerializable("notificationlist", (Serializable) notificationList);

            ShopDetails fragment = new ShopDetails();
            fragment.setArguments(bundle);

            // Opens ShopDetails in R.id.container under the tag "ShopDetails", passing
            // "InsuranceList" as the second tag.
            replaceFragmentWithBack(R.id.container, fragment, "ShopDetails", "InsuranceList");


        }
    };
    final int MY_PERMISSIONS_REQUEST_SEND_SMS = 100;
    private String shopPhone = "";
    private String shopmessage ="Let us connect via Example Digital Platform. Please signup at www.platform.example/assistance";
    int mapText = 1;
    /**
     * Running pin number shared by all setMap calls; it is reset only in onViewCreated and by the
     * reload button.
     */
    int totalText = 0;

    /**
     * Does nothing for a null or empty number; otherwise runs the phone permission check and, only
     * if it reports success, sends shopmessage to shopPhone as one SMS.
     */
    void callSMS(final String shopPhone, String message) {
        if (shopPhone != null && !shopPhone.equals("")) {

            OnPermissonResult onPermissonResult = new OnPermissonResult() {
                @Override
                public void onPermissionResult(boolean isPermissionAllowSTR) {
                    if (isPermissionAllowSTR) {
                        SmsManager smsManager = SmsManager.getDefault();
                        smsManager.sendTextMessage(shopPhone, null, shopmessage, null, null);
                    }
                }
            };
            utilities.checkPermissionPhone(getActivity(), onPermissonResult);
        }

    }

    /**
     * Asks for a shop number and, on CALL, dials it after the phone permission check succeeds.
     * show() does not block, so the value returned is what shopPhone held before this dialog; the
     * new number is stored only when CALL is pressed.
     */
    String dialogShopPhone() {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Please help your shop join in your Digital Journey");
        builder.setMessage("Enter the phone number of your shop.");

        final EditText shopNo = new EditText(context);
        shopNo.setInputType(InputType.TYPE_CLASS_PHONE);
        builder.setView(shopNo);

        builder.setPositiveButton("CALL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // An empty entry skips the call; the number is copied into a final local so the
                // permission callback can use it.
                shopPhone =shopNo.getText().toString();
                if (shopPhone != null && !shopPhone.equals("")) {
                    final String number = shopPhone;
                    utilities.checkPermissionPhone(getActivity(), new OnPermissonResult() {
                        @Override
                        public void onPermissionResult(boolean isPermissionAllowSTR) {
                            if (isPermissionAllowSTR) {
                                Intent phoneIntent = new Intent(Intent.ACTION_CALL);
                                phoneIntent.setData(Uri.parse("tel:" + number));
                                startActivity(phoneIntent);
                            }
                        }
                    });
                }
            }
        });
        // Cancel still runs the phone permission check, with a callback that does nothing.
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                OnPermissonResult onPermissonResult = new OnPermissonResult() {
                    @Override
                    public void onPermissionResult(boolean isPermissionAllowSTR) {
                    }
                };
                utilities.checkPermissionPhone(getActivity(), onPermissonResult);
            }
        });
        builder.create().show();
        return shopPhone;
    }

    /**
     * Copies each row with every field converted by "" + value, so a null field becomes the text
     * "null", which setMap and writeTextOnDrawable test for. Each copy gets a pin drawable, and
     * the list goes to setMap even when empty, which clears the map.
     */
    void setDatainList(List<RepairDTO> repairDTOListlocal) {
        List<RepairDTO> mapDTOList = new ArrayList<>();
        if (repairDTOListlocal.size() > 0) {
            for (int j = 0; j < repairDTOListlocal.size(); j++) {
                RepairDTO repairDTO= new RepairDTO();
                repairDTO.setLong("" + repairDTOListlocal.get(j).getLong());
                repairDTO.setAddress("" + repairDTOListlocal.get(j).getAddress());
                repairDTO.setAdminType("" + repairDTOListlocal.get(j).getAdminType());
                repairDTO.setContactNumber("" + repairDTOListlocal.get(j).getContactNumber());
                repairDTO.setFilename("" + repairDTOListlocal.get(j).getFilename());
                repairDTO.setId("" + repairDTOListlocal.get(j).getId());
                repairDTO.setImagePath("" + repairDTOListlocal.get(j).getImagePath());
                repairDTO.setLat("" + repairDTOListlocal.get(j).getLat());
                repairDTO.setLong("" + repairDTOListlocal.get(j).getLong());
                repairDTO.setName("" + repairDTOListlocal.get(j).getName());
                repairDTO.setRating("" +repairDTOListlocal.get(j).getRating());
                repairDTO.setReview("" + repairDTOListlocal.get(j).getReview());
                repairDTO.setStatus("" + repairDTOListlocal.get(j).getStatus());
                repairDTO.setDistance("" + repairDTOListlocal.get(j).getDistance());
                repairDTO.setFavStatus(""+ repairDTOListlocal.get(j).getFavStatus());

                // Only a favStatus of "1" gets the favourite icon; "0", null, "null" and any other
                // value get map_pin1.
                if (repairDTOListlocal.get(j).getFavStatus() != null && !repairDTOListlocal.get(j).getFavStatus().equals("null") && repairDTOListlocal.get(j).getFavStatus().equals("0")) {
                    repairDTO.setPin(R.drawable.map_pin1);
                } else if (repairDTOListlocal.get(j).getFavStatus() != null && !repairDTOListlocal.get(j).getFavStatus().equals("null") && repairDTOListlocal.get(j).getFavStatus().equals("1")) {
                    repairDTO.setPin(R.drawable.fav_location_icon);

                } else {
                    repairDTO.setPin(R.drawable.map_pin1);
                }
                mapDTOList.add(repairDTO);
            }
        }

        setMap(mapDTOList);

    }

    /**
     * Shows the Yelp shop's number with Call and Cancel; Call dials only when the permission check
     * succeeds and the number is non-empty, and Cancel only closes the dialog.
     */
    private void yelpDialog(final String contact_number) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Please invite the Shop to Signup");
        LayoutInflater inflater = LayoutInflater.from(context);
        View alertLayout = inflater.inflate(R.layout.yelpdialog, null);
        TextView textView = (TextView) alertLayout.findViewById(R.id.tv_dialogtext);
        TextView shopNo = (TextView) alertLayout.findViewById(R.id.tv_dialogphone);
        // The number is shown as given, so a null contact_number appears as "null".
        shopNo.setText(" Shop Contact Number: " + contact_number);


        builder.setView(alertLayout);
        builder.setPositiveButton("Call", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                OnPermissonResult onPermissonResult = new OnPermissonResult() {
                    @Override
                    public void onPermissionResult(boolean isPermissionAllowSTR) {
                        if (isPermissionAllowSTR) {
                            if (contact_number != null && !contact_number.equals("")){
                                Intent phoneIntent = new Intent(Intent.ACTION_CALL);
                                phoneIntent.setData(Uri.parse("tel:" + contact_number));
                                startActivity(phoneIntent);
                            }
                        }
                    }
                };
                utilities.checkPermissionPhone(getActivity(), onPermissonResult);




            }});

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.create().show();

    }

    /**
     * Toolbar for class_status "1": a visible title with the menu button labelled "My Shops".
     */
    private void initToolbar1() {
        ((MainActivity) context).mTitle.setVisibility(View.VISIBLE);
        ((MainActivity) getActivity()).crateMenuButton("My Shops");
        ColorDrawable color = new ColorDrawable();
        color.setColor(getResources().getColor(R.color.base_color));
    }



    /**
     * Toolbar for every other class_status: a visible title with a back button labelled
     * "Insurance".
     */
    private void initToolbar2() {
        ((MainActivity) context).mTitle.setVisibility(View.VISIBLE);
        ((MainActivity) getActivity()).createBackButton("Insurance");
        ColorDrawable color = new ColorDrawable();
        color.setColor(getResources().getColor(R.color.base_color));
    }



    /**
     * Requests one page of Yelp shops from webServiceDirectory + "assistance/yelplist" with page
     * set to yelpPage. Its parameters match callShopList except for the fixed category and the
     * absence of fav, and its response replaces the Yelp list, draws the map only when no shop
     * rows are held, and advances yelpPage.
     */
    public void callYelpList() {
         Map<String, String> mapHeaders;

        yelprepairDTOList = new ArrayList<>();
        mapHeaders = new HashMap<>();

        // Without a network only the error dialog is shown and no request is made.
        if (!utilities.isNetworkAvailable()) {
            utilities.dialogOK(context, "", context.getResources().getString(R.string.network_error),
                    context.getString(R.string.ok),
                    false);
        } else {
            // The request needs a stored, non-empty web service directory; otherwise the else
            // branch starts a base URL fetch and asks the user to check the connection.
            if (appSession.getUrls() != null && appSession.getUrls()
                    .getResult().getWebServiceDirectory() != null && !appSession.getUrls()
                    .getResult().getWebServiceDirectory().equals("")) {
                OnTaskCompleted listener;
                ArrayList<Map<String, String>> params;
                params = new ArrayList<Map<String, String>>();

                Map<String, String> map;

                // Each parameter is a map with a "name" and a "value" entry, collected in send
                // order.
                map = new HashMap<String, String>();
                map.put("name", "username");
                map.put("value", appSession.getUser().getUsername());
                params.add(map);

                map = new HashMap<String, String>();
                map.put("name", "page");
                map.put("value", "" + yelpPage);
                params.add(map);

                map = new HashMap<String, String>();
                map.put("name", "lat");
                // Arguments take priority over the device location; lat and long are chosen
                // independently.
                if (shop_lat != null && !shop_lat.equals("")) {
                    map.put("value", shop_lat);
                } else {
                    map.put("value", currentLat );
                }
                params.add(map);

                map = new HashMap<String, String>();
                map.put("name", "long");
                if (shop_lng != null && !shop_lng.equals("")) {
                    map.put("value", shop_lng);
                } else {
                    map.put("value", currentLong);
                }
                params.add(map);

                map = new HashMap<String, String>();
                map.put("name", "admin_type");
                map.put("value","Shop");
                params.add(map);

                map = new HashMap<String, String>();
                map.put("name", "shop_type");
                map.put("value","Insurance");
                params.add(map);

                map = new HashMap<String, String>();
                map.put("name", "category");
                // The Yelp request always sends "Auto Insurance"; the category_type field is not
                // changed here.
                map.put("value", "Auto Insurance");
                params.add(map);

                map = new HashMap<String, String>();
                map.put("name", "problem");
                map.put("value", shop_problem);
                params.add(map);

                map = new HashMap<String, String>();
                map.put("name", "speciality");
                map.put("value", shop_speciality);
                params.add(map);

                listener = new OnTaskCompleted() {

                    @Override
                    public void onTaskCompleted(String response) {
                        try {
                            // Only a JSON object response is handled; an array or plain value is
                            // ignored and nothing on screen changes.
                            Object json = new JSONTokener(response).nextValue();
                            if (json instanceof JSONObject) {
                                JSONObject jsonObject;
                                jsonObject = new JSONObject(response);
                                String message = jsonObject.optString("message");
                                boolean issuccess = jsonObject.optBoolean("success");
                                boolean expireToken = jsonObject.optBoolean("expire_token");
                                Gson gson = new Gson();
                                if (issuccess) {
                                    // get throws JSONException when "result" is missing; the catch
                                    // below ends the callback with the views unchanged.
                                    if (jsonObject.get("result") != null) {
                                        yelprepairDTOList = new ArrayList<>();
                                        String apiResponse = jsonObject.optJSONArray("result").toString();
                                        yelprepairDTOList = gson.fromJson(apiResponse, new TypeToken<ArrayList<RepairDTO>>() {
                                        }.getType());
                                        JSONArray result = jsonObject.getJSONArray("result");
                                        String[] keys = new String[result.length()];

                                        // getString("name") throws for a row without a name, which
                                        // also ends the callback before any view is updated.
                                        for (int i = 0; i < result.length(); i++) {
                                            JSONObject jsonobj = result.getJSONObject(i);
                                            shopLat=jsonobj.optDouble("lat");
                                            shopLong=jsonobj.optDouble("long");
                                            keys[i] = jsonobj.getString("name");
                                        }
                                        if(yelprepairDTOList.size()>0) {
                                            // Gives the Yelp container a layout weight from its
                                            // row count, using setllParams.
                                            setllParams(ll_yelp_assistance, yelprepairDTOList.size());
                                            ll_yelp_assistance.setVisibility(View.VISIBLE);
                                            alertsizeint= yelprepairDTOList.size();
                                            alertSize  = String.valueOf(alertsizeint);
                                            tv_yelp_assistance.setVisibility(View.VISIBLE);
                                            tv_yelp_assistance.setMovementMethod(LinkMovementMethod.getInstance());

                                        } else {
                                            ll_yelp_assistance.setVisibility(View.GONE);
                                            tv_yelp_assistance.setVisibility(View.GONE);
                                        }
                                    }

                                    // The list area is shown and the no-record text hidden on
                                    // every successful response, even one with no rows.
                                    ll_insurance.setVisibility(View.VISIBLE);
                                    tv_norecord.setVisibility(View.GONE);

                                    if (yelprepairDTOList != null) {
                                        // Every response replaces the Yelp list and gets a new
                                        // adapter instead of appending, yet yelpPage is still
                                        // advanced.
                                        if (!yelprepairDTOLists.isEmpty()) {
                                            yelprepairDTOLists.clear();
                                        }

                                        yelprepairDTOLists.addAll(yelprepairDTOList);
                                        yelpadapter = new RepairAdapter(context, yelprepairDTOLists, onItemClickYelp);
                                        LinearLayoutManager manager = new LinearLayoutManager(context);
                                        manager.setOrientation(LinearLayoutManager.VERTICAL);
                                        rvRepairYelp.setLayoutManager(manager);
                                        rvRepairYelp.setAdapter(yelpadapter);

                                        // Re-enables scroll loading for both lists.
                                        isLoading = true;

                                        yelpPage = yelpPage + 1;
                                    }

                                    // The map shows Yelp rows only when the latest shop result is
                                    // null or empty. callShopList empties repairDTOList when it
                                    // sends, so if the Yelp response arrives before the shop
                                    // response, Yelp rows are drawn and the shop response then
                                    // redraws the map with its own rows.
                                    if (repairDTOList == null || (repairDTOList != null && repairDTOList.size() == 0)) {
                                        setDatainList(yelprepairDTOList);
                                    }

                                } else {
                                    // An expired token clears the stored user and login flag
                                    // before the expiry dialog is shown.
                                    if (expireToken) {
                                        appSession.setUser(null);
                                        appSession.setLogin(false);
                                        utilities.dialogExpireToken(getActivity(), "", getResources().getString(R.string.your_session_has_been_expired_please_login_again),
                                                getString(R.string.ok), false);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                };
                // The request carries the stored user's auth token, so a logged-in user in
                // appSession is required here and when building the username parameter.
                YourAsyncTask mt = new YourAsyncTask(context, listener, params, appSession.getUser().getAuthToken(),
                        0, true);
                mt.execute(appSession.getUrls().getResult().getWebServiceDirectory() + "assistance/yelplist");
            } else {
                // Starts a fetch of the base URL so a later attempt can find the web service
                // directory.
                new BaseUrlTask(context, false).execute("https://auto.platform.example/app/api/auth2/baseUrl", "", appSession.getLanguage());
                utilities.dialogOK(context, "", context.getResources().getString(R.string.check_connection),
                        context.getString(R.string.ok), false);
            }
        }
    }

    /**
     * Requests one page of insurance shops from webServiceDirectory + "insurance/list" with page
     * as the page number. Page 1 replaces the list and adapter, later pages append, and every
     * successful response redraws the map with only that page's rows.
     */
    public void callShopList() {
        Map<String, String> mapHeaders;
        // Emptied before sending so that, until this response arrives, callYelpList's check sees
        // no shop rows.
        repairDTOList = new ArrayList<>();
        mapHeaders = new HashMap<>();
        if (!utilities.isNetworkAvailable()) {
            utilities.dialogOK(context, "", context.getResources().getString(R.string.network_error),
                    context.getString(R.string.ok),
                    false);
            // Re-enables scrolling so the user can retry by reaching the end again.
            isLoading = true;
        } else {
            if (appSession.getUrls() != null && appSession.getUrls()
                    .getResult().getWebServiceDirectory() != null && !appSession.getUrls()
                    .getResult().getWebServiceDirectory().equals("")) {
                OnTaskCompleted listener;
                ArrayList<Map<String, String>> params;
                params = new ArrayList<Map<String, String>>();

                Map<String, String> map;

                map = new HashMap<String, String>();
                map.put("name", "username");
                map.put("value", appSession.getUser().getUsername());

                params.add(map);

                map = new HashMap<String, String>();
                map.put("name", "page");
                map.put("value", "" + page);
                params.add(map);

                map = new HashMap<String, String>();
                map.put("name", "lat");
                if (shop_lat != null && !shop_lat.equals("")) {
                    map.put("value", shop_lat);
                } else {
                    map.put("value", currentLat);
                }
                params.add(map);

                map = new HashMap<String, String>();
                map.put("name", "long");
                if (shop_lng != null && !shop_lng.equals("")) {
                    map.put("value", shop_lng);
                } else {
                    map.put("value", currentLong);
                }
                params.add(map);

                map = new HashMap<String, String>();
                map.put("name", "admin_type");
                map.put("value","Shop");
                params.add(map);

                map = new HashMap<String, String>();
                map.put("name", "shop_type");
                map.put("value","Insurance");
                params.add(map);

                map = new HashMap<String, String>();
                map.put("name", "category");

                // Rewrites the stored value, so "Auto Insurance" is sent as "Auto" on this and
                // every later page.
                if (category_type.equalsIgnoreCase("Auto Insurance")) {
                    category_type = "Auto";
                }

                map.put("value", category_type);
                params.add(map);

                map = new HashMap<String, String>();
                map.put("name", "problem");
                map.put("value", shop_problem);
                params.add(map);

                map = new HashMap<String, String>();
                map.put("name", "speciality");
                map.put("value", shop_speciality);
                params.add(map);

                // In class_status "1" mode the extra fav=1 parameter is sent.
                if (class_status.equals("1")) {

                    map = new HashMap<String, String>();
                    map.put("name", "fav");
                    map.put("value", "1");
                    params.add(map);
                }

                listener = new OnTaskCompleted() {

                    @Override
                    public void onTaskCompleted(String response) {
                        try {
                            Object json = new JSONTokener(response).nextValue();
                            if (json instanceof JSONObject) {
                                JSONObject jsonObject = new JSONObject(response);
                                String message = jsonObject.optString("message");
                                boolean issuccess = jsonObject.optBoolean("success");
                                boolean expireToken = jsonObject.optBoolean("expire_token");
                                Gson gson = new Gson();
                                if (issuccess) {
                                    // optJSONArray gives null when "result" is absent or not an
                                    // array; the emptied repairDTOList is then used as an empty
                                    // page.
                                    if (jsonObject.optJSONArray("result") != null) {
                                        repairDTOList = new ArrayList<>();
                                        String apiResponse = jsonObject.optJSONArray("result").toString();
                                        repairDTOList = gson.fromJson(apiResponse, new TypeToken<ArrayList<RepairDTO>>() {
                                        }.getType());
                                        JSONArray result = jsonObject.getJSONArray("result");
                                        for (int i = 0; i < result.length(); i++) {
                                            JSONObject jsonobj = result.getJSONObject(i);
                                            shopLat=jsonobj.optDouble("lat");
                                            shopLong=jsonobj.optDouble("long");

                                        }
                                        // The header text and weight change only for a non-empty
                                        // page, so an empty page leaves the previous count; 5 rows
                                        // give "Insurance (5) - Don't see your shop? ...".
                                        if(repairDTOList.size()>0 ) {
                                            setllParams(ll_insurance_innetwork, repairDTOList.size());
                                            ll_insurance_innetwork.setVisibility(View.VISIBLE);
                                            alertsizeint= repairDTOList.size();
                                            alertSize  = String.valueOf(alertsizeint);
                                            tv_insurance_innetwork.setVisibility(View.VISIBLE);
                                            tv_insurance_innetwork.setText("Insurance ("+ alertSize +") - Don't see your shop? Click here to invite your shop.");

                                        }



                                    }

                                        // Shows the list area and hides the no-record text for
                                        // every successful response.
                                        ll_insurance.setVisibility(View.VISIBLE);
                                        tv_norecord.setVisibility(View.GONE);

                                    if (repairDTOList != null) {
                                            // Page 1 refills repairDTOLists, builds a new adapter
                                            // and manager and advances page to 2; later pages
                                            // append and notify. A page-1 response of 10 rows
                                            // followed by a scroll to the end requests page 2,
                                            // whose 10 rows make 20.
                                            if (page == 1) {
                                                if (!repairDTOLists.isEmpty()) {
                                                    repairDTOLists.clear();
                                                }

                                                repairDTOLists.addAll(repairDTOList);
                                                adapter = new RepairAdapter(context, repairDTOLists, onItemClick);
                                                LinearLayoutManager manager = new LinearLayoutManager(context);
                                                manager.setOrientation(LinearLayoutManager.VERTICAL);
                                                rvRepair.setLayoutManager(linearLayoutManager = manager);
                                                rvRepair.setAdapter(adapter);

                                                isLoading = true;

                                                page= page + 1;
                                            } else {
                                                // page advances even when the returned page has no
                                                // rows.
                                                page= page + 1;

                                                isLoading = true;
                                                repairDTOLists.addAll(repairDTOList);
                                                adapter.notifyDataSetChanged();

                                            }
                                        }

                                    // The map is redrawn with this page's rows only; since
                                    // totalText is not reset here, page 2's ten unfavoured pins
                                    // are numbered 11 to 20 while page 1's pins are cleared.
                                    setDatainList(repairDTOList);

                                } else {
                                    if (expireToken) {
                                        appSession.setUser(null);
                                        appSession.setLogin(false);
                                        utilities.dialogExpireToken(getActivity(), "", getResources().getString(R.string.your_session_has_been_expired_please_login_again),
                                                getString(R.string.ok), false);
                                    }
                                    // On failure scroll loading stays off and the server message
                                    // is shown in the no-record view.
                                    isLoading = false;
                                    tv_norecord.setText("" + message);
                                    tv_norecord.setVisibility(View.VISIBLE);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    }
                };
                YourAsyncTask mt = new YourAsyncTask(context, listener, params, appSession.getUser().getAuthToken(),
                        0, true);
                // Same request pattern as callYelpList, sent to the insurance list endpoint.
                mt.execute(appSession.getUrls().getResult().getWebServiceDirectory() + "insurance/list");
            } else {
                new BaseUrlTask(context, false).execute("https://auto.platform.example/app/api/auth2/baseUrl", "", appSession.getLanguage());
                utilities.dialogOK(context, "", context.getResources().getString(R.string.check_connection),
                        context.getString(R.string.ok), false);
            }
        }
    }

    /**
     * Opens the invite dialog for the tapped Yelp row's contact number.
     */
    private OnItemClickListener.OnItemClickCallback onItemClickYelp = new OnItemClickListener.OnItemClickCallback() {
        @Override
        public void onItemClicked(View v, int position) {

            // Uses the adapter's list, which each successful response replaces.
            yelpDialog(yelprepairDTOLists.get(position).getContactNumber());
        }
    };


    /**
     * Gives the layout MATCH_PARENT in both dimensions and a weight of 8 divided by 4 when size is
     * 2 or more, else by 2, so two or more rows give weight 2 and zero or one row gives weight 4.
     */
    void setllParams(LinearLayout layout, int size) {
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
        );
        int inttext = 4;
        int weight = 8 / (size >= 2 ? inttext : 2);

        param.weight = weight;

        layout.setLayoutParams(param);

    }

    /**
     * Looks up the map fragment in R.id.mapwhere through the child fragment manager and, if it is
     * absent, creates one and commits it through getFragmentManager(). Once the map is ready it
     * clears it, adds one marker per row and fits the camera to all markers.
     */
    void setMap(final List<RepairDTO> mapDTOList) {

        mSupportMapFragment = (SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.mapwhere);

        if (mSupportMapFragment == null) {
            FragmentManager fm = getFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            mSupportMapFragment = SupportMapFragment.newInstance();
            ft.replace(R.id.mapwhere, mSupportMapFragment).commit();
        }

        if (mSupportMapFragment != null) {
            mSupportMapFragment.getMapAsync(new OnMapReadyCallback() {

                @Override
                public void onMapReady(GoogleMap gMap) {
                    MapsInitializer.initialize(getContext());
                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    // Clearing first makes each call show only the given rows, removing earlier
                    // pins.
                    gMap.clear();
                    LatLng centerlatlng = null;
                    final GoogleMap googleMap = gMap;
                    gMap.getUiSettings().setMapToolbarEnabled(false);
                    if (googleMap != null) {


                        for (int i = 0; i < mapDTOList.size(); i++) {


                            Marker marker = null;
                            // A coordinate pair is accepted unless either value is null, "",
                            // "null", "0.0" or "0.00000"; a rejected row keeps the previous
                            // latitudeMap and longitudeMap, so its pin is placed on the last
                            // accepted position.
                            if (mapDTOList.get(i).getLat() != null && !mapDTOList.get(i).getLat().equals("") && !mapDTOList.get(i).getLat().equals("null")
                                    && !mapDTOList.get(i).getLat().equals("0.0") && !mapDTOList.get(i).getLat().equals("0.00000") &&
                                    mapDTOList.get(i).getLong() != null && !mapDTOList.get(i).getLong().equals("") && !mapDTOList.get(i).getLong().equals("null") &&
                                    !mapDTOList.get(i).getLong().equals("0.0") && !mapDTOList.get(i).getLong().equals("0.00000")) {
                                latitudeMap = Double.parseDouble(mapDTOList.get(i).getLat());
                                longitudeMap = Double.parseDouble(mapDTOList.get(i).getLong());
                            }

                            // The marker number drawn comes from totalText, not from the i + 1
                            // text, which only sizes the font.
                            LatLng locationA = new LatLng(latitudeMap, longitudeMap);
                            int pin= mapDTOList.get(i).getPin();
                            marker = googleMap.addMarker(new MarkerOptions()
                                    .position(locationA).icon(BitmapDescriptorFactory.fromBitmap(writeTextOnDrawable((mapDTOList.get(i).getFavStatus()),pin, "" + (i + 1)))));
                            // The marker keeps its RepairDTO as its tag.
                            marker.setTag(mapDTOList.get(i));

                            // The camera target is the first shop's pin at zoom 11.
                            if (i == 0) {
                                centerlatlng = locationA;
                            }
                            CameraPosition cameraPosition = new CameraPosition.Builder()
                                    .target(centerlatlng)
                                    .zoom(11) // Sets the zoom
                                    .build();
                            if (marker != null) {
                                builder.include(marker.getPosition());
                            }


                            // Each iteration moves the camera toward the current marker; the
                            // bounds move after the loop sets the final view.
                            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitudeMap, longitudeMap), 2));
                            googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

                        }
                        try{
                            // Fits every included marker in a box of the screen's pixel width by
                            // 150 with padding 1500. LatLngBounds.Builder.build throws when no
                            // point was added, so with an empty list the catch below skips the
                            // bounds move and the click listener.
                            googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), getResources().getDisplayMetrics().widthPixels,150,1500));

                            googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

                                @Override
                                public boolean onMarkerClick(Marker marker) {
                                    // Returning false leaves the map's default marker-click
                                    // behaviour in place.
                                    return false;
                                }
                            });

                        }catch (Exception e){}

                    }
                }

            });
        }

    }


    // Draws a running number on the pin; pins of favourite shops stay blank.
    private Bitmap writeTextOnDrawable(String id, int drawableId, String text) {

        // decodeResource returns an immutable bitmap, and Canvas needs a mutable one, so the pin
        // is copied as mutable ARGB_8888.
        Bitmap bm = BitmapFactory.decodeResource(getResources(), drawableId)
                .copy(Bitmap.Config.ARGB_8888, true);

        Typeface tf = Typeface.create("Helvetica", Typeface.BOLD);

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        paint.setTypeface(tf);
        paint.setTextAlign(Paint.Align.CENTER);
        // Text is drawn at 15dp and dropped to 7dp when the measured width of text reaches the
        // bitmap width minus 4 pixels.
        paint.setTextSize(convertToPixels(context, 15));

        Rect textRect = new Rect();
        paint.getTextBounds(text, 0, text.length(), textRect);

        Canvas canvas = new Canvas(bm);

        if (textRect.width() >= (canvas.getWidth() - 4))
            paint.setTextSize(convertToPixels(context, 7));
        // With center alignment, x is the horizontal middle shifted 2 pixels left, and y is the
        // baseline at half the bitmap height.
        int xPos = (canvas.getWidth() / 2) - 2;

        int yPos = (int) ((canvas.getHeight() / 2));

        // An id of "0", null or "null" advances totalText by mapText and draws it; any other id,
        // including "" and "1", draws nothing and leaves the counter. Rows with favStatus "0",
        // "1", "0" get pins 1, blank, 2.
        if (id != null && !id.equals("null")) {
            if (id.equals("0")) {
                totalText = totalText + mapText;
                Log.i(this.getClass().getName(), "totalText " + totalText);
                canvas.drawText((totalText) + "", xPos, yPos, paint);
            } else {
                canvas.drawText(("") + "", xPos, yPos, paint);
            }
        } else {
            totalText = totalText + mapText  ;
            Log.i(this.getClass().getName(), "totalText " + totalText);
            canvas.drawText((totalText) + "", xPos, yPos, paint);
        }


        return bm;
    }

    /**
     * Converts density-independent pixels to pixels, rounding by adding 0.5 before truncating:
     * 15dp at density 2.0 gives 30.5, which truncates to 30, and at density 1.5 gives 23.
     */
    public static int convertToPixels(Context context, int nDP) {
        final float conversionScale = context.getResources().getDisplayMetrics()
                .density;

        return (int) ((nDP * conversionScale) + 0.5f);

    }


    /**
     * Has no body; clicks in this screen are handled by the listeners set in onViewCreated,
     * initView and the dialogs.
     */
    public void onClick(View v) {

    }
}
