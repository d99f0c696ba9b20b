/*
 * Shows one appointment's details and lets the user reschedule, accept or cancel it. Once the view
 * exists, the fragment binds its widgets and registers itself as their click listener. It then
 * posts the estimate id to the "shop/estimate" endpoint, and the response fills the date, time,
 * VIN, color swatch, status, four Yes/No flag icons, description and up to four photos. Reschedule
 * goes through a confirmation dialog to "shop/reschedule_appointment", while accept and decline
 * post a status to "shop/accept_deny_appointment". Each of the three network methods first checks
 * connectivity and the stored web service directory; if the directory is missing, it starts
 * BaseUrlTask and shows a connection dialog instead.
 */
package com.valsatec.myproject.fragments;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import com.valsatec.myproject.R;
import com.valsatec.myproject.activity.MainActivity;
import com.valsatec.myproject.dto.AppointmentDetailsDTO;
import com.valsatec.myproject.util.AppConstants;
import com.valsatec.myproject.util.AppSession;
import com.valsatec.myproject.util.BaseFragment;
import com.valsatec.myproject.util.BaseUrlTask;
import com.valsatec.myproject.util.OnTaskCompleted;
import com.valsatec.myproject.util.Utilities;
import com.valsatec.myproject.util.YourAsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Screen for a single appointment, identified by the estimateid and appointmentId fragment
 * arguments; it acts as the click listener for its own reschedule, accept and decline views.
 */
public class ReshceduleAppointment extends BaseFragment implements AppConstants, View.OnClickListener {


    /**
     * Set to the host activity in onViewCreated and used by the toolbar casts, the network calls,
     * their callbacks and resource lookups, so none of them can run before that point.
     */
    Context context;
    private Fragment fragment;

    private TextView tvDate, tvTime, tvVin, tvColor, tvStatus, tvObd, tvReschedule;
    /**
     * Only the accept/decline callback writes message, success and code; the detail and reschedule
     * callbacks use their own locals of the same names.
     */
    private String message;
    private boolean success;

    private LinearLayout ll_status, ll_decline_accept, ll_decline,ll_accept;



    /**
     * Replaced by each successful detail response; only element 0 is ever shown.
     */
    List<AppointmentDetailsDTO> appointmentDetailsDTOList = new ArrayList<>();
    /**
     * Default to empty strings, but onCreate overwrites them with Bundle.getString, which yields
     * null when a key is absent.
     */
    private String estimateId = "", appointmentId = "";

    /**
     * After a detail response the four flags hold exactly "Yes" or "No", because each one is
     * rewritten to one of those two values.
     */
    private String is_drivable = "";
    private String need_ride = "";
    private String is_tow_needed = "";
    private String high_priority = "";
    private String description = "";
    private int code;
    private String estimate_price = "";
    private String status = "";
    private String from_list = "";
    private EditText etMsg;
    private ImageView iv_photos1, iv_photos2, iv_photos3, iv_photos4;
    private ImageView iv_vehicle_drivable, iv_need_a_ride, iv_is_tow_needed, iv_high_priority_repair;
    /**
     * Sent as the appointment_datetime parameter by callReschedule.
     */
    private String appointmentDateTime ="";

    private ImageView iv_color;
    AppSession appSession;
    Utilities utilities;
    Bundle bundle;
    /**
     * Reused by callAcceptDeclineEstimateApi, which assigns a fresh map for each parameter entry
     * so earlier entries in the list are not overwritten.
     */
    HashMap<String,String> hashMap;

    /**
     * Set by onClick just before callAcceptDeclineEstimateApi, which sends this field as the
     * status parameter.
     */
    private String appointment_status = "";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates without attaching (false), because the fragment manager adds the returned view
        // to the container itself.
        return inflater.inflate(R.layout.reschedule_appointment, container, false);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get back arguments
        Bundle bundle = getArguments();
        // The ids are read here, before onViewCreated, so they are already set when the detail
        // request is built.
        if (bundle != null) {
            estimateId = bundle.getString("estimateid");
            appointmentId = bundle.getString("appointmentId");

        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Assigned first because initToolbar and the following calls cast context to MainActivity.
        context = getActivity();
        appSession = new AppSession(getActivity());
        utilities = Utilities.getInstance(getContext());
        // Adjusts the host activity's toolbar for this screen, hiding the items that the following
        // calls name.
        initToolbar();
        ((MainActivity) context).hideCar();
        ((MainActivity) context).hideCloud();
        ((MainActivity) context).hidePhone();
        ((MainActivity) context).hideBell();
        ((MainActivity) context).hideDelete();
        ((MainActivity) context).hideSpinner();
        // Order matters: the views must be bound before the detail request, since its callback
        // writes into them.
        initView(view);
        setValues();
        callAppointmentDetailApi();

    }

    private void setValues() {

    }

    private void initView(View view) {

        tvDate = view.findViewById(R.id.tv_date);
        tvTime = view.findViewById(R.id.tv_time);
        tvVin = view.findViewById(R.id.tv_vin_text);
        tvColor = view.findViewById(R.id.tv_color_text);
        tvStatus = view.findViewById(R.id.tv_status);
        tvObd = view.findViewById(R.id.tv_obd_text);
        tvReschedule = view.findViewById(R.id.tv_reschedule);
        iv_color = view.findViewById(R.id.iv_color);
        etMsg = view.findViewById(R.id.et_message);
        iv_photos1 = view.findViewById(R.id.iv_photos1);
        iv_photos2 = view.findViewById(R.id.iv_photos2);
        iv_photos3 = view.findViewById(R.id.iv_photos3);
        iv_photos4 = view.findViewById(R.id.iv_photos4);
        ll_status = view.findViewById(R.id.ll_status);
        ll_decline_accept = view.findViewById(R.id.ll_decline_accept);
        ll_decline = view.findViewById(R.id.ll_decline);
        ll_accept = view.findViewById(R.id.ll_accept);
        iv_vehicle_drivable = view.findViewById(R.id.iv_vehicle_drivable);
        iv_need_a_ride = view.findViewById(R.id.iv_need_a_ride);
        iv_is_tow_needed = view.findViewById(R.id.iv_is_tow_needed);
        iv_high_priority_repair = view.findViewById(R.id.iv_high_priority_repair);
        // onClick has cases for the reschedule, accept and decline ids only, so the listener set
        // on ll_decline_accept matches none of them.
        tvReschedule.setOnClickListener(this);
        ll_accept.setOnClickListener(this);
        ll_decline.setOnClickListener(this);
        ll_decline_accept.setOnClickListener(this);
    }


    /**
     * Makes the activity title visible and sets the cross back button with this screen's title.
     */
    private void initToolbar() {
        ((MainActivity) context).mTitle.setVisibility(View.VISIBLE);
        ((MainActivity) getActivity()).createBackButtonCross("Reschedule Appointment");
        ColorDrawable colorDrawable = new ColorDrawable();
        colorDrawable.setColor(getResources().getColor(R.color.white));


    }

    /**
     * Loads the appointment for estimateId and fills the screen asynchronously; it returns right
     * away, and the views change only when the response arrives.
     */
    public void callAppointmentDetailApi() {
        HashMap<String, String> params = new HashMap<>();
        AppSession session = new AppSession(context);

        // With no network it shows an error dialog and sends nothing.
        if (!utilities.isNetworkAvailable()) {
            utilities.dialogOK(context, "", context.getResources().getString(R.string.network_error), context.getString(R.string.ok), false);
            return;
        }

        // Requests go out only when a non-empty web service directory is cached in the session;
        // otherwise the else branch fetches the base URL again.
        if (session.getUrls() != null && session.getUrls().getResult().getWebServiceDirectory() != null && !session.getUrls().getResult().getWebServiceDirectory().equals("")) {

            ArrayList<HashMap<String, String>> dataList = new ArrayList<HashMap<String, String>>();


                // Each request parameter is a map with "name" and "value" keys, collected in
                // dataList, which is the format all three calls pass to YourAsyncTask.
                params = new HashMap<>();
                params.put("name", "estimate_id");
                params.put("value", estimateId);
                dataList.add(params);

            OnTaskCompleted responseListener = new OnTaskCompleted() {

                @Override
                public void onTaskCompleted(String response) {
                    AppointmentDetailsDTO appointmentDTO;
                    try {
                        // Only responses that parse as a JSON object are handled; arrays or plain
                        // text are silently ignored.
                        if (new JSONTokener(response).nextValue() instanceof JSONObject) {
                            JSONObject obj = new JSONObject(response);
                            String message = obj.optString("message");
                            boolean success = obj.optBoolean("success");
                            boolean isExpireToken = obj.optBoolean("expire_token");
                            Gson gson = new Gson();

                            if (success) {
                                JSONArray jsonArray = obj.optJSONArray("result");
                                // A missing or non-array "result" ends the callback with the
                                // screen left unfilled.
                                if (jsonArray == null) {
                                    return;
                                }
                                jsonArray = obj.optJSONArray("result");
                                // Gson turns the result array into DTOs; an empty array makes
                                // get(0) throw, which the outer catch logs.
                                appointmentDetailsDTOList = gson.fromJson(obj.optJSONArray("result").toString(), new TypeToken<ArrayList<AppointmentDetailsDTO>>() {
                                }.getType());
                                appointmentDTO = appointmentDetailsDTOList.get(0);
                                if (appointmentDTO == null) {
                                    return;
                                }

                                // Fields are filled in order inside this try, and any exception
                                // is logged and stops the rest. A bad color code at parseColor
                                // therefore leaves status, flags, description and photos unset,
                                // while date, time, VIN and color text stay filled.
                                try {
                                    // The "" + prefix turns a null date into the text "null"
                                    // before it is formatted, and the same applies to the VIN and
                                    // color below.
                                    tvDate.setText(Utilities.formateDateShow("" + appointmentDTO.getAppointment_datetime()));
                                    tvTime.setText(Utilities.formateTimeShow("" + appointmentDTO.getAppointment_datetime()));
                                    tvVin.setText("" + appointmentDTO.getVinNumber());
                                    tvColor.setText("" + appointmentDTO.getColor());
                                    iv_color.setImageDrawable(context.getResources().getDrawable(R.drawable.circle));
                                    // The circle resource is cast to GradientDrawable so its fill
                                    // can be recolored; parseColor takes forms such as "#RRGGBB",
                                    // for example "#FF0000" for red.
                                    GradientDrawable drawable = (GradientDrawable)iv_color.getDrawable();
                                    drawable.setColor(Color.parseColor(appointmentDTO.getColorCode()));
                                    tvStatus.setText("Status: "+appointmentDTO.getAppointment_status());
                                    is_drivable = appointmentDTO.getIsDrivable();
                                    need_ride = appointmentDTO.getNeedRide();
                                    is_tow_needed = appointmentDTO.getIsTowNeeded();
                                    high_priority = appointmentDTO.getHighPriority();
                                    etMsg.setText(appointmentDTO.getDescription());
                                    tvObd.setText(appointmentDTO.getMakeCode());

                                    // Only an exact "Yes" turns a flag on; "yes" or any other text
                                    // shows the off icon and stores "No". A null flag throws here,
                                    // and the inner catch then skips the rest of the fields and
                                    // the photos.
                                    if (is_drivable.equals("Yes")) {
                                        iv_vehicle_drivable.setImageDrawable(context.getResources().getDrawable(R.drawable.on));
                                        is_drivable = "Yes";
                                    } else {
                                        is_drivable = "No";
                                        iv_vehicle_drivable.setImageDrawable(context.getResources().getDrawable(R.drawable.off));
                                    }

                                    if (need_ride.equals("Yes")) {
                                        need_ride = "Yes";
                                        iv_need_a_ride.setImageDrawable(context.getResources().getDrawable(R.drawable.on));
                                    } else {
                                        need_ride = "No";
                                        iv_need_a_ride.setImageDrawable(context.getResources().getDrawable(R.drawable.off));
                                    }

                                    if (is_tow_needed.equals("Yes")) {
                                        is_tow_needed = "Yes";
                                        iv_is_tow_needed.setImageDrawable(context.getResources().getDrawable(R.drawable.on));
                                    } else {
                                        is_tow_needed = "No";
                                        iv_is_tow_needed.setImageDrawable(context.getResources().getDrawable(R.drawable.off));
                                    }

                                    if (high_priority.equals("Yes")) {
                                        high_priority = "Yes";

                                        iv_high_priority_repair.setImageDrawable(context.getResources().getDrawable(R.drawable.on));
                                    } else {
                                        high_priority = "No";

                                        iv_high_priority_repair.setImageDrawable(context.getResources().getDrawable(R.drawable.off));
                                    }

                                    // Photos map to four fixed slots by count: 4 or 5 images fill
                                    // all four slots (a fifth is not shown), and 3, 2 or 1 fill
                                    // that many slots from the first. A count above 5 matches no
                                    // branch, so no photo loads. Each URL is the session base URL
                                    // followed directly by the file name.
                                    if (appointmentDTO.getImages() != null && appointmentDTO.getImages().size() > 0) {
                                        if (appointmentDTO.getImages().size() == 5 || appointmentDTO.getImages().size() == 4) {
                                            Picasso.with(context).load(session.getUrls().getResult().getBaseUrl() + appointmentDTO.getImages().get(0).getFilename()).into(iv_photos1);
                                            Picasso.with(context).load(session.getUrls().getResult().getBaseUrl() + appointmentDTO.getImages().get(1).getFilename()).into(iv_photos2);
                                            Picasso.with(context).load(session.getUrls().getResult().getBaseUrl() + appointmentDTO.getImages().get(2).getFilename()).into(iv_photos3);
                                            Picasso.with(context).load(session.getUrls().getResult().getBaseUrl() + appointmentDTO.getImages().get(3).getFilename()).into(iv_photos4);
                                        }

                                        if (appointmentDTO.getImages().size() == 3) {
                                            Picasso.with(context).load(session.getUrls().getResult().getBaseUrl() + appointmentDTO.getImages().get(0).getFilename()).into(iv_photos1);
                                            Picasso.with(context).load(session.getUrls().getResult().getBaseUrl() + appointmentDTO.getImages().get(1).getFilename()).into(iv_photos2);
                                            Picasso.with(context).load(session.getUrls().getResult().getBaseUrl() + appointmentDTO.getImages().get(2).getFilename()).into(iv_photos3);
                                        }

                                        if (appointmentDTO.getImages().size() == 2) {
                                            Picasso.with(context).load(session.getUrls().getResult().getBaseUrl() + appointmentDTO.getImages().get(0).getFilename()).into(iv_photos1);
                                            Picasso.with(context).load(session.getUrls().getResult().getBaseUrl() + appointmentDTO.getImages().get(1).getFilename()).into(iv_photos2);
                                        }

                                        if (appointmentDTO.getImages().size() == 1) {
                                            Picasso.with(context).load(session.getUrls().getResult().getBaseUrl() + appointmentDTO.getImages().get(0).getFilename()).into(iv_photos1);
                                        }
                                    }


                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // An unsuccessful response is acted on only when the token has
                                // expired: the session user and login flag are cleared and the
                                // expiry dialog is shown. Other failures show nothing.
                                if (isExpireToken) {
                                    session.setUser(null);
                                    session.setLogin(false);
                                    utilities.dialogExpireToken(getActivity(),
                                            "",
                                            getResources().getString(R.string.your_session_has_been_expired_please_login_again),
                                            getString(R.string.ok), false);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            };

            // Needs a logged-in session user, because getAuthToken is called on getUser()'s
            // result; the request goes to the directory plus "shop/estimate".
            YourAsyncTask yourAsyncTask = new YourAsyncTask(context, responseListener, dataList, session.getUser().getAuthToken(), 0, true);
            yourAsyncTask.execute(new String[]{session.getUrls().getResult().getWebServiceDirectory() + "shop/estimate"});

        } else {
            new BaseUrlTask(context, false).execute(new String[]{"https://auto.example/api/auth2/baseUrl", "", session.getLanguage()});
            utilities.dialogOK(context, "", context.getResources().getString(R.string.check_connection), context.getString(R.string.ok), false);
        }
    }

    @Override
    public void onClick(View view) {
        // Reschedule asks for confirmation first, while accept and decline send their request
        // immediately.
        switch (view.getId()){
            case R.id.tv_reschedule:
                dialogConfirmation(context,getResources().getString(R.string.confirmation),"Are you sure you want to reschedule this appointment?");
                break;
            case R.id.ll_accept:
                // The status must be stored before the call, because the request reads the field
                // rather than the argument.
                appointment_status = "Accepted";
                callAcceptDeclineEstimateApi(appointmentId,appointment_status);
                break;
            case R.id.ll_decline:
                appointment_status = "Cancelled";
                callAcceptDeclineEstimateApi(appointmentId,appointment_status);
                break;
        }
    }

    /**
     * Runs only after the user confirms in dialogConfirmation. It sends appointment_id and
     * appointment_datetime to "shop/reschedule_appointment" and reports the outcome in a dialog.
     */
    public void callReschedule() {
        HashMap<String, String> params = new HashMap<>();
        AppSession session = new AppSession(context);

        if (!utilities.isNetworkAvailable()) {
            utilities.dialogOK(context, "", context.getResources().getString(R.string.network_error), context.getString(R.string.ok), false);
            return;
        }

        // Uses the same directory check as the detail call: without a cached directory it
        // refreshes the base URL and shows a connection dialog.
        if (session.getUrls() != null && session.getUrls().getResult().getWebServiceDirectory() != null && !session.getUrls().getResult().getWebServiceDirectory().equals("")) {

            ArrayList<HashMap<String, String>> dataList = new ArrayList<HashMap<String, String>>();


            params = new HashMap<>();
            params.put("name", "appointment_id");
            params.put("value", appointmentId);
            dataList.add(params);
            params = new HashMap<>();
            params.put("name", "appointment_datetime");
            params.put("value", appointmentDateTime);
            dataList.add(params);

            OnTaskCompleted responseListener = new OnTaskCompleted() {

                @Override
                public void onTaskCompleted(String response) {
                    try {
                        if (new JSONTokener(response).nextValue() instanceof JSONObject) {
                            JSONObject obj = new JSONObject(response);
                            String message = obj.optString("message");
                            boolean success = obj.optBoolean("success");
                            boolean isExpireToken = obj.optBoolean("expire_token");
                            Gson gson = new Gson();
                            // On success the server message is shown in an OK dialog, and the
                            // screen stays open.
                            if (success) {
                                utilities.dialogOK(getActivity(), "", message, getString(R.string.ok), false);
                            } else {
                                // On failure with an expired token, the session is cleared and the
                                // expiry dialog appears; the server message dialog below is then
                                // shown as well, so two dialogs open.
                                if (isExpireToken) {
                                    session.setUser(null);
                                    session.setLogin(false);
                                    utilities.dialogExpireToken(getActivity(),
                                            "",
                                            getResources().getString(R.string.your_session_has_been_expired_please_login_again),
                                            getString(R.string.ok), false);
                                }
                                // Shown for every failure, whether or not the token expired.
                                utilities.dialogOK(getActivity(), "", message, getString(R.string.ok), false);

                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }
            };
            YourAsyncTask yourAsyncTask = new YourAsyncTask(context, responseListener, dataList, session.getUser().getAuthToken(), 0, true);
            yourAsyncTask.execute(new String[]{session.getUrls().getResult().getWebServiceDirectory() + "shop/reschedule_appointment"});

        } else {
            new BaseUrlTask(context, false).execute(new String[]{"https://auto.example/api/auth2/baseUrl", "", session.getLanguage()});
            utilities.dialogOK(context, "", context.getResources().getString(R.string.check_connection), context.getString(R.string.ok), false);
        }
    }

    /**
     * Builds a custom yes/no dialog: Yes dismisses it and calls callReschedule, No only dismisses
     * it.
     */
    public void dialogConfirmation(Context activity, final String title, String messageData){
        //creating dialog box
        final Dialog dialog = new Dialog(activity);
        // The back key can cancel the dialog, but a touch outside it cannot.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);


        // requestFeature must come before setContentView, because Android throws if a window
        // feature is requested after content is added.
        Objects.requireNonNull(dialog.getWindow()).requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_box_confirm);
        // Sets the window type and sizes the window to its content instead of the theme's default
        // width.
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // A transparent window background leaves only the layout's own background visible.
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        //getting views from the dialog
        TextView tv_title= (TextView)dialog.findViewById(R.id.tv_title);
        tv_title.setText(""+title);

        TextView tv_message = (TextView)dialog.findViewById(R.id.tv_message);
        tv_message.setText(messageData);

        TextView tv_yes = dialog.findViewById(R.id.tv_yes);
        TextView tv_no = dialog.findViewById(R.id.tv_no);
        tv_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // Dismisses the dialog before starting the request, so the request's own dialogs
                // are not shown under it.
                dialog.dismiss();
                callReschedule();

            }
        });
        tv_no.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {

                dialog.dismiss();
            }
        });

        //now that the dialog is set up, it's time to show it
        dialog.show();
    }

    /**
     * Posts appointmentId and the appointment_status field to "shop/accept_deny_appointment". On
     * success it shows the message and leaves the screen; on failure it shows the message and
     * stays.
     */
    void callAcceptDeclineEstimateApi(String Id, String status) {

        // Uses the appSession created in onViewCreated instead of a new AppSession, unlike the
        // other two calls.
        if(!utilities.isNetworkAvailable())
        {
            utilities.dialogOK(getActivity(), "", getResources().getString(R.string.network_error), getString(R.string.ok), false);
            return;
        }
        if (appSession.getUrls() != null && appSession.getUrls().getResult().getWebServiceDirectory() != null && !appSession.getUrls().getResult().getWebServiceDirectory().equals(""))
        {

            // Declared final because it is built before the anonymous callback is created.
            final ArrayList<HashMap<String, String>> dataList = new ArrayList<HashMap<String, String>>();

            hashMap = new HashMap<>();
            hashMap.put("name", "appointment_id");
            hashMap.put("value", appointmentId);
            dataList.add(hashMap);
            hashMap = new HashMap<>();
            hashMap.put("name", "status");
            hashMap.put("value", appointment_status);
            dataList.add(hashMap);
            OnTaskCompleted responseListener = new OnTaskCompleted()
            {
                @Override
                public void onTaskCompleted(String response)
                {
                    try
                    {
                        if (new JSONTokener(response).nextValue() instanceof JSONObject) {

                            JSONObject obj = new JSONObject(response);
                            // Writes code, message and success into fields rather than locals; a
                            // response without "message" yields an empty string, so the replaceAll
                            // below still works.
                            code = obj.optInt("code");
                            message = obj.optString("message");
                            success = obj.optBoolean("success");
                            Gson gson = new Gson();
                            // the message may contain HTML tags, which are stripped before display
                            if (success) {
                                // After showing the message, onBackPressed pops this screen; the
                                // return skips nothing, since no code follows the if/else.
                                Utilities.hideKeyboard();
                                utilities.dialogOK(context, "", message.replaceAll("\\<[^>]*>", ""), "ok", false);
                                getActivity().onBackPressed();
                                return;
                            } else {
                                // Failure keeps the user on this screen so they can retry.
                                Utilities.hideKeyboard();
                                utilities.dialogOK(context, "", message.replaceAll("\\<[^>]*>", ""), "ok", false);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            // Like the other calls, this needs a session user for the auth token, and it runs
            // asynchronously with the response handled in responseListener.
            YourAsyncTask yourAsyncTask = new YourAsyncTask(context, responseListener, dataList, appSession.getUser().getAuthToken(), 0, true);
            yourAsyncTask.execute(new String[]{appSession.getUrls().getResult().getWebServiceDirectory() + "shop/accept_deny_appointment"});
        } else {
            // Without a cached directory, the base URL is fetched again and the user is told to
            // check the connection; the accept or decline is not retried automatically.
            new BaseUrlTask(getActivity(),false).execute(new String[]{"https://auto.example/api/auth2/baseUrl","","",""});
            utilities.dialogOK(getActivity(), "", getResources().getString(R.string.check_connection), getString(R.string.ok), false);
        }
    }
}
