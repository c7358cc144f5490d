/*
 * Application that stores itself for a static context and supplies an AppConfig naming
 * MainActivity as the main screen. It also keeps per-item popup-ad flags for three grids. Each
 * getter and setter pair reads and writes one sparse array keyed by grid position, and the flags
 * live only in memory.
 */
package com.lanbenia.shiwu;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseBooleanArray;

import com.draveto.module.smartad.BaseAd;
import com.draveto.module.smartapp.app.QXApplication;
import com.draveto.module.smartapp.base.AppConfig;

public class MyApp extends QXApplication {

    private static MyApp sInstance;
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    // Per grid item: true while a popup ad is still due before the item opens.
    private static final SparseBooleanArray sAdRewardAiDiscern = new SparseBooleanArray();
    private static final SparseBooleanArray sAdRewardPhotoEffects = new SparseBooleanArray();
    private static final SparseBooleanArray sAdRewardPhotoEnhance = new SparseBooleanArray();

    @Override
    public void onCreate() {
        // Set before super.onCreate, so getContext already returns this app while the base class
        // starts up.
        sInstance = this;
        com.blankj.utilcode.util.Utils.init(this);
        super.onCreate();
    }

    @Override
    public AppConfig getAppConfig() {
        // A new AppConfig is built on every call rather than cached.
        AppConfig appConfig = new AppConfig(this);
        appConfig.mainActivityClass = MainActivity.class;
        return appConfig;
    }

    public static Context getContext() {
        return sInstance;
    }

    public static void runOnUiThread(Runnable runnable) {
        sMainHandler.post(runnable);
    }

    public static void loadPopup(BaseAd ad, String position) {
        ad.loadPopup(position);
    }

    public static boolean getAdRewardAiDiscernItem(int position) {
        // Unset positions default to true, so every item needs the ad until its flag is set to
        // false; position 5 returns true before any put.
        return sAdRewardAiDiscern.get(position, true);
    }

    public static void setAdRewardAiDiscernItem(int position, boolean due) {
        sAdRewardAiDiscern.put(position, due);
    }

    public static boolean getAdRewardPhotoEffects(int position) {
        return sAdRewardPhotoEffects.get(position, true);
    }

    public static void setAdRewardPhotoEffects(int position, boolean due) {
        sAdRewardPhotoEffects.put(position, due);
    }

    public static boolean getAdRewardPhotoEnhance(int position) {
        return sAdRewardPhotoEnhance.get(position, true);
    }

    public static void setAdRewardPhotoEnhance(int position, boolean due) {
        sAdRewardPhotoEnhance.put(position, due);
    }
}
