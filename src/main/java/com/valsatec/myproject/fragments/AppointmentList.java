/*
 * Loads the appointments of the session's vehicle from a web service, splits them into current and
 * past lists with a count, and shows each list in its own RecyclerView. Tapping an appointment
 * opens one of two detail fragments, chosen by whether the appointment carries an estimate id, and
 * stores its shop id, appointment id and date-time in fields. callShopTiming posts a shop id and,
 * on a non-empty result, opens AddAppointment with the first returned entry and the ids stored by
 * the last tap. Both requests need a network connection and a stored web-service directory;
 * otherwise they start a base-URL fetch, show a dialog and return without sending anything.
 */
package com.valsatec.myproject.fragments;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valsatec.myproject.R;
import com.valsatec.myproject.activity.MainActivity;
import com.valsatec.myproject.adapter.AppointmentAdapter;
import com.valsatec.myproject.dto.AppointmentDTO;
import com.valsatec.myproject.dto.EstimateDTO;
import com.valsatec.myproject.util.AppConstants;
import com.valsatec.myproject.util.AppSession;
import com.valsatec.myproject.util.BaseFragment;
import com.valsatec.myproject.util.BaseUrlTask;
import com.valsatec.myproject.util.GPSTracker;
import com.valsatec.myproject.util.OnItemClickListener;
import com.valsatec.myproject.util.OnTaskCompleted;
import com.valsatec.myproject.util.UtilMethod;
import com.valsatec.myproject.util.Utilities;
import com.valsatec.myproject.util.YourAsyncTask;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Screen state lives in fields. The response callback replaces the two lists, the click callbacks
 * read them by position, and callShopTiming reads the ids that a tap wrote.
 */
public class AppointmentList extends BaseFragment implements AppConstants {

    /**
     * Set from getActivity() in onViewCreated and cast to MainActivity throughout, so the fragment
     * must be hosted by MainActivity.
     */
    private Context context;
    private TextView tv_current_appointment, tv_past_appointment, tv_norecord;
    private RecyclerView rvCurrent, rvPast;
    private AppointmentAdapter appointmentAdapter;
    private AppSession appSession;
    private Utilities utilities;
    private GPSTracker gpsTracker;
    /**
     * Keep "0.0" until onViewCreated overwrites them with the GPSTracker reading; in the shown
     * code they are only stored, not sent.
     */
    String currentLat = "0.0";
    String currentLong = "0.0";
    String class_status = "";
    String fromClass = "";
    /**
     * Each list is replaced by a new Gson result on every successful response; the adapters
     * receive these same objects, so adapter positions index them directly.
     */
    List<AppointmentDTO> appointmentListPast = new ArrayList<>();
    List<AppointmentDTO> appointmentListCurrent = new ArrayList<>();
    /**
     * Size of the current list; with three current entries the header reads "3 Current
     * appointments".
     */
    int alertsizeint = 0;
    String alertSize = "";
    String lastIssueDate = "";
    List<EstimateDTO> estimateDTOList = new ArrayList<>();
    List<EstimateDTO> estimateDTOLists = new ArrayList<>();
    /**
     * Written by the item-click callbacks and read by callShopTiming's callback; "" until a tap
     * sets them, and a tap on an appointment with a blank estimate id resets estimateId to "".
     */
    private String estimateId = "";
    private String appointmentId = "";
    private String is_drivable = "";
    private String need_ride = "";
    private String is_tow_needed = "";
    private String high_priority = "";
    private String description = "";
    private String estimate_price = "";
    private String status = "";
    private String from_list = "";
    private String appointmentDateTime = "";
    private String appointment_status = "";
    private String shopId = "";

    /**
     * Holds the last AddAppointment created by callShopTiming's callback.
     */
    private Fragment fragment;
    LocationManager locationManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.appointment_list, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // context, appSession and utilities must be assigned before callAppointmentList runs,
        // because that method and its callback use all three.
        context = getActivity();
        appSession = new AppSession(getActivity());
        utilities = Utilities.getInstance(getContext());
        initToolbar();
        // Views are looked up before the request is made, so the response callback can always
        // reach them.
        initiView(view);
        // The response is handled later in the OnTaskCompleted callback inside
        // callAppointmentList, not on return from this call.
        callAppointmentList(appSession.getVehicleId());
        ((MainActivity) context).hideCar();
        ((MainActivity) context).hideCloud();
        ((MainActivity) context).hidePhone();
        ((MainActivity) context).hideBell();
        ((MainActivity) context).hideDelete();
        ((MainActivity) context).hideSpinner();

        // The GPS reading is taken after the request has been started; it does not affect the
        // request.
        gpsTracker = new GPSTracker(context);
        currentLat = gpsTracker.getLatitude() + "";
        currentLong = gpsTracker.getLongitude() + "";
    }

    private void initiView(View view) {
        tv_norecord = view.findViewById(R.id.tv_norecord);
        tv_current_appointment = view.findViewById(R.id.tv_current_appointment);
        tv_past_appointment = view.findViewById(R.id.tv_past_appointment);
        rvCurrent = view.findViewById(R.id.rv_current);
        rvPast = view.findViewById(R.id.rv_past);
        ((MainActivity) context).hideBell();
    }

    private void initToolbar() {
        ((MainActivity) context).mTitle.setVisibility(View.VISIBLE);
        ((MainActivity) getActivity()).crateMenuButton("My Appointments");
        new ColorDrawable().setColor(getResources().getColor(R.color.white));
    }

    /**
     * Builds a two-field form body, page 1 and the vehicle id, and sends it with the user's auth
     * token; the callback updates the headers and lists from the JSON reply.
     */
    public void callAppointmentList(final String vehicle_id) {
        new HashMap<String, String>();
        final AppSession session = new AppSession(context);
        // Without a network the method shows an error dialog and sends nothing.
        if (!utilities.isNetworkAvailable()) {
            utilities.dialogOK(context, "", context.getResources().getString(R.string.network_error), context.getString(R.string.ok), false);
            return;
        }
        // The empty branch lets execution continue; only a missing or empty web-service directory
        // takes the else branch.
        if (session.getUrls() != null && session.getUrls().getResult().getWebServiceDirectory() != null && !session.getUrls().getResult().getWebServiceDirectory().equals("")) {

        } else {
            // The base-URL fetch is only started here; this call still returns, so the list is
            // loaded only when the method runs again.
            new BaseUrlTask(context, false).execute("https://auto.appointments.example/api/auth2/baseUrl", "", session.getLanguage());
            utilities.dialogOK(context, "", context.getResources().getString(R.string.check_connection), context.getString(R.string.ok), false);
            return;
        }

        // Parameters are a list of maps, each with a "name" and a "value" key, one map per form
        // field.
        ArrayList<HashMap<String, String>> mRequestBodyParams = new ArrayList<>();
        HashMap<String, String> pair;
        pair = new HashMap<>();
        pair.put("name", "page");
        pair.put("value", "1");
        mRequestBodyParams.add(pair);
        pair = new HashMap<>();
        pair.put("name", "vehicle_id");
        pair.put("value", vehicle_id);
        mRequestBodyParams.add(pair);
        OnTaskCompleted responseListener1 = new OnTaskCompleted() {

            @Override
            public void onTaskCompleted(String result) {
                try {
                    // Only a top-level JSON object is handled; a reply that is an array or a plain
                    // value changes nothing, and text that is not JSON throws and reaches the
                    // catch.
                    if (new JSONTokener(result).nextValue() instanceof JSONObject) {
                        JSONObject json = new JSONObject(result);
                        String message = json.optString("message");
                        boolean status = json.optBoolean("success");
                        boolean tokenexpire = json.optBoolean("expire_token");
                        JSONObject jsonObjectPayload;
                        Gson gSon = new Gson();
                        // On success the no-record text is hidden before the "result" object is
                        // checked, so a reply with success but no "result" leaves both sections as
                        // they were.
                        if (status) {
                            tv_norecord.setVisibility(View.GONE);
                            if (json.optJSONObject("result") != null) {
                                jsonObjectPayload = json.getJSONObject("result");
                                // optJSONArray returns null when "current" is missing or is not an
                                // array, so both that case and an empty array fall to the "0
                                // Current appointments" branch.
                                if (jsonObjectPayload.optJSONArray("current") != null && jsonObjectPayload.optJSONArray("current").length() > 0) {
                                    tv_current_appointment.setVisibility(View.VISIBLE);
                                    rvCurrent.setVisibility(View.VISIBLE);
                                    Type REVIEW_TYPE = new TypeToken<ArrayList<AppointmentDTO>>() {
                                    }.getType();
                                    String reponseJsonArray = jsonObjectPayload.optJSONArray("current").toString();
                                    appointmentListCurrent = gSon.fromJson(reponseJsonArray, REVIEW_TYPE);
                                    // The count comes from the parsed list, not from the JSON
                                    // array, though both hold the same number of entries.
                                    alertsizeint = appointmentListCurrent.size();
                                    alertSize = String.valueOf(alertsizeint);
                                    tv_current_appointment.setText(alertSize + " " + "Current appointments");
                                    setCurrentAppointment(appointmentListCurrent);
                                } else {
                                    // Only the text changes here; the header and list keep
                                    // whatever visibility they already had.
                                    tv_current_appointment.setText("0 Current appointments");
                                }
                                // The past section gets no count text; it is made visible and
                                // filled only when "past" is a non-empty array.
                                if (jsonObjectPayload.optJSONArray("past") != null && jsonObjectPayload.optJSONArray("past").length() > 0) {

                                    tv_past_appointment.setVisibility(View.VISIBLE);
                                    rvPast.setVisibility(View.VISIBLE);
                                    Type REVIEW_TYPE = new TypeToken<ArrayList<AppointmentDTO>>() {
                                    }.getType();
                                    String reponseJsonArray = jsonObjectPayload.optJSONArray("past").toString();
                                    appointmentListPast = gSon.fromJson(reponseJsonArray, REVIEW_TYPE);
                                    setPastAppointment(appointmentListPast);
                                }
                            }
                        } else {
                            // Any unsuccessful reply hides both sections and shows the no-record
                            // text, whether or not the token expired.
                            tv_norecord.setVisibility(View.VISIBLE);
                            tv_current_appointment.setVisibility(View.GONE);
                            tv_past_appointment.setVisibility(View.GONE);
                            rvCurrent.setVisibility(View.GONE);
                            rvPast.setVisibility(View.GONE);
                            // On an expired token the stored user and login flag are cleared
                            // before the dialog appears.
                            if (tokenexpire) {
                                session.setUser(null);
                                session.setLogin(false);
                                utilities.dialogExpireToken(getActivity(), "", getResources().getString(R.string.your_session_has_been_expired_please_login_again), getString(R.string.ok), false);
                            }
                        }
                    }
                } catch (Exception e) {
                    // Parse or view errors are only printed, so the screen stays as it was before
                    // the reply.
                    e.printStackTrace();
                }
            }
        };

        // session.getUser() must be non-null here to supply the auth token.
        YourAsyncTask yourAsyncTask = new YourAsyncTask(context, responseListener1, mRequestBodyParams, session.getUser().getAuthToken(), 0, true);
        // The path is appended directly to the stored directory string, so that string must end
        // with its own separator.
        String webserviceUrl = session.getUrls().getResult().getWebServiceDirectory() + "auth/appointment_list";
        yourAsyncTask.execute(webserviceUrl);

    }

    /**
     * Sets a vertical layout and a new adapter on each call; appointmentAdapter is shared with
     * setPastAppointment and keeps whichever was set last.
     */
    private void setCurrentAppointment(List<AppointmentDTO> list) {
        Log.i(getClass().getName(), "detail size 1 " + list.size());
        LinearLayoutManager manager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        rvCurrent.setLayoutManager(manager);
        // The adapter is given the same list object that the click callback indexes, so a clicked
        // position maps to the same appointment.
        appointmentAdapter = new AppointmentAdapter(context, list, onItemClickCurrent);
        rvCurrent.setAdapter(appointmentAdapter);
    }

    private void setPastAppointment(List<AppointmentDTO> list) {
        Log.i(getClass().getName(), "detail size 2 " + list.size());
        LinearLayoutManager manager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        rvPast.setLayoutManager(manager);
        appointmentAdapter = new AppointmentAdapter(context, list, onItemClickPast);
        rvPast.setAdapter(appointmentAdapter);
    }

    /**
     * position indexes appointmentListCurrent, which is the list last given to rvCurrent's
     * adapter.
     */
    private OnItemClickListener.OnItemClickCallback onItemClickCurrent = new OnItemClickListener.OnItemClickCallback() {
        @Override
        public void onItemClicked(View view, int position) {
            Log.i(getClass().getName(), "click");
            try {
                // These three fields are set before the branch, so callShopTiming sees the last
                // tapped appointment whichever detail screen opens.
                shopId = appointmentListCurrent.get(position).getShopId();
                appointmentDateTime = appointmentListCurrent.get(position).getAppointmentDatetime();
                appointmentId = appointmentListCurrent.get(position).getId();
                // A null or blank estimate id opens AppointmentDetail1 with the static flag false
                // and the id under "appointmentId"; otherwise AppointmentDetails opens with the
                // flag true and the id under "appointment_id".
                if (UtilMethod.isStringNullOrBlank(appointmentListCurrent.get(position).getEstimate_id())) {
                    estimateId = "";
                    Fragment fragment = new AppointmentDetail1();
                    // The static flag is set on the AppointmentDetails class before the fragment
                    // is shown, so it is in place when the new screen reads it.
                    AppointmentDetails.estimateStatus = false;
                    Bundle bundle = new Bundle();
                    bundle.putString("shop_id", appointmentListCurrent.get(position).getEstimate_id());
                    bundle.putString("appointmentId", appointmentListCurrent.get(position).getId());
                    bundle.putString("appointment_date_time", appointmentListCurrent.get(position).getAppointmentDatetime());
                    fragment.setArguments(bundle);
                    // Replaces the container content and passes tags for the new fragment and for
                    // this list.
                    replaceFragmentWithBack(R.id.container, fragment, "AppointmentDetails", "AppointmentList");
                } else {
                    // The estimate id is set here; a tap on an item with no estimate clears it.
                    estimateId = appointmentListCurrent.get(position).getEstimate_id();
                    Fragment fragment = new AppointmentDetails();
                    AppointmentDetails.estimateStatus = true;
                    Bundle bundle = new Bundle();
                    bundle.putString("shop_id", appointmentListCurrent.get(position).getEstimate_id());
                    bundle.putString("appointment_id", appointmentListCurrent.get(position).getId());
                    bundle.putString("appointment_date_time", appointmentListCurrent.get(position).getAppointmentDatetime());
                    fragment.setArguments(bundle);
                    replaceFragmentWithBack(R.id.container, fragment, "AppointmentDetails", "AppointmentList");
                }
            } catch (Exception e) {
                Log.d("Exception", e.toString());
            }
        }
    };

    /**
     * Mirrors onItemClickCurrent but reads appointmentListPast, the list given to rvPast's
     * adapter.
     */
    private OnItemClickListener.OnItemClickCallback onItemClickPast = new OnItemClickListener.OnItemClickCallback() {
        @Override
        public void onItemClicked(View view, int position) {
            Log.i(getClass().getName(), "click");
            try {
                shopId = appointmentListPast.get(position).getShopId();
                appointmentDateTime = appointmentListPast.get(position).getAppointmentDatetime();
                appointmentId = appointmentListPast.get(position).getId();
                // The same estimate-id test picks AppointmentDetail1 or AppointmentDetails for
                // past appointments.
                if (UtilMethod.isStringNullOrBlank(appointmentListPast.get(position).getEstimate_id())) {
                    estimateId = "";
                    Fragment fragment = new AppointmentDetail1();
                    AppointmentDetails.estimateStatus = false;
                    Bundle bundle = new Bundle();
                    bundle.putString("shop_id", appointmentListPast.get(position).getEstimate_id());
                    bundle.putString("appointmentId", appointmentListPast.get(position).getId());
                    bundle.putString("appointment_date_time", appointmentListPast.get(position).getAppointmentDatetime());
                    fragment.setArguments(bundle);
                    replaceFragmentWithBack(R.id.container, fragment, "AppointmentDetails", "AppointmentList");
                } else {
                    estimateId = appointmentListPast.get(position).getEstimate_id();
                    Fragment fragment = new AppointmentDetails();
                    AppointmentDetails.estimateStatus = true;
                    Bundle bundle = new Bundle();
                    bundle.putString("shop_id", appointmentListPast.get(position).getEstimate_id());
                    bundle.putString("appointment_id", appointmentListPast.get(position).getId());
                    bundle.putString("appointment_date_time", appointmentListPast.get(position).getAppointmentDatetime());
                    fragment.setArguments(bundle);
                    replaceFragmentWithBack(R.id.container, fragment, "AppointmentDetails", "AppointmentList");
                }
            } catch (Exception e) {
                Log.d("Exception", e.toString());
            }
        }
    };

    /**
     * Uses the appSession field instead of a new AppSession, so onViewCreated must have run first.
     * The checks and token handling follow callAppointmentList.
     */
    public void callShopTiming(final String id) {
        new HashMap<String, String>();
        if (!utilities.isNetworkAvailable()) {
            utilities.dialogOK(context, "", context.getResources().getString(R.string.network_error), context.getString(R.string.ok), false);
            return;
        }
        if (appSession.getUrls() != null && appSession.getUrls().getResult().getWebServiceDirectory() != null && !appSession.getUrls().getResult().getWebServiceDirectory().equals("")) {

        } else {
            new BaseUrlTask(context, false).execute("https://auto.appointments.example/api/auth2/baseUrl", "", appSession.getLanguage());
            utilities.dialogOK(context, "", context.getResources().getString(R.string.check_connection), context.getString(R.string.ok), false);
            return;
        }

        ArrayList<HashMap<String, String>> mRequestBodyParams = new ArrayList<>();
        HashMap<String, String> pair;
        pair = new HashMap<>();
        // The shop id is the only form field sent.
        pair.put("name", "shop_id");
        pair.put("value", id);
        mRequestBodyParams.add(pair);
        OnTaskCompleted responseListener1 = new OnTaskCompleted() {

            @Override
            public void onTaskCompleted(String result) {
                try {
                    if (new JSONTokener(result).nextValue() instanceof JSONObject) {
                        JSONObject json = new JSONObject(result);
                        String message = json.optString("message");
                        boolean status = json.optBoolean("success");
                        boolean tokenexpire = json.optBoolean("expire_token");
                        Gson gSon = new Gson();
                        if (status) {
                            // "result" must be a JSON array here; a missing or non-array value
                            // leaves the screen unchanged.
                            if (json.optJSONArray("result") != null) {
                                estimateDTOList = new ArrayList<>();
                                Type REVIEW_TYPE = new TypeToken<ArrayList<EstimateDTO>>() {
                                }.getType();
                                estimateDTOList = gSon.fromJson(json.optJSONArray("result").toString(), REVIEW_TYPE);
                                // An empty result opens no screen and shows the server's message.
                                if (estimateDTOList.isEmpty()) {
                                    utilities.dialogOK(context, "", message, getString(R.string.ok), false);
                                    return;
                                }
                                fragment = new AddAppointment();
                                // The static classStatus is set before the fragment is shown so
                                // that AddAppointment can read it on start.
                                AddAppointment.classStatus = "appoitnmentlist";
                                Bundle bundle = new Bundle();
                                bundle.putString("shop_id", id);
                                // These values come from the last item tap; before any tap they
                                // are all "".
                                bundle.putString("estimate_id", estimateId);
                                bundle.putString("appointmentId", appointmentId);
                                bundle.putString("appointmentDateTime", appointmentDateTime);
                                // Only the first returned entry is passed; putSerializable
                                // requires EstimateDTO to be Serializable.
                                bundle.putSerializable("dto", estimateDTOList.get(0));
                                fragment.setArguments(bundle);
                                // Tags the new screen "AddAppointment" and the screen it returns
                                // to "AppointmentDetails".
                                replaceFragmentWithBack(R.id.container, fragment, "AddAppointment", "AppointmentDetails");
                            }
                        } else {
                            // Logs whether the list kept from an earlier call is empty; it is not
                            // modified on failure.
                            Log.i(getClass().getName(), "list size " + estimateDTOList.isEmpty());
                            if (tokenexpire) {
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

        YourAsyncTask yourAsyncTask = new YourAsyncTask(context, responseListener1, mRequestBodyParams, appSession.getUser().getAuthToken(), 0, true);
        // The endpoint path is appended to the stored directory in the same way as the
        // appointment-list request.
        String webserviceUrl = appSession.getUrls().getResult().getWebServiceDirectory() + "shop/get_shop_holiday";
        yourAsyncTask.execute(webserviceUrl);

    }


}
