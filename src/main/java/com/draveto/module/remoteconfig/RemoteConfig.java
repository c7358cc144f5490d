/*
 * Fetches a JSON config for this app's package, channel and version, and caches each top-level key
 * in the "remote_config" SharedPreferences file. The static getters then read that file with any
 * Context. update() starts a ReadRemoteTextThread, moves back to the activity's UI thread, stores
 * the parsed values, then notifies the listener. Keys from earlier fetches are never removed, so a
 * key dropped from the remote file keeps its last value.
 */
package com.draveto.module.remoteconfig;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Iterator;
import java.util.Locale;

import org.json.JSONObject;

public class RemoteConfig {

    // param count
    public static final String KEY_PARAM_COUNT = "param_count";


    // ads
    public static final String KEY_ADS_CONFIG = "ads_config";

    // rate
    public static final String KEY_RATE_CONFIG = "rate_config";

    // analytics
    public static final String KEY_ANALYTICS_CONFIG = "analytics_config";

    // pay
    public static final String KEY_PAY_CONFIG = "pay_config";
    // vip
    public static final String KEY_VIP_CONFIG = "vip_config";
    public static final String KEY_REQUEST_VIP_PERMISSION_CONFIG = "request_vip_permission_config";

    private static final String PREF_NAME = "remote_config";
    private static final String TRUE = "true";

    private final Activity mActivity;
    private final Context mContext;

    public RemoteConfig(Activity activity) {
        mActivity = activity;
        mContext = activity.getApplicationContext();
    }

    public void update(String baseUrl, String channelName, int versionCode) {
        update(baseUrl, channelName, versionCode,null);
    }

    public void update(String baseUrl, String channelName, int versionCode, Listener listener) {
        // For baseUrl "B", package "p.q", channel "c" and version 7 this builds "B/p.q/c_7.json".
        // Locale.US keeps the number in ASCII digits.
        String url = String.format(Locale.US, "%s/%s/%s_%d.json", baseUrl, mContext.getPackageName(), channelName, versionCode);
        ReadRemoteTextThread thread = new ReadRemoteTextThread(url, (int code, String text) -> {
            // The thread calls back off the main thread, so storing and notifying are posted to
            // the UI thread. The listener gets the code even when nothing was stored, for example
            // on -1 or a non-200 status.
            mActivity.runOnUiThread(() -> {
                if (!TextUtils.isEmpty(text)) {
                    updateParams(text);
                }
                if (listener != null) {
                    listener.onTaskDone(code);
                }
            });
        });
        thread.start();
    }

    /**
     * Each value is written as a string and counted. If the JSON breaks partway, keys already put
     * are still applied and the count covers only them, and invalid text stores only a count of 0.
     * apply() updates memory at once and writes to disk asynchronously.
     */
    private void updateParams(String jsonText) {
        SharedPreferences.Editor editor = mContext.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
        int count = 0;
        try {
            JSONObject jsonObject = new JSONObject(jsonText);
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                String value = jsonObject.getString(key);
                editor.putString(key, value);
                ++count;
            }
        } catch (Exception ignore) {
        }

        editor.putInt(KEY_PARAM_COUNT, count);
        editor.apply();
    }

    public static int getParamCount(Context context) {
        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(KEY_PARAM_COUNT, 0);
    }

    public static boolean isParamTrue(Context context, String key) {
        return isParamTrue(context, key, false);
    }

    public static boolean isParamTrue(Context context, String key, boolean defaultValue) {
        String value = getConfigParams(context, key);
        if (TextUtils.isEmpty(value)) {
            return defaultValue;
        }
        // Only the exact string "true" counts; "TRUE" or "1" give false, not the default.
        return TRUE.equals(value);
    }

    public static String getConfigParams(Context context, String key) {
        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // An empty stored string is treated the same as a missing key and yields null.
        String value = sharedPreferences.getString(key, "");
        if (!TextUtils.isEmpty(value)) {
            return value;
        }
        return null;
    }

    public static String getConfigParams(Context context, String key, String defaultValue) {
        String value = getConfigParams(context, key);
        if (TextUtils.isEmpty(value)) {
            return defaultValue;
        }
        return value;
    }

    public static boolean hasParam(Context context, String key) {
        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // Unlike getConfigParams, this is true for a key stored with an empty value.
        return sharedPreferences.contains(key);
    }

    public interface Listener {
        void onTaskDone(int code);
    }

}
