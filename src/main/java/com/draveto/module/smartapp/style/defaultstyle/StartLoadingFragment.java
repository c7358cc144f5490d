/*
 * Runs the startup chain each time the screen resumes. It fetches remote config, refreshes user
 * info when needed, sets up and initialises the ad SDK, and then opens the main activity and
 * finishes. Each step reports through a Listener, and the next step starts only when the previous
 * one reports true. The ad step's result is ignored, and the chain always moves on to the main
 * screen. A step that finds the fragment detached returns without calling back, which stops the
 * chain.
 */
package com.draveto.module.smartapp.style.defaultstyle;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.draveto.module.remoteconfig.RemoteConfig;
import com.draveto.module.smartad.SmartAd;
import com.draveto.module.smartapp.base.AppConfig;
import com.draveto.module.smartapp.base.AppUtils;
import com.draveto.module.smartapp.base.MonitorHelper;
import com.draveto.module.smartapp.style.defaultstyle.user.api.UserHelper;
import com.draveto.module.smartapp.style.defaultstyle.user.data.UserInfo;
import com.draveto.module.smartpref.SmartPref;

import java.net.HttpURLConnection;

/**
 * 应用启动时的loading页面
 */
public class StartLoadingFragment extends Fragment {
    public static final String TAG = "StartLoadingFragment";

    public StartLoadingFragment() {
        super(R.layout.smartapp_defaultstyle_fragment_start_loading);
    }

    @Override
    public void onResume() {
        // Because the chain starts in onResume, returning from the Wi-Fi settings opened below
        // restarts it from the config fetch.
        super.onResume();
        try {
            initRemoteConfigModule(result -> {
                if (result) {
                    // If the user step reports false, the chain stops and this screen stays.
                    initUserModule(result2 -> {
                        if (result2) {
                            initAdModule(result3 -> {
                                gotoMain();
                            });
                        }
                    });
                }
            });
        } catch (Exception e) {
            // An exception thrown while starting the chain is logged, and the screen stays as it
            // is.
            Log.e(TAG, "init failed", e);
        }
    }

    interface Listener {
        void onTaskDone(boolean success);
    }

    private void initRemoteConfigModule(Listener listener) {
        RemoteConfig remoteConfig = new RemoteConfig(requireActivity());
        remoteConfig.update(AppConfig.getAppConfig().remoteConfigUrl,
                AppConfig.getAppConfig().channelName,
                AppUtils.getVersionCode(requireContext()),
                responseCode -> {
                    FragmentActivity activity = getActivity();
                    if (activity == null) {
                        return;
                    }

                    // Codes 200 and 404 both continue the chain. Any other code asks the user what
                    // to do.
                    switch (responseCode) {
                        case HttpURLConnection.HTTP_OK:
                            // fetch config successful, continue other processes
                            listener.onTaskDone(true);
                            break;
                        case HttpURLConnection.HTTP_NOT_FOUND:
                            // config file not found, record event & continue other processes
                            MonitorHelper.reportRemoteConfigNotExists(activity.getApplicationContext());
                            listener.onTaskDone(true);
                            break;
                        default:
                            // fetch config failed, ask the user before continuing
                            if (!activity.isFinishing()) {
                                AlertDialog dialog = new AlertDialog.Builder(activity)
                                        .setCancelable(false)
                                        .setMessage(R.string.smartapp_default_style_network_error_connect_failed)
                                        .setNegativeButton(android.R.string.cancel, (v, i) -> listener.onTaskDone(true))
                                        .setPositiveButton(R.string.smartapp_default_style_network_error_btn_open_settings,
                                                (v, i) -> startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS)))
                                        .create();
                                dialog.show();
                            }
                            break;
                    }
                });
    }

    private void initUserModule(Listener listener) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        Context context = activity.getApplicationContext();
        // The server is queried only when a new server time is needed, and the query's result
        // becomes this step's outcome.
        if (UserInfo.needFetchNewServerTime(context)) {
            UserHelper.queryUserInfo(activity, (result, data) -> {
                listener.onTaskDone(result);
            });
        } else {
            listener.onTaskDone(true);
        }
    }

    private void initAdModule(Listener listener) {
        Context context = getContext();
        if (context == null) {
            return;
        }

        boolean isDisableAdsInIntent = false;
        // Any failure while reading the intent leaves the flag false.
        try {
            isDisableAdsInIntent = requireActivity().getIntent()
                    .getBooleanExtra("disable_ads", false);
        } catch (Exception ignore) {
        }
        // Ads are removed for a VIP user, when the "ads_enabled" pref is false (it defaults to
        // true), or when the intent asks for it. Otherwise they are restored, so an earlier
        // removal does not persist.
        if (UserInfo.isVip(context)
                || !SmartPref.getBoolean(context, "ads_enabled", true)
                || isDisableAdsInIntent) {
            SmartAd.removeAds(context);
        } else {
            SmartAd.restoreAds(context);
        }

        SmartAd.getInstance().initSDK(context, listener::onTaskDone);
    }

    private void gotoMain() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        Intent intent = new Intent(activity, AppConfig.getAppConfig().mainActivityClass);
        // Forwards this activity's result target to the main activity, so the main activity's
        // result reaches the caller that started this one.
        intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        startActivity(intent);
        //防止按返回键时回到此界面
        activity.finish();
        //取消过渡动画
        activity.overridePendingTransition(0, 0);
    }
}
