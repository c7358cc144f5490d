/*
 * Base activity that ties each screen's lifecycle to the shared ad and analytics instances and
 * forwards events to analytics. When the configured main activity is created, it runs each
 * module's one-time first-activity setup, guarded by that module's flag, and signals that the
 * splash may show. VIP permission requests are granted at once, and triggerRate returns false.
 */
package com.draveto.module.smartapp.base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.draveto.module.smartad.BaseAd;
import com.draveto.module.smartad.SmartAd;
import com.draveto.module.smartanalytics.BaseAnalytics;
import com.draveto.module.smartanalytics.SmartAnalytics;

import java.util.Map;

public abstract class BaseActivity extends AppCompatActivity {

    public interface Listener {
        void onPermissionGranted();
    }

    /**
     * Fetched when the activity object is constructed; the same instance then serves every
     * lifecycle call below.
     */
    private final BaseAd mAd = SmartAd.getInstance();
    private final BaseAnalytics mAnalytics = SmartAnalytics.getInstance();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mAd.onCreate(this);
        mAnalytics.onCreate(this);

        // readyToShowSplash runs on every creation of the main activity, while the init calls run
        // only while their flags are unset.
        if (AppConfig.isMainActivity(this)) {
            if (!SmartAd.isInitedInFirstActivity()) {
                mAd.initInFirstActivity();
                SmartAd.setInitedInFirstActivity();
            }
            SmartAd.readyToShowSplash();
            if (!SmartAnalytics.isInitedInFirstActivity()) {
                mAnalytics.initInFirstActivity();
                SmartAnalytics.setInitedInFirstActivity();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Released in the reverse of the order used in onCreate.
        mAnalytics.onDestroy();
        mAd.onDestroy();
        super.onDestroy();
    }

    public BaseAd getAd() {
        return mAd;
    }

    public void requestVipPermission(Listener listener) {
        requestVipPermission("reward_default", listener);
    }

    /**
     * triggerPoint is not used; a non-null listener is granted immediately and synchronously.
     */
    public void requestVipPermission(String triggerPoint, Listener listener) {
        if (listener != null) {
            listener.onPermissionGranted();
        }
    }

    public void logEvent(String event) {
        mAnalytics.logEvent(event);
    }

    public void logEvent(String event, Map<String, Object> params) {
        mAnalytics.logEvent(event, params);
    }

    public boolean triggerRate(String triggerPoint) {
        return false;
    }
}
