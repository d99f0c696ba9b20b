/*
 * Fills the shared appointment screen for an appointment that has no estimate. It overrides only
 * the layout and the loading step, so AppointmentDetails still binds the views, shows the date
 * passed in the arguments and handles accept, decline and reschedule. Loading fetches the
 * vehicle's first page of appointments and copies the matching entry's shop, issue, date and
 * status onto the screen.
 */
package com.valsatec.myproject.fragments;

import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valsatec.myproject.R;
import com.valsatec.myproject.dto.AppointmentDTO;
import com.valsatec.myproject.util.AppSession;
import com.valsatec.myproject.util.OnTaskCompleted;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An appointment booked without an estimate ("appointmentId"): shop, issue, date, time and
 * status, with AppointmentDetails' accept/decline and reschedule. The appointment is looked up
 * in the current vehicle's appointment list.
 */
public class AppointmentDetail1 extends AppointmentDetails {

    @Override
    protected int layoutId() {
        // The inherited onCreateView inflates this layout, so it must also hold the date, time,
        // status, accept, decline and reschedule views that the base class looks up.
        return R.layout.appointmentdetail1;
    }

    /**
     * auth/appointment_list (page 1, vehicle_id); the entry of result.current or result.past
     * whose id is appointmentId fills the screen.
     */
    @Override
    protected void loadDetails(final View view) {
        ArrayList<HashMap<String, String>> params = new ArrayList<>();
        AddEstimate.param(params, "page", "1");
        AddEstimate.param(params, "vehicle_id", new AppSession(context).getVehicleId());
        AddEstimate.callApi(context, "auth/appointment_list", params, null, new OnTaskCompleted() {
            @Override
            public void onTaskCompleted(String response) {
                JSONObject obj = isAdded() ? AddEstimate.parse(getActivity(), response) : null;
                JSONObject result = obj == null ? null : obj.optJSONObject("result");
                // A detached fragment or an unparsable response leaves the screen as it was shown
                // from the arguments.
                if (result == null) {
                    return;
                }
                for (String key : new String[]{"current", "past"}) {
                    JSONArray array = result.optJSONArray(key);
                    if (array == null) {
                        continue;
                    }
                    ArrayList<AppointmentDTO> list = new Gson().fromJson(array.toString(), new TypeToken<ArrayList<AppointmentDTO>>() {}.getType());
                    for (AppointmentDTO dto : list) {
                        // appointmentId is never null because onCreate reads it with a default of
                        // "", so a DTO with a null id simply does not match.
                        if (appointmentId.equals(dto.getId())) {
                            // Set here so that a later reschedule sends this shop's id; until a
                            // match is found it stays empty.
                            shopId = dto.getShopId();
                            showAppointment(dto.getAppointmentDatetime(), dto.getStatus());
                            ((TextView) view.findViewById(R.id.tv_shop_name)).setText(dto.getShop_name() == null ? "" : "" + dto.getShop_name());
                            ((TextView) view.findViewById(R.id.tv_issue)).setText(dto.getIssueDetails() == null ? "" : "" + dto.getIssueDetails());
                            // The search stops at the first match, so "current" wins over "past"
                            // when an id appears in both.
                            return;
                        }
                    }
                }
            }
        });
    }
}
