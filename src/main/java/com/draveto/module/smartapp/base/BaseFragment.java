/*
 * Fragment base that binds ad and analytics to the view lifecycle. Unlike BaseActivity, it runs
 * the one-time first-activity setup on its first view creation, whichever screen hosts it. So a
 * fragment whose view is created before the main activity's onCreate can trigger the setup first.
 * Back presses and rating triggers report false by default.
 */
package com.draveto.module.smartapp.base;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.draveto.module.smartad.BaseAd;
import com.draveto.module.smartad.SmartAd;
import com.draveto.module.smartanalytics.BaseAnalytics;
import com.draveto.module.smartanalytics.SmartAnalytics;

import java.util.Map;

public abstract class BaseFragment extends Fragment {

    private final BaseAd mAd = SmartAd.getInstance();
    private final BaseAnalytics mAnalytics = SmartAnalytics.getInstance();

    public BaseFragment() {
    }

    public BaseFragment(int contentLayoutId) {
        super(contentLayoutId);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mAd.onCreate(this);
        // Here readyToShowSplash fires only together with the first ad init, whereas BaseActivity
        // calls it on every main-activity creation.
        if (!SmartAd.isInitedInFirstActivity()) {
            mAd.initInFirstActivity();
            SmartAd.readyToShowSplash();
            SmartAd.setInitedInFirstActivity();
        }

        mAnalytics.onCreate(requireContext());
        // This guard shares its flag with BaseActivity, so whichever reaches it first performs the
        // analytics init, and the other skips it.
        if (!SmartAnalytics.isInitedInFirstActivity()) {
            mAnalytics.initInFirstActivity();
            SmartAnalytics.setInitedInFirstActivity();
        }
    }

    @Override
    public void onDestroyView() {
        // Released in the reverse of the order used in onViewCreated.
        mAnalytics.onDestroy();
        mAd.onDestroy();
        super.onDestroyView();
    }

    public BaseAd getAd() {
        return mAd;
    }

    public void requestVipPermission(BaseActivity.Listener listener) {
        requestVipPermission("reward_default", listener);
    }

    /**
     * triggerPoint is not used; a non-null listener is granted immediately.
     */
    public void requestVipPermission(String triggerPoint, BaseActivity.Listener listener) {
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

    /**
     * Returns false unless a subclass overrides it to report the back press as handled.
     */
    public boolean onBackPressed() {
        return false;
    }

    public boolean triggerRate(String triggerPoint) {
        return false;
    }
}
