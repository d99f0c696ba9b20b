/*
 * Shows an appointment's date, time and status, and lets the user answer a time the shop has
 * proposed or pick a new one. onCreate reads the ids from the arguments. onViewCreated binds the
 * views, shows the passed date at once and calls loadDetails, which subclasses can replace. Each
 * load answer goes through showAppointment, which also decides which buttons are visible. Accept
 * and decline post a status and reload on success. Reschedule first fetches the shop's hours and
 * then hands the ids and the current date-time to AddAppointment, reading the shopId,
 * appointmentId and appointmentDateTime that loading filled in.
 */
package com.valsatec.myproject.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valsatec.myproject.R;
import com.valsatec.myproject.dto.AppointmentDetailsDTO;
import com.valsatec.myproject.dto.EstimateDTO;
import com.valsatec.myproject.util.AppConstants;
import com.valsatec.myproject.util.BaseFragment;
import com.valsatec.myproject.util.OnTaskCompleted;
import com.valsatec.myproject.util.Utilities;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An appointment booked from an estimate: date, time, status, the car and the estimate's flags,
 * description and photos. When the shop has proposed a new time (status "Reschedule_by_shop") it can be
 * accepted or declined; the appointment can also be rescheduled through AddAppointment.
 * AppointmentDetail1 reuses this screen for appointments without an estimate.
 * Callers pass the estimate id under "shop_id".
 */
public class AppointmentDetails extends BaseFragment implements AppConstants, View.OnClickListener {

    /** true while an estimate's appointment is shown here, false for AppointmentDetail1. */
    public static boolean estimateStatus = false;

    /**
     * Set in onViewCreated, so it is null until the view exists; the API calls and dialogs use it
     * after that.
     */
    protected Context context;
    protected Utilities utilities;
    /**
     * All four start empty and are never null. shopId is only known after a load, and
     * appointmentId may instead come from the estimate.
     */
    protected String estimateId = "", appointmentId = "", appointmentDateTime = "", shopId = "";
    private TextView tvDate, tvTime, tvStatus;
    private View llDeclineAccept, btnReschedule;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            estimateId = args.getString("shop_id", "");
            // The key "appointment_id" is tried first and "appointmentId" is the fallback, so a
            // bundle holding only appointmentId "42" still yields "42".
            appointmentId = args.getString("appointment_id", args.getString("appointmentId", ""));
            appointmentDateTime = args.getString("appointment_date_time", "");
        }
    }

    /**
     * Hook for AppointmentDetail1, which inflates its own layout with the same view ids.
     */
    protected int layoutId() {
        return R.layout.appointmentdetails;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(layoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        context = getActivity();
        utilities = Utilities.getInstance(context);
        AddEstimate.initToolbar(context, "Appointment Details");
        tvDate = (TextView) view.findViewById(R.id.tv_date);
        tvTime = (TextView) view.findViewById(R.id.tv_time);
        tvStatus = (TextView) view.findViewById(R.id.tv_status);
        llDeclineAccept = view.findViewById(R.id.ll_decline_accept);
        btnReschedule = view.findViewById(R.id.btn_reschedule);
        view.findViewById(R.id.btn_accept).setOnClickListener(this);
        view.findViewById(R.id.btn_decline).setOnClickListener(this);
        btnReschedule.setOnClickListener(this);
        // An empty status here hides accept/decline and keeps reschedule visible until the server
        // reports the real status.
        showAppointment(appointmentDateTime, "");
        // Dispatches to the subclass's loadDetails when one overrides it.
        loadDetails(view);
    }

    /** Shows date, time and status; accept/decline only for a time the shop has proposed. */
    protected void showAppointment(String dateTime, String status) {
        // Stored for the reschedule bundle; null becomes "" so the formatters and callShopTiming
        // always get a string.
        appointmentDateTime = dateTime == null ? "" : dateTime;
        tvDate.setText(Utilities.formateDateShow(appointmentDateTime));
        tvTime.setText(Utilities.formateTimeShow(appointmentDateTime));
        tvStatus.setText("Status: " + status);
        // The literal is the receiver, so a null status just hides the row, and
        // "reschedule_by_shop" also matches because case is ignored.
        llDeclineAccept.setVisibility("Reschedule_by_shop".equalsIgnoreCase(status) ? View.VISIBLE : View.GONE);
        // For example, "Completed" hides reschedule, while "Pending" or an empty status keeps it.
        btnReschedule.setVisibility("Cancelled".equalsIgnoreCase(status) || "Completed".equalsIgnoreCase(status) ? View.GONE : View.VISIBLE);
    }

    /**
     * shop/estimate with estimate_id; result[0] fills the screen. Its appointment_id and shop_id
     * are read from the raw JSON.
     */
    protected void loadDetails(final View view) {
        ArrayList<HashMap<String, String>> params = new ArrayList<>();
        AddEstimate.param(params, "estimate_id", estimateId);
        AddEstimate.callApi(context, "shop/estimate", params, null, new OnTaskCompleted() {
            @Override
            public void onTaskCompleted(String response) {
                // A fragment that is no longer added does no work here, so getActivity() and the
                // views are not touched after it leaves.
                JSONObject obj = isAdded() ? AddEstimate.parse(getActivity(), response) : null;
                JSONArray result = obj == null ? null : obj.optJSONArray("result");
                if (result == null || result.length() == 0) {
                    return;
                }
                JSONObject raw = result.optJSONObject(0);
                // An id passed in the arguments is kept; only when none was passed is the
                // estimate's appointment_id used for accept, decline and reschedule.
                if (appointmentId.isEmpty()) {
                    appointmentId = raw.optString("appointment_id");
                }
                // Overwritten on every load, including the reload after accept or decline.
                shopId = raw.optString("shop_id");
                // The whole array is mapped, but only the first element is used, the same one read
                // raw above.
                ArrayList<AppointmentDetailsDTO> list = new Gson().fromJson(result.toString(),
                        new TypeToken<ArrayList<AppointmentDetailsDTO>>() {}.getType());
                AppointmentDetailsDTO dto = list.get(0);
                showAppointment(dto.getAppointment_datetime(), dto.getAppointment_status());
                ((TextView) view.findViewById(R.id.tv_vin_text)).setText("VIN: " + dto.getVinNumber());
                ((TextView) view.findViewById(R.id.tv_color_text)).setText("Color: " + dto.getColor());
                ((TextView) view.findViewById(R.id.tv_obd_text)).setText("Make: " + dto.getMakeCode());
                ((TextView) view.findViewById(R.id.tv_description)).setText(dto.getDescription());
                ((CheckBox) view.findViewById(R.id.cb_drivable)).setChecked("Yes".equals(dto.getIsDrivable()));
                ((CheckBox) view.findViewById(R.id.cb_need_ride)).setChecked("Yes".equals(dto.getNeedRide()));
                ((CheckBox) view.findViewById(R.id.cb_tow_needed)).setChecked("Yes".equals(dto.getIsTowNeeded()));
                ((CheckBox) view.findViewById(R.id.cb_high_priority)).setChecked("Yes".equals(dto.getHighPriority()));
                // Four photo slots are passed, and AddEstimate.showImages fills them from the
                // DTO's images.
                AddEstimate.showImages(context, dto.getImages(), new ImageView[]{(ImageView) view.findViewById(R.id.iv_photos1),
                        (ImageView) view.findViewById(R.id.iv_photos2), (ImageView) view.findViewById(R.id.iv_photos3),
                        (ImageView) view.findViewById(R.id.iv_photos4)});
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_accept:
                callAcceptDecline("Accepted");
                break;
            case R.id.btn_decline:
                // Decline is sent as status "Cancelled", which after the reload also hides the
                // reschedule button.
                callAcceptDecline("Cancelled");
                break;
            case R.id.btn_reschedule:
                callShopTiming();
                break;
        }
    }

    /**
     * shop/accept_deny_appointment with appointment_id and status; shows the message and, on
     * success, reloads the screen.
     */
    private void callAcceptDecline(String status) {
        ArrayList<HashMap<String, String>> params = new ArrayList<>();
        AddEstimate.param(params, "appointment_id", appointmentId);
        AddEstimate.param(params, "status", status);
        AddEstimate.callApi(context, "shop/accept_deny_appointment", params, null, new OnTaskCompleted() {
            @Override
            public void onTaskCompleted(String response) {
                JSONObject obj = isAdded() ? AddEstimate.parse(getActivity(), response) : null;
                if (obj != null) {
                    // Tags are stripped from the server message, so "<b>Done</b>" shows as "Done".
                    utilities.dialogOK(context, "", obj.optString("message").replaceAll("\\<[^>]*>", ""), getString(R.string.ok), false);
                    if (obj.optBoolean("success")) {
                        // Calls the overridable loadDetails, so AppointmentDetail1 reloads its
                        // appointment list instead of the estimate.
                        loadDetails(getView());
                    }
                }
            }
        });
    }

    /**
     * Fetches the shop's timings and holidays (shop/get_shop_holiday) and opens AddAppointment to
     * pick the new time.
     */
    private void callShopTiming() {
        ArrayList<HashMap<String, String>> params = new ArrayList<>();
        AddEstimate.param(params, "shop_id", shopId);
        AddEstimate.callApi(context, "shop/get_shop_holiday", params, null, new OnTaskCompleted() {
            @Override
            public void onTaskCompleted(String response) {
                JSONObject obj = isAdded() ? AddEstimate.parse(getActivity(), response) : null;
                if (obj == null) {
                    return;
                }
                JSONArray result = obj.optJSONArray("result");
                // A failed call or an empty result only shows the server's message and does not
                // open AddAppointment.
                if (!obj.optBoolean("success") || result == null || result.length() == 0) {
                    utilities.dialogOK(context, "", obj.optString("message"), getString(R.string.ok), false);
                    return;
                }
                ArrayList<EstimateDTO> list = new Gson().fromJson(result.toString(), new TypeToken<ArrayList<EstimateDTO>>() {}.getType());
                // Set on the static field before the fragment is created, marking this screen as
                // where the reschedule started.
                AddAppointment.classStatus = "appointmentdetails";
                AddAppointment fragment = new AddAppointment();
                Bundle bundle = new Bundle();
                bundle.putString("shop_id", shopId);
                bundle.putString("estimate_id", estimateId);
                // These keys are camel case, unlike the snake-case keys this screen reads in
                // onCreate.
                bundle.putString("appointmentId", appointmentId);
                bundle.putString("appointmentDateTime", appointmentDateTime);
                // Only the first entry is handed on, and putSerializable requires EstimateDTO to
                // be Serializable.
                bundle.putSerializable("dto", list.get(0));
                fragment.setArguments(bundle);
                replaceFragmentWithBack(R.id.container, fragment, "AddAppointment", "AppointmentDetails");
            }
        });
    }
}
