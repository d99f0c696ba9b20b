/*
 * Shows a shop link passed in the fragment arguments. When the link text contains "png", "jpg" or
 * "jpeg", Picasso loads it into the banner image at a fixed size. Otherwise the link opens in the
 * WebView, links stay inside it, and tapping the banner opens AdWebview with bannerURL. onCreate
 * reads the arguments before onViewCreated, whose initView and load steps depend on shop_weblink.
 * While the WebView has focus, the back key steps back through its history before the host handles
 * it.
 */
package com.valsatec.myproject.fragments;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.valsatec.myproject.R;
import com.valsatec.myproject.activity.MainActivity;
import com.valsatec.myproject.util.AppConstants;
import com.valsatec.myproject.util.AppSession;
import com.valsatec.myproject.util.BaseFragment;
import com.valsatec.myproject.util.Utilities;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class Shopwebview extends BaseFragment implements View.OnClickListener, AppConstants {

    Context context;
    AppSession appSession;
    Utilities utilities;

    private String shop_id, ad_url;

    private WebView mWebView;
    private ImageView ivAdBanner;

    static String lastDate = "";
    private TextView tvDate, tvSearch;
    /**
     * Replaced in onCreate by a non-empty banner_ad_url argument; it is the address handed to
     * AdWebview.
     */
    private String bannerURL = "https://www.mechanic.example";
    /**
     * Starts empty so the contains checks work without a "URL" argument; an empty link counts as
     * not an image and is loaded in the WebView.
     */
    private String shop_weblink = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.shopwebview, container, false);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if(bundle != null) {
            if(bundle.containsKey("URL")) {
                shop_weblink = bundle.getString("URL");
            }
            if(bundle.containsKey("shop_id")) {
                //getting id
                shop_id = bundle.getString("shop_id");
            }
            if(bundle.containsKey("banner_ad_url")) {
                ad_url = bundle.getString("banner_ad_url");
            }
            // A null or empty banner_ad_url leaves the default bannerURL in place.
            if(ad_url!=null && !ad_url.isEmpty()) {
                this.bannerURL = ad_url;
            }
        }
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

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
        // initView assigns mWebView, so it must run before the key listener below is attached.
        initView(view);

        mWebView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_DOWN is handled, so one press steps back once. Returning false when
                // there is no history lets the host handle back.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (mWebView.canGoBack()) {
                        mWebView.goBack();
                        return true;
                    }
                    return false;
                }
                return false;
            }
        });

        setValues();
        // The check is a case-sensitive substring match: a link ending ".png" is shown as an
        // image, while ".PNG" goes to the WebView.
        if(!shop_weblink.contains("png") && !shop_weblink.contains("jpg") && !shop_weblink.contains("jpeg")) {
            loadWebView();
        }
    }

    private void loadWebView() {
        mWebView.setWebViewClient(new WebViewClient() {
            // Loads every followed link in this same WebView instead of handing it to another app.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

        mWebView.loadUrl(shop_weblink);
    }

    private void setValues() {
    }

    private void initView(View view) {
        ivAdBanner = (ImageView) view.findViewById(R.id.iv_shopview_ad_banner);

        // Only web pages make the banner clickable; in the image case the banner shows the image
        // itself.
        if(!shop_weblink.contains("png") && !shop_weblink.contains("jpg") && !shop_weblink.contains("jpeg")){
            ivAdBanner.setOnClickListener(this);
        }else {
            ViewGroup.LayoutParams params2 = ivAdBanner.getLayoutParams();
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);

            int width=300;
            int height=400;
            // LayoutParams sizes are pixels, so the banner is fixed at 300 by 400 pixels whatever
            // the screen density.
            params2.width=width;
            params2.height=height;
            ivAdBanner.setLayoutParams(params2);
            ivAdBanner.requestLayout();
            Log.i(getClass().getName(), "shop_weblink =" + shop_weblink);
            Picasso.with(context).load(shop_weblink).into(ivAdBanner);
        }

        mWebView = (WebView) view.findViewById(R.id.shopwebview);
        WebSettings webSettings = mWebView.getSettings();
        // Starts at 100 percent scale. The zoom and wide-viewport settings below let the user zoom
        // from there.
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

        // Clears history, form data and the cache, including disk files because of true, each time
        // the view is built.
        mWebView.clearHistory();
        mWebView.clearFormData();
        mWebView.clearCache(true);
    }

    private void initToolbar() {
        ((MainActivity) context).mTitle.setVisibility(View.VISIBLE);
        ((MainActivity) getActivity()).createBackButton("Back Button");
        ColorDrawable colorDrawable = new ColorDrawable();
        colorDrawable.setColor(getResources().getColor(R.color.white));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_shopview_ad_banner:
                Fragment fragment = new AdWebview();
                Bundle bundle = new Bundle();
                bundle.putString("description", "Advertisement");
                // Uses the session's bottom-banner URL only when bannerURL is null or empty.
                if(bannerURL!=null && bannerURL!="" && !bannerURL.isEmpty()) {
                    bundle.putString("url", bannerURL);
                } else {
                    bundle.putString("url", appSession.getUrls().getResult().getAppdBottomBannerUrl());
                }
                fragment.setArguments(bundle);
                replaceFragmentWithBack(R.id.container, fragment, "AdWebview", "Shopwebview");
                break;
        }
    }

    /**
     * Formats milliseconds with the given SimpleDateFormat pattern in the default time zone and
     * locale; an invalid pattern throws IllegalArgumentException.
     */
    public static String getDate(long milliSeconds, String dateFormat) {
        // Create a DateFormatter object for displaying date in specified format.
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);

        // Create a calendar object that will convert the date and time value in milliseconds to date.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        return formatter.format(calendar.getTime());
    }

    public void onDestroyView() {
        super.onDestroyView();
        if (mWebView != null) {
            // Releases the WebView when the view is torn down; the null check covers a view that
            // never reached initView.
            mWebView.destroy();
        }
    }
}
