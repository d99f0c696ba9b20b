/*
 * Shows assistance shops in two scrolling lists and as numbered pins on a map. The fragment
 * arguments read in onCreate set the search filters. onViewCreated then calls callShopList and,
 * unless class_status is "1", callYelpList; each posts name/value form fields through
 * YourAsyncTask and handles the JSON reply in a callback. callShopList adds its rows page by page
 * to repairDTOLists and sends each batch through setDatainList to setMap, which draws pins with
 * writeTextOnDrawable. One scroll listener, a shared isLoading flag and the page and yelpPage
 * counters decide when the next page is requested, and tapping a row opens ShopDetails or a call
 * dialog.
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
 * Extends BaseFragment, whose replaceFragmentWithBack opens the details screen, and implements
 * AppConstants so that interface's constants can be used without qualification.
 */
public class AssistanceList extends BaseFragment implements AppConstants {
    /**
     * Set to the hosting activity in onViewCreated; the code casts it to MainActivity throughout,
     * so the fragment must be hosted by one.
     */
    private Context context;
    /**
     * Map fragment that setMap finds in, or adds to, R.id.mapwhere.
     */
    SupportMapFragment mSupportMapFragment;
    ImageView iv_map;
    /**
     * Position of the last pin placed by setMap. A row with a missing or zero position keeps the
     * previous row's values, so its pin lands on that spot; before any usable row both are 0.0.
     */
    Double latitudeMap = 0.00, longitudeMap = 0.00;
    LocationManager locationManager;
    /**
     * rvRepair shows the rows from callShopList and rvRepairYelp the rows from callYelpList.
     */
    private RecyclerView rvRepair,rvRepairYelp;
    /**
     * Read by the scroll listener. The first-page branch of callShopList stores the manager it
     * installs on rvRepair here, so the listener reads the manager that is attached.
     */
    private LinearLayoutManager linearLayoutManager,linearLayoutManagerYelp;
    private GPSTracker gpsTracker;
    private Utilities utilities;
    /**
     * Device position as strings, filled from GPSTracker in onViewCreated, with fixed defaults
     * when it reports nothing. Requests use it whenever no lat/long argument was given, and it is
     * passed on to ShopDetails.
     */
    String currentLat = "0.0", currentLong = "0.0";
    private AppSession appSession;
    /**
     * class_status "1" selects the menu-button toolbar, adds fav=1 to the shop request and skips
     * the second list; fromClass stays empty in this class.
     */
    String class_status = "", fromClass = "";
    /**
     * Each adapter wraps one of the accumulated lists, repairDTOLists or yelprepairDTOLists, not
     * the list parsed from a single response.
     */
    RepairAdapter adapter,yelpadapter;
    /**
     * Overwritten with each result row's lat and long while a reply is parsed, so afterwards they
     * hold the last row's values, or NaN where optDouble finds no number.
     */
    double shopLat, shopLong;
    /**
     * tv_norecord shows the server's message when the shop request fails; tv_assistance_innetwork
     * and tv_yelp_assistance are the headers of the two lists.
     */
    private TextView tv_norecord, tv_assistance_innetwork, tv_yelp_assistance;
    /**
     * The two section layouts are shown and given a layout weight by the request callbacks;
     * ll_assistance wraps the whole content and is shown on any successful reply.
     */
    private LinearLayout ll_assistance, ll_assistance_innetwork, ll_yelp_assistance;
    String shop_web_link = "http://www.repairlocator.example";
    /**
     * Row count of the latest non-empty reply from either request, as a number and as text for the
     * header.
     */
    int alertsizeint = 0;
    String alertSize = "";
    String lastIssueDate = "";
    /**
     * Notification titles of the last tapped shop, rebuilt on each tap and passed to ShopDetails
     * as a Serializable.
     */
    List<NotificationListDTO> notificationList = new ArrayList<>();
    /**
     * Rows the first adapter shows, growing page by page, while repairDTOList below holds only the
     * latest response.
     */
    List<RepairDTO> repairDTOLists = new ArrayList<>();
    List<RepairDTO> repairDTOList = new ArrayList<>();
    /**
     * The same split for the second list: yelprepairDTOLists is shown and yelprepairDTOList is the
     * latest response.
     */
    List<RepairDTO> yelprepairDTOLists = new ArrayList<>();
    List<RepairDTO> yelprepairDTOList = new ArrayList<>();
    /**
     * Comma-separated notification ids of the tapped shop; for example, ids 4 and 9 give "4, 9".
     */
    String shopId = "";
    /**
     * Next page number to request: page for the in-network list, yelpPage for the other.
     */
    private int page = 1, yelpPage = 1;
    /**
     * True while a new page may be requested. The scroll listener clears it before a request and a
     * successful reply sets it again. A failed shop reply clears it and stops paging. Both lists
     * share this flag, so a pending request from one list blocks the other.
     */
    private boolean isLoading = true;
    /**
     * Filters from the fragment arguments, empty when absent. shop_lat and shop_lng take the place
     * of the device position in requests, and shop_type is stored, but both requests send the
     * fixed value "Assistance".
     */
    private String shop_type = "";
    private String shop_lat = "";
    private String shop_lng = "";
    private String shop_problem = "";
    private String shop_speciality = "";
    private String category_type = "";
    /**
     * One listener serves both lists and asks for the next page when the last item comes into
     * view. For example, 5 children shown from position 15 of 20 items gives 15 + 5 >= 20, which
     * triggers a request.
     */
    private RecyclerView.OnScrollListener recyclerViewOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(final RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // The counts start from the first list's manager and are replaced below when the event
            // comes from rvRepairYelp.
            int visibleItemCount = linearLayoutManager.getChildCount();
            int totalItemCount = linearLayoutManager.getItemCount();
            int pastVisiblesItems = linearLayoutManager.findFirstVisibleItemPosition();

            if (recyclerView == rvRepairYelp) {
                visibleItemCount = linearLayoutManagerYelp.getChildCount();
                totalItemCount = linearLayoutManagerYelp.getItemCount();
                pastVisiblesItems = linearLayoutManagerYelp.findFirstVisibleItemPosition();
            }

            if (isLoading) {
                if ( (visibleItemCount + pastVisiblesItems) >= totalItemCount ) {
                    // Guards the empty case: with no items the first visible position is
                    // NO_POSITION (-1) and the count is 0, so no request fires.
                    if (pastVisiblesItems >= 0 && totalItemCount >= 1){
                        // Cleared before the call so that further scroll events do not start a
                        // second request while this one is still running.
                        isLoading = false;

                        // The list that scrolled decides the request: rvRepair pages through
                        // callShopList, and any other list through callYelpList.
                        if (recyclerView == rvRepair) {
                            callShopList();
                        } else {
                            callYelpList();
                        }
                    }
                }
            }
        }
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }
    };

    /**
     * The framework needs a public no-argument constructor to recreate the fragment, so the
     * filters arrive as arguments instead.
     */
    public AssistanceList() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each key is copied only when present, so a missing argument leaves the empty-string
        // default in place.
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

    /**
     * Only inflates the layout; views are looked up in onViewCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.assistance, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The context and helpers are set up here because the views and requests started below use
        // them.
        this.context = getActivity();
        utilities = Utilities.getInstance(context);
        appSession = new AppSession(context);
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        // Resets the running pin number that writeTextOnDrawable increments, so numbering starts
        // at 1 each time the view is built.
        totalText = 0;
        mapText = 1;

        if (class_status.equals("1")) {
            initToolbar1();
        } else {
            initToolbar2();
        }
        // The tracker's coordinates are turned into strings such as "0.0" when no position is
        // known.
        gpsTracker = new GPSTracker(context);
        currentLat = "" + gpsTracker.getLatitude();
        currentLong = "" + gpsTracker.getLongitude();

        // A "0.0" or empty latitude is replaced by a fixed default, and the longitude check below
        // does the same.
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
        // The reload button requests page 1 again, so the response replaces the shown rows.
        try {
            ((MainActivity) context).iv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With page at 1, the reply takes the first-page branch, which refills
                    // repairDTOLists and builds a new adapter; zeroing totalText makes the pin
                    // numbers start at 1 again.
                    page = 1;
                    totalText = 0;
                    callShopList();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Must run before the requests below, because their callbacks write to the views looked up
        // here.
        initView(view);

        // Both page counters start at 1 and the shown shop rows are emptied before the first
        // request.
        page = yelpPage = 1;
        repairDTOLists.clear();
        notificationList = new ArrayList<>();
        callShopList();

        Log.i(getClass().getName(), "totalText before " + totalText);

        if (fromClass.equals("notificationType")) {
        }

        // The second list is emptied before its first request, which is made only when
        // class_status is not "1".
        yelprepairDTOLists.clear();

        if (!class_status.equals("1")) {
            callYelpList();
        }
    }

    private void initView(View view) {
        iv_map = (ImageView) view.findViewById(R.id.iv_map);
        tv_yelp_assistance = (TextView) view.findViewById(R.id.tv_yelp_assistance);
        // The second list's header starts hidden; callYelpList shows it when its reply has rows.
        tv_yelp_assistance.setText(R.string.Assistance_Signup);
        tv_yelp_assistance.setVisibility(View.GONE);

        tv_assistance_innetwork = (TextView) view.findViewById(R.id.tv_assistance_innetwork);


        tv_assistance_innetwork.setEnabled(true);
        try {
            // Tapping the first list's header opens the dialog that asks for a shop's phone number
            // and calls it.
            tv_assistance_innetwork.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogShopPhone();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        tv_norecord = (TextView) view.findViewById(R.id.tv_norecord);
        ll_assistance = (LinearLayout) view.findViewById(R.id.ll_assistance);
        ll_assistance_innetwork = (LinearLayout) view.findViewById(R.id.ll_assistance_innetwork);
        ll_yelp_assistance = (LinearLayout) view.findViewById(R.id.ll_yelp_assistance);
        //getting recyclerview from xml
        rvRepair = (RecyclerView) view.findViewById(R.id.rv_assistance_list);
        // Each list gets its own vertical manager, which the shared scroll listener reads to tell
        // the two lists apart.
        linearLayoutManager = new LinearLayoutManager(context,
                LinearLayoutManager.VERTICAL, false);
        rvRepair.setLayoutManager(linearLayoutManager);
        // The same listener object is added to both lists.
        rvRepair.addOnScrollListener(recyclerViewOnScrollListener);

        rvRepairYelp = (RecyclerView) view.findViewById(R.id.rv_yelp_assistance_list);
        linearLayoutManagerYelp = new LinearLayoutManager(context,
                LinearLayoutManager.VERTICAL, false);
        rvRepairYelp.setLayoutManager(linearLayoutManagerYelp);
        rvRepairYelp.addOnScrollListener(recyclerViewOnScrollListener);
    }

    /**
     * Opens ShopDetails for the tapped row of the first list. The position indexes repairDTOLists,
     * the list the adapter holds, so rows from later pages resolve to the right shop.
     */
    private OnItemClickListener.OnItemClickCallback onItemClick = new OnItemClickListener.OnItemClickCallback() {
        @Override
        public void onItemClicked(View view, int position) {
            List<RepairDTO> repairDTOList = repairDTOLists; // the rows the adapter shows, all pages loaded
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
            // The distance is passed as text with an "m" suffix; for example, 350 becomes "350m".
            bundle.putString("distance", "" + repairDTOList.get(position).getDistance() + "m");
            // notificationList and shopId are rebuilt for each tap, so no entries from an earlier
            // shop carry over.
            notificationList = new ArrayList<>();
            shopId = "";

            // Each notification adds its title to the list and its id to shopId, so a shop with
            // none passes an empty list and an empty id string.
            for (int i = 0; i < repairDTOList.get(position).getShopNotification().size(); i++) {
                NotificationListDTO notificationListDTO = new NotificationListDTO();
                notificationListDTO.setTitle("" + repairDTOList.get(position).getShopNotification().get(i).getTitle());
                notificationList.add(notificationListDTO);

                if (shopId.equals("")) {
                    shopId = "" + repairDTOList.get(position).getShopNotification().get(i).getId();
                } else {
                    shopId = shopId + ", " + repairDTOList.get(position).getShopNotification().get(i).getId();
                }
            }

            bundle.putString("notificationids", "" + shopId);
            // The cast is needed because Bundle stores the list as a Serializable.
            bundle.putSerializable("notificationlist", (Serializable) notificationList);

            Fragment shopDetails = new ShopDetails();
            shopDetails.setArguments(bundle);
            // Swaps ShopDetails into R.id.container through BaseFragment's helper, passing tags
            // for both fragments.
            replaceFragmentWithBack(R.id.container, shopDetails, "ShopDetails", "AssistanceList");
        }
    };

    /**
     * Tapping a row of the second list offers a call to that shop's contact number; the position
     * indexes yelprepairDTOLists, the list its adapter wraps.
     */
    private OnItemClickListener.OnItemClickCallback onItemClickYelp = new OnItemClickListener.OnItemClickCallback() {
        @Override
        public void onItemClicked(View view, int position) {
            final String contact_number = yelprepairDTOLists.get(position).getContactNumber();
            yelpDialog(contact_number);

        }
    };

    /**
     * Sends the fixed shopmessage text as an SMS to ShopPhone once the phone permission check
     * passes. A null or empty number does nothing.
     */
    void callSMS (final String ShopPhone, final String ShopMessage) {
        if (ShopPhone != null && !ShopPhone.equals("")) {
            OnPermissonResult permissionResult = new OnPermissonResult() {
                @Override
                public void onPermissionResult(boolean permision) {
                    if (permision) {
                        String message = shopmessage;
                        SmsManager smsManager = SmsManager.getDefault();
                        smsManager.sendTextMessage(ShopPhone, null, message, null, null);
                    }
                }
            };
            // The message is sent only inside the callback, after checkPermissionPhone reports the
            // permission as granted.
            utilities.checkPermissionPhone(getActivity(), permissionResult);
        }
    }

    /**
     * Phone number typed into dialogShopPhone's field, stored when CALL is pressed.
     */
    private String shopPhone = "";
    final int MY_PERMISSIONS_REQUEST_SEND_SMS = 100;
    /**
     * Fixed invitation text that callSMS sends.
     */
    private String shopmessage = "Let us connect via Motorlink Digital Platform. Please signup at www.motorlink.example/assistance";

    /**
     * Asks the user for a shop phone number and, after the permission check, dials it with
     * ACTION_CALL.
     */
    String dialogShopPhone () {
        final AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle("Please help your shop join in your Digital Journey");
        alert.setMessage("Enter the phone number of your shop.");

        final EditText shopNo = new EditText(context);
        // The phone input type brings up a dial-pad keyboard for the number.
        shopNo.setInputType(InputType.TYPE_CLASS_PHONE);
        alert.setView(shopNo);

        alert.setPositiveButton("CALL", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                shopPhone = shopNo.getText().toString();
                // An empty entry closes the dialog without calling.
                if (shopPhone != null && ! shopPhone.equals("")){
                    // Copied to a final local so that the permission callback, which may run
                    // later, uses the number entered now.
                    final String phone = shopPhone;
                    OnPermissonResult permissionResult = new OnPermissonResult() {
                        @Override
                        public void onPermissionResult(boolean permision) {
                            if (permision) {
                                Intent intent = new Intent(Intent.ACTION_CALL);
                                intent.setData(Uri.parse("tel:" + phone));
                                // ACTION_CALL dials at once without a confirmation screen, so it
                                // needs the phone permission checked above.
                                startActivity(intent);
                            }
                        }
                    };
                    utilities.checkPermissionPhone(getActivity(), permissionResult);
                }
            }
        });

        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                OnPermissonResult permissionResult = new OnPermissonResult() {
                    @Override
                    public void onPermissionResult(boolean permision) {
                    }
                };
                // Cancel also runs the permission check, with a callback that does nothing.
                utilities.checkPermissionPhone(getActivity(), permissionResult);
            }
        });
        alert.create().show();
        return shopPhone;
    }

    /**
     * Copies each row into a new RepairDTO with every field turned into text, picks a pin
     * drawable, and passes the copies to setMap. A null field becomes the string "null" through
     * the "" + concatenation, and setMap's "null" checks then reject it.
     */
    void setDatainList  (final List<RepairDTO> mapDTOList) {
        List<RepairDTO> assistanceDTOList = new ArrayList<>();
        // An empty input still reaches setMap, with an empty list, which clears the map and places
        // no pins.
        if (mapDTOList.size() > 0) {
            for (int i = 0; i < mapDTOList.size(); i++) {
                RepairDTO notificationDTO = new RepairDTO();
                notificationDTO.setLong("" + mapDTOList.get(i).getLong());
                notificationDTO.setAddress("" + mapDTOList.get(i).getAddress());
                notificationDTO.setAdminType("" + mapDTOList.get(i).getAdminType());
                notificationDTO.setContactNumber("" + mapDTOList.get(i).getContactNumber());
                notificationDTO.setFilename("" + mapDTOList.get(i).getFilename());
                notificationDTO.setId("" + mapDTOList.get(i).getId());
                notificationDTO.setImagePath("" + mapDTOList.get(i).getImagePath());
                notificationDTO.setLat("" + mapDTOList.get(i).getLat());
                notificationDTO.setLong("" + mapDTOList.get(i).getLong());
                notificationDTO.setName("" + mapDTOList.get(i).getName());
                notificationDTO.setRating("" + mapDTOList.get(i).getRating());
                notificationDTO.setReview("" + mapDTOList.get(i).getReview());
                notificationDTO.setStatus("" + mapDTOList.get(i).getStatus());
                notificationDTO.setDistance("" + mapDTOList.get(i).getDistance());
                notificationDTO.setFavStatus("" + mapDTOList.get(i).getFavStatus());

                // A fav status of "1" selects the favourite icon; "0", null, "null" or any other
                // value selects the plain pin.
                if (mapDTOList.get(i).getFavStatus() != null && !mapDTOList.get(i).getFavStatus().equals("null") &&
                        mapDTOList.get(i).getFavStatus().equals("0")) {
                    notificationDTO.setPin(R.drawable.map_pin1);
                } else if (mapDTOList.get(i).getFavStatus() != null && !mapDTOList.get(i).getFavStatus().equals("null") &&
                        mapDTOList.get(i).getFavStatus().equals("1")) {
                    notificationDTO.setPin(R.drawable.fav_location_icon);
                } else {
                    notificationDTO.setPin(R.drawable.map_pin1);
                }
                assistanceDTOList.add(notificationDTO);
            }
        }
        setMap(assistanceDTOList);
    }


    /**
     * Shows the row's contact number and dials it when Call is pressed and the permission check
     * passes; a null or empty number dials nothing.
     */
    private void yelpDialog(final String contact_number) {
        final AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle("Please invite the Shop to Signup");

        final LayoutInflater layoutInflater = LayoutInflater.from(context);
        View viewSync = layoutInflater.inflate(R.layout.yelpdialog, null);
        TextView tv_dialogtext = (TextView) viewSync.findViewById(R.id.tv_dialogtext);
        TextView tv_dialogphone = (TextView) viewSync.findViewById(R.id.tv_dialogphone);
        // A null number is shown as the text "null" because of the string concatenation.
        tv_dialogphone.setText(" Shop Contact Number: " + contact_number);

        alert.setView(viewSync);

        alert.setPositiveButton("Call", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                OnPermissonResult permissionResult = new OnPermissonResult() {
                    @Override
                    public void onPermissionResult(boolean permision) {
                        if (permision) {
                            if (contact_number != null && !contact_number.equals("")) {
                                Intent intent = new Intent(Intent.ACTION_CALL);
                                intent.setData(Uri.parse("tel:" + contact_number));
                                startActivity(intent);
                            }
                        }
                    }
                };
                utilities.checkPermissionPhone(getActivity(), permissionResult);
            }
        });

        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        alert.create().show();
    }

    /**
     * Toolbar used when class_status is "1": a menu button titled "My Shops".
     */
    private void initToolbar1() {
        ((MainActivity) context).mTitle.setVisibility(View.VISIBLE);
        ((MainActivity) (getActivity())).crateMenuButton("My Shops");
        ColorDrawable colorDrawable = new ColorDrawable();
        colorDrawable.setColor(getResources().getColor(R.color.base_color));
    }

    /**
     * Toolbar for any other class_status: a back button titled "Assistance".
     */
    private void initToolbar2() {
        ((MainActivity) context).mTitle.setVisibility(View.VISIBLE);
        ((MainActivity) (getActivity())).createBackButton("Assistance");
        ColorDrawable colorDrawable = new ColorDrawable();
        colorDrawable.setColor(getResources().getColor(R.color.base_color));
    }

    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    /**
     * Requests one page of the second list from assistance/yelplist. It sends the same form fields
     * as callShopList except for fav and the category mapping, and shows the reply in
     * rvRepairYelp.
     */
    public void callYelpList() {

        // Resets the latest-response list before the request; the callback replaces it with the
        // parsed rows.
        yelprepairDTOList = new ArrayList<>();
        Map<String, String> propertiesMap = new HashMap<>();

        // With no network, a dialog is shown and isLoading is set so a later scroll can try again;
        // no request is made.
        if (!utilities.isNetworkAvailable()) {
            utilities.dialogOK(context, "", context.getResources().getString(R.string.network_error), context.getString(R.string.ok), false);
            isLoading = true;
        } else if (appSession.getUrls() != null &&
                appSession.getUrls().getResult().getWebServiceDirectory() != null &&
                !appSession.getUrls().getResult().getWebServiceDirectory().equals("")) {

            // Each form field is a map with "name" and "value" keys, added in order to the list
            // passed to YourAsyncTask.
            ArrayList<Map<String, String>> arrayList = new ArrayList<Map<String, String>>();

            Map<String, String> maps = new HashMap<>();
            maps.put("name", "username");
            maps.put("value", appSession.getUser().getUsername());
            arrayList.add(maps);

            Map<String, String> maps01 = new HashMap<>();
            maps01.put("name", "page");
            // yelpPage is sent as text; for example, 2 becomes "2".
            maps01.put("value", "" + yelpPage);
            arrayList.add(maps01);

            Map<String, String> maps02 = new HashMap<>();
            maps02.put("name", "lat");
            // A null or empty shop_lat falls back to the device latitude. The same holds for the
            // longitude below.
            if (shop_lat != null && !shop_lat.equals("")) {
                maps02.put("value", shop_lat);
            } else {
                maps02.put("value", currentLat);
            }
            arrayList.add(maps02);

            Map<String, String> maps03 = new HashMap<>();
            maps03.put("name", "long");
            if (shop_lng != null && !shop_lng.equals("")) {
                maps03.put("value", shop_lng);
            } else {
                maps03.put("value", currentLong);
            }
            arrayList.add(maps03);

            Map<String, String> maps04 = new HashMap<>();
            maps04.put("name", "admin_type");
            maps04.put("value", "Shop");
            arrayList.add(maps04);

            Map<String, String> maps05 = new HashMap<>();
            maps05.put("name", "shop_type");
            maps05.put("value", "Assistance");
            arrayList.add(maps05);

            Map<String, String> maps06 = new HashMap<>();
            maps06.put("name", "category");
            // "Assistance" is sent as "Roadside Assistance" here without rewriting category_type,
            // which callShopList also reads.
            maps06.put("value", category_type.equalsIgnoreCase("Assistance") ? "Roadside Assistance" : category_type);
            arrayList.add(maps06);

            Map<String, String> maps07 = new HashMap<>();
            maps07.put("name", "problem");
            maps07.put("value", shop_problem);
            arrayList.add(maps07);

            Map<String, String> maps08 = new HashMap<>();
            maps08.put("name", "speciality");
            maps08.put("value", shop_speciality);
            arrayList.add(maps08);



            // Receives the raw reply text. A reply that is not a JSON object is ignored. Any
            // exception while parsing or updating views is printed and dropped, which leaves
            // isLoading as it was.
            OnTaskCompleted onTaskCompleted = new OnTaskCompleted() {
                @Override
                public void onTaskCompleted(String result) {
                    try {
                        if (new JSONTokener(result).nextValue() instanceof JSONObject) {
                            JSONObject jsonMainNode = new JSONObject(result);
                            String message = jsonMainNode.optString("message");
                            boolean success = jsonMainNode.optBoolean("success");
                            boolean expire_token = jsonMainNode.optBoolean("expire_token");
                            Gson gson = new Gson();
                            if (success) {
                                // jsonMainNode.get throws when "result" is missing, so such a
                                // reply ends in the catch below without updating the views.
                                if (jsonMainNode.get("result") != null) {
                                    yelprepairDTOList = new ArrayList<>();
                                    // Gson maps each result object onto a RepairDTO, and the loop
                                    // below reads the same array again.
                                    yelprepairDTOList = gson.fromJson(jsonMainNode.optJSONArray("result").toString(), new TypeToken<ArrayList<RepairDTO>>() {
                                    }.getType());
                                    JSONArray JsonArray = jsonMainNode.getJSONArray("result");
                                    //loop through all the json objects in array
                                    String shopNameDetails[] = new String[JsonArray.length()];
                                    // After this loop only the last row's lat and long remain in
                                    // the fields. getString throws if a row has no name, and that
                                    // sends the whole reply to the catch.
                                    for (int i = 0; i < JsonArray.length(); i++) {
                                        JSONObject obj = JsonArray.getJSONObject(i);
                                        //get the inner json objects for each object in the array
                                        shopLat = obj.optDouble("lat");
                                        shopLong = obj.optDouble("long");
                                        shopNameDetails[i] = obj.getString("name");

                                    }

                                    if (yelprepairDTOList.size() > 0) {
                                        // Sets the section's layout weight from the row count
                                        // before showing it.
                                        setllParams(ll_yelp_assistance, yelprepairDTOList.size());
                                        ll_yelp_assistance.setVisibility(View.VISIBLE);
                                        alertsizeint = yelprepairDTOList.size();
                                        alertSize = String.valueOf(alertsizeint);
                                        tv_yelp_assistance.setVisibility(View.VISIBLE);

                                        // LinkMovementMethod makes links in the header text
                                        // clickable.
                                        tv_yelp_assistance.setMovementMethod(LinkMovementMethod.getInstance());
                                    } else {
                                        // An empty page hides both the section and its header.
                                        ll_yelp_assistance.setVisibility(View.GONE);
                                        tv_yelp_assistance.setVisibility(View.GONE);
                                    }

                                }
                                // ==========on success true===========
                                ll_assistance.setVisibility(View.VISIBLE);
                                // Any successful reply shows the main container and hides the
                                // no-record message.
                                tv_norecord.setVisibility(View.GONE);

                                // The shown second list is replaced by each response rather than
                                // appended to, while yelpPage still advances.
                                if (yelprepairDTOList != null) {
                                    if (! yelprepairDTOLists.isEmpty()) {
                                        yelprepairDTOLists.clear();
                                    }

                                    yelprepairDTOLists.addAll(yelprepairDTOList);
                                    // A new adapter and a new layout manager are installed on
                                    // every reply.
                                    yelpadapter = new RepairAdapter(context, yelprepairDTOLists, onItemClickYelp);
                                    LinearLayoutManager llm = new LinearLayoutManager(context);
                                    llm.setOrientation(LinearLayoutManager.VERTICAL);
                                    rvRepairYelp.setLayoutManager(llm);
                                    rvRepairYelp.setAdapter(yelpadapter);
                                    // Setting isLoading re-arms the scroll trigger; yelpPage moves
                                    // on to this list's next page.
                                    isLoading = true;
                                    yelpPage = yelpPage + 1;
                                }

                                // The map shows these rows only when repairDTOList is null or
                                // empty at this moment. That happens when the shop reply had no
                                // rows or has not arrived yet, because callShopList sets an empty
                                // list before each request.
                                if (repairDTOList == null || (repairDTOList != null && repairDTOList.size() == 0)) {
                                    setDatainList(yelprepairDTOList);
                                }

                            } else {
                                // On failure only an expired token is handled: the stored user and
                                // the login flag are cleared and the expiry dialog is shown, while
                                // isLoading stays as it was.
                                if (expire_token) {
                                    appSession.setUser(null);
                                    appSession.setLogin(false);
                                    utilities.dialogExpireToken(getActivity(),
                                            "", getResources().getString(R.string.your_session_has_been_expired_please_login_again)
                                            , getString(R.string.ok), false);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            };
            // Posts the fields with the user's auth token; the onTaskCompleted callback above
            // receives the reply.
            YourAsyncTask getFetchYourCarDetails = new YourAsyncTask(context, onTaskCompleted, arrayList, appSession.getUser().getAuthToken(), 0, true);
            getFetchYourCarDetails.execute(appSession.getUrls().getResult().getWebServiceDirectory() + "assistance/yelplist");
        } else {
            // When the stored service URLs are missing or empty, the base URL is fetched again and
            // the user is asked to check the connection; no list request is made.
            BaseUrlTask baseUrlTask = new BaseUrlTask(context, false);
            baseUrlTask.execute("https://auto.motorlink.example/motorlink/api/auth2/baseUrl", "", appSession.getLanguage());
            utilities.dialogOK(context, "", context.getResources().getString(R.string.check_connection), context.getString(R.string.ok), false);
        }
    }

    /**
     * Requests one page of shops from assistance/list. Later pages are appended to repairDTOLists,
     * and each page is passed to setDatainList for the map.
     */
    public void callShopList() {

        // Emptied before the request, so callYelpList's check sees no rows until this reply
        // arrives.
        repairDTOList = new ArrayList<>();
        Map<String, String> propertiesMap = new HashMap<>();

        if (!utilities.isNetworkAvailable()) {
            utilities.dialogOK(context, "", context.getResources().getString(R.string.network_error), context.getString(R.string.ok), false);
            isLoading = true;
        } else if (appSession.getUrls() != null &&
                appSession.getUrls().getResult().getWebServiceDirectory() != null &&
                !appSession.getUrls().getResult().getWebServiceDirectory().equals("")) {

            ArrayList<Map<String, String>> arrayList = new ArrayList<Map<String, String>>();

            Map<String, String> maps = new HashMap<>();
            maps.put("name", "username");
            maps.put("value", appSession.getUser().getUsername());
            arrayList.add(maps);

            Map<String, String> maps01 = new HashMap<>();
            maps01.put("name", "page");
            // page is the next page to ask for, and the reply handler advances it.
            maps01.put("value", "" + page);
            arrayList.add(maps01);

            Map<String, String> maps02 = new HashMap<>();
            maps02.put("name", "lat");
            if (shop_lat != null && !shop_lat.equals("")) {
                maps02.put("value", shop_lat);
            } else {
                maps02.put("value", currentLat);
            }
            arrayList.add(maps02);

            Map<String, String> maps03 = new HashMap<>();
            maps03.put("name", "long");
            if (shop_lng != null && !shop_lng.equals("")) {
                maps03.put("value", shop_lng);
            } else {
                maps03.put("value", currentLong);
            }
            arrayList.add(maps03);

            Map<String, String> maps04 = new HashMap<>();
            maps04.put("name", "admin_type");
            maps04.put("value", "Shop");
            arrayList.add(maps04);

            Map<String, String> maps05 = new HashMap<>();
            maps05.put("name", "shop_type");
            maps05.put("value", "Assistance");
            arrayList.add(maps05);

            Map<String, String> maps06 = new HashMap<>();
            maps06.put("name", "category");
            // Turns a "Roadside Assistance" value in category_type into "Roadside".
            if (category_type.equalsIgnoreCase("Roadside Assistance")) {
                // The rewritten value stays in category_type for later requests. callYelpList then
                // sends "Roadside" unchanged, because it maps only "Assistance".
                category_type = "Roadside";
            }
            maps06.put("value", category_type);
            arrayList.add(maps06);

            Map<String, String> maps07 = new HashMap<>();
            maps07.put("name", "problem");
            maps07.put("value", shop_problem);
            arrayList.add(maps07);

            Map<String, String> maps08 = new HashMap<>();
            maps08.put("name", "speciality");
            maps08.put("value", shop_speciality);
            arrayList.add(maps08);

            // When class_status is "1", a fav=1 field is added to the request.
            if (class_status.equals("1")) {
                Map<String, String> maps09 = new HashMap<>();
                maps09.put("name", "fav");
                maps09.put("value", "1");
                arrayList.add(maps09);
            } 


            OnTaskCompleted onTaskCompleted = new OnTaskCompleted() {
                @Override
                public void onTaskCompleted(String result) {
                    try {
                        if (new JSONTokener(result).nextValue() instanceof JSONObject) {
                            JSONObject jsonMainNode = new JSONObject(result);
                            String message = jsonMainNode.optString("message");
                            boolean success = jsonMainNode.optBoolean("success");
                            boolean expire_token = jsonMainNode.optBoolean("expire_token");
                            Gson gson = new Gson();
                            if (success) {
                                // optJSONArray returns null for a missing or non-array "result".
                                // In that case repairDTOList keeps the empty list set before the
                                // request and the header stays as it was.
                                if (jsonMainNode.optJSONArray("result") != null) {
                                    repairDTOList = new ArrayList<>();
                                    repairDTOList = gson.fromJson(jsonMainNode.optJSONArray("result").toString(), new TypeToken<ArrayList<RepairDTO>>() {
                                    }.getType());
                                    JSONArray JsonArray = jsonMainNode.getJSONArray("result");
                                    //loop through all the json objects in array
                                    for (int i = 0; i < JsonArray.length(); i++) {
                                        JSONObject obj = JsonArray.getJSONObject(i);
                                        //get the inner json objects for each object in the array
                                        shopLat = obj.optDouble("lat");
                                        shopLong = obj.optDouble("long");

                                    }

                                    // A non-empty page updates the header count; for example, 3
                                    // rows give "Assistance (3) - ...". An empty page leaves the
                                    // header as it was.
                                    if (repairDTOList.size() > 0) {
                                        setllParams(ll_assistance_innetwork, repairDTOList.size());
                                        ll_assistance_innetwork.setVisibility(View.VISIBLE);
                                        alertsizeint = repairDTOList.size();
                                        alertSize = String.valueOf(alertsizeint);
                                        tv_assistance_innetwork.setVisibility(View.VISIBLE);
                                        tv_assistance_innetwork.setText("Assistance (" + alertSize + ") - Don't see your shop? Click here to invite your shop.");
                                    }

                                }
                                // ==========on success true===========
                                ll_assistance.setVisibility(View.VISIBLE);
                                tv_norecord.setVisibility(View.GONE);

                                if (repairDTOList != null) {
                                    // First page: the shown list is refilled and a new adapter and
                                    // manager are installed. Storing the manager in
                                    // linearLayoutManager keeps the scroll listener reading the
                                    // one in use.
                                    if (page == 1) {
                                        if (! repairDTOLists.isEmpty()) {
                                            repairDTOLists.clear();
                                        }

                                        repairDTOLists.addAll(repairDTOList);
                                        adapter = new RepairAdapter(context, repairDTOLists, onItemClick);
                                        LinearLayoutManager llm = new LinearLayoutManager(context);
                                        llm.setOrientation(LinearLayoutManager.VERTICAL);
                                        rvRepair.setLayoutManager(linearLayoutManager = llm);
                                        rvRepair.setAdapter(adapter);
                                        adapter.notifyDataSetChanged();
                                        isLoading = true;
                                        // After the first page, page moves to 2, so the next
                                        // scroll request takes the append branch.
                                        page = page + 1;
                                    } else {
                                        //scrolllist
                                        page = page + 1;
                                        isLoading = true;
                                        // Later pages append to the shown list and refresh the
                                        // existing adapter, which the first-page branch must
                                        // already have created.
                                        repairDTOLists.addAll(repairDTOList);
                                        adapter.notifyDataSetChanged();
                                    }
                                }

                                // Only the latest page goes to the map, so setMap clears the pins
                                // of earlier pages, while the running totalText in
                                // writeTextOnDrawable continues the numbering from them.
                                setDatainList(repairDTOList);

                            } else {
                                if (expire_token) {
                                    appSession.setUser(null);
                                    appSession.setLogin(false);
                                    utilities.dialogExpireToken(getActivity(),
                                            "", getResources().getString(R.string.your_session_has_been_expired_please_login_again)
                                            , getString(R.string.ok), false);
                                }

                                // A failed reply clears isLoading, so scrolling requests no more
                                // pages until a later successful reply sets it again, for example
                                // after the reload button.
                                isLoading = false;
                                // The server's message becomes the no-record text; a missing
                                // message shows as an empty string, since optString defaults to
                                // "".
                                tv_norecord.setText("" + message);
                                tv_norecord.setVisibility(View.VISIBLE);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            };
            YourAsyncTask getFetchYourCarDetails = new YourAsyncTask(context, onTaskCompleted, arrayList, appSession.getUser().getAuthToken(), 0, true);
            getFetchYourCarDetails.execute(appSession.getUrls().getResult().getWebServiceDirectory() + "assistance/list");
        } else {
            BaseUrlTask baseUrlTask = new BaseUrlTask(context, false);
            baseUrlTask.execute("https://auto.motorlink.example/motorlink/api/auth2/baseUrl", "", appSession.getLanguage());
            utilities.dialogOK(context, "", context.getResources().getString(R.string.check_connection), context.getString(R.string.ok), false);
        }
    }

    /**
     * Sets the section's layout weight from a row count: 2 or more rows give 8 / 4 = 2, and fewer
     * give 8 / 2 = 4. The int argument is that row count.
     */
    void setllParams (LinearLayout ll, int repairDTOLists) {
        LinearLayout.LayoutParams params;
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        int totalLayouts = 8;
        int layoutWeight = totalLayouts / (repairDTOLists >= 2 ? 4 : 2);
        params.weight = layoutWeight;
        ll.setLayoutParams(params);
    }


    /**
     * Puts one pin per row on the map and fits the camera around them. It looks for the map
     * fragment in the child fragment manager, adds one to R.id.mapwhere when none is found, and
     * does its work in the getMapAsync callback.
     */
    void setMap(final List<RepairDTO> mapDTOList) {
        FragmentManager fm = getChildFragmentManager();
        mSupportMapFragment = (SupportMapFragment) fm.findFragmentById(R.id.mapwhere);
        // For dynamically adding the Map into layout, we have to do it dynamically as follow.
        if (mSupportMapFragment == null) {
            FragmentManager fmx = getFragmentManager();
            FragmentTransaction ft = fmx.beginTransaction();
            mSupportMapFragment = SupportMapFragment.newInstance();
            ft.replace(R.id.mapwhere, mSupportMapFragment).commit();
        }

        if (mSupportMapFragment != null) {
            mSupportMapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    MapsInitializer.initialize(getContext());
                    int i;
                    LatLng cur_loc = null;
                    LatLngBounds.Builder bc = new LatLngBounds.Builder();
                    // Clearing first means each call shows only the rows passed in.
                    googleMap.clear();
                    googleMap.getUiSettings().setMapToolbarEnabled(false);

                    if (googleMap != null) {
                        // For each row: parse its position if it is usable, add a marker with a
                        // drawn label, widen the bounds, and move the camera to the first row at
                        // zoom 11.
                        for (i = 0; i < mapDTOList.size(); i++) {
                            // Rejects null, empty, "null", "0.0" and "0.00000" values; a rejected
                            // row keeps latitudeMap and longitudeMap from the previous usable row.
                            if (mapDTOList.get(i).getLat() != null && !mapDTOList.get(i).getLat().equals("") && !mapDTOList.get(i).getLat().equals("null")
                                    && !mapDTOList.get(i).getLat().equals("0.0") && !mapDTOList.get(i).getLat().equals("0.00000")
                                    && mapDTOList.get(i).getLong() != null && !mapDTOList.get(i).getLong().equals("") && !mapDTOList.get(i).getLong().equals("null")
                                    && !mapDTOList.get(i).getLong().equals("0.0") && !mapDTOList.get(i).getLong().equals("0.00000")) {

                                latitudeMap = Double.parseDouble(mapDTOList.get(i).getLat());
                                longitudeMap = Double.parseDouble(mapDTOList.get(i).getLong());
                            }

                            LatLng latLng = new LatLng(latitudeMap, longitudeMap);

                            // The icon is the row's pin drawable with a label drawn on it. The
                            // row's fav status decides whether writeTextOnDrawable writes a
                            // number, and the "" + (i + 1) text is used only to measure the label.
                            Marker melbourne = googleMap.addMarker(
                                    new MarkerOptions()
                                    .position(latLng)

                                    .icon(BitmapDescriptorFactory.fromBitmap(writeTextOnDrawable(mapDTOList.get(i).getFavStatus(), mapDTOList.get(i).getPin(),"" + (i + 1))))
                            );
                            // The row itself is stored as the marker's tag.
                            melbourne.setTag(mapDTOList.get(i));

                            // The first row's position is the camera target on every pass.
                            if (i == 0) {
                                cur_loc = latLng;
                            }

                            CameraPosition cameraPosition = new CameraPosition.Builder()
                                    .target(cur_loc).zoom(11).build();
                            if (melbourne != null) {
                                bc.include(melbourne.getPosition());
                            }

                            googleMap.animateCamera(CameraUpdateFactory
                                    .newLatLngZoom(new LatLng(latitudeMap, longitudeMap), 2));

                            googleMap.moveCamera(CameraUpdateFactory
                                    .newCameraPosition(cameraPosition));
                        }
                        try {
                            // Fits all markers using the screen width, a height of 150 and a
                            // padding of 1500 pixels. With no markers bc.build() throws; the empty
                            // catch swallows that, and the click listener is then not set.
                            googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bc.build(), getResources().getDisplayMetrics().widthPixels, 150, 1500));

                            googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                                @Override
                                public boolean onMarkerClick(Marker marker) {
                                    // Returning false keeps the map's default marker click
                                    // behaviour.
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

    private GoogleMap googleMap;
    /**
     * mapText is the step added to totalText for each numbered pin. totalText is the last number
     * drawn, reset in onViewCreated and by the reload button.
     */
    int mapText = 1;
    int totalText = 0;

    /**
     * Returns a mutable copy of the drawable with a white bold label near its centre. s is the
     * row's fav status and decides the label; text is used only to measure width.
     */
    private Bitmap writeTextOnDrawable(String s, int drawableId, String text) {
        // copy(..., true) gives a mutable bitmap, which a Canvas needs in order to draw on it.
        Bitmap bm = BitmapFactory.decodeResource(getResources(), drawableId).copy(Bitmap.Config.ARGB_8888, true);
        Typeface tf = Typeface.create("Helvetica", Typeface.BOLD);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        paint.setTypeface(tf);
        paint.setTextAlign(Paint.Align.CENTER);
        // Starts at 15 dp in pixels and drops to 7 dp below when the measured text nearly fills
        // the pin's width.
        paint.setTextSize(convertToPixels(context, 15));

        Rect textRect = new Rect();

        paint.getTextBounds(text, 0, text.length(), textRect);

        Canvas canvas = new Canvas(bm);


        // For example, on a pin 40 pixels wide, a measured width of 36 pixels or more switches to
        // the smaller size.
        if (textRect.width() >= (canvas.getWidth() - 4))
            paint.setTextSize(convertToPixels(context, 7));
        // With CENTER alignment the text is centred on x, moved 2 pixels left. y is the baseline
        // at half the height, so the label sits just above the middle.
        int xPos = (canvas.getWidth() / 2) - 2;
        int yPos = (int) ((canvas.getHeight() / 2));

        // Pin numbering uses the running totalText counter, not the text argument, so a later
        // page goes on from the rows before it. A null, "null" or "0" fav status adds mapText (1)
        // and draws the count; any other status draws nothing. For statuses "0", "1", "0" with
        // totalText at 0, the pins read 1, blank, 2.
        if (s != null && ! s.equals("null")){
            // Pin numbering uses the running totalText counter, so a later page continues from the
            // rows before it. Status "0" adds mapText (1) and draws the new count, and any other
            // non-null status draws nothing. For example, statuses "0", "1", "0" with totalText at
            // 0 give the labels 1, blank, 2.
            if (s.equals("0")) {
                totalText = totalText + mapText;
                Log.i(getClass().getName(), "totalText " + totalText);
                canvas.drawText("" + totalText, xPos, yPos, paint);
            } else {
                canvas.drawText("", xPos, yPos, paint);
            }
        } else {
            // A null or "null" status also takes the numbered path and advances the counter.
            totalText = totalText + mapText;
            Log.i(getClass().getName(), "totalText " + totalText);
            canvas.drawText("" + totalText, xPos, yPos, paint);
        }

        return bm;
    }

    /**
     * Converts dp to whole pixels by scaling with the display density and rounding half up; for
     * example, 15 dp at density 1.5 gives 22.5 + 0.5 = 23.
     */
    public static int convertToPixels(Context context, int nDP) {
        final float conversionScale = context.getResources().getDisplayMetrics().density;

        return (int) ((nDP * conversionScale) + 0.5f);

    }


}
