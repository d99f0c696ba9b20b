/*
 * Shows a form where the user rates a visit on eight category star bars plus an average bar,
 * writes a short description, and then either shares that text or submits the review to the
 * server. The shop id comes from the fragment arguments in onCreate. onViewCreated then sets up
 * the host MainActivity's toolbar and binds the bars, each of which reports to onRatingChanged,
 * which keeps the category fields and avgTotal current. Submitting trims the description, checks
 * it with isValid, asks for location permission, and only on grant calls callAddReviewApi, which
 * posts the fields as name/value pairs and handles the JSON reply. The host activity must be
 * MainActivity, because the code casts it throughout.
 */
package com.valsatec.myproject.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.iarcuschin.simpleratingbar.SimpleRatingBar;
import com.valsatec.myproject.R;
import com.valsatec.myproject.activity.MainActivity;
import com.valsatec.myproject.util.AppConstants;
import com.valsatec.myproject.util.AppSession;
import com.valsatec.myproject.util.BaseFragment;
import com.valsatec.myproject.util.BaseUrlTask;
import com.valsatec.myproject.util.OnPermissonResult;
import com.valsatec.myproject.util.OnTaskCompleted;
import com.valsatec.myproject.util.Utilities;
import com.valsatec.myproject.util.YourAsyncTask;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import org.json.JSONTokener;

public class RatingView extends BaseFragment implements AppConstants, SimpleRatingBar.OnRatingBarChangeListener, View.OnClickListener {

    /**
     * Category ratings copied from the bars by onRatingChanged and sent as they are on submit.
     * willYouRecommend alone starts at 5, matching its bar's initial value; the others start at 0
     * until their bar reports a change. avgTotal stays 0 until some category bar reports one.
     */
    float willYouRecommend = 5.0f, avgTotal, communication, easyAppointment, quality, shopFacility, shopLocation, onlineservice, price;
    Context context;

    /**
     * rbAvg shows the computed mean; its own change events are ignored by onRatingChanged, so
     * touching it does not change avgTotal.
     */
    private SimpleRatingBar rbAvg, rbEasyAppointment, rbCommunication, rbQualityWork, rbShopFacilities, rbShopLocation, rbOnlineServices, rbPrice, rbWillYouRecommend;

    private EditText etShortDescription;
    private TextView tvSubmit;

    Utilities utilities;

    /**
     * Empty until onCreate reads the arguments; it is sent as the shop_id field of the review.
     */
    private String shopId = "";

    AppSession appSession;
    private String message, strDescription;
    private boolean success;
    private int code;

    /**
     * Reassigned to a fresh map for every request field in callAddReviewApi, so afterwards it
     * holds only the last pair.
     */
    HashMap<String, String> hashMap;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.rate_view, container, false);
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, shopId keeps its empty default; Bundle.getString yields null if the
        // bundle lacks the shop_id key.
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            shopId = bundle.getString("shop_id");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // context must be set before initToolbar and the MainActivity calls below, which all read
        // it and cast it to MainActivity.
        context = getActivity();
        appSession = new AppSession(getActivity());
        utilities = Utilities.getInstance(getContext());

        initToolbar();
        ((MainActivity) context).hideCar();
        ((MainActivity) context).hideCloud();
        ((MainActivity) context).hidePhone();
        ((MainActivity) context).hideBell();
        ((MainActivity) context).hideDelete();
        ((MainActivity) context).hideSpinner();
        ((MainActivity) context).showDelete();
        ((MainActivity) context).iv_bell.setColorFilter(getContext().getResources().getColor(R.color.white));
        ((MainActivity) context).iv_delete.setImageDrawable(context.getResources().getDrawable(R.drawable.share));

        ((MainActivity) context).iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toolbar icon, given the share drawable above, sends the description through
                // a system chooser. Unlike submit, this reads the text untrimmed, so isValid
                // rejects only a completely empty field here.
                strDescription = etShortDescription.getText().toString();
                if (isValid()) {
                    if (strDescription != null || !strDescription.equals("")) {
                        // ACTION_SEND with type text/plain lets any app that accepts plain text
                        // receive the description as EXTRA_TEXT; a null chooser title leaves the
                        // chooser's default title.
                        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");
                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject Here");
                        shareIntent.putExtra(Intent.EXTRA_TEXT, strDescription);
                        startActivity(Intent.createChooser(shareIntent, null));
                    }
                }
            }
        });

        // initView runs after the toolbar setup; the bars and text field it binds are what the
        // share listener and onClick read later.
        initView(view);
    }

    private void initView(View view) {

        // rbAvg is bound before the category bars because every category case in onRatingChanged
        // calls rbAvg.setRating.
        rbAvg = (SimpleRatingBar) view.findViewById(R.id.rb_avg);
        rbAvg.setOnRatingBarChangeListener(this);
        // Every bar, the average included, starts at 5 stars; whether these calls also update the
        // matching fields depends on whether the bar notifies its listener for changes made in
        // code.
        rbAvg.setRating(5);

        rbEasyAppointment = (SimpleRatingBar) view.findViewById(R.id.rb_easy_of_appointment);
        rbEasyAppointment.setOnRatingBarChangeListener(this);
        rbEasyAppointment.setRating(5);

        rbCommunication = (SimpleRatingBar) view.findViewById(R.id.rb_communication);
        rbCommunication.setOnRatingBarChangeListener(this);
        rbCommunication.setRating(5);

        rbQualityWork = (SimpleRatingBar) view.findViewById(R.id.rb_quality_of_work);
        rbQualityWork.setOnRatingBarChangeListener(this);
        rbQualityWork.setRating(5);

        rbShopFacilities = (SimpleRatingBar) view.findViewById(R.id.rb_shop_facilities);
        rbShopFacilities.setOnRatingBarChangeListener(this);
        rbShopFacilities.setRating(5);

        rbShopLocation = (SimpleRatingBar) view.findViewById(R.id.rb_shop_location);
        rbShopLocation.setOnRatingBarChangeListener(this);
        rbShopLocation.setRating(5);

        rbOnlineServices = (SimpleRatingBar) view.findViewById(R.id.rb_online_services);
        rbOnlineServices.setOnRatingBarChangeListener(this);
        rbOnlineServices.setRating(5);

        rbPrice = (SimpleRatingBar) view.findViewById(R.id.rb_price);
        rbPrice.setOnRatingBarChangeListener(this);
        rbPrice.setRating(5);

        rbWillYouRecommend = (SimpleRatingBar) view.findViewById(R.id.rb_will_you_recommend);
        rbWillYouRecommend.setOnRatingBarChangeListener(this);
        rbWillYouRecommend.setRating(5);

        etShortDescription = (EditText) view.findViewById(R.id.et_shortdescription);
        tvSubmit = (TextView) view.findViewById(R.id.tv_submit);

        // In this class, tvSubmit is the only view given this fragment as its click listener.
        tvSubmit.setOnClickListener(this);

    }

    private void initToolbar() {
        ((MainActivity) context).mTitle.setVisibility(View.VISIBLE);
        ((MainActivity) getActivity()).createBackButtonCross(context.getString(R.string.plz_rate_your_visit));
        ColorDrawable colorDrawable = new ColorDrawable();
        colorDrawable.setColor(getResources().getColor(R.color.white));

    }

    // Stores the changed category rating and shows the mean of all eight categories in the average bar
    @Override
    public void onRatingChanged(SimpleRatingBar simpleRatingBar, float rating, boolean fromUser) {
        // Dispatches on the bar's view id. The rb_avg case does nothing, so if rbAvg reports the
        // rbAvg.setRating calls below back here, no recomputation follows.
        switch (simpleRatingBar.getId()) {
            case R.id.rb_avg:
                break;

            case R.id.rb_easy_of_appointment:
                easyAppointment = rbEasyAppointment.getRating();
                Log.i("strRatingSSSSSSSSSSSSSS", easyAppointment + "");
                // The sum of all eight stored category values is divided by 8, whichever bar
                // changed. For example, seven categories at 5 and price at 1 give (35 + 1) / 8 =
                // 4.5, which rbAvg then shows. A category that has never reported stays 0 and
                // pulls the mean down.
                avgTotal = (easyAppointment + communication + quality + shopFacility + shopLocation +
                        onlineservice + price + willYouRecommend) / 8;
                rbAvg.setRating(avgTotal);
                break;

            case R.id.rb_communication:
                communication = rbCommunication.getRating();
                Log.i("strRatingSSSSSSSSSSSSSS", communication + "");
                avgTotal = (easyAppointment + communication + quality + shopFacility + shopLocation +
                        onlineservice + price + willYouRecommend) / 8;
                rbAvg.setRating(avgTotal);
                break;

            case R.id.rb_quality_of_work:
                quality = rbQualityWork.getRating();
                Log.i("strRatingSSSSSSSSSSSSSS", quality + "");
                avgTotal = (easyAppointment + communication + quality + shopFacility + shopLocation +
                        onlineservice + price + willYouRecommend) / 8;
                rbAvg.setRating(avgTotal);
                break;

            case R.id.rb_shop_facilities:
                shopFacility = rbShopFacilities.getRating();
                Log.i("strRatingSSSSSSSSSSSSSS", shopFacility + "");
                avgTotal = (easyAppointment + communication + quality + shopFacility + shopLocation +
                        onlineservice + price + willYouRecommend) / 8;
                rbAvg.setRating(avgTotal);
                break;

            case R.id.rb_shop_location:
                shopLocation = rbShopLocation.getRating();
                Log.i("strRatingSSSSSSSSSSSSSS", shopLocation + "");
                avgTotal = (easyAppointment + communication + quality + shopFacility + shopLocation +
                        onlineservice + price + willYouRecommend) / 8;
                rbAvg.setRating(avgTotal);
                break;

            case R.id.rb_online_services:
                onlineservice = rbOnlineServices.getRating();
                Log.i("strRatingSSSSSSSSSSSSSS", onlineservice + "");
                avgTotal = (easyAppointment + communication + quality + shopFacility + shopLocation +
                        onlineservice + price + willYouRecommend) / 8;
                rbAvg.setRating(avgTotal);
                break;

            case R.id.rb_price:
                price = rbPrice.getRating();
                Log.i("strRatingSSSSSSSSSSSSSS", price + "");
                avgTotal = (easyAppointment + communication + quality + shopFacility + shopLocation +
                        onlineservice + price + willYouRecommend) / 8;
                rbAvg.setRating(avgTotal);
                break;

            case R.id.rb_will_you_recommend:
                // Same mean as the other cases; because this field starts at 5, the recommendation
                // counts as 5 stars in every average until its bar reports a change.
                willYouRecommend = rbWillYouRecommend.getRating();
                Log.i("strRatingSSSSSSSSSSSSSS", willYouRecommend + "");
                avgTotal = (easyAppointment + communication + quality + shopFacility + shopLocation +
                        onlineservice + price + willYouRecommend) / 8;
                rbAvg.setRating(avgTotal);
                break;

            default:

        }
    }


    @Override
    public void onClick(View v) {
        // Switches on the clicked view's id; back navigation and keyboard hiding are handled
        // alongside submission.
        switch (v.getId()) {
            case R.id.iv_header_back:
                getActivity().onBackPressed();
                break;

            case R.id.rl_main:
                Utilities.hideKeyboard();
                break;

            case R.id.tv_submit:
                // The description is trimmed before validation here, so text of only spaces fails
                // isValid and is never submitted.
                strDescription = etShortDescription.getText().toString().trim();
                if (isValid()) {
                    // The review is sent only after the location permission check reports back; a
                    // denial shows the GPS-disabled alert and nothing is posted.
                    OnPermissonResult onPermissonResult = new OnPermissonResult() {
                        @Override
                        public void onPermissionResult(boolean isPermissionGranted) {

                            if (isPermissionGranted) {
                                // Each float becomes text by string concatenation, e.g. 4.5f gives
                                // "4.5" and 5.0f gives "5.0". The fields are read when the
                                // permission callback runs, not when submit is tapped.
                                callAddReviewApi(shopId, "" + easyAppointment, "" + communication, "" + quality, "" + shopFacility,
                                        "" + shopLocation, "" + onlineservice, "" + price, "" + willYouRecommend, "" + avgTotal, strDescription);

                            } else {
                                Utilities.showGPSDisabledAlertToUser(context);
                            }
                        }
                    };
                    utilities.checkLocationPermission(getActivity(), onPermissonResult);
                }
                break;
            default:
        }
    }

    /**
     * Checks the strDescription field, not the text box, so callers must copy the text into it
     * first. On null or empty it shows a dialog, moves focus to the description field and returns
     * false.
     */
    public boolean isValid() {
        if (strDescription == null || strDescription.equals("")) {
            utilities.dialogOK(context, getString(R.string.validation_title), getString(R.string.please_enter_description), getString(R.string.ok), false);
            etShortDescription.requestFocus();
            return false;
        }

        return true;
    }

    /**
     * Posts one review. With no network it only shows a network-error dialog; with no stored web
     * service directory it starts BaseUrlTask and shows a check-connection dialog without sending,
     * so the user has to submit again.
     */
    void callAddReviewApi(String shopId, String easyOfAppointment, String communication, String qualityOfWork, String shopFacilities,
                          String shopLocation, String onlineServices, String price, String willURecommend, String avgTotal, String strDescription) {
        if (!utilities.isNetworkAvailable()) {
            utilities.dialogOK(getActivity(), "", getResources().getString(R.string.network_error), getString(R.string.ok), false);
        } else {
            // The request URL is built from the stored directory, so a missing session URL object
            // or an empty directory stops the request here.
            if (appSession.getUrls() != null && appSession.getUrls().getResult().getWebServiceDirectory() != null && !appSession.getUrls().getResult().getWebServiceDirectory().equals("")) {

                // Each field goes to YourAsyncTask as a map with name and value keys. A new map is
                // made per field because the list keeps references, and refilling one map would
                // leave every entry holding the last pair.
                final ArrayList arrayList = new ArrayList();
                hashMap = new HashMap<>();
                hashMap.put("name", "shop_id");
                hashMap.put("value", shopId);
                arrayList.add(hashMap);

                hashMap = new HashMap<>();
                hashMap.put("name", "easy_of_appointment");
                hashMap.put("value", easyOfAppointment);
                arrayList.add(hashMap);

                hashMap = new HashMap<>();
                hashMap.put("name", "communications");
                hashMap.put("value", communication);
                arrayList.add(hashMap);

                hashMap = new HashMap<>();
                hashMap.put("name", "qwality_of_work");
                hashMap.put("value", qualityOfWork);
                arrayList.add(hashMap);

                hashMap = new HashMap<>();
                hashMap.put("name", "shop_facilities");
                hashMap.put("value", shopFacilities);
                arrayList.add(hashMap);

                hashMap = new HashMap<>();
                hashMap.put("name", "shop_location");
                hashMap.put("value", shopLocation);
                arrayList.add(hashMap);

                hashMap = new HashMap<>();
                hashMap.put("name", "online_services");
                hashMap.put("value", onlineServices);
                arrayList.add(hashMap);

                hashMap = new HashMap<>();
                hashMap.put("name", "price");
                hashMap.put("value", price);
                arrayList.add(hashMap);

                hashMap = new HashMap<>();
                hashMap.put("name", "will_u_recomed");
                hashMap.put("value", willURecommend);
                arrayList.add(hashMap);

                hashMap = new HashMap<>();
                hashMap.put("name", "avg_rating");
                hashMap.put("value", avgTotal);
                arrayList.add(hashMap);

                hashMap = new HashMap<>();
                hashMap.put("name", "feedback");
                hashMap.put("value", strDescription);
                arrayList.add(hashMap);


                // Runs with the server's raw response text once the request finishes.
                OnTaskCompleted onTaskCompleted = new OnTaskCompleted() {
                    @Override
                    public void onTaskCompleted(String response) {
                        try {
                            // Only a top-level JSON object is handled; any other response, or a
                            // parse failure, shows the check-connection dialog.
                            Object object1 = new JSONTokener(response).nextValue();
                            if (object1 instanceof JSONObject) {
                                JSONObject jsonObject = new JSONObject(response);
                                // The opt getters fall back to 0, "" and false for missing keys,
                                // so a reply without a success key is handled as a failure.
                                code = jsonObject.optInt("code");
                                message = jsonObject.optString("message");
                                success = jsonObject.optBoolean("success");
                                boolean isTokenExpire = jsonObject.optBoolean("expire_token");
                                Gson gson = new Gson();

                                // On success the keyboard is hidden and the back press leaves this
                                // screen.
                                if (success == true) {
                                    Utilities.hideKeyboard();
                                    getActivity().onBackPressed();
                                } else {
                                    Utilities.hideKeyboard();
                                    // An expired token clears the stored user and the login flag
                                    // and shows the session-expired dialog; the message dialog
                                    // below is still shown after it.
                                    if (isTokenExpire == true) {
                                        appSession.setUser(null);
                                        appSession.setLogin(false);
                                        utilities.dialogExpireToken(getActivity(), "", getResources().getString(R.string.your_session_has_been_expired_please_login_again),
                                                getString(R.string.ok), false);
                                    }
                                    // The regex drops anything between angle brackets, e.g.
                                    // "<b>Invalid</b> shop" becomes "Invalid shop"; a reply
                                    // without a message gives an empty dialog body.
                                    utilities.dialogOK(context, "", message.replaceAll("\\<[^>]*>", ""), "ok", false);
                                }
                            } else {
                                // Arrays, bare strings and other replies that are not JSON objects
                                // end here.
                                utilities.dialogOK(context, "", getString(R.string.check_connection), getString(R.string.ok), false);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            utilities.dialogOK(context, "", getString(R.string.check_connection), getString(R.string.ok), false);
                        }

                    }
                };
                // The endpoint is the stored directory plus shop/add_review, and the stored user's
                // auth token goes with the request, so a logged-in user must be present in the
                // session.
                new YourAsyncTask(context, onTaskCompleted, arrayList,
                        appSession.getUser().getAuthToken(), 0, true
                ).execute(appSession.getUrls().getResult().getWebServiceDirectory() + "shop/add_review");
            } else {
                // Fetches the base URL again for later attempts; the current review is not
                // retried.
                new BaseUrlTask(getActivity(), false).execute("https://auto.example/app/api/auth2/baseUrl", "", "", "");
                utilities.dialogOK(getActivity(), "", getResources().getString(R.string.check_connection), getString(R.string.ok), false);
            }
        }
    }

}
