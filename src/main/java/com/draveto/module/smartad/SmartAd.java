package com.draveto.module.smartad;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Entry point of the ad module. Each getInstance() builds a new BaseAd of AdConfig.refClass, so
 * every screen owns its ads. The enabled state lives in memory; callers keep the "ads_enabled"
 * pref and apply it at start. Once readyToShowSplash was called, a return of the app to the
 * foreground shows the splash.
 */
public class SmartAd {

    public static final String ACTION_ADS_REMOVED = "com.draveto.module.smartad.ACTION_ADS_REMOVED";

    private static AdConfig sAdConfig = new AdConfig();
    private static boolean sAdsEnable = true;
    private static boolean sInitedInFirstActivity = false;
    private static boolean sReadyToShowSplash = false;

    private static BaseAd sAppAd = null;
    private static Application.ActivityLifecycleCallbacks sLifecycleCallbacks = null;
    private static int sStartedActivities = 0;

    public static void config(AdConfig config) {
        sAdConfig = config;
    }

    public static BaseAd getInstance() {
        try {
            BaseAd ad = sAdConfig.refClass.getDeclaredConstructor().newInstance();
            ad.config(sAdConfig);
            return ad;
        } catch (Exception e) {
            throw new IllegalStateException("SmartAd: cannot create " + sAdConfig.refClass, e);
        }
    }

    public static void appCreated(Application application) {
        // A new process starts with ads on, no started activity and no main screen yet.
        sAdsEnable = true;
        sStartedActivities = 0;
        sReadyToShowSplash = false;
        sAppAd = getInstance();
        sAppAd.initInApp(application);

        sLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // 从后台回到前台时展示开屏广告
                if (sStartedActivities++ == 0 && sReadyToShowSplash) {
                    BaseAd ad = getInstance();
                    if (ad.isSplashEnable(activity)) {
                        ad.showSplash(activity);
                    }
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                sStartedActivities--;
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        };
        application.registerActivityLifecycleCallbacks(sLifecycleCallbacks);
    }

    public static void appTerminated(Application application) {
        if (sLifecycleCallbacks != null) {
            application.unregisterActivityLifecycleCallbacks(sLifecycleCallbacks);
            sLifecycleCallbacks = null;
        }
        if (sAppAd != null) {
            sAppAd.onDestroy();
            sAppAd = null;
        }
    }

    public static boolean isAdsEnable() {
        return sAdsEnable;
    }

    /**
     * Ads loaded from now on fail; the ones on screen are hidden by their owners on the broadcast.
     */
    public static void removeAds(Context context) {
        sAdsEnable = false;
        LocalBroadcastManager.getInstance(context.getApplicationContext())
                .sendBroadcast(new Intent(ACTION_ADS_REMOVED));
    }

    /**
     * Lets the next loads show ads again.
     */
    public static void restoreAds(Context context) {
        sAdsEnable = true;
    }

    public static boolean isInitedInFirstActivity() {
        return sInitedInFirstActivity;
    }

    public static void setInitedInFirstActivity() {
        sInitedInFirstActivity = true;
    }

    /**
     * Called once the main screen exists; from then on the splash may show.
     */
    public static void readyToShowSplash() {
        sReadyToShowSplash = true;
    }
}
