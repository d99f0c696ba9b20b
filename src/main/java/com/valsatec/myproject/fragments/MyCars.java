/*
 * Shows the signed-in user's vehicles and the health status of the selected one. When the view is
 * created, a list request fills MainActivity's vehicle spinner and restores the index kept in
 * Utilities.selected_shop. Each spinner selection sends a detail request that fills the text
 * fields, colour swatch, photo and estimate list; a successful detail response then sends a
 * health-status request. That request's JSON array, sent either plain or encrypted inside
 * "result", sets the warning image and the issue count. Fields filled by these responses (vinNo,
 * name, type) and the day and year captured at view creation make up the bundle sent to
 * IssuesList.
 */
package com.valsatec.myproject.fragments;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import com.valsatec.myproject.R;
import com.valsatec.myproject.activity.MainActivity;
import com.valsatec.myproject.adapter.VehicleDetailAdapter;
import com.valsatec.myproject.dto.IssueDTO;
import com.valsatec.myproject.dto.VehicleDetailDTO;
import com.valsatec.myproject.dto.VehicleListDTO;
import com.valsatec.myproject.util.AppConstants;
import com.valsatec.myproject.util.AppSession;
import com.valsatec.myproject.util.BaseFragment;
import com.valsatec.myproject.util.BaseUrlTask;
import com.valsatec.myproject.util.MCrypt;
import com.valsatec.myproject.util.OnItemClickListener;
import com.valsatec.myproject.util.OnTaskCompleted;
import com.valsatec.myproject.util.Utilities;
import com.valsatec.myproject.util.YourAsyncTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Listens to MainActivity's vehicle spinner as its OnItemSelectedListener and to the warning icon
 * as its click listener.
 */
public class MyCars extends BaseFragment implements AppConstants, AdapterView.OnItemSelectedListener, View.OnClickListener {

    /**
     * Each list response replaces this list, and the spinner adapter is built on it, so a spinner
     * position indexes straight into it in onItemSelected.
     */
    private List<VehicleListDTO> vehicleListDTOList = new ArrayList<>();
    /**
     * Estimate rows for the selected vehicle; this is the list handed to the adapter in setList.
     */
    private List<VehicleDetailDTO> vehicleDetailDTOList = new ArrayList<>();
    private RecyclerView rv_estimate;

    private VehicleDetailAdapter vehicleDetailAdapter;
    private ArrayAdapter<VehicleListDTO> vehicleListDTOArrayAdapter;
    private LinearLayoutManager linearLayoutManager;

    private TextView tv_vin_text, tv_color_text, tv_obd_text, tv_year,tv_norecord;
    private String userId = "";
    private String vinNo = "";
    /**
     * Day of the year as text, not a calendar date; the 45th day of a year gives "45". Passed to
     * IssuesList as "date".
     */
    private String date = "";
    private String currentYear = "";
    private String vehicleId = "";
    private String vinNumber = "";
    private String color = "";
    private String color_code = "";
    private String obd = "";
    private String year = "";
    private String name = "";
    private String vehicleImage = "";
    private String vehicleName = "";
    /**
     * Read from the "notification" object of the list response and passed to IssuesList as "type".
     */
    private String type = "";
    private ImageView ivVehicle, iv_color, iv_waning;
    /**
     * Static, so it is reachable without an instance; set in initView and cleared in
     * onDestroyView.
     */
    public static TextView tv_no_of_issue;
    private NestedScrollView nested_sv;
    AppSession appSession;
    Utilities utilities;
    Context context;
    Fragment fragment;
    CountDownTimer timer;
    /**
     * Alerts parsed from "ALRTS"; whether it is empty helps choose the warning image in
     * setRecurciveData.
     */
    List<IssueDTO.ALRT> alertList = new ArrayList<>();
    Bundle bundle;
    public static ImageView ivWarning;
    private MCrypt mcrypt;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.my_cars, container,
                false);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Each later cast of context to MainActivity requires this fragment to be hosted by
        // MainActivity.
        context = getActivity();
        appSession = new AppSession(getActivity());
        utilities = Utilities.getInstance(getContext());


        initToolbar();
        // Sent as "username" in the health request and as "userid" to IssuesList.
        userId = appSession.getUser().getUsername();
        // Day of year and year are captured once, when the view is created, and reused on every
        // warning tap.
        Calendar now = Calendar.getInstance();
        int today = now.get(Calendar.DAY_OF_YEAR);
        int year = now.get(Calendar.YEAR);
        date = today + "";
        currentYear = year + "";

        ((MainActivity) context).hideCar();
        ((MainActivity) context).hideCloud();
        ((MainActivity) context).hidePhone();
        ((MainActivity) context).showBell();
        ((MainActivity) context).iv_bell.setImageDrawable(context.getResources().getDrawable(R.drawable.plus));
        ((MainActivity) context).iv_bell.setColorFilter(getContext().getResources().getColor(R.color.white));
        ((MainActivity) context).iv_bell.setOnClickListener(new View.OnClickListener() {
            // The toolbar plus button opens AddEditAnotherCar in add mode: class_status and
            // vehicle_id are both empty strings.
            @Override
            public void onClick(View view) {
                Utilities.hideKeyboard();
                fragment = new AddEditAnotherCar();
                bundle = new Bundle();
                bundle.putString("class_status", "");
                bundle.putString("vehicle_id", "");
                fragment.setArguments(bundle);
                replaceFragmentWithBack(R.id.container, fragment, AddEditAnotherCar.class.getSimpleName(), MyCars.class.getSimpleName());
            }
        });
        initView(view);
        // The detail list is reset before the list request; the spinner selection made in that
        // response starts the detail request.
        vehicleDetailDTOList = new ArrayList<>();
        callVehicleList();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(getClass().getName(),"no of vehicle "+appSession.isVehicle());

        // With no vehicle in the session, the scroll content is swapped for the no-record text and
        // the toolbar shows only the title. Otherwise the delete slot becomes an edit button and
        // the spinner is shown.
        if(appSession.isVehicle()==false)
        {
            nested_sv.setVisibility(View.GONE);
            tv_norecord.setVisibility(View.VISIBLE);
            ((MainActivity) context).hideDelete();
            ((MainActivity) context).hideSpinner();
            ((MainActivity) context).mTitle.setVisibility(View.VISIBLE);
            ((MainActivity) getActivity()).crateMenuButton("Vehicle Details");
        }else{
            ((MainActivity) context).mTitle.setVisibility(View.GONE);
            nested_sv.setVisibility(View.VISIBLE);
            tv_norecord.setVisibility(View.GONE);
            ((MainActivity) context).showDelete();
            ((MainActivity) context).iv_delete.setImageDrawable(context.getResources().getDrawable(R.drawable.edit));
            ((MainActivity) context).iv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Utilities.hideKeyboard();
                    // Edit mode passes the vehicleId from the last spinner selection (still empty
                    // before any selection) and the current list size.
                    fragment = new AddEditAnotherCar();
                    bundle = new Bundle();
                    bundle.putString("class_status", "edit_car");
                    bundle.putString("vehicle_id", vehicleId);
                    bundle.putInt("list_size", vehicleListDTOList.size());
                    fragment.setArguments(bundle);
                    replaceFragmentWithBack(R.id.container, fragment, AddEditAnotherCar.class.getSimpleName(), MyCars.class.getSimpleName());
                }
            });
            ((MainActivity) context).showSpinner();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (timer != null) {
            timer.cancel();
        }
        // Clearing the static view references keeps them from holding the destroyed view hierarchy
        // after this view is gone.
        tv_no_of_issue = null;
        ivWarning = null;
    }

    private void initView(View view) {
        // iv_waning and ivWarning refer to the same R.id.iv_warning view: images are loaded
        // through iv_waning, while ivWarning takes clicks and the enabled state.
        iv_waning = (ImageView) view.findViewById(R.id.iv_warning);
        tv_no_of_issue = (TextView) view.findViewById(R.id.tv_no_of_issue);
        nested_sv = (NestedScrollView) view.findViewById(R.id.nested_sv);
        tv_norecord=(TextView)view.findViewById(R.id.tv_norecord);
        tv_year = (TextView) view.findViewById(R.id.tv_year);
        tv_vin_text = (TextView) view.findViewById(R.id.tv_vin_text);
        tv_color_text = (TextView) view.findViewById(R.id.tv_color_text);
        tv_obd_text = (TextView) view.findViewById(R.id.tv_obd_text);
        rv_estimate = (RecyclerView) view.findViewById(R.id.rv_estimate);
        // Vertical and not reversed, so estimate rows run top to bottom in list order.
        linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        rv_estimate.setLayoutManager(linearLayoutManager);

        ivWarning = (ImageView) view.findViewById(R.id.iv_warning);
        ivWarning.setOnClickListener(this);
        // The icon stays disabled, so tapping it does nothing, until an issue response arrives.
        ivWarning.setEnabled(false);

        iv_color = (ImageView) view.findViewById(R.id.iv_color);
        ivVehicle = (ImageView) view.findViewById(R.id.iv_vehicle);

        ((MainActivity) context).spVehicleList.setTitle("Search Vehicle");

        ((MainActivity) context).spVehicleList.setOnItemSelectedListener(this);

    }

    /**
     * Clears the menu title text; onResume sets it to "Vehicle Details" when there is no vehicle.
     */
    private void initToolbar() {
        ((MainActivity) getActivity()).crateMenuButton("");

        ColorDrawable colorDrawable = new ColorDrawable();
        colorDrawable.setColor(getResources().getColor(R.color.white));
    }

    /**
     * Only the warning icon is handled. It opens IssuesList with the make from the detail
     * response, the selected VIN, the day of year, the user id, the year and the notification
     * type.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_warning:
                fragment = new IssuesList();
                bundle = new Bundle();
                bundle.putString("vehicle_name", name);
                bundle.putString("vinno", vinNo);
                bundle.putString("date", date);
                bundle.putString("userid", userId);
                bundle.putString("year", currentYear);
                bundle.putString("type", type);
                fragment.setArguments(bundle);
                replaceFragmentWithBack(R.id.container, fragment, IssuesList.class.getSimpleName(), MyCars.class.getSimpleName());
                break;

        }
    }

    /**
     * Three outcomes: no network shows an error dialog; a known service directory sends the list
     * request; otherwise a base-URL fetch starts and the user is asked to check the connection.
     */
    public void callVehicleList() {

        vehicleDetailDTOList = new ArrayList<>();

        final HashMap<String, String> nameValuePairs = new HashMap<>();
        AppSession appSession = new AppSession(context);
        if (!utilities.isNetworkAvailable()) {
            utilities.dialogOK(context, "", context.getResources().getString(R.string.network_error), context.getString(R.string.ok), false);

        } else if (appSession.getUrls() != null && appSession.getUrls().getResult().getWebServiceDirectory() != null && !appSession.getUrls().getResult().getWebServiceDirectory().equals("")) {
            // Raw list of name/value maps, the parameter form YourAsyncTask takes in each request
            // here; the list request sends page 1 only.
            ArrayList urlParams = new ArrayList<>();
            HashMap<String, String> map = new HashMap<>();
            map.put("name", "page");
            map.put("value", "1");
            urlParams.add(map);
            OnTaskCompleted onTaskCompleted = new OnTaskCompleted() {
                @Override
                public void onTaskCompleted(String response) {
                    try {
                        // Only a JSON object response is handled; an array or plain text is
                        // dropped without any message.
                        if (new JSONTokener(response).nextValue() instanceof JSONObject) {

                            JSONObject jsonObject = new JSONObject(response);
                            boolean status = jsonObject.optBoolean("success");
                            Gson gson = new Gson();

                            if (status) {

                                // When "result" is missing, the previous vehicle list stays and
                                // the adapter below is rebuilt over it.
                                if (jsonObject.optJSONArray("result") != null) {
                                    vehicleDetailDTOList = new ArrayList<>();
                                    vehicleListDTOList = gson.fromJson(jsonObject.optJSONArray("result").toString(), new TypeToken<ArrayList<VehicleListDTO>>() {
                                    }.getType());
                                }
                                vehicleListDTOArrayAdapter = new ArrayAdapter<VehicleListDTO>(context, R.layout.my_single_choice, vehicleListDTOList);
                                ((MainActivity) context).spVehicleList.setAdapter(vehicleListDTOArrayAdapter);
                                // Selecting the saved index makes the spinner report the selection
                                // to onItemSelected, which starts the detail request for that
                                // vehicle.
                                if (vehicleListDTOList.size() > 0) {
                                    ((MainActivity) context).spVehicleList.setSelection(Utilities.selected_shop);
                                }
                                // If "notification" is missing, getJSONObject throws and the catch
                                // prints the trace, so type keeps its earlier value; the spinner
                                // has already been set up by then.
                                if (jsonObject.getJSONObject("notification") != null) {
                                    JSONObject issueDTO = jsonObject.getJSONObject("notification");
                                    type = issueDTO.getString("type");
                                }
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            // The result arrives asynchronously in the onTaskCompleted callback above.
            new YourAsyncTask(context, onTaskCompleted, urlParams, appSession.getUser().getAuthToken(),0, true).execute(appSession.getUrls().getResult().getWebServiceDirectory() + "vehicle/list");

        } else {
            // The base-URL fetch does not retry this request; the dialog asks the user to try
            // again.
            new BaseUrlTask(context, false).execute("https://auto.carhealth.example/carhealth/api/auth2/baseUrl", "", appSession.getLanguage());
            utilities.dialogOK(context, "", context.getResources().getString(R.string.check_connection), context.getString(R.string.ok), false);
        }
    }

    /**
     * The detail request starts before vehicleId and vinNo are updated, but it uses its own
     * argument. The health request, sent later from the detail response, reads vinNo, which this
     * method sets.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View parentView, int position, long id) {

        callVehicleDetailApi(vehicleListDTOList.get(position).getId());
        vehicleId = vehicleListDTOList.get(position).getId();
        vehicleName=vehicleListDTOList.get(position).getMake();
        vinNo=vehicleListDTOList.get(position).getVinNumber();
        // Static index used by callVehicleList to restore this selection after the list is
        // reloaded.
        Utilities.selected_shop = position;
        appSession.setVehicleId(vehicleId);
        Log.i("VehicleId.........", vehicleId + vehicleListDTOList.get(position).getId());

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {


    }

    /**
     * Same three network and directory branches as callVehicleList, sending vehicle_id to the
     * detail endpoint.
     */
    public void callVehicleDetailApi(String id) {

        final HashMap<String, String> nameValuePairs = new HashMap<>();
        if (!utilities.isNetworkAvailable()) {
            utilities.dialogOK(context, "", context.getResources().getString(R.string.network_error), context.getString(R.string.ok), false);

        } else if (appSession.getUrls() != null && appSession.getUrls().getResult().getWebServiceDirectory() != null && !appSession.getUrls().getResult().getWebServiceDirectory().equals("")) {
            ArrayList urlParams = new ArrayList<>();
            HashMap<String, String> map = new HashMap<>();
            map.put("name", "vehicle_id");
            map.put("value", id);
            urlParams.add(map);

            // Emptied before the request so rows from the previously selected vehicle are not kept
            // if this response has no estimate.
            vehicleDetailDTOList.clear();

            OnTaskCompleted onTaskCompleted = new OnTaskCompleted() {
                @Override
                public void onTaskCompleted(String response) {
                    try {
                        if (new JSONTokener(response).nextValue() instanceof JSONObject) {

                            JSONObject jsonObject = new JSONObject(response);

                            String message = jsonObject.optString("message");
                            boolean status = jsonObject.optBoolean("success");
                            // The expire_token flag is only checked when success is false.
                            boolean token = jsonObject.optBoolean("expire_token");
                            Gson gson = new Gson();

                            if (status) {

                                // The health request is sent before the detail fields are parsed;
                                // it uses vinNo from onItemSelected, not data from this response.
                                callIssueList(true);

                                if (jsonObject.optJSONArray("result") != null) {
                                    JSONArray vehicleArray = jsonObject.getJSONArray("result");

                                    // Only the first result entry is used; an empty array throws
                                    // here and the catch leaves the screen unchanged.
                                    JSONObject jsonObject1 = vehicleArray.getJSONObject(0);

                                    vinNumber = jsonObject1.getString("vin_number");
                                    color = jsonObject1.getString("color");
                                    color_code = jsonObject1.getString("color_code");
                                    obd = jsonObject1.getString("obd_device_make");
                                    year = jsonObject1.getString("year");
                                    name = jsonObject1.getString("make");
                                    vehicleImage = jsonObject1.getString("vehicle_image");
                                    // The vehicle_image value is treated as a path relative to the
                                    // session's base URL, joined with a slash.
                                    String imageUrl = appSession.getUrls().getResult().getBaseUrl() + "/" + vehicleImage;
                                    tv_vin_text.setText(vinNumber);
                                    tv_color_text.setText(color);
                                    tv_obd_text.setText(obd);
                                    // For example make "Make" and year "2015" display as "Make |
                                    // 2015 year".
                                    String yearText = name + " | " + year + " year";
                                    tv_year.setText(yearText);
                                    // The circle drawable is set again before each cast, so the
                                    // cast to GradientDrawable requires R.drawable.circle to be a
                                    // shape drawable.
                                    iv_color.setImageDrawable(context.getResources().getDrawable(R.drawable.circle));
                                    GradientDrawable drawable = (GradientDrawable) iv_color.getDrawable();
                                    // Color.parseColor accepts forms such as "#RRGGBB" or
                                    // "#AARRGGBB"; any other text throws IllegalArgumentException,
                                    // the catch takes it, and the photo and estimate list are not
                                    // updated.
                                    drawable.setColor(Color.parseColor(jsonObject1.getString("color_code")));
                                    // An empty image path shows the take_photo drawable in place
                                    // of a download.
                                    if (vehicleImage != null && !vehicleImage.equals(""))

                                        Picasso.with(context).load(imageUrl).into(ivVehicle);
                                    else
                                        Picasso.with(context).load(R.drawable.take_photo).error(R.drawable.take_photo).placeholder(R.drawable.take_photo).into(ivVehicle);
                                    Log.i("Image Url.....", imageUrl);

                                }

                                // When "estimate" is missing, setList is given the list cleared
                                // before the request, so the estimate list shows no rows.
                                if (jsonObject.optJSONArray("estimate") != null) {
                                    vehicleDetailDTOList = gson.fromJson(jsonObject.optJSONArray("estimate").toString(), new TypeToken<ArrayList<VehicleDetailDTO>>() {
                                    }.getType());
                                }

                                setList(vehicleDetailDTOList);

                            } else {
                                // An expired token clears the stored user and login flag before
                                // the dialog is shown.
                                if (token) {
                                    appSession.setUser(null);
                                    appSession.setLogin(false);
                                    utilities.dialogExpireToken(getActivity(), "", getResources().getString(R.string.your_session_has_been_expired_please_login_again), getString(R.string.ok), false);
                                }
                            }
                            Utilities.hideKeyboard();

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            new YourAsyncTask(context, onTaskCompleted, urlParams, appSession.getUser().getAuthToken(),0, true).execute(appSession.getUrls().getResult().getWebServiceDirectory() + "vehicle/detail");

        } else {
            new BaseUrlTask(context, false).execute("https://auto.carhealth.example/carhealth/api/auth2/baseUrl", "", appSession.getLanguage());
            utilities.dialogOK(context, "", context.getResources().getString(R.string.check_connection), context.getString(R.string.ok), false);
        }
    }

    /**
     * A new adapter is built on each call so the RecyclerView always shows the list passed in.
     */
    private void setList(List<VehicleDetailDTO> vehicleDetailDTOS) {
        vehicleDetailAdapter = new VehicleDetailAdapter(context, vehicleDetailDTOS, onItemClick);
        rv_estimate.setAdapter(vehicleDetailAdapter);
    }

    private OnItemClickListener.OnItemClickCallback onItemClick = new OnItemClickListener.OnItemClickCallback() {
        @Override
        public void onItemClicked(View view, int position) {

        }
    };

    /**
     * Returns 1 to 366 in the device's time zone as text; the last day of a leap year gives "366".
     */
    public String getDayOfYear() {

        Calendar now = Calendar.getInstance();
        int today = now.get(Calendar.DAY_OF_YEAR);
        String days = Integer.toString(today);

        return days;
    }

    /**
     * Sends four parameters: username, vid (the selected VIN), date as dd-MM-yyyy and day of year,
     * both in the device time zone. On the 45th day the "day" value is "45". showDialog is passed
     * to YourAsyncTask; the detail response passes true.
     */
    public void callIssueList(boolean showDialog) {

        // The count text is blanked first, so it stays empty if the request or parsing fails.
        tv_no_of_issue.setText("");
        final HashMap<String, String> nameValuePairs = new HashMap<>();
        AppSession appSession = new AppSession(context);
        if (!utilities.isNetworkAvailable()) {
            utilities.dialogOK(context, "", context.getResources().getString(R.string.network_error), context.getString(R.string.ok), false);

        } else if (appSession.getUrls() != null && appSession.getUrls().getResult().getWebServiceDirectory() != null && !appSession.getUrls().getResult().getWebServiceDirectory().equals("")) {
            ArrayList urlParams = new ArrayList<>();
            HashMap<String, String> map = new HashMap<>();
            map.put("name", "username");
            map.put("value", userId);
            urlParams.add(map);

            map = new HashMap<>();
            map.put("name", "vid");
            map.put("value", vinNo);
            urlParams.add(map);

            map = new HashMap<>();
            map.put("name", "date");
            Date dd = new Date();
            String dateStr = new SimpleDateFormat("dd-MM-yyyy").format( dd );
            map.put("value", dateStr);
            urlParams.add(map);

            map = new HashMap<>();
            map.put("name", "day");
            map.put("value", getDayOfYear());
            urlParams.add(map);

            OnTaskCompleted onTaskCompleted = new OnTaskCompleted() {
                @Override
                public void onTaskCompleted(String response) {
                    try {
                        // The response is either a bare JSON array or an object whose "result"
                        // decrypts to the same array text. Both branches enable the warning icon.
                        if (new JSONTokener(response).nextValue() instanceof JSONArray) {
                            // The icon is enabled before parsing, so it becomes tappable even when
                            // setRecurciveData fails on the data.
                            ivWarning.setEnabled(true);
                            setRecurciveData(response);
                        } else if (new JSONTokener(response).nextValue() instanceof JSONObject) {
                            // Encrypted payload: the decrypted "result" holds the status array
                            JSONObject object = new JSONObject(response);
                            mcrypt = new MCrypt();

                            // getString throws when "result" is missing, and the catch below takes
                            // that case too.
                            String encript = object.getString("result");
                            if(encript != null) {
                                // Surrounding whitespace is trimmed before the text goes to
                                // MCrypt.decrypt.
                                encript = encript.trim();
                                // The decrypted bytes are turned into text with the platform
                                // default charset.
                                String decryptString = new String( mcrypt.decrypt( encript ) );
                                ivWarning.setEnabled(true);
                                setRecurciveData(decryptString);
                            }


                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            };

            new YourAsyncTask(context, onTaskCompleted, urlParams, appSession.getUser().getAuthToken(),0, showDialog, true).execute(appSession.getUrls().getResult().getWebServiceDirectory() + "vehicle3/get_health_status2");

        } else {
            // As in the other requests, a missing service directory starts a base-URL fetch and
            // asks the user to retry.
            new BaseUrlTask(context, false).execute("https://auto.carhealth.example/carhealth/api/auth2/baseUrl", "", appSession.getLanguage());
            utilities.dialogOK(context, "", context.getResources().getString(R.string.check_connection), context.getString(R.string.ok), false);
        }
    }

    /**
     * Formats a millisecond timestamp with the given SimpleDateFormat pattern in the device's
     * default time zone.
     */
    public static String getDate(long milliSeconds, String dateFormat) {
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        return formatter.format(calendar.getTime());
    }



    /**
     * Expects a JSON array of at least four objects: index 0 holds "UTC", index 2 holds "RES" and
     * index 3 holds "ALRTS". Fewer entries throw, the catch prints the trace and the count text
     * stays blank. The raw text goes into Dashboard.vHealthAlertStr first, even when parsing then
     * fails.
     */
    public void setRecurciveData(String data) {
        Dashboard.vHealthAlertStr = data;
        tv_no_of_issue.setText("");
        try {
            JSONObject resObject = null, alrtObject = null;
            long utc = 0;
            if(data != null) {

                JSONArray jsonArray = new JSONArray( data );

                Random r = new Random();
                // Random.nextInt throws IllegalArgumentException for an empty array, so an empty
                // array reaches the catch before the length check.
                int random = r.nextInt( jsonArray.length() );

                // Entry 0 carries the timestamp, entry 2 the status, entry 3 the alerts
                if (jsonArray.length() > 0) {
                    JSONObject jsonObject1 = jsonArray.getJSONObject( 0 );
                    utc = jsonArray.getJSONObject( 0 ).optLong( "UTC" );

                    jsonObject1 = jsonArray.getJSONObject( 1 );
                    jsonObject1 = jsonArray.getJSONObject( 2 );

                    resObject = jsonArray.getJSONObject( 2 );
                    alrtObject = jsonArray.getJSONObject( 3 );
                }

                Gson gson = new Gson();
                IssueDTO.RES res = null;
                // A missing or zero "UTC" skips all display, leaving the image unchanged and the
                // count text blank.
                if (utc != 0) {

                    String dateL = getDate( utc, "MM/dd/yyyy, HH:mm:ss" );

                    // When "RES" is missing, res stays null and alertList keeps the previous
                    // response's alerts, so the no-fault image is chosen below.
                    if (resObject.optJSONObject( "RES" ) != null) {
                        res = gson.fromJson( resObject.optJSONObject( "RES" ).toString(), IssueDTO.RES.class );
                        alertList = new ArrayList<>();
                        // If "RES" is present but "ALRTS" is not, the alert list stays empty.
                        if (alrtObject.optJSONArray( "ALRTS" ) != null) {
                            alertList = gson.fromJson( alrtObject.optJSONArray( "ALRTS" ).toString(), new TypeToken<ArrayList<IssueDTO.ALRT>>() {
                            }.getType() );
                        }
                    }
                    // The checks run in order: MIL "ON" gives the fault-MIL-on image; else a
                    // positive DTCI gives the fault-MIL-off image; else zero DTCI with alerts
                    // gives the warning image; else the no-fault image. MIL "OFF" with DTCI 2
                    // gives the fault-MIL-off image.
                    if (res != null && res.getMIL().equalsIgnoreCase( "ON" )) {
                        // Image paths from the session's URL settings are appended to a fixed host
                        // prefix.
                        Picasso.with( context ).load( "http://auto.carhealth.example/carhealth/" + appSession.getUrls().getResult().getFaultMilOnImage() ).into( iv_waning );


                    } else if (res != null && res.getDTCI() > 0) {

                        Picasso.with( context ).load( "http://auto.carhealth.example/carhealth/" + appSession.getUrls().getResult().getFaultMilOffImage() ).into( iv_waning );
                    } else if (res != null && res.getDTCI() == 0 && !alertList.isEmpty()) {
                        Picasso.with( context ).load( "http://auto.carhealth.example/carhealth/" + appSession.getUrls().getResult().getWarningImage() ).into( iv_waning );
                    } else {
                        Picasso.with( context ).load( "http://auto.carhealth.example/carhealth/" + appSession.getUrls().getResult().getNoFaultImage() ).into( iv_waning );
                    }


                    // The count is the size of "ALRTS". Three alerts display "3  Issues (updated:
                    // " plus the getDate text and ")"; a missing or empty array displays a count
                    // of 0 with the same time.
                    if (alrtObject.optJSONArray( "ALRTS" ) != null && alrtObject.optJSONArray( "ALRTS" ).length() > 0) {
                        alertList = new ArrayList<>();
                        alertList = gson.fromJson( alrtObject.optJSONArray( "ALRTS" ).toString(), new TypeToken<ArrayList<IssueDTO.ALRT>>() {
                        }.getType() );
                        if (alertList.size() > 0) {
                            int noOfIssue = alertList.size();
                            String issue = String.valueOf( noOfIssue );
                            Log.d( "lastIssueDate", dateL );
                            tv_no_of_issue.setText( issue + "  Issues (updated: " + dateL + ")" );
                        } else {
                            tv_no_of_issue.setText( "0  Issues (updated: " + dateL + ")" );
                        }
                    } else {
                        tv_no_of_issue.setText( "0  Issues (updated: " + dateL + ")" );
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
