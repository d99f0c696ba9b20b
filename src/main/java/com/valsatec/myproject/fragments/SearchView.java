/*
 * Shows web search results in a WebView for text passed under the "stext" argument, inside
 * MainActivity. onCreate reads the text; onViewCreated sets the toolbar, hides MainActivity's
 * header controls, configures the WebView and loads the search only when the text is non-empty.
 * Link clicks on the search host stay in the view, other links go to an external ACTION_VIEW
 * handler, and the back key walks the WebView history first. onDestroyView destroys the WebView.
 */
package com.valsatec.myproject.fragments;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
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

public class SearchView extends BaseFragment implements AppConstants {

    private WebView mWebView;
    String stext="";
    Context context;
    static String lastDate="";
    private TextView tvSearch,tvDate;
    /**
     * Serves both as the query prefix and as the reference host for deciding which links stay
     * inside the WebView.
     */
    private static String dtcGoogleUrl = "https://www.google.com/search?q=";
    private static String dtcUrl = "http://engine-codes.com/search_codes.php?q=";
    private static String dtcMakeUrl = "https://www.autocodes.com/";
    AppSession appSession;
    Utilities utilities;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.searchview, container, false);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            this.stext = bundle.getString("stext");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        context = getActivity();
        appSession=new AppSession(getActivity());
        utilities = Utilities.getInstance(getContext());
        // initToolbar uses stext as the title, which onCreate has already set from the arguments.
        initToolbar();
        ((MainActivity)context).hideCar();
        ((MainActivity)context).hideCloud();
        ((MainActivity)context).hidePhone();
        ((MainActivity)context).hideBell();
        ((MainActivity)context).hideDelete();
        ((MainActivity)context).hideSpinner();

        // initView must run before the key listener is attached, because it assigns mWebView.
        initView(view);
        mWebView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Check if the key event was the Back button and if there's history
                if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN
                        && mWebView.canGoBack()) {
                    mWebView.goBack();
                    return true;
                }
                // If it wasn't the Back key or there's no web page history, bubble up to the default
                // system behavior
                return false;
            }
        });
        setValues();
        if (!stext.equals("")) {
            loadWebView();
        }
    }

    private void loadWebView() {
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (Uri.parse(dtcGoogleUrl).getHost().equals(Uri.parse(url).getHost())) {
                    // Links on the search host stay in this WebView
                    view.loadUrl(url);
                    return true;
                }
                // Any other link is opened by another Activity that handles URLs
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // No installed app handles this link; stay on the current page
                }
                // Returning true on both paths means the WebView never navigates by itself;
                // same-host pages are loaded explicitly above.
                return true;
            }
        });
        // Uri.encode escapes the text, so "P0300 misfire" is sent as "P0300%20misfire".
        mWebView.loadUrl(dtcGoogleUrl + Uri.encode(stext));
    }
    private void initView(View view) {
        mWebView = (WebView) view.findViewById(R.id.searchwebview);
        WebSettings webSetting = mWebView.getSettings();
        // The initial scale is 100 percent; with wide viewport and overview mode, pages open
        // fitted to the screen width.
        mWebView.setInitialScale(100);
        webSetting.setJavaScriptEnabled(true);
        webSetting.setPluginState(WebSettings.PluginState.ON);
        webSetting.setMediaPlaybackRequiresUserGesture(true);
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setSupportZoom(true);
        webSetting.setDisplayZoomControls(true);
        webSetting.setUseWideViewPort(true);
        webSetting.setAllowContentAccess(true);
        webSetting.setDomStorageEnabled(true);
        // History, form data and cache are cleared before any load, so each new view starts with
        // canGoBack false.
        mWebView.clearHistory();
        mWebView.clearFormData();
        mWebView.clearCache(true);
    }

    private void setValues() {

    }
    private void initToolbar() {
        ((MainActivity)context).mTitle.setVisibility(View.VISIBLE);
        ((MainActivity)getActivity()).createBackButtonCross(stext);
        ColorDrawable colorOrange = new ColorDrawable();
        colorOrange.setColor(getResources().getColor(R.color.white));
    }

    /**
     * Formats epoch milliseconds with the given pattern in the device's default time zone and
     * locale; a new formatter is built on every call, so none is shared between callers, and an
     * invalid pattern throws IllegalArgumentException.
     */
    public static String getDate(long time,String format) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        String date="";
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        date = dateFormat.format(cal.getTime());
        return date;
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mWebView != null) {
            // The WebView is destroyed with the fragment's view to release its resources; a view
            // created later builds a new one in initView.
            mWebView.destroy();
        }
    }
}
