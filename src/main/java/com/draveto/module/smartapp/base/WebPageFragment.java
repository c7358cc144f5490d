/*
 * Fragment that shows either a URL or an HTML string taken from its arguments in a WebView,
 * showing a loading view while each page loads.
 */
package com.draveto.module.smartapp.base;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

public class WebPageFragment extends Fragment {
    public static final String EXTRA_URL = "extra_url";
    public static final String EXTRA_DATA = "extra_data";

    private WebView mWebView;
    private View mLoadingView;

    /**
     * The Fragment base inflates this layout resource, so onViewCreated can look up the web view
     * and loading views in it.
     */
    public WebPageFragment() {
        super(R.layout.activity_smartapp_webpage);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mWebView = view.findViewById(R.id.web_view);
        mLoadingView = view.findViewById(R.id.loading);

        // The client is installed before loadPage so the first load's callbacks reach the loading
        // view. Every later navigation shows the view again, and each finished page hides it.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                mLoadingView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                mLoadingView.setVisibility(View.GONE);
            }
        });

        // Lets the WebView open file: URLs, for example when one is passed as EXTRA_URL.
        mWebView.getSettings().setAllowFileAccess(true);

        loadPage();
    }

    /**
     * EXTRA_URL wins: a non-empty URL is loaded and EXTRA_DATA is ignored. With no arguments, or
     * with both values empty, nothing is loaded.
     */
    private void loadPage() {
        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }

        String url = bundle.getString(EXTRA_URL);
        if (!TextUtils.isEmpty(url)) {
            mWebView.loadUrl(url);
            return;
        }

        String data = bundle.getString(EXTRA_DATA);
        if (!TextUtils.isEmpty(data)) {
            // A null base URL makes WebView use about:blank as the base, so relative links inside
            // the data have no site to resolve against.
            mWebView.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);
        }
    }
}
