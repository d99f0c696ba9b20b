/*
 * Builds an estimate form whose mode comes from the from_list argument. In request mode the user
 * ticks flags, writes a description and attaches photos, and callAddEstimate posts them. In quote
 * mode the same fields are filled from the arguments and locked, the shop's images are loaded, and
 * Accept or Decline posts a status. Photos flow from pickImage through the activity back into
 * onActivityResult, where readImage decodes them, saveImage writes them to the cache and
 * photoPaths keeps the file paths in slot order. Every post goes through callApi, and its reply
 * goes through closeOnSuccess and parse, which show the server message and close the screen on
 * success.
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
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.valsatec.myproject.R;
import com.valsatec.myproject.activity.MainActivity;
import com.valsatec.myproject.dto.EstimateDTO;
import com.valsatec.myproject.util.AppConstants;
import com.valsatec.myproject.util.AppSession;
import com.valsatec.myproject.util.BaseFragment;
import com.valsatec.myproject.util.BaseUrlTask;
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
 * Asks a shop for a repair estimate (from_list "1": flags, description, up to 4 photos), or shows
 * an estimate the shop has quoted (from_list "2") so the quote can be accepted or declined.
 * The static helpers at the end are shared with DeliveryEstimate, ChatFragment and the
 * appointment screens.
 */
public class AddEstimate extends BaseFragment implements AppConstants, View.OnClickListener {

    /** MainActivity hands the results of 131 (camera) and 132 (gallery) back to the tag "AddEstimate". */
    static final int REQUEST_CAMERA = 131;

    private Context context;
    private Utilities utilities;
    /**
     * These defaults give request mode with empty ids when the fragment is created without
     * arguments.
     */
    private String shopId = "", estimateId = "", fromList = "1", status = "", estimatePrice = "";
    private CheckBox cbDrivable, cbNeedRide, cbSafePlace, cbTowNeeded, cbHighPriority;
    private EditText etDescription;
    /**
     * Four slots; the array length is the photo limit, checked both before picking and when a
     * result arrives.
     */
    private ImageView[] ivPhotos;
    /**
     * Paths of the saved photos in slot order; the list size is also the index of the next free
     * slot.
     */
    private final ArrayList<String> photoPaths = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            shopId = args.getString("shop_id", "");
            estimateId = args.getString("estimate_id", "");
            fromList = args.getString("from_list", "1");
            status = args.getString("status", "");
            estimatePrice = args.getString("estimate_price", "");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.addestimate, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        context = getActivity();
        utilities = Utilities.getInstance(context);
        // Any value but "2" selects request mode.
        boolean quote = fromList.equals("2");
        // context must be the hosting MainActivity, since initToolbar casts it.
        initToolbar(context, quote ? "My Estimate" : "Get Estimate");

        cbDrivable = checkBox(view, R.id.cb_drivable, "is_drivable", quote);
        cbNeedRide = checkBox(view, R.id.cb_need_ride, "need_ride", quote);
        cbSafePlace = checkBox(view, R.id.cb_safe_place, "safe_place", quote);
        cbTowNeeded = checkBox(view, R.id.cb_tow_needed, "is_tow_needed", quote);
        cbHighPriority = checkBox(view, R.id.cb_high_priority, "high_priority", quote);
        etDescription = (EditText) view.findViewById(R.id.et_description);
        // Prefilled in both modes; only quote mode locks it.
        etDescription.setText(getArguments() == null ? "" : getArguments().getString("description", ""));
        etDescription.setEnabled(!quote);
        ivPhotos = new ImageView[]{(ImageView) view.findViewById(R.id.iv_photos1), (ImageView) view.findViewById(R.id.iv_photos2),
                (ImageView) view.findViewById(R.id.iv_photos3), (ImageView) view.findViewById(R.id.iv_photos4)};
        TextView tvStatus = (TextView) view.findViewById(R.id.tv_status);
        view.findViewById(R.id.btn_add_photo).setOnClickListener(this);
        view.findViewById(R.id.btn_submit).setOnClickListener(this);
        view.findViewById(R.id.btn_accept).setOnClickListener(this);
        view.findViewById(R.id.btn_decline).setOnClickListener(this);

        if (quote) {
            // For example, status Quoted and price 120 show "Status: Quoted" with "Estimate price:
            // $120" on the next line.
            tvStatus.setText("Status: " + status + "\nEstimate price: $" + estimatePrice);
            // The images come from the static EstimateList.estimateImage field, not from this
            // fragment's arguments, so they are whatever that screen stored last.
            showImages(context, EstimateList.estimateImage, ivPhotos);
            view.findViewById(R.id.btn_add_photo).setVisibility(View.GONE);
            view.findViewById(R.id.btn_submit).setVisibility(View.GONE);
            // Accept and Decline appear only while the status is Quoted, ignoring case; any other
            // status shows the estimate read-only.
            view.findViewById(R.id.ll_quote).setVisibility(status.equalsIgnoreCase("Quoted") ? View.VISIBLE : View.GONE);
        } else {
            tvStatus.setVisibility(View.GONE);
            view.findViewById(R.id.ll_quote).setVisibility(View.GONE);
        }
    }

    private CheckBox checkBox(View view, int id, String key, boolean quote) {
        CheckBox checkBox = (CheckBox) view.findViewById(id);
        // A missing key gives null, which equalsIgnoreCase treats as no match, so the box starts
        // unchecked; only Yes, in any case, checks it.
        checkBox.setChecked(getArguments() != null && "Yes".equalsIgnoreCase(getArguments().getString(key)));
        checkBox.setEnabled(!quote);
        return checkBox;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_add_photo:
                // Refuses before opening the chooser once all four slots are used.
                if (photoPaths.size() < ivPhotos.length) {
                    pickImage(getActivity(), REQUEST_CAMERA);
                } else {
                    utilities.dialogOK(context, "", "You can add up to 4 photos.", getString(R.string.ok), false);
                }
                break;
            case R.id.btn_submit:
                // Only the description is required; text made only of spaces counts as empty
                // because of trim.
                if (etDescription.getText().toString().trim().isEmpty()) {
                    utilities.dialogOK(context, getString(R.string.validation_title), getString(R.string.please_enter_description), getString(R.string.ok), false);
                } else {
                    callAddEstimate();
                }
                break;
            case R.id.btn_accept:
                // Both buttons post to the same shop/estimate path as a new request, told apart by
                // the estimate_id and status fields.
                callQuoteStatus(this, "shop/estimate", estimateId, "Accepted");
                break;
            case R.id.btn_decline:
                callQuoteStatus(this, "shop/estimate", estimateId, "Declined");
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode is not read, so a result forwarded here from either the camera or the
        // gallery code is handled the same way.
        Bitmap bitmap = readImage(context, resultCode, data);
        // The size check is repeated because the result arrives later, separately from the click
        // that checked it.
        if (bitmap != null && photoPaths.size() < ivPhotos.length) {
            String path = saveImage(context, bitmap);
            if (path != null) {
                // Using the current size as index fills slots left to right; with two photos
                // saved, the third goes into the third slot. The bitmap is shown only once its
                // file was written.
                ivPhotos[photoPaths.size()].setImageBitmap(bitmap);
                photoPaths.add(path);
            }
        }
    }

    /**
     * Posts the request to shop/estimate, multipart when photos are attached (image1..image4).
     */
    private void callAddEstimate() {
        ArrayList<HashMap<String, String>> params = new ArrayList<>();
        param(params, "shop_id", shopId);
        // The vehicle comes from the session, not the arguments, so the estimate is for the car
        // currently stored there.
        param(params, "vehicle_id", new AppSession(context).getVehicleId());
        param(params, "is_drivable", yesNo(cbDrivable));
        param(params, "need_ride", yesNo(cbNeedRide));
        param(params, "safe_place", yesNo(cbSafePlace));
        param(params, "is_tow_needed", yesNo(cbTowNeeded));
        param(params, "high_priority", yesNo(cbHighPriority));
        param(params, "description", etDescription.getText().toString().trim());
        // With no photos, imageParams returns null and the request goes out as a plain form.
        callApi(context, "shop/estimate", params, imageParams(photoPaths), closeOnSuccess(this));
    }

    static String yesNo(CheckBox checkBox) {
        // Sends Yes or No, the same words checkBox reads back in quote mode.
        return checkBox.isChecked() ? "Yes" : "No";
    }

    // ---- helpers shared by the estimate, delivery, chat and appointment screens ----

    static void initToolbar(Context context, String title) {
        // The cast fails unless the screen is hosted in MainActivity; the calls then show a back
        // button with the title and hide the other toolbar icons.
        MainActivity main = (MainActivity) context;
        main.mTitle.setVisibility(View.VISIBLE);
        main.createBackButton(title);
        main.hideCar();
        main.hideCloud();
        main.hidePhone();
        main.hideBell();
        main.hideSpinner();
        main.hideDelete();
    }

    /** Accepts or declines a quote: posts estimate_id and status to path. */
    static void callQuoteStatus(Fragment fragment, String path, String estimateId, String status) {
        ArrayList<HashMap<String, String>> params = new ArrayList<>();
        param(params, "estimate_id", estimateId);
        param(params, "status", status);
        // The callback closes the passed fragment, so the caller returns to its previous screen
        // when the server reports success.
        callApi(fragment.getActivity(), path, params, null, closeOnSuccess(fragment));
    }

    /** Shows the server's message, and on success goes back to the previous screen. */
    static OnTaskCompleted closeOnSuccess(final Fragment fragment) {
        return new OnTaskCompleted() {
            @Override
            public void onTaskCompleted(String response) {
                // A reply can come after the user left; without this check, getActivity would be
                // null below.
                if (!fragment.isAdded()) {
                    return;
                }
                Activity activity = fragment.getActivity();
                JSONObject obj = parse(activity, response);
                if (obj != null) {
                    Utilities.hideKeyboard();
                    // The regex removes HTML tags, so <b>Saved</b> becomes Saved; the message is
                    // shown whether success is true or false.
                    Utilities.getInstance(activity).dialogOK(activity, "", obj.optString("message").replaceAll("\\<[^>]*>", ""),
                            activity.getString(R.string.ok), false);
                    if (obj.optBoolean("success")) {
                        // Only success triggers back navigation; on failure the form stays open
                        // with its input.
                        activity.onBackPressed();
                    }
                }
            }
        };
    }

    /** Adds a request parameter as the {"name", "value"} map the web-service client expects. */
    static void param(ArrayList<HashMap<String, String>> list, String name, String value) {
        HashMap<String, String> map = new HashMap<>();
        map.put("name", name);
        // A null value is sent as an empty string, so the map never holds null.
        map.put("value", value == null ? "" : value);
        list.add(map);
    }

    /** The photo files as multipart fields image1, image2, ...; null when there are none. */
    static ArrayList<HashMap<String, String>> imageParams(List<String> paths) {
        // Returning null rather than an empty list is what switches callApi to the non-multipart
        // call.
        if (paths.isEmpty()) {
            return null;
        }
        ArrayList<HashMap<String, String>> images = new ArrayList<>();
        for (int i = 0; i < paths.size(); i++) {
            // Field names start at 1, so three paths give image1, image2 and image3.
            param(images, "image" + (i + 1), paths.get(i));
        }
        return images;
    }

    /**
     * Posts params to the web-service directory + path, as multipart when images is not null.
     * Offline, or with no stored directory, it only tells the user (and fetches the directory).
     */
    static void callApi(Context context, String path, ArrayList<HashMap<String, String>> params,
                        ArrayList<HashMap<String, String>> images, OnTaskCompleted listener) {
        Utilities utilities = Utilities.getInstance(context);
        AppSession session = new AppSession(context);
        // Each failing branch ends without calling listener, so callers get no callback when the
        // post is not sent.
        if (!utilities.isNetworkAvailable()) {
            utilities.dialogOK(context, "", context.getString(R.string.network_error), context.getString(R.string.ok), false);
        } else if (session.getUrls() == null || session.getUrls().getResult().getWebServiceDirectory() == null
                || session.getUrls().getResult().getWebServiceDirectory().equals("")) {
            // The base-URL request runs in the background while the user is told to check the
            // connection; the current post is not retried, so the user must send it again.
            new BaseUrlTask(context, false).execute("https://auto.example/api/auth2/baseUrl", "", "", session.getLanguage());
            utilities.dialogOK(context, "", context.getString(R.string.check_connection), context.getString(R.string.ok), false);
        } else {
            // path is appended as is, with no separator inserted.
            String url = session.getUrls().getResult().getWebServiceDirectory() + path;
            String token = session.getUser().getAuthToken();
            if (images == null) {
                new YourAsyncTask(context, listener, params, token, 0, true).execute(url);
            } else {
                // This overload also takes the image fields for the multipart upload.
                new YourAsyncTask(context, listener, params, images, token, 1, true).execute(url);
            }
        }
    }

    /**
     * The response as a JSON object, or null when it is not one. An expired token logs the user
     * out and returns null.
     */
    static JSONObject parse(Activity activity, String response) {
        try {
            // A top-level array or plain value returns null here instead of reaching the
            // JSONObject constructor.
            if (!(new JSONTokener(response).nextValue() instanceof JSONObject)) {
                return null;
            }
            JSONObject obj = new JSONObject(response);
            // Logout happens only when success is false and expire_token is true; the null return
            // keeps closeOnSuccess from showing a second dialog.
            if (!obj.optBoolean("success") && obj.optBoolean("expire_token")) {
                AppSession session = new AppSession(activity);
                session.setUser(null);
                session.setLogin(false);
                Utilities.getInstance(activity).dialogExpireToken(activity, "",
                        activity.getString(R.string.your_session_has_been_expired_please_login_again), activity.getString(R.string.ok), false);
                return null;
            }
            return obj;
        } catch (Exception e) {
            // Malformed text or any other exception also yields null.
            e.printStackTrace();
            return null;
        }
    }

    /** Loads up to four server images (base URL + filename) into the slots. */
    static void showImages(Context context, List<EstimateDTO.Image> images, ImageView[] slots) {
        if (images == null) {
            return;
        }
        // Filenames are joined to the base URL with no separator.
        String baseUrl = new AppSession(context).getUrls().getResult().getBaseUrl();
        // Stops at the shorter of the two, so six images fill four slots and the last two are
        // dropped.
        for (int i = 0; i < images.size() && i < slots.length; i++) {
            Picasso.with(context).load(baseUrl + images.get(i).getFilename()).error(R.drawable.logo).into(slots[i]);
        }
    }

    /**
     * Asks "Camera or Gallery" and starts the pick from the activity, with cameraCode for the
     * camera and cameraCode + 1 for the gallery; MainActivity passes the result on by tag.
     */
    static void pickImage(final Activity activity, final int cameraCode) {
        new AlertDialog.Builder(activity).setItems(new String[]{"Camera", "Gallery"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Item 0 is Camera; the other choice opens the gallery.
                if (which == 0) {
                    Utilities.getInstance(activity).checkPermissionCamera(activity, new OnPermissonResult() {
                        @Override
                        public void onPermissionResult(boolean isGranted) {
                            // A denied permission starts nothing, so no result comes back.
                            if (isGranted) {
                                activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), cameraCode);
                            }
                        }
                    });
                } else {
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("image/*");
                    // The gallery code is one above the camera code, so 131 gives 132 here.
                    activity.startActivityForResult(intent, cameraCode + 1);
                }
            }
        }).show();
    }

    /** The picked image: the camera's picture ("data" extra) or the chosen file; null if none. */
    static Bitmap readImage(Context context, int resultCode, Intent data) {
        // A cancelled pick returns null before the intent is read.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return null;
        }
        try {
            // The camera returns its picture as a Bitmap in the data extra, so this is checked
            // first; a gallery pick gives a content URI instead.
            if (data.getExtras() != null && data.getExtras().get("data") instanceof Bitmap) {
                return (Bitmap) data.getExtras().get("data");
            }
            if (data.getData() != null) {
                InputStream in = context.getContentResolver().openInputStream(data.getData());
                // decodeStream returns null for data it cannot decode, which callers treat as no
                // image.
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                in.close();
                return bitmap;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /** Writes the image as a JPEG into the cache directory and returns its path, or null when writing fails. */
    static String saveImage(Context context, Bitmap bitmap) {
        // The millisecond timestamp gives each saved photo its own name.
        File file = new File(context.getCacheDir(), "photo" + System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            // Quality is 80 of 100; compress reports false when it cannot encode, and the partial
            // file is then removed.
            boolean written = bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.close();
            if (!written) {
                file.delete();
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Deleting here keeps a half-written file out of the cache.
            file.delete();
            return null;
        }
        return file.getAbsolutePath();
    }
}
