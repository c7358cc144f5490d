/*
 * Abstract base for one ad platform. Subclasses implement the position-based banner, popup,
 * reward, native and splash calls, and the overloads here fill in default positions such as
 * "popup_default" or "reward_default" and null listeners before delegating to them. onCreate must
 * run before any method that uses mActivity, such as the personal-info setting or loadNative
 * without a width, because until then mActivity is null. config() only stores the AdConfig for
 * subclasses to read.
 */
package com.draveto.module.smartad;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.draveto.module.smartpref.SmartPref;
import com.draveto.module.utils.Utils;

abstract public class BaseAd {

    protected FragmentActivity mActivity;
    protected AdConfig mAdConfig;

    protected enum FakeResult {
        DEFAULT,
        ALWAYS_SUCCESS,
        ALWAYS_FAILED
    }
    /**
     * Starts as ALWAYS_SUCCESS until setFakeResult changes it.
     */
    protected FakeResult mFakeResult = FakeResult.ALWAYS_SUCCESS;
    public void setFakeResult(FakeResult fakeResult) {
        mFakeResult = fakeResult;
    }

    public void onDestroy() {
    }

    public void initInApp(Application application) {
    }

    public abstract String getPlatformName();

    public void config(AdConfig config) {
        mAdConfig = config;
    }

    public void initInFirstActivity() {
    }

    /**
     * The default reports success at once on the calling thread, and a null listener is allowed.
     */
    public void initSDK(Context context, InitSDKListener listener) {
        // default return true
        if (listener != null) {
            listener.onTaskDone(true);
        }
    }

    public void setAdsUsePersonalInfo(boolean usePersonalInfo) {
        SmartPref.setBoolean(mActivity.getApplicationContext(), SmartPref.KEY_ADS_USE_PERSONAL_INFO, usePersonalInfo);
    }

    public boolean isAdsUsePersonalInfo() {
        // Defaults to true when the preference has never been set.
        return SmartPref.getBoolean(mActivity.getApplicationContext(), SmartPref.KEY_ADS_USE_PERSONAL_INFO, true);
    }

    public void onCreate(FragmentActivity activity) {
        mActivity = activity;
    }

    public void onCreate(Fragment fragment) {
        // requireActivity throws if the fragment is not attached, so call this only after
        // attachment.
        onCreate(fragment.requireActivity());
    }

    public abstract void loadBanner(String position, ViewGroup container);

    public void loadBanner(ViewGroup container) {
        loadBanner("banner_default", container);
    }

    public abstract void loadPopup(String position, LoadPopupListener listener);

    public void loadPopup(String position) {
        loadPopup(position, null);
    }

    public void loadPopup() {
        loadPopup("popup_default", null);
    }

    public abstract boolean showPopup(String position, ShowPopupListener listener);

    public boolean showPopup(String position) {
        return showPopup(position, null);
    }

    public boolean showPopup() {
        return showPopup("popup_default", null);
    }

    public abstract boolean isRewardEnable(String position);

    public boolean isRewardEnable() {
        return isRewardEnable("reward_default");
    }

    public abstract void loadReward(String position, LoadRewardListener listener);

    public void loadReward(LoadRewardListener listener) {
        loadReward("reward_default", listener);
    }

    public void loadReward(String position) {
        loadReward(position, null);
    }

    public void loadReward() {
        loadReward("reward_default", null);
    }

    public abstract boolean showReward(String position, ShowRewardListener listener);

    public boolean showReward(String position) {
        return showReward(position, null);
    }

    public boolean showReward(ShowRewardListener listener) {
        return showReward("reward_default", listener);
    }

    public boolean showReward() {
        return showReward("reward_default", null);
    }

    public abstract void loadNative(String position, int flowWidth, int count, LoadNativeListener listener);

    public void loadNative(String position, int count, LoadNativeListener listener) {
        // The flow width defaults to the screen width of mActivity, so onCreate must have run.
        loadNative(position, Utils.getScreenWidth(mActivity), count, listener);
    }

    public void loadNative(String position, LoadNativeListener listener) {
        // The count defaults to 1 when not given.
        loadNative(position, 1, listener);
    }

    public void loadNative(LoadNativeListener listener) {
        // With no position, the "native_default" slot is loaded.
        loadNative("native_default", 1, listener);
    }

    public abstract boolean isSplashEnable(String position, Activity activity);

    public boolean isSplashEnable(Activity activity) {
        // With no position, the "splash_default" slot is checked.
        return isSplashEnable("splash_default", activity);
    }

    public abstract boolean showSplash(Activity activity);

}
