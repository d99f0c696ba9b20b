/*
 * Shows delivery shops near a location as two scrolling lists and as numbered map pins.
 * onViewCreated uses the arguments that onCreate stored, sets up the toolbar and the lists, then
 * starts callShopList and callYelpList. Each request posts a list of name/value parameters through
 * YourAsyncTask; its callback fills its RecyclerView and passes the rows to setDatainList, which
 * copies them with pin icons into setMap. Both lists share one scroll listener and the isLoading
 * flag to load further pages, and the page and yelpPage counters advance on each successful
 * response. Tapping an in-network row opens ShopDetails, and tapping a yelp row opens a call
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

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * State lives in fields that the two request callbacks, setMap and the click handlers all read and
 * overwrite, so whichever response arrives last decides values such as alertSize, shopLat and
 * shopLong.
 */
public class DeliveryList extends BaseFragment implements AppConstants {

    /**
     * Set to the hosting activity in onViewCreated; the MainActivity casts throughout this class
     * assume that host.
     */
    private Context context;
    private Utilities utilities;
    private AppSession appSession;
    /**
     * Looked up again, or created, on every setMap call.
     */
    SupportMapFragment mSupportMapFragment;
    private GoogleMap googleMap;
    private LinearLayoutManager linearLayoutManager;
    /**
     * rvRepair shows in-network shops and grows page by page; rvRepairYelp shows the yelp rows and
     * is rebuilt from each response.
     */
    private RecyclerView rvRepair, rvRepairYelp;
    private LinearLayout ll_assistance, ll_assistance_innetwork, ll_yelp_assistance;
    private TextView tv_assistance_innetwork, tv_norecord, tv_yelp_assistance;

    LocationManager locationManager;
    private GPSTracker gpsTracker;
    /**
     * Position of the last marker placed; kept between setMap calls, so an entry without usable
     * coordinates lands on the previous entry's spot, or on 0,0 before any marker was placed.
     */
    Double latitudeMap = 0.0, longitudeMap = 0.0;
    /**
     * currentLat and currentLong hold the device position as text with a fallback; class_status
     * "1" selects favourites mode (toolbar title and the fav request parameter).
     */
    String currentLat = "0.0", currentLong = "0.0", class_status = "", fromClass = "";

    /**
     * Row count of whichever list response arrived last, as a number and as the text shown in the
     * in-network header.
     */
    int alertsizeint = 0;
    String alertSize = "";
    String lastIssueDate = "";
    String shopId = "";
    String shop_web_link = "http://www.delivery-finder.example";
    /**
     * Rebuilt for each tapped row that carries shop notifications and handed to ShopDetails.
     */
    List<NotificationListDTO> notificationList =new ArrayList<>();
    RepairAdapter adapter, yelpadapter;
    /**
     * repairDTOLists backs the adapter and gathers every loaded page; repairDTOList holds only the
     * latest page and is replaced with an empty list at the start of each callShopList.
     */
    List<RepairDTO> repairDTOLists = new ArrayList<>();
    List<RepairDTO> repairDTOList = new ArrayList<>();

    /**
     * Same pairing for the yelp list: yelprepairDTOLists backs yelpadapter, and yelprepairDTOList
     * holds the last response.
     */
    List<RepairDTO> yelprepairDTOLists= new ArrayList<>();
    List<RepairDTO> yelprepairDTOList= new ArrayList<>();
    ImageView iv_map;

    /**
     * Next page to request of each list (page: in-network, yelpPage: external), advanced after each
     * successful response.
     */
    private int page = 1, yelpPage = 1;
    /**
     * Gate for the scroll trigger, shared by both lists: true means another page may be requested.
     */
    private boolean isLoading = true;
    /**
     * Request filters taken from the fragment arguments in onCreate; each stays "" when its key is
     * absent.
     */
    private String shop_type = "", shop_lat="", shop_lng="", shop_problem="", shop_speciality="",category_type="";
    /**
     * Overwritten with the coordinates of the last entry in each response.
     */
    double shopLat, shopLong;
    private LinearLayoutManager linearLayoutManagerYelp;
    // Loads the next page of the scrolled list once its end is reached
    private RecyclerView.OnScrollListener recyclerViewOnScrollListener = new RecyclerView.OnScrollListener()
    {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy)
        {
            super.onScrolled(recyclerView, dx, dy);
            // The counts default to the in-network manager and are swapped below when the event
            // comes from rvRepairYelp, because one listener serves both lists.
            int visibleItemCount = linearLayoutManager.getChildCount();
            int totalItemCount = linearLayoutManager.getItemCount();
            int firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
            if(recyclerView == rvRepairYelp) {
                visibleItemCount = linearLayoutManagerYelp.getChildCount();
                totalItemCount = linearLayoutManagerYelp.getItemCount();
                firstVisibleItemPosition = linearLayoutManagerYelp.findFirstVisibleItemPosition();
            }

            // Fires once the last item is on screen. With 10 items, the first visible at 6 and 4
            // visible, 6 + 4 >= 10. firstVisibleItemPosition is -1 when nothing is laid out, and
            // the total check skips empty lists. isLoading is cleared here and only a successful
            // response, or no network, sets it again, so each trigger sends one request.
            if (isLoading && (visibleItemCount + firstVisibleItemPosition) >= totalItemCount && firstVisibleItemPosition >= 0 && totalItemCount >= 1) {
                isLoading = false;
                // The list that scrolled decides which request goes out; each request advances
                // only its own page counter.
                if(recyclerView == rvRepair) {
                    callShopList();
                }else{
                    callYelpList();
                }
            }
        }
    };
    /**
     * Last number typed into the dialogShopPhone dialog.
     */
    private String shopPhone ="";
    /**
     * Text that callSMS sends.
     */
    private String shopmessage="Let us connect via Shopnet Digital Platform www.shopnet.example/delivery";
    final int MY_PERMISSIONS_REQUEST_SEND_SMS = 100;

    /**
     * Only copies arguments into fields; views and helpers are not ready until onViewCreated,
     * which is where the requests start.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keys missing from the arguments leave the "" defaults, which are then sent as empty
        // filters.
        Bundle extras = getArguments();
        if (extras != null) {
            if (extras.containsKey("class_status")) {
                class_status = extras.getString("class_status");
            }
            if(extras.containsKey("shop_type")) {
                shop_type = extras.getString("shop_type");
            }
            if(extras.containsKey("category")) {
                category_type = extras.getString("category");
            }
            if(extras.containsKey("lat")) {
                shop_lat = extras.getString("lat");
            }
            if(extras.containsKey("long")) {
                shop_lng = extras.getString("long");
            }
            if(extras.containsKey("problem")) {
                shop_problem = extras.getString("problem");
            }
            if(extras.containsKey("speciality")) {
                shop_speciality = extras.getString("speciality");
            }
        }
    }

    /**
     * Inflates the layout holding both lists, their headers, the no-record label and the mapwhere
     * map container.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.assistance, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // context must be set first: utilities, appSession, the toolbar helpers and every
        // MainActivity cast below read it.
        context = getActivity();
        utilities = Utilities.getInstance(context);
        appSession = new AppSession(context);
        locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);

        // Pin numbering restarts for this view; mapText is the step added for each numbered pin.
        totalText = 0;
        mapText = 1;
        // class_status "1" shows the menu-button toolbar for the user's shops; any other value
        // shows a back button.
        if (class_status.equals("1")) {
            initToolbar1();
        } else {
            initToolbar2();
        }

        gpsTracker = new GPSTracker(context);
        // The tracker's values are turned into text by concatenation, so these strings are never
        // null.
        currentLat = gpsTracker.getLatitude() + "";
        currentLong = gpsTracker.getLongitude() + "";
        // A reading of "0.0" or empty text is swapped for fixed fallback coordinates; the requests
        // only send these when shop_lat or shop_lng is null, see callYelpList.
        if(currentLat != null && currentLat.equals("0.0") || currentLat.equals("")){
            currentLat = "37.4220";
        }
        if(currentLong != null && currentLong.equals("0.0") || currentLong.equals("")){
            currentLong = "-122.0840";
        }

       ((MainActivity) context).hideCar();
        ((MainActivity) context).hideCloud();
        ((MainActivity) context).hidePhone();
        ((MainActivity) context).hideBell();
        ((MainActivity) context).hideSpinner();
        ((MainActivity) context).showDelete();
        ((MainActivity) context).iv_delete.setImageDrawable(context.getResources().getDrawable(R.drawable.reload));

        // The toolbar's delete icon becomes a reload button: it restarts the in-network list from
        // page 1 and resets pin numbering, while the yelp list is not requested again.
        try {
            ((MainActivity) context).iv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With page back at 1 the response takes the first-page branch, which clears
                    // repairDTOLists and installs a new adapter instead of appending.
                    page = 1;
                    totalText = 0;
                    callShopList();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        // initView runs before the first request so the response callbacks find the lists, labels
        // and layout managers in place.
        initView(view);

        // Both page counters restart and the in-network backing list is emptied, so a recreated
        // view keeps no rows from before.
        page = yelpPage = 1;
        repairDTOLists.clear();
        notificationList = new ArrayList<>();
        callShopList();
        Log.i(getClass().getName(),"totalText before "+ totalText);

        fromClass.equals("notificationType");

        // Both requests run at the same time; the order in which their responses arrive decides
        // what the map shows, see callYelpList.
        yelprepairDTOLists.clear();
        callYelpList();
    }

    /**
     * Binds the views and gives each RecyclerView its own vertical LinearLayoutManager; both lists
     * share recyclerViewOnScrollListener, which tells them apart by identity.
     */
    private void initView(View view) {
        iv_map = (ImageView) view.findViewById(R.id.iv_map);
        tv_yelp_assistance = (TextView) view.findViewById(R.id.tv_yelp_assistance);
        tv_yelp_assistance.setText(R.string.Delivery_Signup);
        // The yelp header stays hidden until a response with at least one yelp shop arrives.
        tv_yelp_assistance.setVisibility(View.GONE);

        tv_assistance_innetwork = (TextView) view.findViewById(R.id.tv_assistance_innetwork);
        tv_assistance_innetwork.setEnabled(true);
        try {
        	// Tapping the in-network header opens the dialog for typing a shop number to call.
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
        ll_yelp_assistance= (LinearLayout) view.findViewById(R.id.ll_yelp_assistance);

        rvRepair = (RecyclerView) view.findViewById(R.id.rv_assistance_list);
        // The first-page response replaces this manager; the scroll listener reads the field
        // linearLayoutManager and so follows the replacement.
        linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        rvRepair.setLayoutManager(linearLayoutManager);
        rvRepair.addOnScrollListener(recyclerViewOnScrollListener);

        rvRepairYelp = (RecyclerView) view.findViewById(R.id.rv_yelp_assistance_list);
        linearLayoutManagerYelp = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        rvRepairYelp.setLayoutManager(linearLayoutManagerYelp);
        rvRepairYelp.addOnScrollListener(recyclerViewOnScrollListener);
    }
    
    public void onClick(View v) {
       
    }

    /**
     * Does nothing for a null or empty phone. Otherwise the send happens inside the permission
     * callback, so it runs only after checkPermissionPhone reports a grant, and it sends
     * shopmessage as one text with no sent or delivery intents.
     */
    void callSMS(final String phone, final String message){
    	if((phone!=null)
    			&&(!phone.equals(""))){
			OnPermissonResult callback=new OnPermissonResult() {
				@Override
				public void onPermissionResult(boolean isPermit) {
					if(isPermit){
						SmsManager smsManager = SmsManager.getDefault();
						smsManager.sendTextMessage(phone, null, shopmessage, null, null);
					}
				}
			};
			utilities.checkPermissionPhone(getActivity(), callback);
    	}
    }
    
    /**
     * Show Dialog to get the user enter Shop phone number.
     */
    String dialogShopPhone() {
        // Builds a dialog with a phone-type input created in code; the input is read only when
        // CALL is pressed.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Please help your shop join in your Digital Journey");
        builder.setMessage("Enter the phone number of your shop.");

        final EditText shopNo = new EditText(context);
        shopNo.setInputType(InputType.TYPE_CLASS_PHONE);
        builder.setView(shopNo);

        builder.setPositiveButton("CALL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Read at click time; an empty entry closes the dialog without calling.
                shopPhone = shopNo.getText().toString();
                if((shopPhone != null)&&(!shopPhone.equals(""))) {
                    final String number = shopPhone;
                    OnPermissonResult callback=new OnPermissonResult() {
                        @Override
                        public void onPermissionResult(boolean isPermit) {
                            if(isPermit){
                                // ACTION_CALL dials at once instead of opening the dialer, which
                                // is why it runs only inside the permission callback.
                                Intent intent = new Intent(Intent.ACTION_CALL);
                                intent.setData(Uri.parse("tel:" + number));
                                startActivity(intent);
                            }
                        }
                    };
                    utilities.checkPermissionPhone(getActivity(), callback);
                }
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel still runs the phone-permission check, with a callback that ignores the
                // result.
                OnPermissonResult callback=new OnPermissonResult() {
                    @Override
                    public void onPermissionResult(boolean isPermit) {
                    }
                };
                utilities.checkPermissionPhone(getActivity(), callback);
            }
        });

        // show() returns at once; the button handlers run later, when a button is tapped.
        AlertDialog alert = builder.create();
        alert.show();

        return shopPhone;
    }
    
    /**
     * Copies each row into a fresh RepairDTO and passes the copies to setMap, leaving the source
     * list unchanged. Each value is prefixed with "", so a null field becomes the text "null",
     * which setMap and writeTextOnDrawable both test for.
     */
    void setDatainList(List<RepairDTO> listMapDTO) {
        List<RepairDTO> mapDTO = new ArrayList<>();
        if (listMapDTO.size() > -0) {
            for (int i = 0; i < listMapDTO.size(); i++) {
                RepairDTO listDto = new RepairDTO();
                listDto.setLong("" + listMapDTO.get(i).getLong());
                listDto.setAddress("" + listMapDTO.get(i).getAddress());
                listDto.setAdminType("" + listMapDTO.get(i).getAdminType());
                listDto.setContactNumber("" + listMapDTO.get(i).getContactNumber());
                listDto.setFilename("" + listMapDTO.get(i).getFilename());
                listDto.setId("" + listMapDTO.get(i).getId());
                listDto.setImagePath("" + listMapDTO.get(i).getImagePath());
                listDto.setLat("" + listMapDTO.get(i).getLat());
                listDto.setLong("" + listMapDTO.get(i).getLong());
                listDto.setName("" + listMapDTO.get(i).getName());
                listDto.setRating("" + listMapDTO.get(i).getRating());
                listDto.setReview("" + listMapDTO.get(i).getReview());
                listDto.setStatus("" + listMapDTO.get(i).getStatus());
                listDto.setDistance("" + listMapDTO.get(i).getDistance());
                listDto.setFavStatus(""+listMapDTO.get(i).getFavStatus());

                // favStatus "1" gets the favourite icon; "0", null, "null" and any other value get
                // map_pin1. Example: statuses 0, 1 and null give map_pin1, fav_location_icon and
                // map_pin1.
                if(listMapDTO.get(i).getFavStatus() != null && !listMapDTO.get(i).getFavStatus().equals("null") && listMapDTO.get(i).getFavStatus().equals("0")) {
                    listDto.setPin(R.drawable.map_pin1);
                }else if(listMapDTO.get(i).getFavStatus() != null && !listMapDTO.get(i).getFavStatus().equals("null") && listMapDTO.get(i).getFavStatus().equals("1")) {
                    listDto.setPin(R.drawable.fav_location_icon);
                }else{
                    listDto.setPin(R.drawable.map_pin1);
                }

                mapDTO.add(listDto);
            }
        }
        // Runs even for an empty list; setMap then clears the existing markers and adds none.
        setMap(mapDTO);
    }

   /**
    * Dialog asking to invite the shop to sign up, with an option to call it.
    * @param contact_number 
    */
   private void yelpDialog(final String contact_number) {
       AlertDialog.Builder builder = new AlertDialog.Builder(context);
       builder.setTitle("Please invite the Shop to Signup at www.shopnet.example/delivery");

       // Inflated without a parent because it becomes the dialog's content view.
       View view =LayoutInflater.from(context).inflate(R.layout.yelpdialog, null);
       TextView tv_dialogtext = (TextView)view.findViewById(R.id.tv_dialogtext);
       ImageView iv_dialogimage = (ImageView)view.findViewById(R.id.iv_dialogimage);
       TextView tv_dialogphone = (TextView)view.findViewById(R.id.tv_dialogphone);
       iv_dialogimage.setImageResource(R.drawable.delivery_platform);
       tv_dialogphone.setText(" Shop Contact Number: "+contact_number);

       builder.setView(view);
       builder.setPositiveButton("Call", new DialogInterface.OnClickListener() {
           @Override
           public void onClick(DialogInterface dialog, int which) {
               // The number is checked only after the grant; a null or empty contact number makes
               // Call do nothing.
               OnPermissonResult callback=new OnPermissonResult() {
                   @Override
                   public void onPermissionResult(boolean isPermit) {
                       if(isPermit){
                           if((contact_number!=null)
                                   &&(!contact_number.equals(""))){
                               Intent intent = new Intent(Intent.ACTION_CALL);
                               intent.setData(Uri.parse("tel:" + contact_number));
                               startActivity(intent);
                           }
                       }
                   }
               };
               utilities.checkPermissionPhone(getActivity(), callback);
           }
       });
       // Cancel only dismisses the dialog.
       builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
           @Override
           public void onClick(DialogInterface dialog, int which) {

           }
       });

       AlertDialog alert = builder.create();
       alert.show();
   }

    /**
     * Toolbar for class_status "1": the title is made visible and a menu button is labelled for
     * the user's shops.
     */
    private void initToolbar1() {
        ((MainActivity) context).mTitle.setVisibility(View.VISIBLE);
        ((MainActivity) getActivity()).crateMenuButton("My Shops");
        ColorDrawable colorDrawable = new ColorDrawable();
        colorDrawable.setColor(getResources().getColor(R.color.base_color));
    }

    /**
     * Toolbar for every other class_status: the title is made visible and a back button is shown.
     */
    private void initToolbar2() {
        ((MainActivity) context).mTitle.setVisibility(View.VISIBLE);
        ((MainActivity) getActivity()).createBackButton("Delivery");
        ColorDrawable colorDrawable = new ColorDrawable();
        colorDrawable.setColor(getResources().getColor(R.color.base_color));
    }

    /**
     * Requests one page of the yelp shop list with the same filters as callShopList and shows it
     * in rvRepairYelp. Nothing is sent without network or before a web-service directory is known;
     * in that second case BaseUrlTask is started to fetch the directory and the user is asked to
     * check the connection, so a later call can succeed. The callback replaces the rows instead of
     * appending them and can also put them on the map.
     */
    public void callYelpList(){
        // Emptied before the request, so a failed or pending response leaves no stale rows here.
        yelprepairDTOList= new ArrayList<>();
        HashMap<String, String> params = new HashMap<String, String>();
        if (!utilities.isNetworkAvailable()) {
            utilities.dialogOK(context, "", context.getResources().getString(R.string.network_error), context.getString(R.string.ok), false);
        } else {
            if ((appSession.getUrls() == null || appSession.getUrls().getResult().getWebServiceDirectory() == null) || appSession.getUrls().getResult().getWebServiceDirectory().equals("")) {
                new BaseUrlTask(context, false).execute("https://auto.shopnet.example/shopnet/api/auth2/baseUrl", "", appSession.getLanguage());
                utilities.dialogOK(context, "", context.getResources().getString(R.string.check_connection), context.getString(R.string.ok), false);
            } else {
                // Each parameter is a map with "name" and "value" keys, the form YourAsyncTask
                // receives.
                List<HashMap<String, String>> paramList = new ArrayList<>();
                HashMap<String, String> setUsername = new HashMap<String, String>();
                setUsername.put("name", "username");
                setUsername.put("value", appSession.getUser().getUsername());
                paramList.add(setUsername);

                HashMap<String, String> setPage = new HashMap<String, String>();
                setPage.put("name", "page");
                setPage.put("value", yelpPage + "");
                paramList.add(setPage);

                HashMap<String, String> setLat = new HashMap<String, String>();
                setLat.put("name", "lat");
                // shop_lat is sent whenever it is non-null, which includes "" when no lat argument
                // was given; currentLat is sent only when the argument itself held null.
                if(shop_lat != null && shop_lat != null) {
                    setLat.put("value", shop_lat);
                }else{
                    setLat.put("value", currentLat);
                }
                paramList.add(setLat);

                HashMap<String, String> setLong = new HashMap<String, String>();
                setLong.put("name", "long");
                if(shop_lng != null && shop_lng != null) {
                    setLong.put("value", shop_lng);
                }else{
                    setLong.put("value", currentLong);
                }
                paramList.add(setLong);

                HashMap<String, String> setAdminType = new HashMap<String, String>();
                setAdminType.put("name", "admin_type");
                setAdminType.put("value", "Shop");
                paramList.add(setAdminType);

                HashMap<String, String> setShoptype = new HashMap<String, String>();
                setShoptype.put("name", "shop_type");
                setShoptype.put("value", "Delivery");
                paramList.add(setShoptype);

                HashMap<String, String> setCategory = new HashMap<String, String>();
                setCategory.put("name", "category");
                // The category argument "Groceries" (in any case) is rewritten in the field
                // itself, so every later request from either method sends "Grocery".
                if(category_type.equalsIgnoreCase("Groceries")){
                    category_type="Grocery";
                }
                setCategory.put("value", category_type);
                paramList.add(setCategory);

                HashMap<String, String> setProblem = new HashMap<String, String>();
                setProblem.put("name", "problem");
                setProblem.put("value", shop_problem);
                paramList.add(setProblem);

                HashMap<String, String> setSpeciality = new HashMap<String, String>();
                setSpeciality.put("name", "speciality");
                setSpeciality.put("value", shop_speciality);
                paramList.add(setSpeciality);

                OnTaskCompleted onTaskCompleted = new OnTaskCompleted() {
                    @Override
                    public void onTaskCompleted(String response) {
                        try {
                            // Only a JSON object is handled; an array or a bare value leaves the
                            // screen unchanged, and text that cannot be parsed throws into the
                            // catch below.
                            Object jsonObject = new JSONTokener(response).nextValue();
                            if (jsonObject instanceof JSONObject) {
                                JSONObject json = new JSONObject(response);
                                json.optString("message");
                                boolean isSuccess = json.optBoolean("success");
                                boolean isTokenExpired = json.optBoolean("expire_token");
                                Gson gson = new Gson();
                                if (isSuccess) {
                                    if (json.get("result") != null) {
                                        yelprepairDTOList= new ArrayList<>();
                                        // Gson builds the rows from the result array; the loop
                                        // then reads the same array again, leaving shopLat and
                                        // shopLong at the last entry.
                                        yelprepairDTOList = gson.fromJson(json.optJSONArray("result").toString(),  new TypeToken<ArrayList<RepairDTO>>() {}.getType());
                                        JSONArray jsonObj = json.getJSONArray("result");
                                        String[] CountryListList = new String[jsonObj.length()];
                                        for (int i = 0; i < jsonObj.length(); i++) {
                                            JSONObject oj = jsonObj.getJSONObject(i);
                                            shopLat = oj.optDouble("lat");
                                            shopLong = oj.optDouble("long");
                                            CountryListList[i] = oj.getString("name");
                                        }
                                        if(yelprepairDTOList.size() > 0){
                                            // The header weight follows the row count, see
                                            // setllParams; alertSize is shared with the in-network
                                            // response, so whichever arrives last sets it.
                                            setllParams(ll_yelp_assistance, yelprepairDTOList.size());
                                            ll_yelp_assistance.setVisibility(View.VISIBLE);
                                            alertsizeint = yelprepairDTOList.size();
                                            alertSize= String.valueOf(alertsizeint);
                                            tv_yelp_assistance.setVisibility(View.VISIBLE);
                                            tv_yelp_assistance.setMovementMethod(LinkMovementMethod.getInstance());
                                        } else {
                                            ll_yelp_assistance.setVisibility(View.GONE);
                                            tv_yelp_assistance.setVisibility(View.GONE);
                                        }
                                    }

                                    // Success shows the list area and hides the no-record label
                                    // even when the result held no rows.
                                    ll_assistance.setVisibility(View.VISIBLE);
                                    tv_norecord.setVisibility(View.GONE);
                                    // Each response replaces the external list instead of
                                    // appending, and a new adapter is installed every time.
                                    // yelpPage still advances.
                                    if (yelprepairDTOList != null) {
                                        if (!yelprepairDTOLists.isEmpty()) {
                                            yelprepairDTOLists.clear();
                                        }
                                        yelprepairDTOLists.addAll(yelprepairDTOList);
                                        yelpadapter = new RepairAdapter(context, yelprepairDTOLists, onItemClickYelp);
                                        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
                                        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                                        rvRepairYelp.setLayoutManager(linearLayoutManager);
                                        rvRepairYelp.setAdapter(yelpadapter);
                                        isLoading= true;
                                        yelpPage++;
                                    }

                                    // Show the external shops on the map only when there are no in-network shops
                                    if(repairDTOList == null || (repairDTOList != null && repairDTOList.size() == 0)) {
                                        // callShopList empties repairDTOList before its request,
                                        // so if this response arrives first, these pins are drawn
                                        // and then cleared and redrawn with that response's pins
                                        // when it arrives.
                                        setDatainList(yelprepairDTOList);
                                    }

                                } else {
                                    // Only an expired token is acted on here: the stored user and
                                    // the login flag are cleared and the session dialog is shown.
                                    if (isTokenExpired) {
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
                // Posts the parameters to the delivery/yelplist path under the stored web-service
                // directory, together with the user's auth token.
                new YourAsyncTask(context, onTaskCompleted, paramList, appSession.getUser().getAuthToken(),0, true).execute(appSession.getUrls().getResult().getWebServiceDirectory() + "delivery/yelplist");
            }
        }
    }

    /**
     * Requests the next page of in-network shops and appends it to rvRepair, or restarts the list
     * when page is 1. Like callYelpList it needs network and a known web-service directory, and in
     * favourites mode it also sends fav=1. Each successful response advances page and sets
     * isLoading again; a failure shows the server message in tv_norecord and clears isLoading.
     */
    public void callShopList() {
        repairDTOList = new ArrayList<>();
        HashMap<String, String> params = new HashMap<String, String>();
        if (!utilities.isNetworkAvailable()) {
            utilities.dialogOK(context, "", context.getResources().getString(R.string.network_error), context.getString(R.string.ok), false);
            // Set again because no request goes out, so a later scroll can retry.
            isLoading = true;
        } else {
            // Without a directory the request is dropped, and isLoading keeps whatever value the
            // caller left.
            if ((appSession.getUrls() == null || appSession.getUrls().getResult().getWebServiceDirectory() == null) || appSession.getUrls().getResult().getWebServiceDirectory().equals("")) {
                new BaseUrlTask(context, false).execute("https://auto.shopnet.example/shopnet/api/auth2/baseUrl", "", appSession.getLanguage());
                utilities.dialogOK(context, "", context.getResources().getString(R.string.check_connection), context.getString(R.string.ok), false);
            } else {
                List<HashMap<String, String>> paramList = new ArrayList<>();
                HashMap<String, String> setUsername = new HashMap<String, String>();
                setUsername.put("name", "username");
                setUsername.put("value", appSession.getUser().getUsername());
                paramList.add(setUsername);

                HashMap<String, String> setPage = new HashMap<String, String>();
                setPage.put("name", "page");
                setPage.put("value", page + "");
                paramList.add(setPage);

                HashMap<String, String> setLat = new HashMap<String, String>();
                setLat.put("name", "lat");
                if(shop_lat != null && shop_lat != null) {
                    setLat.put("value", shop_lat);
                }else{
                    setLat.put("value", currentLat);
                }
                paramList.add(setLat);

                HashMap<String, String> setLong = new HashMap<String, String>();
                setLong.put("name", "long");
                if(shop_lng != null && shop_lng != null) {
                    setLong.put("value", shop_lng);
                }else{
                    setLong.put("value", currentLong);
                }
                paramList.add(setLong);

                HashMap<String, String> setAdminType = new HashMap<String, String>();
                setAdminType.put("name", "admin_type");
                setAdminType.put("value", "Shop");
                paramList.add(setAdminType);

                HashMap<String, String> setShoptype = new HashMap<String, String>();
                setShoptype.put("name", "shop_type");
                setShoptype.put("value", "Delivery");
                paramList.add(setShoptype);

                HashMap<String, String> setCategory = new HashMap<String, String>();
                setCategory.put("name", "category");
                if(category_type.equalsIgnoreCase("Groceries")){
                    category_type="Grocery";
                }
                setCategory.put("value", category_type);
                paramList.add(setCategory);

                HashMap<String, String> setProblem = new HashMap<String, String>();
                setProblem.put("name", "problem");
                setProblem.put("value", shop_problem);
                paramList.add(setProblem);

                HashMap<String, String> setSpeciality = new HashMap<String, String>();
                setSpeciality.put("name", "speciality");
                setSpeciality.put("value", shop_speciality);
                paramList.add(setSpeciality);

                // Favourites mode narrows the list with fav=1.
                if (class_status.equals("1")) {
                    HashMap<String, String> setFav = new HashMap<String, String>();
                    setFav.put("name", "fav");
                    setFav.put("value", "1");

                    paramList.add(setFav);
                }

                OnTaskCompleted onTaskCompleted = new OnTaskCompleted() {
                    @Override
                    public void onTaskCompleted(String response) {
                        try {
                            Object jsonObject = new JSONTokener(response).nextValue();
                            if (jsonObject instanceof JSONObject) {
                                JSONObject json = new JSONObject(response);
                                String message = json.optString("message");
                                boolean isSuccess = json.optBoolean("success");
                                boolean isTokenExpired = json.optBoolean("expire_token");
                                Gson gson = new Gson();
                                if (isSuccess) {
                                    // A missing or non-array result is skipped, which leaves
                                    // repairDTOList as the empty list set at the top, so the code
                                    // below still runs with no rows.
                                    if (json.optJSONArray("result") != null) {
                                        repairDTOList = new ArrayList<>();
                                        repairDTOList = gson.fromJson(json.optJSONArray("result").toString(),  new TypeToken<ArrayList<RepairDTO>>() {}.getType());
                                        JSONArray jsonObj = json.getJSONArray("result");
                                        for (int i = 0; i < jsonObj.length(); i++) {
                                            JSONObject oj = jsonObj.getJSONObject(i);
                                            shopLat = oj.optDouble("lat");
                                            shopLong = oj.optDouble("long");
                                        }
                                        // The header shows this page's count, not the total
                                        // loaded. Example: a response with 3 rows makes the header
                                        // read "Delivery (3) - …".
                                        if(repairDTOList.size() > 0){
                                            setllParams(ll_assistance_innetwork, repairDTOList.size());
                                            ll_assistance_innetwork.setVisibility(View.VISIBLE);
                                            alertsizeint = repairDTOList.size();
                                            alertSize= String.valueOf(alertsizeint);
                                            tv_assistance_innetwork.setVisibility(View.VISIBLE);
                                            tv_assistance_innetwork.setText("Delivery ("+ alertSize +") - Don't see your shop? Click here to invite your shop.");
                                        }
                                    }

                                    ll_assistance.setVisibility(View.VISIBLE);
                                    tv_norecord.setVisibility(View.GONE);
                                    if (repairDTOList != null) {
                                        // Page 1 (first load or reload) clears the backing list
                                        // and installs a new adapter and layout manager; later
                                        // pages append to the same backing list and notify the
                                        // existing adapter. In both cases page advances, so the
                                        // next scroll asks for the following page.
                                        if(page == 1) {
                                            if (!repairDTOLists.isEmpty()) {
                                                repairDTOLists.clear();
                                            }
                                            repairDTOLists.addAll(repairDTOList);
                                            adapter = new RepairAdapter(context, repairDTOLists, onItemClick);
                                            linearLayoutManager = new LinearLayoutManager(context);
                                            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                                            rvRepair.setLayoutManager(linearLayoutManager);
                                            rvRepair.setAdapter(adapter);
                                            isLoading= true;
                                            page++;
                                        }else{
                                            page++;
                                            isLoading= true;
                                            repairDTOLists.addAll(repairDTOList);
                                            adapter.notifyDataSetChanged();
                                        }
                                    }
                                    // The map shows only this page's shops, not every loaded page,
                                    // and the pin numbers continue from totalText.
                                    setDatainList(repairDTOList);

                                } else {
                                    if (isTokenExpired) {
                                        appSession.setUser(null);
                                        appSession.setLogin(false);
                                        utilities.dialogExpireToken(getActivity(), "", getResources().getString(R.string.your_session_has_been_expired_please_login_again), getString(R.string.ok), false);
                                    }
                                    // With isLoading false, scrolling requests no more pages; the
                                    // reload button still calls callShopList directly.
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
                new YourAsyncTask(context, onTaskCompleted, paramList, appSession.getUser().getAuthToken(),0, true).execute(appSession.getUrls().getResult().getWebServiceDirectory() + "delivery/list");
            }
        }
    }

    void setllParams(LinearLayout linearLayout, int size) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        int listSize = size >= 2 ? 4 : 2;
        layoutParams.weight = 8 / listSize;
        linearLayout.setLayoutParams(layoutParams);
    }

    /**
     * position indexes yelprepairDTOLists, the list that yelpadapter was built with.
     */
    private OnItemClickListener.OnItemClickCallback  onItemClickYelp = new OnItemClickListener.OnItemClickCallback() {
        @Override
        public void onItemClicked(View view, int position) {
            yelpDialog(yelprepairDTOLists.get(position).getContactNumber());
        }
    };

    /**
     * Opens ShopDetails for the tapped row, passing its id, coordinates, address and name with the
     * current location and mode, then replaces this fragment in R.id.container with back
     * navigation. ShopDetails.status is set first as a static flag on that class.
     */
    private OnItemClickListener.OnItemClickCallback onItemClick = new OnItemClickListener.OnItemClickCallback() {
        @Override
        public void onItemClicked(View view, int position) {
            List<RepairDTO> repairDTOList = repairDTOLists; // the rows the adapter shows, all pages loaded
            ShopDetails.status = true;

            Bundle args=new Bundle();
            args.putString("shop_id",repairDTOList.get(position).getId());
            args.putString("lat",repairDTOList.get(position).getLat());
            args.putString("long",repairDTOList.get(position).getLong());
            args.putString("address",repairDTOList.get(position).getAddress());
            args.putString("title",repairDTOList.get(position).getName());
            args.putString("currentLat", currentLat);
            args.putString("shop_type", shop_type);
            args.putString("currentLong", currentLong);
            args.putString("class_status", class_status);
            // Distance is passed as text with "m" appended, so a distance of "120" becomes "120m".
            args.putString("distance",repairDTOList.get(position).getDistance()+"m");

            // Rows with notifications also pass copies of them (title, estimate id, message) and
            // their ids joined by ", "; for example ids 4 and 7 give "4, 7". Rows without
            // notifications pass neither argument.
            if(repairDTOList.get(position).getShopNotification()!=null) {
            	notificationIds = "";
            	notificationList = new ArrayList<>();
            	for (int i = 0; i < repairDTOList.get(position).getShopNotification().size(); i++) {
            		NotificationListDTO notifyDto =new NotificationListDTO();
            		notifyDto.setTitle(repairDTOList.get(position).getShopNotification().get(i).getTitle()+"");
            		notifyDto.setEstimateId(repairDTOList.get(position).getShopNotification().get(i).getEstimateId()+"");
            		notifyDto.setMessage(repairDTOList.get(position).getShopNotification().get(i).getMessage()+"");
            		notificationList.add(notifyDto);

            		if(notificationIds.equals("")){
            			notificationIds = repairDTOList.get(position).getShopNotification().get(i).getId()+"";
            		}else{
            			notificationIds = notificationIds+ ", "+repairDTOList.get(position).getShopNotification().get(i).getId();
            		}
            	}
            	args.putString("notificationids",notificationIds);
            	args.putSerializable("notificationlist", (Serializable) notificationList);
            }

            Fragment shopDetails =new ShopDetails();
            shopDetails.setArguments(args);
            replaceFragmentWithBack(R.id.container, shopDetails, "ShopDetails", "DeliveryList");
        }
    };
    /**
     * Rebuilt on each tap, and only for rows that carry notifications.
     */
    String notificationIds = "";

    /**
     * totalText is not reset between setMap calls, so a second page or a yelp redraw continues the
     * numbering: after ten numbered pins the next call starts at 11.
     */
    int mapText = 1, totalText = 0;
    /**
     * Draws one marker per entry and fits the camera around them. The map fragment is looked up in
     * the child manager; when it is absent, a new one is committed into mapwhere through
     * getFragmentManager(). getMapAsync delivers the map once it is ready, so the markers appear
     * after this method returns.
     */
    void setMap(final List<RepairDTO> mapDTOList) {
        mSupportMapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.mapwhere);
        if (mSupportMapFragment == null) {
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            mSupportMapFragment = SupportMapFragment.newInstance();
            fragmentTransaction.replace(R.id.mapwhere, mSupportMapFragment).commit();
        }

        if (mSupportMapFragment != null) {
            mSupportMapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    // Every ready callback first clears all markers, so only the latest list stays
                    // visible.
                    MapsInitializer.initialize(getContext());
                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    googleMap.clear();
                    googleMap.getUiSettings().setMapToolbarEnabled(false);
                    LatLng targetLocation = null;
                    if (googleMap != null) {
                        if (mapDTOList.size() > 0) {
                            for (int i = 0; i < mapDTOList.size(); i++) {
                                // Entries without usable coordinates reuse the previous marker position
                                if ((mapDTOList.get(i).getLat() != null) &&
                                        ((!mapDTOList.get(i).getLat().equals("")) && (!mapDTOList.get(i).getLat().equals("null")) && (!mapDTOList.get(i).getLat().equals("0.0")) && (!mapDTOList.get(i).getLat().equals("0.00000"))) &&
                                        ((mapDTOList.get(i).getLong() != null) && (!mapDTOList.get(i).getLong().equals("")) && (!mapDTOList.get(i).getLong().equals("null")) && (!mapDTOList.get(i).getLong().equals("0.0")) && (!mapDTOList.get(i).getLong().equals("0.00000")))) {
                                    latitudeMap = Double.parseDouble(mapDTOList.get(i).getLat());
                                    longitudeMap = Double.parseDouble(mapDTOList.get(i).getLong());
                                }

                                LatLng sydney = new LatLng(latitudeMap, longitudeMap);
                                // Each marker bitmap carries the next pin number (see
                                // writeTextOnDrawable), and the source row is stored as the
                                // marker's tag.
                                int pin = mapDTOList.get(i).getPin();

                                Marker  marker = googleMap.addMarker(new MarkerOptions().position(sydney).
                                        icon(BitmapDescriptorFactory.fromBitmap(writeTextOnDrawable(mapDTOList.get(i).getFavStatus(),pin, (i+1)+""))));
                                marker.setTag(mapDTOList.get(i));
                                // The camera target is always the first entry's pin, whatever the
                                // loop index.
                                if (i == 0) {
                                    targetLocation = sydney;
                                }
                                // For each entry the camera animates to this pin at zoom 2 and
                                // then jumps to the first pin at zoom 11; the bounds move after
                                // the loop overrides both when it succeeds.
                                CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(targetLocation).zoom(11).build());
                                if (marker != null) {
                                    builder.include(marker.getPosition());
                                }

                                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitudeMap, longitudeMap), 2));
                                googleMap.moveCamera(cameraUpdate);
                            }

                            // Fits every marker position into a box of screen width by 150 px with
                            // 1500 px padding. Any exception here is swallowed, and the marker
                            // click listener below is then not set.
                            try {
                                googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), getResources().getDisplayMetrics().widthPixels,
                                        150, 1500));

                                // Returning false keeps the map's default behaviour for marker
                                // clicks.
                                googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                                    @Override
                                    public boolean onMarkerClick(final Marker marker) {

                                        return false;
                                    }
                                });
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Returns a copy of the pin drawable with a white bold number centred on it. The decoded
     * resource is copied as a mutable ARGB_8888 bitmap because a Canvas can draw only into a
     * mutable bitmap. text is only measured for sizing; the drawn number comes from totalText,
     * which this method increments. Example: favourite statuses 0, 1, 0 pass texts "1", "2", "3"
     * and draw 1, nothing, 2.
     */
    private  Bitmap writeTextOnDrawable(String strtext, int drawableId, String text) {
        Bitmap bm = BitmapFactory.decodeResource(getResources(), drawableId)
                .copy(Bitmap.Config.ARGB_8888, true);

        Typeface tf = Typeface.create("Helvetica", Typeface.BOLD);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        paint.setTypeface(tf);
        paint.setTextAlign(Paint.Align.CENTER);
        // 15 dp in pixels; text as wide as the bitmap minus 4 px or wider drops to 7 dp.
        paint.setTextSize(convertToPixels(context, 15));
        Rect textRect = new Rect();
        paint.getTextBounds(text, 0, text.length(), textRect);
        Canvas canvas = new Canvas(bm);
        //If the text is bigger than the canvas , reduce the font size
        if(textRect.width() >= (canvas.getWidth() - 4))     //the padding on either sides is considered as 4, so as to appropriately fit in the text
            paint.setTextSize(convertToPixels(context, 7));        //Scaling needs to be used for different dpi's

            //Calculate the positions
            int xPos = (canvas.getWidth() / 2) - 2;
            // The baseline sits at the vertical centre, and Paint.Align.CENTER centres the text on
            // an x shifted 2 px left of the middle. Only the size change above depends on the
            // width test; these steps run for every pin.
            int yPos = (canvas.getHeight() / 2);
            // Favourite shops get no number; all others are numbered in order
            if(strtext != null && !strtext.equals("null")){
                // Status "0" is numbered; any other real value, such as "1", draws an empty string
                // and leaves totalText unchanged.
                if(strtext.equals("0")){
                        totalText = totalText + mapText;
                        Log.i(getClass().getName(),"totalText "+ totalText);
                        canvas.drawText(totalText + "", xPos, yPos, paint);
                }else{
                    canvas.drawText("", xPos, yPos, paint);
                }
            }else{
                //Draw text on canvas
                    totalText = totalText + mapText;
                    // A null or "null" status is numbered the same way as "0".
                    Log.i(getClass().getName(),"totalText "+ totalText);
                    canvas.drawText(totalText + "", xPos, yPos, paint);
            }

        return bm;
    }   

    /**
     * Converts dp to pixels rounded to the nearest pixel: nDP × density + 0.5, then truncated.
     * Example: 15 dp at density 1.5 gives 22.5 + 0.5 = 23 px, and at density 2 gives 30.5,
     * truncated to 30.
     */
    public static int convertToPixels(Context context, int nDP)
    {
        final float conversionScale = context.getResources().getDisplayMetrics().density;

        return (int) ((nDP * conversionScale) + 0.5f) ;

    }
}
