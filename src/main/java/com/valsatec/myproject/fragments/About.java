/*
 * Shows the About screen. On view creation it hides MainActivity's toolbar icons, sets the
 * back-button title, shows the installed versionName, and then requests the "about-us" page from
 * the server. callAboutApi first checks the network, then the base URL cached in AppSession. If
 * the URL is missing, it starts BaseUrlTask and shows a dialog without fetching the page.
 * Otherwise YourAsyncTask posts the slug and hands the response to an OnTaskCompleted callback,
 * which replaces the text with the HTML description on success or shows the server message.
 */
package com.valsatec.myproject.fragments;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.valsatec.myproject.R;
import com.valsatec.myproject.activity.MainActivity;
import com.valsatec.myproject.util.AppConstants;
import com.valsatec.myproject.util.AppSession;
import com.valsatec.myproject.util.BaseFragment;
import com.valsatec.myproject.util.BaseUrlTask;
import com.valsatec.myproject.util.OnTaskCompleted;
import com.valsatec.myproject.util.Utilities;
import com.valsatec.myproject.util.YourAsyncTask;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import org.json.JSONTokener;

public class About extends BaseFragment implements AppConstants {


    /**
     * Fallback label, kept only if the package lookup below throws.
     */
    private  String app_version = "Sample Auto V1";
    Context context;
    View view;
    private TextView tvAbout;
    Utilities utilities;
    /**
     * code, message and success hold the values from the last parsed response.
     */
    private boolean success;
    private int code;
    private String message;
    Bundle bundle;
    Fragment fragment;
    AppSession appSession;
    HashMap<String, String> hashMap;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.about, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Every later cast of context to MainActivity assumes this fragment is hosted by
        // MainActivity; another host would throw ClassCastException.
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

        try {
            // versionName may be null, which the next check turns into "V1".
            app_version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (app_version == null) app_version = "V1";
        // This version line stays visible until a successful response replaces it with the page
        // description.
        tvAbout.setText(Html.fromHtml("Sample Auto Version " + app_version));
        callAboutApi("about-us");


    }

    private void initToolbar() {
        ((MainActivity) context).mTitle.setVisibility(View.VISIBLE);
        String row1 = "About";
        ((MainActivity) getActivity()).createBackButton(row1);


        ColorDrawable colorDrawable = new ColorDrawable();
        int color = getResources().getColor(R.color.base_color);
        colorDrawable.setColor(color);

    }

    /**
     * Init all ui view
     */
    void initView(View view) {
        tvAbout = (TextView) view.findViewById(R.id.tv_about);

    }

    void callAboutApi(String slug) {


        // Exactly one of three outcomes happens: a network error dialog, a base URL refresh with a
        // check-connection dialog, or the page request.
        if (!utilities.isNetworkAvailable()) {

            utilities.dialogOK(getActivity(), "", getResources()
                            .getString(R.string.network_error),
                    getString(R.string.ok), false);


        } else if (appSession.getUrls() == null || appSession.getUrls().getResult().getWebServiceDirectory() == null || appSession.getUrls().getResult().getWebServiceDirectory().equals("")) {
            new BaseUrlTask(getActivity(), false).execute("https://auto.app.example/service/api/auth2/baseUrl","","","");
            utilities.dialogOK(getActivity(), "", getResources()
                            .getString(R.string.check_connection),
                    getString(R.string.ok), false);

        } else {

            // Request parameters are name/value maps; here one entry sends slug=about-us.
            ArrayList<HashMap<String, String>> hashMaps = new ArrayList<HashMap<String, String>>();

            hashMap = new HashMap<>();
            hashMap.put("name", "slug");
            hashMap.put("value", slug);
            hashMaps.add(hashMap);


            OnTaskCompleted onTaskCompleted = new OnTaskCompleted() {
                @Override
                public void onTaskCompleted(String response) {
                    try {
                        // nextValue reveals the top-level JSON type, so arrays or bare strings are
                        // silently ignored.
                        Object json = new JSONTokener(response).nextValue();
                        if (json instanceof JSONObject) {
                            JSONObject jsonObject = new JSONObject(response);
                            // The opt getters give 0, "" and false when keys are absent, so a
                            // missing "success" takes the failure branch.
                            code = jsonObject.optInt("code");
                            message = jsonObject.optString("message");
                            success = jsonObject.optBoolean("success");
                            Gson gson = new Gson();


                            JSONObject json_result = jsonObject.optJSONObject("result");
                            if (success) {
                                JSONObject json_object = jsonObject.optJSONObject("result");
                                // A missing "description" throws JSONException and a missing
                                // "result" throws NullPointerException; both are caught below and
                                // only logged, leaving the version text.
                                tvAbout.setText(Html.fromHtml(json_object.getString("description")));

                            } else {
                                Utilities.hideKeyboard();
                                // The regex strips tags before display, e.g. "<b>Invalid</b> slug"
                                // becomes "Invalid slug".
                                utilities.dialogOK(context, "", message.replaceAll("\\<[^>]*>", ""), "ok", false);

                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                }
            };
            // String concatenation turns a null auth token into the text "null". The final true is
            // passed on to YourAsyncTask.
            YourAsyncTask task = new YourAsyncTask(context, onTaskCompleted, hashMaps,
                    "" + appSession.getUser().getAuthToken(), true);
            // The endpoint is the cached web service directory with "content/pages" appended
            // directly.
            task.execute(appSession.getUrls().getResult().getWebServiceDirectory() + "content/pages");
        }

    }

}
