package com.draveto.module.smartapp.base;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.draveto.module.remoteconfig.RemoteConfig;
import com.draveto.module.smartpref.SmartPref;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Decides whether the rate prompt is due at a trigger point. The remote "rate_config" lists the
 * points, e.g. {"position_list":[{"position":"rate_condition_exit_app","max_times":1}]}; each point
 * prompts at most max_times (default 1) times.
 */
public class RateUs {
    public static final String TAG = "RateUs";

    private static final String PREF_TIMES_PREFIX = "rate_times_";

    /**
     * True means the prompt should be shown now; the showing is counted at once. Without the
     * config, for unlisted points, or when the app hides rating, it is false.
     */
    public static boolean trigger(Context context, String position) {
        if (!AppConfig.getAppConfig().showRateUs) {
            return false;
        }

        String jsonText = RemoteConfig.getConfigParams(context, RemoteConfig.KEY_RATE_CONFIG);
        if (TextUtils.isEmpty(jsonText)) {
            return false;
        }

        int maxTimes = 0;
        try {
            JSONObject json = new JSONObject(jsonText);
            if (json.has("position_list")) {
                JSONArray array = json.getJSONArray("position_list");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    if (item.getString("position").equals(position)) {
                        maxTimes = item.optInt("max_times", 1);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "parse rate config failed", e);
            return false;
        }

        String key = PREF_TIMES_PREFIX + position;
        int times = SmartPref.getInt(context, key, 0);
        if (times >= maxTimes) {
            return false;
        }
        SmartPref.setInt(context, key, times + 1);
        return true;
    }
}
