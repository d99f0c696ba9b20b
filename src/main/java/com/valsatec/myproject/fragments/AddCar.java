/*
 * Drives a form that turns typed fields, a chosen palette colour and an optional photo into one
 * vehicle/add_vehicle request. onViewCreated binds the views, fills two parallel lists (ColorDTO
 * codes and colour names) from the static arrays and wires the grid adapter; a colour tap sets
 * selectedIndex and ColorAdapter's static selectionIndex together. The photo path runs
 * choosePhoto, startPicker, onActivityResult and saveImage and leaves imagePath set, while Save
 * runs isValid, canCallServer, postVehicle, checkResponse and onVehicleSaved. Layout, title,
 * request codes, initial data and the posted path are protected hooks a subclass can override.
 */
package com.valsatec.myproject.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.valsatec.myproject.R;
import com.valsatec.myproject.activity.MainActivity;
import com.valsatec.myproject.adapter.ColorAdapter;
import com.valsatec.myproject.dto.ColorDTO;
import com.valsatec.myproject.util.AppConstants;
import com.valsatec.myproject.util.AppSession;
import com.valsatec.myproject.util.BaseFragment;
import com.valsatec.myproject.util.BaseUrlTask;
import com.valsatec.myproject.util.OnItemClickListener;
import com.valsatec.myproject.util.OnPermissonResult;
import com.valsatec.myproject.util.OnTaskCompleted;
import com.valsatec.myproject.util.Utilities;
import com.valsatec.myproject.util.YourAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Adds the user's first car (make, year, VIN, OBD device, colour and an optional photo). Shown
 * after login when the account has no car (in SplashActivity), or from Dashboard/VinReadFailed when
 * the OBD reads a VIN that is not in the account. On success it goes to MainActivity's Dashboard.
 * Photo results come back as request codes 221 (camera) and 222 (gallery), which MainActivity
 * forwards to the fragment tagged "AddCar".
 */
public class AddCar extends BaseFragment implements AppConstants, View.OnClickListener {

    /**
     * The names and codes are parallel: index i of one belongs with index i of the other, e.g.
     * index 4 pairs "Red" with "#FF0000". The fill loop runs over COLOR_NAMES.length, so
     * COLOR_CODES must be at least as long or it throws ArrayIndexOutOfBoundsException.
     */
    private static final String[] COLOR_NAMES = {"White", "Black", "Silver", "Gray", "Red", "Blue",
            "Brown", "Green", "Beige", "Yellow", "Orange", "Gold"};
    private static final String[] COLOR_CODES = {"#FFFFFF", "#000000", "#C0C0C0", "#808080", "#FF0000", "#0000FF",
            "#8B4513", "#008000", "#F5F5DC", "#FFFF00", "#FFA500", "#FFD700"};

    /**
     * Bound in onViewCreated, so they are null before the view exists; isValid and postVehicle
     * read them only after a Save click.
     */
    protected EditText etMake, etYear, etVin, etObdMake;
    protected ImageView ivVehicle;
    protected TextView tvSave;
    protected ColorAdapter colorAdapter;
    /** The palette shown by the adapter, and the colour names at the same positions. */
    protected List<ColorDTO> colorList = new ArrayList<>();
    /**
     * Kept index-aligned with colorList by addColor; postVehicle reads both at selectedIndex to
     * send a name with its code.
     */
    protected List<String> colorNames = new ArrayList<>();
    /**
     * -1 means no colour chosen yet; isValid rejects it, and postVehicle relies on that because
     * colorNames.get(-1) would throw.
     */
    protected int selectedIndex = -1;
    /**
     * Null until a photo is saved; postVehicle uses it to choose a multipart upload over a plain
     * form post.
     */
    protected String imagePath;

    /**
     * Set in onViewCreated from the host activity; the dialogs and tasks below use these, so none
     * of them may run before the view is created.
     */
    protected Context context;
    protected AppSession appSession;
    protected Utilities utilities;

    /**
     * Adds a colour to the palette; ColorDTO is filled the way gson fills it from the server.
     */
    protected void addColor(String name, String code) {
        // ColorDTO has no setter, so a one-key JSON object is built and Gson writes "code" into
        // the private field, exactly as for a server response.
        JsonObject json = new JsonObject();
        json.addProperty("code", code);
        colorList.add(new Gson().fromJson(json, ColorDTO.class));
        colorNames.add(name);
    }

    /**
     * Saves a picked image (gallery Uri, or the camera's thumbnail in the "data" extra) to the cache
     * directory under fileName and returns its path, or null if nothing could be read.
     */
    public static String saveImage(Context context, Intent data, String fileName) {
        // A null result intent gives null, and the caller then keeps the current image.
        if (data == null) {
            return null;
        }
        // The name is fixed per caller, so each new pick overwrites the previous cached file, e.g.
        // "vehicle_image.jpg" in getCacheDir().
        File file = new File(context.getCacheDir(), fileName);
        FileOutputStream out = null;
        InputStream in = null;
        try {
            // Opening the stream creates or truncates the file before the source is known; if
            // neither source applies, the emptied file stays but null is returned.
            out = new FileOutputStream(file);
            // A gallery pick returns a content Uri, copied in 8 KB chunks; read returns -1 at the
            // end of the stream, which stops the loop.
            if (data.getData() != null) {
                in = context.getContentResolver().openInputStream(data.getData());
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                in.close();
            } else if (data.getExtras() != null && data.getExtras().get("data") instanceof Bitmap) {
                ((Bitmap) data.getExtras().get("data")).compress(Bitmap.CompressFormat.JPEG, 90, out);
            } else {
                // Neither a Uri nor a Bitmap in the "data" extra (the camera's thumbnail when no
                // output Uri is requested, written above as JPEG at quality 90), so there is
                // nothing to save.
                out.close();
                return null;
            }
            out.close();
            return file.getAbsolutePath();
        } catch (Exception e) {
            // Any read, write or permission failure ends here with null, so the preview and
            // imagePath stay as they were.
            e.printStackTrace();
            return null;
        } finally {
            // Each stream is closed in its own try, so a failure closing one still lets the other
            // close.
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception ignored) {
            }
            try {
                if (out != null) {
                    out.close();
                }
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout comes from getLayoutId so a subclass can reuse this logic with its own
        // screen; that layout must carry the same view ids.
        return inflater.inflate(getLayoutId(), container, false);
    }

    protected int getLayoutId() {
        return R.layout.add_car;
    }

    /**
     * Camera is this + 1 and gallery this + 2; the codes must match MainActivity's forwarding.
     */
    protected int getRequestCodeBase() {
        // onActivityResult accepts only base + 1 and base + 2, so changing the base moves both
        // codes together.
        return 220;
    }

    protected String getTitle() {
        return "Add Car";
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getActivity() is non-null here because the view exists; it is captured once as the
        // context for dialogs, AppSession and the tasks.
        context = getActivity();
        appSession = new AppSession(context);
        utilities = Utilities.getInstance(context);

        // Hosted by SplashActivity after login, which has no toolbar.
        if (context instanceof MainActivity) {
            // Only MainActivity has these toolbar controls; the title is shown with a back button
            // and every other icon is hidden for this form.
            MainActivity activity = (MainActivity) context;
            activity.mTitle.setVisibility(View.VISIBLE);
            activity.createBackButton(getTitle());
            activity.hideCar();
            activity.hideCloud();
            activity.hidePhone();
            activity.hideBell();
            activity.hideDelete();
            activity.hideSpinner();
        }

        etMake = (EditText) view.findViewById(R.id.et_make);
        etYear = (EditText) view.findViewById(R.id.et_year);
        etVin = (EditText) view.findViewById(R.id.et_vin);
        etObdMake = (EditText) view.findViewById(R.id.et_obd_make);
        ivVehicle = (ImageView) view.findViewById(R.id.iv_vehicle);
        tvSave = (TextView) view.findViewById(R.id.tv_save);
        ivVehicle.setOnClickListener(this);
        tvSave.setOnClickListener(this);

        // Both lists are rebuilt every time the view is created, so returning from the back stack
        // shows the 12 colours once rather than appending another 12.
        colorList = new ArrayList<>();
        colorNames = new ArrayList<>();
        for (int i = 0; i < COLOR_NAMES.length; i++) {
            addColor(COLOR_NAMES[i], COLOR_CODES[i]);
        }
        // ColorAdapter.selectionIndex is static and shared with any other ColorAdapter, so it is
        // cleared here along with the local index; selectColor keeps the two equal.
        selectedIndex = ColorAdapter.selectionIndex = -1;
        colorAdapter = new ColorAdapter(context, colorList, new OnItemClickListener.OnItemClickCallback() {
            @Override
            public void onItemClicked(View view, int position) {
                selectColor(position);
            }
        });
        RecyclerView rvColor = (RecyclerView) view.findViewById(R.id.rv_color);
        // Six columns lay the 12 colours out as two rows of six.
        rvColor.setLayoutManager(new GridLayoutManager(context, 6));
        rvColor.setAdapter(colorAdapter);
        // Runs last because it writes into etVin, which must already be bound.
        initData();
    }

    /**
     * Offers the VIN the OBD adapter read (BtOBDService.VIN, "FFFFFFFF" until read) for the new car.
     */
    protected void initData() {
        // Only a read VIN is offered: null or the placeholder leaves the field empty, and the user
        // can still edit whatever is filled in.
        if (Dashboard.CURRENT_VIN != null && !Dashboard.CURRENT_VIN.equals("FFFFFFFF")) {
            etVin.setText(Dashboard.CURRENT_VIN);
        }
    }

    protected void selectColor(int position) {
        selectedIndex = position;
        ColorAdapter.selectionIndex = position;
        colorAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_vehicle:
                choosePhoto();
                break;
            case R.id.tv_save:
                // The keyboard is hidden first so it does not cover a validation dialog.
                Utilities.hideKeyboard();
                if (isValid()) {
                    callSaveVehicleApi();
                }
                break;
        }
    }

    private void choosePhoto() {
        // Item order matters: which is 0 for the camera and 1 for the gallery.
        String[] items = {getString(R.string.add_car_camera), getString(R.string.add_car_gallery)};
        new AlertDialog.Builder(context).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    // Only the camera asks for a runtime permission; if it is denied nothing
                    // happens and no message is shown here.
                    utilities.checkPermissionCamera(getActivity(), new OnPermissonResult() {
                        @Override
                        public void onPermissionResult(boolean isGranted) {
                            if (isGranted) {
                                startPicker(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), getRequestCodeBase() + 1);
                            }
                        }
                    });
                } else {
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("image/*");
                    startPicker(intent, getRequestCodeBase() + 2);
                }
            }
        }).show();
    }

    /**
     * MainActivity does not pass results on to the support library, so there the activity starts
     * the picker and forwards the plain request code by tag. SplashActivity delivers fragment
     * results itself.
     */
    protected void startPicker(Intent intent, int requestCode) {
        if (getActivity() instanceof MainActivity) {
            getActivity().startActivityForResult(intent, requestCode);
        } else {
            startActivityForResult(intent, requestCode);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and other request codes are ignored, e.g. with base 220 a result for 222
        // is handled while 100 returns at once.
        if (resultCode != Activity.RESULT_OK || (requestCode != getRequestCodeBase() + 1 && requestCode != getRequestCodeBase() + 2)) {
            return;
        }
        // Camera and gallery share one file name, so the latest pick of either kind replaces the
        // last.
        String path = saveImage(context, data, "vehicle_image.jpg");
        if (path != null) {
            imagePath = path;
            ivVehicle.setImageBitmap(BitmapFactory.decodeFile(path));
        }
    }

    protected boolean isValid() {
        // Checks run in order make, year, VIN, colour and report only the first gap; OBD make and
        // the photo are optional. message stays 0 when all pass, since resource ids are never 0.
        EditText empty = null;
        int message = 0;
        // Text is trimmed before the test, so a field holding only spaces counts as empty.
        if (etMake.getText().toString().trim().equals("")) {
            empty = etMake;
            message = R.string.add_car_enter_make;
        } else if (etYear.getText().toString().trim().equals("")) {
            empty = etYear;
            message = R.string.add_car_enter_year;
        } else if (etVin.getText().toString().trim().equals("")) {
            empty = etVin;
            message = R.string.add_car_enter_vin;
        } else if (selectedIndex < 0) {
            // There is no text field for the colour, so empty stays null and nothing gets focus.
            message = R.string.add_car_select_color;
        }
        if (message == 0) {
            return true;
        }
        utilities.dialogOK(context, getString(R.string.validation_title), getString(message), getString(R.string.ok), false);
        if (empty != null) {
            empty.requestFocus();
        }
        return false;
    }

    /**
     * Each parameter is a two-key map, "name" and "value"; the list keeps insertion order and
     * allows repeated names.
     */
    protected static void addParam(ArrayList<HashMap<String, String>> params, String name, String value) {
        HashMap<String, String> map = new HashMap<>();
        map.put("name", name);
        map.put("value", value);
        params.add(map);
    }

    /**
     * True when the web-service directory is known. Otherwise it fetches it again and tells the
     * user to retry.
     */
    protected boolean canCallServer() {
        if (!utilities.isNetworkAvailable()) {
            utilities.dialogOK(context, "", getString(R.string.network_error), getString(R.string.ok), false);
            return false;
        }
        // The call needs a non-empty web-service directory, because postVehicle prefixes every
        // path with it.
        if (appSession.getUrls() != null && appSession.getUrls().getResult().getWebServiceDirectory() != null
                && !appSession.getUrls().getResult().getWebServiceDirectory().equals("")) {
            return true;
        }
        // Starts a background fetch of the base URLs and returns false without waiting, so the
        // user must tap Save again once it has finished.
        new BaseUrlTask(context, false).execute("https://api.example/app/api/auth2/baseUrl", "", "", "");
        utilities.dialogOK(context, "", getString(R.string.check_connection), getString(R.string.ok), false);
        return false;
    }

    /**
     * Returns the response object when it reports success. Otherwise shows the server message
     * (logging out first on an expired token) and returns null.
     */
    protected JSONObject checkResponse(String response) {
        try {
            // JSONTokener.nextValue checks the top level is an object first; an array, plain text
            // or null response returns null without any dialog.
            if (response != null && new JSONTokener(response).nextValue() instanceof JSONObject) {
                JSONObject object = new JSONObject(response);
                // A missing "success" key reads as false and counts as failure.
                if (object.optBoolean("success")) {
                    return object;
                }
                if (object.optBoolean("expire_token")) {
                    // The session is cleared before the dialog so the app no longer holds the
                    // expired user.
                    appSession.setUser(null);
                    appSession.setLogin(false);
                    utilities.dialogExpireToken(getActivity(), "", getString(R.string.your_session_has_been_expired_please_login_again), getString(R.string.ok), false);
                } else {
                    // HTML tags are stripped from the message, e.g. "<b>VIN already added</b>"
                    // shows as "VIN already added"; a missing message shows as an empty string.
                    utilities.dialogOK(context, "", object.optString("message").replaceAll("\\<[^>]*>", ""), getString(R.string.ok), false);
                }
            }
        } catch (Exception e) {
            // A parse error is only printed; the method still returns null.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Posts the form to path, with the photo as the "vehicle_image" file if one was picked. params
     * may already hold extra fields; the form fields are added after them.
     */
    protected void postVehicle(String path, ArrayList<HashMap<String, String>> params) {
        // Precondition: isValid has passed, since selectedIndex is used as a list index below. All
        // text is trimmed, and the OBD make may be sent empty.
        addParam(params, "make", etMake.getText().toString().trim());
        addParam(params, "year", etYear.getText().toString().trim());
        addParam(params, "vin_number", etVin.getText().toString().trim());
        addParam(params, "obd_device_make", etObdMake.getText().toString().trim());
        addParam(params, "color", colorNames.get(selectedIndex));
        addParam(params, "color_code", colorList.get(selectedIndex).getCode());

        OnTaskCompleted onTaskCompleted = new OnTaskCompleted() {
            @Override
            public void onTaskCompleted(String response) {
                // On failure checkResponse has already shown a message, so nothing more is done;
                // on success the session is marked as having a vehicle before navigating.
                if (checkResponse(response) != null) {
                    appSession.setVehicle(true);
                    onVehicleSaved();
                }
            }
        };
        // Plain concatenation with no separator added; appSession.getUser() must be non-null here.
        String url = appSession.getUrls().getResult().getWebServiceDirectory() + path;
        String token = appSession.getUser().getAuthToken();
        // With a photo, the file goes under the part name "vehicle_image" through the constructor
        // taking an images list and flag 1; without one, only the text fields are sent with flag
        // 0.
        if (imagePath != null) {
            ArrayList<HashMap<String, String>> images = new ArrayList<>();
            addParam(images, "vehicle_image", imagePath);
            new YourAsyncTask(context, onTaskCompleted, params, images, token, 1, true).execute(url);
        } else {
            new YourAsyncTask(context, onTaskCompleted, params, token, 0, true).execute(url);
        }
    }

    protected void callSaveVehicleApi() {
        if (canCallServer()) {
            // A fresh list each call keeps a second Save from sending the fields twice.
            postVehicle("vehicle/add_vehicle", new ArrayList<HashMap<String, String>>());
        }
    }

    /**
     * From login: start MainActivity. Inside MainActivity: pop back to the Dashboard below.
     */
    protected void onVehicleSaved() {
        // Outside MainActivity, MainActivity is started and this activity finished, so Back does
        // not return to the form.
        if (!(getActivity() instanceof MainActivity)) {
            startActivity(new Intent(getActivity(), MainActivity.class));
            getActivity().finish();
            return;
        }
        FragmentManager fm = getActivity().getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            // POP_BACK_STACK_INCLUSIVE with a null name pops every entry, leaving only the
            // fragment at the root.
            fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } else {
            // With nothing to pop, a new Dashboard is shown under the tag "Dashboard".
            showFragment(new Dashboard(), "Dashboard");
        }
    }
}
