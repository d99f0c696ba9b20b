/*
 * Shows six notification switches and keeps each one in step with an "on"/"off" flag on the user
 * held by AppSession. onViewCreated binds the rows and icons, then setData draws every icon from
 * the stored user. A tap on a row flips its icon at once and passes the opposite of the stored
 * flag to one of six call methods. Each call method posts one name/value pair to the auth/settings
 * path and, on a successful reply, writes the new flag back into the stored user. Every failure
 * path instead redraws the icons from the stored user and shows a dialog, so the icons fall back
 * to the last saved state.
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

/**
 * Acts as the click listener for all six rows itself, so a single onClick picks the setting by the
 * id of the clicked view.
 */
public class NotificationSettings extends BaseFragment implements View.OnClickListener, AppConstants {

    /**
     * Root view returned by onCreateView; onViewCreated receives the same view as a parameter and
     * works with that one.
     */
    View view;
    /**
     * Set to the hosting activity in onViewCreated and cast to MainActivity in several places, so
     * this fragment works only inside a MainActivity; any other host ends in a ClassCastException.
     */
    Context context;
    AppSession appSession;
    Utilities utilities;

    /**
     * Tappable rows; each pairs with the icon of the same name on the next line, and that icon is
     * the only visible state of the switch.
     */
    private RelativeLayout rlGetNotifications, rlAppointmentRequest,rlVehicleService, rlFromValsatec, rlFromShop, rlNewMessage;
    private ImageView ivGetNotifications, ivAppointmentRequest,ivVehicleService, ivFromValsatec, ivFromShop, ivNewMessage;

    Fragment fragment;
    Bundle bundle;
    /**
     * Holds the request body entry of the most recent call; each call method puts a new map here
     * before sending.
     */
    HashMap<String,String>hashMap;
    /**
     * success, code and message are filled from a reply by whichever callback runs, and all six
     * callbacks share them, so they describe only the latest reply handled. message is the text
     * the failure dialog shows.
     */
    private boolean success;
    private int code;
    private String message;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        view = inflater
                .inflate(R.layout.notification_settings, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.context = this.getActivity();
        // The flags this AppSession returns are what setData, onClick and the callbacks all read
        // and write.
        this.appSession = new AppSession(this.context);
        this.utilities = Utilities.getInstance(this.context);
        // initToolbar reaches MainActivity through context, so context must be assigned first;
        // initView must run before setData because setData writes to the icons that initView looks
        // up.
        initToolbar();
        initView(view);
        ((MainActivity) context).hideCar();
        ((MainActivity) context).hideCloud();
        ((MainActivity) context).hidePhone();
        ((MainActivity) context).hideBell();
        ((MainActivity) context).hideDelete();
        ((MainActivity) context).hideSpinner();
        // Draws the icons last, once the views are bound and the toolbar items are hidden.
        setData();
    }

    /**
     * Repaints all six icons from the stored user. A flag counts as on only when it equals "on"
     * exactly, so "off", "ON" or an empty string all show the off icon. The user and all six flags
     * must be non-null, because getUpdate and equals are called on them. Callers use this both for
     * the first drawing and to undo an icon that onClick flipped before a request failed or was
     * skipped.
     */
    void setData() {
        UserDTO user = appSession.getUser();
        // Logs the user's update field under this class name; it has no effect on the icons.
        Log.i(getClass().getName(), "update " + user.getUpdate());
        if(user.getNotificationStatus().equals("on")){
            ivGetNotifications.setImageDrawable(context.getResources().getDrawable(R.drawable.on));
        }else{
            ivGetNotifications.setImageDrawable(context.getResources().getDrawable(R.drawable.off));
        }
        // The getter name keeps the spelling that UserDTO uses.
        if(user.getAppoitmentRequest().equals("on")){
            ivAppointmentRequest.setImageDrawable(context.getResources().getDrawable(R.drawable.on));
        }else{
            ivAppointmentRequest.setImageDrawable(context.getResources().getDrawable(R.drawable.off));
        }
        if(user.getVehicleService().equals("on")){
            ivVehicleService.setImageDrawable(context.getResources().getDrawable(R.drawable.on));
        }else{
            ivVehicleService.setImageDrawable(context.getResources().getDrawable(R.drawable.off));
        }
        // The fourth icon is driven by the fromBackEnd flag, the same flag that the from_back_end
        // call sends and stores.
        if(user.getFromBackEnd().equals("on")){
            ivFromValsatec.setImageDrawable(context.getResources().getDrawable(R.drawable.on));
        }else{
            ivFromValsatec.setImageDrawable(context.getResources().getDrawable(R.drawable.off));
        }
        if(user.getShopPromotional().equals("on")){
            ivFromShop.setImageDrawable(context.getResources().getDrawable(R.drawable.on));
        }else{
            ivFromShop.setImageDrawable(context.getResources().getDrawable(R.drawable.off));
        }
        if(user.getNewMessage().equals("on")){
            ivNewMessage.setImageDrawable(context.getResources().getDrawable(R.drawable.on));
        }else{
            ivNewMessage.setImageDrawable(context.getResources().getDrawable(R.drawable.off));
        }
    }

    /**
     * Redraws the switches from the stored user and tells the user the setting was not saved.
     */
    private void showSettingNotSaved() {
        setData();
        // Uses the check_connection text, the same one shown when no web service directory is
        // known.
        utilities.dialogOK(context, "", context.getString(R.string.check_connection),
                context.getString(R.string.ok), false);
    }

    /**
     * Makes the title visible on MainActivity and asks it to show a back button carrying this
     * screen's title.
     */
    private void initToolbar() {
        ((MainActivity) context).mTitle.setVisibility(View.VISIBLE);
        ((MainActivity) getActivity()).createBackButton("Notification settings");
        ColorDrawable colorDrawable = new ColorDrawable();
        colorDrawable.setColor(getResources().getColor(R.color.base_color));
    }

    /**
     * Looks up the six rows and six icons by id in the inflated layout. If a row id is missing
     * from the layout, findViewById gives null and setOnClickListener throws.
     */
    void initView(View view) {

        // add click listeners
        rlGetNotifications = view.findViewById(R.id.rl_get_notifications);
        rlAppointmentRequest = view.findViewById(R.id.rl_appointment_request);
        rlVehicleService = view.findViewById(R.id.rl_vehicle_service);
        rlFromValsatec = view.findViewById(R.id.rl_from_valsatec);
        rlFromShop = view.findViewById(R.id.rl_from_shop);
        rlNewMessage = view.findViewById(R.id.rl_new_message);

        rlGetNotifications.setOnClickListener(this);
        rlAppointmentRequest.setOnClickListener(this);
        rlVehicleService.setOnClickListener(this);
        rlFromValsatec.setOnClickListener(this);
        rlFromShop.setOnClickListener(this);
        rlNewMessage.setOnClickListener(this);

        // getting image views
        ivGetNotifications = view.findViewById(R.id.iv_get_notifications);
        ivAppointmentRequest = view.findViewById(R.id.iv_appointment_request);
        ivVehicleService = view.findViewById(R.id.iv_vehicle_service);
        ivFromValsatec = view.findViewById(R.id.iv_from_valsatec);
        ivFromShop = view.findViewById(R.id.iv_from_shop);
        ivNewMessage = view.findViewById(R.id.iv_new_message);
    }

    /**
     * Each case reads the stored flag, not the icon, and sends the opposite. For example, a stored
     * "on" shows the off icon at once and calls with "off". The stored flag changes only in a
     * success callback, so two taps before the first reply both read the same flag and both send
     * the same value.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.rl_get_notifications:
                if(appSession.getUser().getNotificationStatus().equals("on")){
                    // The icon flips at once, before the request goes out. If the request is
                    // skipped or fails, setData redraws the icon from the stored flag.
                    ivGetNotifications.setImageDrawable(context.getResources().getDrawable(R.drawable.off));
                    // The call method sends whatever it is given, so the choice between on and off
                    // is made only here.
                    callGetNotificationsApi("off");
                }else{
                    ivGetNotifications.setImageDrawable(context.getResources().getDrawable(R.drawable.on));
                    callGetNotificationsApi("on");
                }
                break;

            case R.id.rl_appointment_request:
                if(appSession.getUser().getAppoitmentRequest().equals("on")){
                    ivAppointmentRequest.setImageDrawable(context.getResources().getDrawable(R.drawable.off));
                    callAppointmentRequestApi("off");
                }else{
                    ivAppointmentRequest.setImageDrawable(context.getResources().getDrawable(R.drawable.on));
                    callAppointmentRequestApi("on");
                }
                break;

            case R.id.rl_vehicle_service:
                if(appSession.getUser().getVehicleService().equals("on")){
                    ivVehicleService.setImageDrawable(context.getResources().getDrawable(R.drawable.off));
                    callVehicleServiceApi("off");
                }else{
                    ivVehicleService.setImageDrawable(context.getResources().getDrawable(R.drawable.on));
                    callVehicleServiceApi("on");
                }
                break;

            case R.id.rl_from_valsatec:
                if(appSession.getUser().getFromBackEnd().equals("on")){
                    ivFromValsatec.setImageDrawable(context.getResources().getDrawable(R.drawable.off));
                    callFromValsatecApi("off");
                }else{
                    ivFromValsatec.setImageDrawable(context.getResources().getDrawable(R.drawable.on));
                    callFromValsatecApi("on");
                }
                break;

            case R.id.rl_from_shop:
                if(appSession.getUser().getShopPromotional().equals("on")){
                    ivFromShop.setImageDrawable(context.getResources().getDrawable(R.drawable.off));
                    callFromShopApi("off");
                }else{
                    ivFromShop.setImageDrawable(context.getResources().getDrawable(R.drawable.on));
                    callFromShopApi("on");
                }
                break;

            case R.id.rl_new_message:
                if(appSession.getUser().getNewMessage().equals("on")){
                    ivNewMessage.setImageDrawable(context.getResources().getDrawable(R.drawable.off));
                    callNewMessageApi("off");
                }else{
                    ivNewMessage.setImageDrawable(context.getResources().getDrawable(R.drawable.on));
                    callNewMessageApi("on");
                }
                break;

            // Clicks from any other view are ignored.
            default:
                break;
        }
    }

    /**
     * Sends the notification_status flag. There are three outcomes: no network, no known web
     * service directory, or a sent request whose reply the callback handles. Only a successful
     * reply changes the stored user.
     */
    void callGetNotificationsApi(final String status) {
        // With no network nothing is sent, and setData puts the icon back to the stored state
        // before the network_error dialog shows.
        if (!utilities.isNetworkAvailable()) {
            setData();
            utilities.dialogOK(
                    getActivity(),
                    "",
                    getResources().getString(
                            R.string.network_error), getString(R.string.ok),
                    false);
        } else if (appSession.getUrls() == null
                || appSession.getUrls().getResult()
                .getWebServiceDirectory() == null
                || appSession.getUrls().getResult()
                .getWebServiceDirectory()
                .equals("")) {

            // A missing or empty web service directory leaves nowhere to post, so BaseUrlTask is
            // started to fetch the base URL. The setting itself is not sent, and the user must tap
            // again after that task has finished.
            new BaseUrlTask(getActivity(),
                    false).execute("https://auto.backend.example/backend/api/auth2/baseUrl", "", "",
                    "");
            // The check_connection text is used here rather than network_error, because the
            // network is up and only the directory is missing.
            utilities.dialogOK(
                    getActivity(),
                    "",
                    getResources().getString(
                            R.string.check_connection), getString(R.string.ok),
                    false);
            // Reverts the icon flipped in onClick, since this branch sends nothing.
            setData();
        } else {
            // The body is a list holding one map; a tap while the stored flag is "on" sends {name:
            // notification_status, value: off}.
            ArrayList<HashMap<String, String>> arrayList = new ArrayList<>();
            hashMap = new HashMap<>();
            hashMap.put("name", "notification_status");
            hashMap.put("value", status);
            arrayList.add(hashMap);

            // Handles the reply to this one request; status is the value captured when it was
            // sent, so the callback stores exactly that value.
            OnTaskCompleted onTaskCompleted = new OnTaskCompleted() {

                @Override
                public void onTaskCompleted(String response) {
                    try {
                        // Only a JSON object reply is handled. Any other reply redraws the
                        // switches and shows a message to the user.
                        if (new JSONTokener(response).nextValue() instanceof JSONObject) {
                            JSONObject jsonObject = new JSONObject(response);
                            // The opt methods of org.json fall back instead of throwing: a missing
                            // "success" reads as false and takes the failure branch, and a missing
                            // "message" reads as an empty string.
                            code = jsonObject.optInt("code");
                            message = jsonObject.optString("message");
                            success = jsonObject.optBoolean("success");
                            Gson gson = new Gson();
                            // On success the icon already shows the new state set in onClick, so
                            // only the stored user has to change.
                            if (success) {
                                // Reads the current user, sets the one flag and stores the user
                                // again through setUser, so later calls to setData and onClick see
                                // the new value.
                                UserDTO userDTO = appSession.getUser();
                                if (status.equals("on")) {
                                    userDTO.setNotificationStatus("on");
                                    appSession.setUser(userDTO);
                                } else {
                                    userDTO.setNotificationStatus("off");
                                    appSession.setUser(userDTO);
                                }

                            } else {
                                // setData still sees the old flag here, so the icon returns to its
                                // previous state.
                                setData();
                                Utilities.hideKeyboard();
                                // The regex removes every tag from the server message before it is
                                // shown, so "<b>Failed</b> to save" becomes "Failed to save".
                                utilities.dialogOK(context, "", message.replaceAll("\\<[^>]*>",""), "ok",
                                        false);
                            }
                        } else {
                            showSettingNotSaved();
                        }
                    } catch (Exception e) {
                        // Parse errors and any exception thrown inside the callback end up here,
                        // are printed, and redraw the switches with a message.
                        e.printStackTrace();
                        showSettingNotSaved();
                    }
                }
            };
            // The auth token is joined with an empty string, so a null token is passed as the text
            // "null" rather than as null.
            YourAsyncTask yourAsyncTask = new YourAsyncTask(context,
                    onTaskCompleted, arrayList,
                    appSession.getUser().getAuthToken() + "",
                    true);
            // The path is appended straight onto the web service directory with no separator
            // added, so a directory ending in "api/" gives "api/auth/settings".
            yourAsyncTask
                    .execute(appSession.getUrls().getResult()
                            .getWebServiceDirectory()
                            + "auth/settings");
        }
    }

    /**
     * Same flow as callGetNotificationsApi, for the appointment request switch.
     */
    void callAppointmentRequestApi(final String status) {
        if (!utilities.isNetworkAvailable()) {
            setData();
            utilities.dialogOK(
                    getActivity(),
                    "",
                    getResources().getString(
                            R.string.network_error), getString(R.string.ok),
                    false);
        } else if (appSession.getUrls() == null
                || appSession.getUrls().getResult()
                .getWebServiceDirectory() == null
                || appSession.getUrls().getResult()
                .getWebServiceDirectory()
                .equals("")) {

            new BaseUrlTask(getActivity(),
                    false).execute("https://auto.backend.example/backend/api/auth2/baseUrl", "", "",
                    "");
            utilities.dialogOK(
                    getActivity(),
                    "",
                    getResources().getString(
                            R.string.check_connection), getString(R.string.ok),
                    false);
            setData();
        } else {
            ArrayList<HashMap<String, String>> arrayList = new ArrayList<>();
            hashMap = new HashMap<>();
            // The key is sent with the spelling appoitment_request, the same spelling the UserDTO
            // getter and setter use.
            hashMap.put("name", "appoitment_request");
            hashMap.put("value", status);
            arrayList.add(hashMap);

            OnTaskCompleted onTaskCompleted = new OnTaskCompleted() {

                @Override
                public void onTaskCompleted(String response) {
                    try {
                        if (new JSONTokener(response).nextValue() instanceof JSONObject) {
                            JSONObject jsonObject = new JSONObject(response);
                            code = jsonObject.optInt("code");
                            message = jsonObject.optString("message");
                            success = jsonObject.optBoolean("success");
                            Gson gson = new Gson();
                            if (success) {

                                UserDTO userDTO = appSession.getUser();
                                // Stores exactly the status that was sent; onClick only ever
                                // passes "on" or "off".
                                if (status.equals("on")) {
                                    userDTO.setAppoitmentRequest("on");
                                    appSession.setUser(userDTO);
                                } else {
                                    userDTO.setAppoitmentRequest("off");
                                    appSession.setUser(userDTO);
                                }

                            } else {
                                // Reverts the appointment icon to the stored value before showing
                                // the server message.
                                setData();
                                Utilities.hideKeyboard();
                                utilities.dialogOK(context, "", message.replaceAll("\\<[^>]*>",""), "ok",
                                        false);

                            }
                        } else {
                            showSettingNotSaved();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showSettingNotSaved();
                    }
                }
            };
            YourAsyncTask yourAsyncTask = new YourAsyncTask(context,
                    onTaskCompleted, arrayList,
                    appSession.getUser().getAuthToken() + "",
                    true);
            yourAsyncTask
                    .execute(appSession.getUrls().getResult()
                            .getWebServiceDirectory()
                            + "auth/settings");
        }
    }


    /**
     * Same flow as callGetNotificationsApi, for the vehicle service switch, sent as
     * vehicle_service.
     */
    void callVehicleServiceApi(final String status) {
        if (!utilities.isNetworkAvailable()) {
            setData();
            utilities.dialogOK(
                    getActivity(),
                    "",
                    getResources().getString(
                            R.string.network_error), getString(R.string.ok),
                    false);
        } else if (appSession.getUrls() == null
                || appSession.getUrls().getResult()
                .getWebServiceDirectory() == null
                || appSession.getUrls().getResult()
                .getWebServiceDirectory()
                .equals("")) {

            new BaseUrlTask(getActivity(),
                    false).execute("https://auto.backend.example/backend/api/auth2/baseUrl", "", "",
                    "");
            utilities.dialogOK(
                    getActivity(),
                    "",
                    getResources().getString(
                            R.string.check_connection), getString(R.string.ok),
                    false);
            // Redraws after the dialog call, so the icon stops showing the value that was never
            // sent.
            setData();
        } else {
            ArrayList<HashMap<String, String>> arrayList = new ArrayList<>();
            hashMap = new HashMap<>();
            hashMap.put("name", "vehicle_service");
            hashMap.put("value", status);
            arrayList.add(hashMap);

            OnTaskCompleted onTaskCompleted = new OnTaskCompleted() {

                @Override
                public void onTaskCompleted(String response) {
                    try {
                        if (new JSONTokener(response).nextValue() instanceof JSONObject) {
                            JSONObject jsonObject = new JSONObject(response);
                            code = jsonObject.optInt("code");
                            message = jsonObject.optString("message");
                            success = jsonObject.optBoolean("success");
                            Gson gson = new Gson();
                            if (success) {

                                UserDTO userDTO = appSession.getUser();
                                if (status.equals("on")) {
                                    // Only a successful reply reaches this point, so the stored
                                    // flag never runs ahead of the server's answer.
                                    userDTO.setVehicleService("on");
                                    appSession.setUser(userDTO);
                                } else {
                                    userDTO.setVehicleService("off");
                                    appSession.setUser(userDTO);
                                }

                            } else {
                                setData();
                                Utilities.hideKeyboard();
                                utilities.dialogOK(context, "", message.replaceAll("\\<[^>]*>",""), "ok",
                                        false);
                            }
                        } else {
                            showSettingNotSaved();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showSettingNotSaved();
                    }
                }
            };
            YourAsyncTask yourAsyncTask = new YourAsyncTask(context,
                    onTaskCompleted, arrayList,
                    appSession.getUser().getAuthToken() + "",
                    true);
            yourAsyncTask
                    .execute(appSession.getUrls().getResult()
                            .getWebServiceDirectory()
                            + "auth/settings");
        }
    }


    /**
     * Same flow as callGetNotificationsApi, for the row labelled from_valsatec. The flag it sends
     * and stores is from_back_end.
     */
    void callFromValsatecApi(final String status) {
        if (!utilities.isNetworkAvailable()) {
            setData();
            utilities.dialogOK(
                    getActivity(),
                    "",
                    getResources().getString(
                            R.string.network_error), getString(R.string.ok),
                    false);
        } else if (appSession.getUrls() == null
                || appSession.getUrls().getResult()
                .getWebServiceDirectory() == null
                || appSession.getUrls().getResult()
                .getWebServiceDirectory()
                .equals("")) {

            new BaseUrlTask(getActivity(),
                    false).execute("https://auto.backend.example/backend/api/auth2/baseUrl", "", "",
                    "");
            utilities.dialogOK(
                    getActivity(),
                    "",
                    getResources().getString(
                            R.string.check_connection), getString(R.string.ok),
                    false);
            setData();
        } else {
            ArrayList<HashMap<String, String>> arrayList = new ArrayList<>();
            hashMap = new HashMap<>();
            // The row id says from_valsatec, but the key sent to the server is from_back_end.
            hashMap.put("name", "from_back_end");
            hashMap.put("value", status);
            arrayList.add(hashMap);

            OnTaskCompleted onTaskCompleted = new OnTaskCompleted() {

                @Override
                public void onTaskCompleted(String response) {
                    try {
                        if (new JSONTokener(response).nextValue() instanceof JSONObject) {
                            JSONObject jsonObject = new JSONObject(response);
                            code = jsonObject.optInt("code");
                            message = jsonObject.optString("message");
                            success = jsonObject.optBoolean("success");
                            Gson gson = new Gson();
                            if (success) {
                                // After this update setData reads the new fromBackEnd value when
                                // it draws the fourth icon.
                                UserDTO userDTO = appSession.getUser();

                                if (status.equals("on")) {
                                    userDTO.setFromBackEnd("on");
                                    appSession.setUser(userDTO);
                                } else {
                                    userDTO.setFromBackEnd("off");
                                    appSession.setUser(userDTO);
                                }

                            } else {
                                setData();
                                Utilities.hideKeyboard();
                                utilities.dialogOK(context, "", message.replaceAll("\\<[^>]*>",""), "ok",
                                        false);
                            }
                        } else {
                            showSettingNotSaved();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showSettingNotSaved();
                    }
                }
            };
            YourAsyncTask yourAsyncTask = new YourAsyncTask(context,
                    onTaskCompleted, arrayList,
                    appSession.getUser().getAuthToken() + "",
                    true);
            yourAsyncTask
                    .execute(appSession.getUrls().getResult()
                            .getWebServiceDirectory()
                            + "auth/settings");
        }
    }


    /**
     * Same flow as callGetNotificationsApi, for the shop promotional switch, sent as
     * shop_promotional.
     */
    void callFromShopApi(final String status) {
        if (!utilities.isNetworkAvailable()) {
            setData();
            utilities.dialogOK(
                    getActivity(),
                    "",
                    getResources().getString(
                            R.string.network_error), getString(R.string.ok),
                    false);
        } else if (appSession.getUrls() == null
                || appSession.getUrls().getResult()
                .getWebServiceDirectory() == null
                || appSession.getUrls().getResult()
                .getWebServiceDirectory()
                .equals("")) {

            new BaseUrlTask(getActivity(),
                    false).execute("https://auto.backend.example/backend/api/auth2/baseUrl", "", "",
                    "");
            utilities.dialogOK(
                    getActivity(),
                    "",
                    getResources().getString(
                            R.string.check_connection), getString(R.string.ok),
                    false);
            setData();
        } else {
            ArrayList<HashMap<String, String>> arrayList = new ArrayList<>();
            hashMap = new HashMap<>();
            hashMap.put("name", "shop_promotional");
            hashMap.put("value", status);
            arrayList.add(hashMap);

            OnTaskCompleted onTaskCompleted = new OnTaskCompleted() {

                @Override
                public void onTaskCompleted(String response) {
                    try {
                        // An empty reply makes nextValue throw a JSONException, which the catch
                        // below handles like any other reply that is not an object.
                        if (new JSONTokener(response).nextValue() instanceof JSONObject) {
                            JSONObject jsonObject = new JSONObject(response);
                            code = jsonObject.optInt("code");
                            message = jsonObject.optString("message");
                            success = jsonObject.optBoolean("success");
                            Gson gson = new Gson();
                            if (success) {

                                UserDTO userDTO = appSession.getUser();
                                if (status.equals("on")) {
                                    userDTO.setShopPromotional("on");
                                    appSession.setUser(userDTO);
                                } else {
                                    userDTO.setShopPromotional("off");
                                    appSession.setUser(userDTO);
                                }

                            } else {
                                // Reverts the shop icon to the stored value, since the server did
                                // not accept the change.
                                setData();
                                Utilities.hideKeyboard();
                                utilities.dialogOK(context, "", message.replaceAll("\\<[^>]*>",""), "ok",
                                        false);
                            }
                        } else {
                            showSettingNotSaved();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showSettingNotSaved();
                    }
                }
            };
            YourAsyncTask yourAsyncTask = new YourAsyncTask(context,
                    onTaskCompleted, arrayList,
                    appSession.getUser().getAuthToken() + "",
                    true);
            yourAsyncTask
                    .execute(appSession.getUrls().getResult()
                            .getWebServiceDirectory()
                            + "auth/settings");
        }
    }

    /**
     * Same flow as callGetNotificationsApi, for the new message switch, sent as new_message.
     */
    void callNewMessageApi(final String status) {
        if (!utilities.isNetworkAvailable()) {
            setData();
            utilities.dialogOK(
                    getActivity(),
                    "",
                    getResources().getString(
                            R.string.network_error), getString(R.string.ok),
                    false);
        } else if (appSession.getUrls() == null
                || appSession.getUrls().getResult()
                .getWebServiceDirectory() == null
                || appSession.getUrls().getResult()
                .getWebServiceDirectory()
                .equals("")) {

            new BaseUrlTask(getActivity(),
                    false).execute("https://auto.backend.example/backend/api/auth2/baseUrl", "", "",
                    "");
            utilities.dialogOK(
                    getActivity(),
                    "",
                    getResources().getString(
                            R.string.check_connection), getString(R.string.ok),
                    false);
            setData();
        } else {
            ArrayList<HashMap<String, String>> arrayList = new ArrayList<>();
            hashMap = new HashMap<>();
            hashMap.put("name", "new_message");
            hashMap.put("value", status);
            arrayList.add(hashMap);

            OnTaskCompleted onTaskCompleted = new OnTaskCompleted() {

                @Override
                public void onTaskCompleted(String response) {
                    try {
                        if (new JSONTokener(response).nextValue() instanceof JSONObject) {
                            JSONObject jsonObject = new JSONObject(response);
                            code = jsonObject.optInt("code");
                            message = jsonObject.optString("message");
                            success = jsonObject.optBoolean("success");
                            Gson gson = new Gson();
                            if (success) {

                                UserDTO userDTO = appSession.getUser();
                                if (status.equals("on")) {
                                    // Updates only newMessage; the other five flags keep the
                                    // values they had in the stored user.
                                    userDTO.setNewMessage("on");
                                    appSession.setUser(userDTO);
                                } else {
                                    userDTO.setNewMessage("off");
                                    appSession.setUser(userDTO);
                                }


                            } else {
                                setData();
                                Utilities.hideKeyboard();
                                utilities.dialogOK(context, "", message.replaceAll("\\<[^>]*>",""), "ok",
                                        false);
                            }
                        } else {
                            showSettingNotSaved();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showSettingNotSaved();
                    }
                }
            };
            YourAsyncTask yourAsyncTask = new YourAsyncTask(context,
                    onTaskCompleted, arrayList,
                    appSession.getUser().getAuthToken() + "",
                    true);
            // The reply arrives later in onTaskCompleted above, and until then the icon shows the
            // requested state.
            yourAsyncTask
                    .execute(appSession.getUrls().getResult()
                            .getWebServiceDirectory()
                            + "auth/settings");
        }
    }
}
