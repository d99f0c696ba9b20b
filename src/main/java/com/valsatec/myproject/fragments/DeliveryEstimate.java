/*
 * Drives one screen in two modes chosen by from_list: "2" shows a stored order read-only, and
 * anything else lets the user compose a new order. onCreate reads every value from the arguments
 * and turns item_list into code=name=qty entries. onViewCreated prints those items, fills the
 * fields, and hides or disables whatever the mode does not use. Picked photos are saved to files
 * and previewed in four slots. On submit the form is checked and posted with those files, while a
 * quoted order can instead be accepted or declined.
 */
package com.valsatec.myproject.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.valsatec.myproject.R;
import com.valsatec.myproject.util.AppConstants;
import com.valsatec.myproject.util.AppSession;
import com.valsatec.myproject.util.BaseFragment;
import com.valsatec.myproject.util.Utilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Places an order with a delivery shop (from_list "1": the items picked in ShopDetails' order
 * dialog, or none from the plus button, plus a note, photos and the Delivery/Pickup contact), or
 * shows an existing order (from_list "2") whose quote can be accepted or declined.
 */
public class DeliveryEstimate extends BaseFragment implements AppConstants, View.OnClickListener {

    /** MainActivity hands the results of 161 (camera) and 162 (gallery) back to the tag "DeliveryEstimate". */
    static final int REQUEST_CAMERA = 161;

    private Context context;
    private Utilities utilities;
    /**
     * Starts as an empty Bundle so the reads in onCreate and onViewCreated still work when no
     * arguments were set.
     */
    private Bundle args = new Bundle();
    private String shopId = "", estimateId = "", fromList = "1", status = "";
    // entries are "code=name=qty"
    private List<String> items = new ArrayList<>();
    private EditText etDescription, etName, etPhone, etAddress;
    private CheckBox cbHighPriority;
    private RadioButton rbDelivery, rbPickup;
    private ImageView[] ivPhotos;
    private final ArrayList<String> photoPaths = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            args = getArguments();
        }
        shopId = args.getString("shop_id", "");
        estimateId = args.getString("estimate_id", "");
        fromList = args.getString("from_list", "1");
        status = args.getString("status", "");
        // A new order brings a StringArrayList; an existing one the server's comma-joined text.
        if (args.get("item_list") instanceof ArrayList) {
            items = args.getStringArrayList("item_list");
        } else if (!TextUtils.isEmpty(args.getString("item_list"))) {
            // Splits the server text on commas, so "A1=Oil=2,B2=Filter=1" becomes two entries; the
            // result is a fixed-size list, which this screen only reads.
            items = Arrays.asList(args.getString("item_list").split(","));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.deliveryestimate, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        context = getActivity();
        utilities = Utilities.getInstance(context);
        // Only "2" means an existing order; "1", a missing value or any other text opens the order
        // form.
        boolean order = fromList.equals("2");
        AddEstimate.initToolbar(context, order ? "My Order" : "Place Order");

        StringBuilder text = new StringBuilder();
        for (String item : items) {
            // Formats each entry as qty x name (code): "A1=Oil=2" prints "2 x Oil (A1)", while a
            // bare "Oil" prints " x Oil".
            String[] part = item.split("=");
            text.append(part.length > 2 ? part[2] : "").append(" x ").append(part.length > 1 ? part[1] : part[0])
                    .append(part.length > 1 ? " (" + part[0] + ")" : "").append("\n");
        }
        ((TextView) view.findViewById(R.id.tv_items)).setText(text.toString().trim());
        TextView tvStatus = (TextView) view.findViewById(R.id.tv_status);
        // Each field is filled from the argument with the same key and is locked when an order is
        // only being viewed.
        etDescription = editText(view, R.id.et_description, "description", order);
        etName = editText(view, R.id.et_name, "name", order);
        etPhone = editText(view, R.id.et_phone, "phone", order);
        etAddress = editText(view, R.id.et_address, "address", order);
        cbHighPriority = (CheckBox) view.findViewById(R.id.cb_high_priority);
        cbHighPriority.setChecked("Yes".equalsIgnoreCase(args.getString("high_priority")));
        rbDelivery = (RadioButton) view.findViewById(R.id.rb_delivery);
        rbPickup = (RadioButton) view.findViewById(R.id.rb_pickup);
        // Pickup is chosen only when delivery_type says so; in every other case, including a new
        // order, Delivery is selected.
        rbPickup.setChecked("Pickup".equalsIgnoreCase(args.getString("delivery_type")));
        rbDelivery.setChecked(!rbPickup.isChecked());
        cbHighPriority.setEnabled(!order);
        rbDelivery.setEnabled(!order);
        rbPickup.setEnabled(!order);
        ivPhotos = new ImageView[]{(ImageView) view.findViewById(R.id.iv_photos1), (ImageView) view.findViewById(R.id.iv_photos2),
                (ImageView) view.findViewById(R.id.iv_photos3), (ImageView) view.findViewById(R.id.iv_photos4)};
        view.findViewById(R.id.btn_add_photo).setOnClickListener(this);
        view.findViewById(R.id.btn_submit).setOnClickListener(this);
        view.findViewById(R.id.btn_accept).setOnClickListener(this);
        view.findViewById(R.id.btn_decline).setOnClickListener(this);

        if (order) {
            tvStatus.setText(args.getString("shop_name", "") + "\nStatus: " + status
                    + "\nPrice: $" + args.getString("estimate_price", "")
                    + "\nAssigned: " + args.getString("assigned", "")
                    + "\nDate: " + Utilities.formateDateShow(args.getString("date_created", "")));
            // An existing order's photos come from the static DeliveryOrderList.estimateImage, not
            // from the arguments.
            AddEstimate.showImages(context, DeliveryOrderList.estimateImage, ivPhotos);
            view.findViewById(R.id.btn_add_photo).setVisibility(View.GONE);
            view.findViewById(R.id.btn_submit).setVisibility(View.GONE);
            // Accept and decline are offered only while the status is "Quoted", ignoring case.
            view.findViewById(R.id.ll_quote).setVisibility(status.equalsIgnoreCase("Quoted") ? View.VISIBLE : View.GONE);
        } else {
            tvStatus.setVisibility(View.GONE);
            view.findViewById(R.id.ll_quote).setVisibility(View.GONE);
        }
    }

    private EditText editText(View view, int id, String key, boolean order) {
        EditText editText = (EditText) view.findViewById(id);
        editText.setText(args.getString(key, ""));
        editText.setEnabled(!order);
        return editText;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_add_photo:
                // The limit is the four preview slots, counted by the photos saved so far.
                if (photoPaths.size() < ivPhotos.length) {
                    AddEstimate.pickImage(getActivity(), REQUEST_CAMERA);
                } else {
                    utilities.dialogOK(context, "", "You can add up to 4 photos.", getString(R.string.ok), false);
                }
                break;
            case R.id.btn_submit:
                String message = null;
                // The checks run in this order and only the first failure is shown; either items
                // or a description is enough for the order's content.
                if (items.isEmpty() && text(etDescription).isEmpty()) {
                    message = "Please enter items or a description.";
                } else if (text(etName).isEmpty() || text(etPhone).isEmpty()) {
                    message = "Please enter Name and Phone";
                } else if (rbDelivery.isChecked() && text(etAddress).isEmpty()) {
                    message = "Please enter delivery address";
                }
                if (message != null) {
                    utilities.dialogOK(context, getString(R.string.validation_title), message, getString(R.string.ok), false);
                } else {
                    callPlaceOrder();
                }
                break;
            case R.id.btn_accept:
                // Both answers go to the same delivery/estimate endpoint used to place the order,
                // together with this order's estimateId.
                AddEstimate.callQuoteStatus(this, "delivery/estimate", estimateId, "Accepted");
                break;
            case R.id.btn_decline:
                AddEstimate.callQuoteStatus(this, "delivery/estimate", estimateId, "Declined");
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode is not checked; a cancelled pick yields null and changes nothing.
        Bitmap bitmap = AddEstimate.readImage(context, resultCode, data);
        // Capacity is checked again because a result can arrive after all the slots are full.
        if (bitmap != null && photoPaths.size() < ivPhotos.length) {
            String path = AddEstimate.saveImage(context, bitmap);
            if (path != null) {
                // The slot index is the current count, so previews fill slots 0 to 3 in order, and
                // a failed save leaves the slot free.
                ivPhotos[photoPaths.size()].setImageBitmap(bitmap);
                photoPaths.add(path);
            }
        }
    }

    /**
     * Posts the order to delivery/estimate, multipart when photos are attached (image1..image4).
     */
    private void callPlaceOrder() {
        ArrayList<HashMap<String, String>> params = new ArrayList<>();
        AddEstimate.param(params, "shop_id", shopId);
        AddEstimate.param(params, "vehicle_id", new AppSession(context).getVehicleId());
        // Joined with commas, which is the same form onCreate splits when the order is shown
        // again.
        AddEstimate.param(params, "order_list", TextUtils.join(",", items));
        // is_delivery carries the chosen type as text, "Pickup" or "Delivery", rather than a flag.
        AddEstimate.param(params, "is_delivery", rbPickup.isChecked() ? "Pickup" : "Delivery");
        AddEstimate.param(params, "name", text(etName));
        AddEstimate.param(params, "phone", text(etPhone));
        // The address is sent even for Pickup, where it may be empty.
        AddEstimate.param(params, "address", text(etAddress));
        AddEstimate.param(params, "description", text(etDescription));
        AddEstimate.param(params, "high_priority", AddEstimate.yesNo(cbHighPriority));
        AddEstimate.callApi(context, "delivery/estimate", params, AddEstimate.imageParams(photoPaths), AddEstimate.closeOnSuccess(this));
    }

    /**
     * Trimmed, so whitespace-only input counts as empty in the submit checks.
     */
    private static String text(EditText editText) {
        return editText.getText().toString().trim();
    }
}
