/*
 * Main screen that preloads the home and exit ad popups when created. It shows the home popup once
 * the popup has loaded and the screen is resumed. On a back press it offers a rating prompt first,
 * then the exit popup, and only then lets the activity close.
 */
package com.draveto.module.smartapp.style.defaultstyle;

import android.os.Bundle;
import android.os.Handler;

public class DefaultStyleMainActivity extends DefaultStyleBaseActivity {

    public static final String RATE_CONDITION_EXIT_APP = "rate_condition_exit_app";
    public static final String AD_POPUP_HOMEPAGE = "ad_popup_home_page";
    public static final String AD_POPUP_EXIT_APP = "ad_popup_exit_app";

    /**
     * Bound to the thread running onCreate, so the delayed showPopup runs there too.
     */
    private final Handler handler = new Handler();

    private boolean isPopupReady;
    private boolean isPopupLoaded;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        isPopupReady = false;
        isPopupLoaded = false;
        getAd().loadPopup(AD_POPUP_EXIT_APP);
        getAd().loadPopup(AD_POPUP_HOMEPAGE, result -> {
            isPopupLoaded = true;
            // 短暂延迟后再展示
            handler.postDelayed(DefaultStyleMainActivity.this::showPopup, 200);
        });
    }

    // 页面可见且广告已加载时才展示首页弹窗
    private void showPopup() {
        if (isFinishing()) {
            return;
        }
        // The load callback and onResume each set one flag and call in, so whichever comes last
        // shows the popup. Every later resume asks to show it again.
        if (isPopupReady && isPopupLoaded) {
            getAd().showPopup(AD_POPUP_HOMEPAGE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        isPopupReady = true;
        showPopup();
    }

    @Override
    protected void onPause() {
        // The flag is cleared before the super call, so a delayed showPopup arriving while the
        // screen is paused does nothing.
        isPopupReady = false;
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        if (triggerRate(RATE_CONDITION_EXIT_APP)) {
            return;
        }

        // A shown exit popup consumes the back press; otherwise default back handling runs.
        boolean showed = getAd().showPopup(AD_POPUP_EXIT_APP, result -> {});
        if (!showed) {
            super.onBackPressed();
        }
    }
}
