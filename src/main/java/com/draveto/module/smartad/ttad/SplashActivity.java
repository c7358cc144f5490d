package com.draveto.module.smartad.ttad;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.draveto.module.smartad.SmartAd;

/**
 * Full screen holder of the TTAd splash, started by Ttad.showSplash. It closes once the splash is
 * done or could not load.
 */
public class SplashActivity extends FragmentActivity {

    private Ttad mAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        setContentView(container);

        // Only Ttad starts this screen, so the configured platform is Ttad.
        mAd = (Ttad) SmartAd.getInstance();
        mAd.onCreate(this);
        mAd.loadSplash(container, isLoaded -> finish());
    }

    @Override
    protected void onDestroy() {
        mAd.onDestroy();
        super.onDestroy();
    }
}
