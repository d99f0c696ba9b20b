/*
 * Extends the AddCar form with an edit mode chosen by the arguments read in onCreate. In edit
 * mode, initData loads the car from vehicle/detail and setData fills the form. Saving then goes to
 * vehicle/edit_vehicle, and a delete link asks for confirmation before calling
 * vehicle/delete_vehicle. Without the edit flag, each overridden step falls through to AddCar and
 * the delete link is hidden. The fragment lifecycle runs onCreate before onViewCreated, so the
 * view setup already sees the right mode. A successful save or delete ends in onVehicleSaved,
 * which pops this fragment off the back stack.
 */
package com.valsatec.myproject.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.valsatec.myproject.R;
import com.valsatec.myproject.util.OnTaskCompleted;
import com.valsatec.myproject.util.Utilities;
import com.valsatec.myproject.util.YourAsyncTask;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Adds another car or edits one, opened from MyCars. Arguments: "class_status" ("edit_car" to
 * edit, "" to add), "vehicle_id" (the car to edit) and "list_size" (number of cars; deleting the
 * last one clears the session's vehicle flag). Photo results come back as request codes 121
 * (camera) and 122 (gallery), forwarded by MainActivity to the tag "AddEditAnotherCar". On success
 * it returns to MyCars.
 */
public class AddEditAnotherCar extends AddCar {

    /**
     * Empty when no arguments are given, so isEdit is false and the screen adds a car.
     */
    private String classStatus = "";
    private String vehicleId = "";
    private int listSize = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            classStatus = bundle.getString("class_status", "");
            vehicleId = bundle.getString("vehicle_id", "");
            // Defaults to 0 when absent, which the delete callback treats like a single remaining
            // car.
            listSize = bundle.getInt("list_size", 0);
        }
    }

    private boolean isEdit() {
        // Exact, case-sensitive match; any other value, including the empty default, means add
        // mode.
        return "edit_car".equals(classStatus);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.add_edit_another_car;
    }

    @Override
    protected int getRequestCodeBase() {
        return 120;
    }

    @Override
    protected String getTitle() {
        return isEdit() ? "Edit Car" : "Add Another Car";
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView tvDelete = (TextView) view.findViewById(R.id.tv_delete);
        // Hidden in add mode because there is no saved car to delete yet; clicks on it still route
        // through onClick below.
        tvDelete.setVisibility(isEdit() ? View.VISIBLE : View.GONE);
        tvDelete.setOnClickListener(this);
    }

    /**
     * In edit mode the form is filled from vehicle/detail; a new car starts empty.
     */
    @Override
    protected void initData() {
        // When canCallServer is false nothing is requested and the form stays empty.
        if (isEdit() && canCallServer()) {
            ArrayList<HashMap<String, String>> params = new ArrayList<>();
            addParam(params, "vehicle_id", vehicleId);
            OnTaskCompleted onTaskCompleted = new OnTaskCompleted() {
                @Override
                public void onTaskCompleted(String response) {
                    JSONObject object = checkResponse(response);
                    // Only the first element of the result array is used; an empty array gives
                    // null, which setData ignores.
                    if (object != null && object.optJSONArray("result") != null) {
                        setData(object.optJSONArray("result").optJSONObject(0));
                    }
                }
            };
            new YourAsyncTask(context, onTaskCompleted, params, appSession.getUser().getAuthToken(), 0, true)
                    .execute(appSession.getUrls().getResult().getWebServiceDirectory() + "vehicle/detail");
        }
    }

    private void setData(JSONObject vehicle) {
        // The response can arrive after the view is gone, so the fields are only touched while
        // getView is non-null.
        if (vehicle == null || getView() == null) {
            return;
        }
        etMake.setText(vehicle.optString("make"));
        etYear.setText(vehicle.optString("year"));
        etVin.setText(vehicle.optString("vin_number"));
        etObdMake.setText(vehicle.optString("obd_device_make"));

        // A colour outside the palette is added to it, so the car keeps its colour if unchanged.
        String code = vehicle.optString("color_code");
        int index = -1;
        // The loop has no break, so with duplicate codes the last match wins; comparison ignores
        // case, so #ff0000 matches #FF0000.
        for (int i = 0; i < colorList.size(); i++) {
            if (colorList.get(i).getCode().equalsIgnoreCase(code)) {
                index = i;
            }
        }
        // Only a value starting with # is added to the palette; anything else unmatched leaves
        // index at -1 for selectColor.
        if (index < 0 && code.startsWith("#")) {
            addColor(vehicle.optString("color"), code);
            index = colorList.size() - 1;
        }
        selectColor(index);

        String image = vehicle.optString("vehicle_image");
        if (!image.equals("")) {
            // The stored value is a relative path joined to the base URL with a slash; the
            // take_photo drawable shows while loading and on error.
            Picasso.with(context).load(appSession.getUrls().getResult().getBaseUrl() + "/" + image)
                    .placeholder(R.drawable.take_photo).error(R.drawable.take_photo).into(ivVehicle);
        }
    }

    @Override
    public void onClick(View v) {
        // Every other click belongs to the AddCar form.
        if (v.getId() != R.id.tv_delete) {
            super.onClick(v);
            return;
        }
        new AlertDialog.Builder(context)
                .setTitle(R.string.confirmation)
                .setMessage(R.string.are_you_sure_you_want_to_delete)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Nothing is sent until OK is pressed; Cancel has no listener, so it only
                        // closes the dialog.
                        callDeleteVehicleApi();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    @Override
    protected void callSaveVehicleApi() {
        // Add mode keeps AddCar's save; edit mode sends the form through postVehicle with
        // vehicle_id added, to the edit endpoint.
        if (!isEdit()) {
            super.callSaveVehicleApi();
        } else if (canCallServer()) {
            ArrayList<HashMap<String, String>> params = new ArrayList<>();
            addParam(params, "vehicle_id", vehicleId);
            postVehicle("vehicle/edit_vehicle", params);
        }
    }

    private void callDeleteVehicleApi() {
        if (!canCallServer()) {
            return;
        }
        ArrayList<HashMap<String, String>> params = new ArrayList<>();
        addParam(params, "vehicle_id", vehicleId);
        OnTaskCompleted onTaskCompleted = new OnTaskCompleted() {
            @Override
            public void onTaskCompleted(String response) {
                if (checkResponse(response) != null) {
                    // listSize counts the cars before this delete, so 1 means the list is now
                    // empty and the session no longer has a vehicle; with 2 or more the flag stays
                    // set.
                    if (listSize <= 1) {
                        appSession.setVehicle(false);
                    }
                    // MyCars restores this spinner position, which may no longer exist.
                    Utilities.selected_shop = 0;
                    // Reused so that a delete leaves the screen the same way a save does.
                    onVehicleSaved();
                }
            }
        };
        new YourAsyncTask(context, onTaskCompleted, params, appSession.getUser().getAuthToken(), 0, true)
                .execute(appSession.getUrls().getResult().getWebServiceDirectory() + "vehicle/delete_vehicle");
    }

    @Override
    protected void onVehicleSaved() {
        // Popping the back stack returns to the screen that opened this form, for add, edit and
        // delete alike.
        getActivity().getSupportFragmentManager().popBackStack();
    }
}
