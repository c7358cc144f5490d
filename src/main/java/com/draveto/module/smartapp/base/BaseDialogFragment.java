/*
 * Dialog fragment base that binds the shared ad and analytics instances to the view lifecycle and
 * forwards events to analytics. Unlike BaseActivity, it runs no first-activity setup and never
 * signals the splash.
 */
package com.draveto.module.smartapp.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.draveto.module.smartad.BaseAd;
import com.draveto.module.smartad.SmartAd;
import com.draveto.module.smartanalytics.BaseAnalytics;
import com.draveto.module.smartanalytics.SmartAnalytics;

import java.util.Map;

public class BaseDialogFragment extends DialogFragment {

    private final BaseAd mAd = SmartAd.getInstance();
    private final BaseAnalytics mAnalytics = SmartAnalytics.getInstance();

    public BaseDialogFragment() {
    }

    public BaseDialogFragment(int contentLayoutId) {
        super(contentLayoutId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Hooked into onCreateView rather than onCreate, so the modules follow the view and are
        // released in onDestroyView; requireContext works here because the fragment is attached by
        // this point.
        mAd.onCreate(this);
        mAnalytics.onCreate(requireContext());
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // Reverses the creation order used in onCreateView.
        mAnalytics.onDestroy();
        mAd.onDestroy();
        super.onDestroyView();
    }


    public void requestVipPermission(BaseActivity.Listener listener) {
        requestVipPermission("reward_default", listener);
    }

    /**
     * Behaves like the BaseActivity version: triggerPoint is ignored and a non-null listener is
     * called at once.
     */
    public void requestVipPermission(String triggerPoint, BaseActivity.Listener listener) {
        if (listener != null) {
            listener.onPermissionGranted();
        }
    }

    public BaseAd getAd() {
        return mAd;
    }

    public void logEvent(String event) {
        mAnalytics.logEvent(event);
    }

    public void logEvent(String event, Map<String, Object> params) {
        mAnalytics.logEvent(event, params);
    }

    /**
     * Returns false for every trigger point unless a subclass overrides it.
     */
    public boolean triggerRate(String triggerPoint) {
        return false;
    }
}
