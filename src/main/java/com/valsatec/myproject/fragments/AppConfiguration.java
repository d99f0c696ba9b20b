/*
 * Shows the logged-in user's stored configuration values and an on/off switch for sending the
 * user's location, using the user object kept in AppSession. onViewCreated sets up the session and
 * utilities, the toolbar and the view references, hides several MainActivity toolbar icons, and
 * then calls setData to fill the views. Tapping the vehicle-service row flips its icon at once and
 * posts the new state to the server's settings endpoint. The session copy changes only when the
 * server reports success. On failure, setData redraws the icon from the unchanged session value,
 * which undoes the flip. The other rows only show a toast.
 */
package com.valsatec.myproject.fragments;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.valsatec.myproject.R;
import com.valsatec.myproject.activity.MainActivity;
import com.valsatec.myproject.util.AppConstants;
import com.valsatec.myproject.util.AppSession;
import com.valsatec.myproject.util.BaseFragment;
import com.valsatec.myproject.util.BaseUrlTask;
import com.valsatec.myproject.util.OnTaskCompleted;
import com.valsatec.myproject.util.UserDTO;
import com.valsatec.myproject.util.Utilities;
import com.valsatec.myproject.util.YourAsyncTask;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import org.json.JSONTokener;

public class AppConfiguration extends BaseFragment implements View.OnClickListener,AppConstants {

    View view;
    private RelativeLayout rlGetNotifications,rlAppointmentRequest,rlVehicleService;
    private RelativeLayout rlFromValsatec,rlFromShop,rlNewMessage;
    private ImageView ivGetNotifications,ivAppointmentRequest,ivVehicleService;
    private ImageView ivFromValsatec,ivFromShop,ivNewMessage;
    private TextView tv_scan_status, tv_update_status,tv_geo_status,tv_distance_status,tv_tem_status;
    Fragment fragment;
    AppSession appSession;
    Utilities utilities;
    Context context;
    Bundle bundle;
    /**
     * Filled from each settings response. Only success and message are read, both inside the
     * response callback.
     */
    private int code;
    private String message;
    private boolean success;
    /**
     * Replaced with a new map on each request, so an earlier request's body is not changed by a
     * later one.
     */
    HashMap<String, String> hashMap;
    public AppConfiguration() {
        // Required empty public constructor
    }




    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.app_configuration, container, false);
        return view;
    }

    /**
     * Order matters here. context must be set before AppSession and Utilities are built from it,
     * and initView must run before setData, because setData writes into the views it binds.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        context = getActivity();
        appSession = new AppSession(context);
        utilities = Utilities.getInstance(context);
        initToolbar();
        initView(view);
        ((MainActivity) context).hideCar();
        ((MainActivity) context).hideCloud();
        ((MainActivity) context).hidePhone();
        ((MainActivity) context).hideBell();
        ((MainActivity) context).hideDelete();
        ((MainActivity) context).hideSpinner();
        setData();
    }

    /**
     * Re-reads the user from the session on every call, so it always shows the saved state rather
     * than what is on screen. That is why failure paths call it to revert the switch icon. Numbers
     * are joined with "" to become text. Only the exact string "on" shows the on drawable; any
     * other value, including "off", shows off.
     */
    void setData(){
        UserDTO userDTO = appSession.getUser();

        tv_scan_status.setText(userDTO.getSetScanPeriod()+"");
        tv_update_status.setText(userDTO.getUpdatePeriod()+"");
        tv_geo_status.setText(userDTO.getGeoFenceRadius()+"");
        tv_distance_status.setText(userDTO.getDistance()+"");
        tv_tem_status.setText(userDTO.getTemperature()+"");
        Log.i(getClass().getName(),"update "+userDTO.getUpdate());
        if(userDTO.getSendMeLocation().equals("on")){
            ivVehicleService.setImageDrawable(context.getResources().getDrawable(R.drawable.on));
        } else {
            ivVehicleService.setImageDrawable(context.getResources().getDrawable(R.drawable.off));
        }

    }

    /**
     * Makes MainActivity's title visible and gives it a back button with this screen's title.
     */
    private void initToolbar() {
        ((MainActivity) context).mTitle.setVisibility(View.VISIBLE);
        ((MainActivity) getActivity()).createBackButton("App configuration");


        ColorDrawable colorDrawable = new ColorDrawable();
        colorDrawable.setColor(getResources().getColor(R.color.base_color));
    }

    /**
     * Click listeners go on the RelativeLayout rows, not on the icons, so a tap anywhere on a row
     * reaches onClick with that row's id.
     */
    void initView(View view) {

        tv_scan_status = (TextView) view.findViewById(R.id.tv_scan_status);
        tv_update_status = (TextView) view.findViewById(R.id.tv_update_status);
        tv_geo_status = (TextView) view.findViewById(R.id.tv_geo_status);
        tv_distance_status = (TextView) view.findViewById(R.id.tv_distance_status);
        tv_tem_status = (TextView) view.findViewById(R.id.tv_tem_status);

        rlGetNotifications= (RelativeLayout) view.findViewById(R.id.rl_get_notifications);
        rlAppointmentRequest= (RelativeLayout) view.findViewById(R.id.rl_appointment_request);
        rlVehicleService= (RelativeLayout) view.findViewById(R.id.rl_vehicle_service);
        rlFromValsatec= (RelativeLayout) view.findViewById(R.id.rl_from_valsatec);
        rlFromShop= (RelativeLayout) view.findViewById(R.id.rl_from_shop);
        rlNewMessage= (RelativeLayout) view.findViewById(R.id.rl_new_message);

        rlGetNotifications.setOnClickListener(this);
        rlAppointmentRequest.setOnClickListener(this);
        rlVehicleService.setOnClickListener(this);
        rlFromValsatec.setOnClickListener(this);
        rlFromShop.setOnClickListener(this);
        rlNewMessage.setOnClickListener(this);

        ivGetNotifications= (ImageView) view.findViewById(R.id.iv_get_notifications);
        ivAppointmentRequest= (ImageView) view.findViewById(R.id.iv_appointment_request);
        ivVehicleService= (ImageView) view.findViewById(R.id.iv_vehicle_service);
        ivFromValsatec= (ImageView) view.findViewById(R.id.iv_from_valsatec);
        ivFromShop= (ImageView) view.findViewById(R.id.iv_from_shop);
        ivNewMessage= (ImageView) view.findViewById(R.id.iv_new_message);

    }

    @Override
    public void onClick(View v) {
        // Dispatches on the tapped row's view id. An id not listed here is ignored.
        switch (v.getId()){
            case R.id.rl_get_notifications:
                Toast.makeText(context,"Option not available in this version",Toast.LENGTH_SHORT).show();
                break;
            case R.id.rl_appointment_request:
                Toast.makeText(context,"Option not available in this version",Toast.LENGTH_SHORT).show();
                break;
            // The next state comes from the saved session value, not from the icon. For example, a
            // saved "on" shows off and sends "off". The icon changes before the request, so the UI
            // reflects the choice while the call runs.
            case R.id.rl_vehicle_service:
                // Toggle the icon and send the new state to the server
                if(appSession.getUser().getSendMeLocation().equals("on")){
                    ivVehicleService.setImageDrawable(context.getResources().getDrawable(R.drawable.off));
                    callVehicleServiceApi("off");
                } else {
                    ivVehicleService.setImageDrawable(context.getResources().getDrawable(R.drawable.on));
                    callVehicleServiceApi("on");
                }

                break;
            case R.id.rl_from_valsatec:
                Toast.makeText(context,"Option not available in this version",Toast.LENGTH_SHORT).show();
                break;
            case R.id.rl_from_shop:
                Toast.makeText(context,"Option not available in this version",Toast.LENGTH_SHORT).show();
                break;
            case R.id.rl_new_message:
                Toast.makeText(context,"Option not available in this version",Toast.LENGTH_SHORT).show();
                break;
        }

    }

    /**
     * Sends one setting change. status is the requested new value, "on" or "off". Both early
     * returns call setData, because nothing was sent and the icon must go back to the saved value.
     */
    void callVehicleServiceApi(final String status){
        if (!utilities.isNetworkAvailable()) {
            utilities.dialogOK(getActivity(), "", getResources().getString(R.string.network_error), getString(R.string.ok), false);
            setData();
            return;
        }
        // If the session has no web service directory, this starts BaseUrlTask to fetch one and
        // tells the user to check the connection. The toggle is not retried automatically, so the
        // user has to tap again.
        if ((appSession.getUrls() == null || appSession.getUrls().getResult().getWebServiceDirectory() == null || appSession.getUrls().getResult().getWebServiceDirectory().equals(""))) {
            new BaseUrlTask(getActivity(),false).execute("https://auto.backend.example/app/api/auth2/baseUrl", "", "", "");
            utilities.dialogOK(getActivity(), "", getResources().getString(R.string.check_connection), getString(R.string.ok), false);
            setData();
            return;
        }
        // The request body is a list holding a single name/value pair: send_me_location set to
        // status.
        ArrayList<HashMap<String, String>> value = new ArrayList<>();
        hashMap = new HashMap<>();
        hashMap.put("name", "send_me_location");
        hashMap.put("value", status);
        value.add(hashMap);
        final OnTaskCompleted onComplete = new OnTaskCompleted() {
            @Override
            public void onTaskCompleted(String response) {
                try {
                    // Checks the top-level value before parsing. A response whose top-level value
                    // is not a JSON object skips this branch, so no session change and no dialog
                    // happen.
                    Object json = new JSONTokener(response).nextValue();
                    if (json instanceof JSONObject) {
                        JSONObject jsonObject = new JSONObject(response);
                        code = jsonObject.optInt("code");
                        message = jsonObject.optString("message");
                        success = jsonObject.optBoolean("success");
                        Gson gson = new Gson();
                        // On success, the user is saved back to the session with the new state.
                        // Later setData calls and toggles then read it, and the icon already
                        // matches.
                        if (success) {
                            UserDTO userDTO= appSession.getUser();
                            if(status.equals("on")){
                                userDTO.setSendMeLocation("on");
                                appSession.setUser(userDTO);
                            } else {
                                userDTO.setSendMeLocation("off");
                                appSession.setUser(userDTO);
                            }

                        } else {
                            Utilities.hideKeyboard();
                            // Removes anything between angle brackets from the server message
                            // before showing it. For example, "<b>Invalid</b> token" becomes
                            // "Invalid token".
                            utilities.dialogOK(context, "", message.replaceAll("\\<[^>]*>", ""), "ok", false);
                            setData();
                        }
                    }
                } catch (Exception e) {
                    // Any parse failure, including an unreadable response, reverts the icon
                    // through setData and shows the check-connection dialog.
                    e.printStackTrace();
                    setData();
                    utilities.dialogOK(context, "", context.getString(R.string.check_connection), context.getString(R.string.ok), false);
                }
            }
        };
        // Runs the request with the callback, the body list and the user's auth token. The URL is
        // the stored directory with "auth/settings" appended directly, with no separator added.
        // The response arrives later through onComplete.
        new YourAsyncTask(context, onComplete, value, "" + appSession.getUser().getAuthToken(), true).execute(appSession.getUrls().getResult().getWebServiceDirectory() + "auth/settings");

    }

}
