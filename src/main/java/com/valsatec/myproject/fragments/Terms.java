/*
 * Shows a web page given by the url and title arguments inside a WebView, with a back arrow in the
 * header. onCreate reads the arguments, and onViewCreated configures the WebView and loads the
 * URL. Link clicks stay inside the same WebView, and the WebView is destroyed with the view.
 */
package com.valsatec.myproject.fragments;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.valsatec.myproject.R;
import com.valsatec.myproject.util.AppSession;
import com.valsatec.myproject.util.BaseFragment;
import com.valsatec.myproject.util.Utilities;

public class Terms extends BaseFragment implements View.OnClickListener {

    private WebView mWebView;
    private ImageView ivBack;
    private TextView tvTitle;

    /**
     * Defaults that onCreate always overwrites with the url and title arguments; a missing key
     * sets them to null.
     */
    String tcURL = "http://www.vendor.example/tc";
    String title = "Terms";

    //Class
    Context context;
    AppSession appSession;
    Utilities utilities;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.terms_webview, container, false);
        return rootView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null here, so this fragment has to be created with an
        // arguments bundle.
        tcURL = getArguments().getString("url");
        title = getArguments().getString("title");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        context = this.getActivity();
        appSession = new AppSession(this.getActivity());
        utilities = Utilities.getInstance(this.getContext());

        initView(view);
        loadWebView();
    }


    private void loadWebView() {
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link in this view and returning true keeps navigation inside the
                // WebView instead of handing it to another app.
                view.loadUrl(url);
                return true;
            }
        });

        mWebView.loadUrl(tcURL);

    }

    private void initView(View view) {
        ivBack = (ImageView) view.findViewById(R.id.iv_header_back);
        ivBack.setOnClickListener(this);
        tvTitle = (TextView) view.findViewById(R.id.tv_header_title);

        // A null title leaves the layout's own header text in place.
        if (title != null) {
            tvTitle.setText(title);
        }

        mWebView = (WebView) view.findViewById(R.id.webview);

        WebSettings webSettings = mWebView.getSettings();
        mWebView.setInitialScale(100);
        // Scripts, DOM storage, content access and zoom are enabled, while pages loaded from file
        // URLs are denied access to other files and origins.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setPluginState(android.webkit.WebSettings.PluginState.ON);
        webSettings.setMediaPlaybackRequiresUserGesture(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
        webSettings.setDisplayZoomControls(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setDomStorageEnabled(true);

        // History, form data and the cache, including its disk files, are cleared before the first
        // load.
        mWebView.clearHistory();
        mWebView.clearFormData();
        mWebView.clearCache(true);
    }

    private void initToolbar() {
        ColorDrawable colorDrawable = new ColorDrawable();
        colorDrawable.setColor( getResources().getColor( R.color.white ) );
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_header_back:
                // The header back arrow uses the activity's normal back handling, which pops or
                // closes this screen.
                getActivity().onBackPressed();
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Destroying the WebView releases its resources when the view goes away; the null check
        // covers a view that was never set up.
        if (mWebView != null) {
            mWebView.destroy();
        }
    }
}
