/*
 * Shows an advertisement. The "date", "description" and "url" arguments are read in onCreate,
 * shown in two text views, and the URL is loaded in a WebView with JavaScript and DOM storage
 * enabled. onViewCreated sets up the toolbar, hides MainActivity icons, then calls initView,
 * setValues and loadWebView in that order, because the latter two use the views initView finds.
 * The WebView is destroyed when the fragment's view is. getDate is a static formatting helper.
 */
package com.valsatec.myproject.fragments;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.valsatec.myproject.R;
import com.valsatec.myproject.activity.MainActivity;
import com.valsatec.myproject.util.AppConstants;
import com.valsatec.myproject.util.AppSession;
import com.valsatec.myproject.util.BaseFragment;
import com.valsatec.myproject.util.Utilities;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class AdWebview extends  BaseFragment implements AppConstants {


    Context context;
    AppSession appSession;
    private WebView mWebView;

    private TextView tvAdDate, tvAdDescription;
    Utilities utilities;


    /**
     * These start as "" but become null when an argument key is absent, which setValues checks
     * for.
     */
    String adDate = "",adDescription = "",adURL = "";

    static String lastDate = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ad_webview,container,false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read in onCreate so they are set before onViewCreated uses them.
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            adDate = bundle.getString("date");
            adDescription = bundle.getString("description");
            adURL = bundle.getString("url");
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        context=getActivity();
        appSession = new AppSession(getActivity());
        utilities  = Utilities.getInstance(getContext());
        initToolbar();
        ((MainActivity)context).hideCar();
        ((MainActivity)context).hideCloud();
        ((MainActivity)context).hidePhone();
        ((MainActivity)context).hideBell();
        ((MainActivity)context).hideDelete();
        ((MainActivity)context).hideSpinner();
        initView(view);
        setValues();

        loadWebView();

    }

    private void loadWebView() {

        // Returning true after loading the link in this same view keeps every navigation inside
        // the WebView instead of handing it to a browser.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        mWebView.loadUrl(adURL);
    }

    private void initView(View view) {
        tvAdDescription = (TextView)view.findViewById(R.id.tv_ad_description);
        tvAdDate = (TextView)view.findViewById(R.id.tv_ad_date);
        mWebView = (WebView)view.findViewById(R.id.webview);
        WebSettings settings = mWebView.getSettings();
        // 100 means an initial scale of 100 percent.
        mWebView.setInitialScale(100);
        settings.setJavaScriptEnabled(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        // Media playback starts only after a user gesture.
        settings.setMediaPlaybackRequiresUserGesture(true);
        // Overview mode with the wide viewport loads pages zoomed out to fit the screen width.
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);
        settings.setDisplayZoomControls(true);
        settings.setUseWideViewPort(true);
        settings.setAllowContentAccess(true);
        settings.setDomStorageEnabled(true);
        // Clearing history, form data and cache, with true also clearing disk files, starts each
        // opening fresh.
        mWebView.clearHistory();
        mWebView.clearFormData();
        mWebView.clearCache(true);

    }


    private void initToolbar() {

        ((MainActivity)getActivity()).createBackButtonCross("Advertisement");
        ColorDrawable colorDrawable = new ColorDrawable();
        ((MainActivity)context).mTitle.setVisibility(View.VISIBLE);
        int color = getResources().getColor(R.color.white);
        colorDrawable.setColor(color);

    }



    private void setValues() {
        if (adDescription !=null){
            tvAdDescription.setText(adDescription);
        }
        if (adDate !=null){
            // No space follows the colon: "Monday" is shown as "Updated on:Monday".
            tvAdDate.setText("Updated on:"+adDate);
        }

    }



    /**
     * Formats in the default time zone and locale: milliSeconds 3600000 with "HH:mm" gives "01:00"
     * when the default zone is UTC. A malformed pattern makes SimpleDateFormat throw
     * IllegalArgumentException.
     */
    public static String getDate(long milliSeconds, String dateFormat) {
        // Create a DateFormatter object for displaying date in specified format.
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
        // Create a calendar object that will convert the date and time value in milliseconds to date.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        return formatter.format(calendar.getTime());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (mWebView != null) {
            // Destroying frees the WebView's resources. A recreated view gets a new WebView from
            // initView.
            mWebView.destroy();
        }

    }
}
