/*
 * Shows one diagnostic issue in a detail screen. onCreate reads the code, description and make
 * from the fragment arguments. onViewCreated then sets the toolbar title, hides the host
 * activity's icons, binds and configures the views, and fills them. For every code except "MILON",
 * it loads a web search for the make and code into an embedded WebView; a "MILON" code shows a
 * built-in explanation instead. The WebView is destroyed with the view, and getDate is a
 * standalone static formatting helper.
 */
package com.valsatec.myproject.fragments;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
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

/**
 * The host activity must be MainActivity, because onViewCreated and initToolbar cast the activity
 * to it.
 */
public class IssueDetail extends BaseFragment implements AppConstants {

    AppSession appSession;
    String issueCode = "";
    String issueDescription = "";
    Utilities utilities;
    Context context;
    String lastIssueDate = "";
    /**
     * Static, so one value is shared by every instance, and setValues prints it after "Appear on
     * ".
     */
    static  String lastDate = "";
    String vehicleMake = "";
    private static String dtcUrl = "http://engine-codes.com/search_codes.php?q=";
    private static String dtcMakeUrl = "https://www.autocodes.com/";
    private static String dtcGoogleUrl = "https://www.google.com/search?q=";



    private TextView tvIssueDescription;
    private TextView tvDate;
    private WebView mWebView;
    private TextView tvIssueCode;
    private TextView tvIssueDescriptionFull;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.issue_detail, container, false);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // If there are no arguments, the fields keep their empty defaults. A bundle without
            // "issue_code" leaves issueCode null, and the later issueCode.equals calls would then
            // throw.
            issueCode = bundle.getString("issue_code");
            issueDescription = bundle.getString("issue_description");
            // The make may be null here; loadWebView checks for null and empty before using it.
            vehicleMake = bundle.getString("make");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        context = getActivity();
        appSession = new AppSession(getActivity());
        utilities = Utilities.getInstance(getContext());
        // initToolbar uses issueCode from onCreate, and initView must run before setValues and
        // loadWebView because both use the views it binds.
        initToolbar();
        ((MainActivity) context).hideCar();
        ((MainActivity) context).hideCloud();
        ((MainActivity) context).hidePhone();
        ((MainActivity) context).hideBell();
        ((MainActivity) context).hideDelete();
        ((MainActivity) context).hideSpinner();
        initView(view);
        setValues();
        // "MILON" gets the explanatory text in setValues and no web page.
        if(!issueCode.equals("MILON"))
            loadWebView();
    }

    private void loadWebView() {

        // Loading each link in the same view and returning true keeps navigation inside the
        // WebView rather than handing links to another app.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        // The query is the make, a space, then the code. For example, make "Make" and code "P0301"
        // append "Make P0301", URL-encoded, to the search URL. With no make, nothing loads.
        if(issueCode!=null && vehicleMake!=null && !vehicleMake.equals(""))
            mWebView.loadUrl(dtcGoogleUrl + Uri.encode(vehicleMake + " " + issueCode));

    }

    private void initView(View view) {
        tvIssueCode = view.findViewById(R.id.tv_issue_code);
        tvIssueDescription = view.findViewById(R.id.tv_issue_name);
        tvIssueDescriptionFull = view.findViewById(R.id.tv_issue_description);
        tvDate = view.findViewById(R.id.tv_issue_date);

        mWebView = view.findViewById(R.id.webview);
        WebSettings webSettings = mWebView.getSettings();

        // The initial scale is 100 percent, and overview mode with a wide viewport fits the page
        // width to the screen.
        mWebView.setInitialScale(100);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setMediaPlaybackRequiresUserGesture(true);
        webSettings.setLoadWithOverviewMode(true);

        webSettings.setSupportZoom(true);
        webSettings.setDisplayZoomControls(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setDomStorageEnabled(true);

        // Back history, form data and the cache are cleared each time the view is built. Passing
        // true to clearCache also removes cached files on disk.
        mWebView.clearHistory();
        mWebView.clearFormData();
        mWebView.clearCache(true);
    }


    /**
     * The toolbar title is the issue code, shown with the close-style back button.
     */
    private void initToolbar() {
        ((MainActivity) context).mTitle.setVisibility(View.VISIBLE);
        String title = issueCode;
        ((MainActivity) getActivity()).createBackButtonCross(title);
        ColorDrawable colorDrawable = new ColorDrawable();
        colorDrawable.setColor(getResources().getColor(R.color.white));
    }

    private void setValues() {
        tvIssueDescription.setText(issueDescription);
        // Only "MILON" replaces the full description, with a string resource; other codes keep
        // that view's layout text.
        if (issueCode.equals("MILON"))
            tvIssueDescriptionFull.setText(getResources().getString(R.string.milon_info));
        tvIssueCode.setText(issueCode);
        tvDate.setText("Appear on " + lastDate);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null check covers a view torn down before initView ran.
        if(mWebView!=null)
            mWebView.destroy();
    }

    /**
     * The pattern is interpreted by SimpleDateFormat in the default locale and time zone, and a
     * new formatter is built per call. For example, 0 ms with "yyyy-MM-dd" gives "1970-01-01" on a
     * device set to UTC.
     */
    public static String getDate(long milliSeconds, String dateFormat) {
        // Create a DateFormatter object for displaying date in specified format.
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);

        // Create a calendar object that will convert the date and time value in milliseconds to date.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        return formatter.format(calendar.getTime());
    }
}
