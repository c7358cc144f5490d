/*
 * Loads AppConfig.feedBackUrl into the layout's WebView and shows the loading view from each page
 * start until that page finishes. The host activity, such as SmartFragmentActivity, asks
 * onBackPressed() first, and it takes the press while the WebView has history.
 */
package com.draveto.module.smartapp.style.defaultstyle;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draveto.module.smartapp.base.AppConfig;
import com.draveto.module.smartapp.base.BaseFragment;

/**
 * The feedback form is a web page at AppConfig.feedBackUrl; back steps through its history first.
 */
public class DefaultStyleFeedbackFragment extends BaseFragment {

    /**
     * Kept for onBackPressed(); it is null until onViewCreated runs.
     */
    private WebView mWebView;

    public DefaultStyleFeedbackFragment() {
        super(R.layout.activity_smartapp_webpage);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mWebView = view.findViewById(R.id.web_view);
        View loadingView = view.findViewById(R.id.loading);

        // Each navigation, including links followed inside the page, shows the loading view at
        // start and hides it when the page finishes.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                loadingView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                loadingView.setVisibility(View.GONE);
            }
        });
        // Form pages need scripts and local storage.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);

        mWebView.loadUrl(AppConfig.getAppConfig().feedBackUrl);
    }

    @Override
    public boolean onBackPressed() {
        // Returning false lets the host close normally. Before the view exists, mWebView is null
        // and the press is not taken.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return false;
    }
}
