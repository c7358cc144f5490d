/*
 * Reads and writes the "smart_pref" preferences file in two ways. The Context-based getters and
 * setters open the file through the application context and commit each edit themselves. The
 * context-free put, putDouble and getDouble go through SPUtils with the same file name and mode.
 * Because both routes use one file, a value saved by one can be read by the other. The key
 * constants are only names for callers; no method here refers to them.
 */
package com.lanbenia.shiwu.pref;

import android.content.Context;
import android.content.SharedPreferences;

import com.blankj.utilcode.util.SPUtils;

import java.util.Set;

public class SmartPref {
    private static final String PREF_NAME = "smart_pref";


    // 隐私条款 privacy_policy
    public static final String KEY_PRIVACY_POLICY = "privacy_policy";


    public static final String AD_BANNER_HOME = "ad_banner_home";
    public static final String AD_BANNER_AI = "ad_banner_ai";
    public static final String AD_BANNER_REMOTE_CONTROL ="ad_banner_remote_control";
    public static final String AD_INTERSTITIAL_HOME2RC = "ad_interstitial_home2rc";
    public static final String AD_INTERSTITIAL_HOME2DT = "ad_interstitial_home2dt";
    public static final String AD_INTERSTITIAL_RETRY_AI = "ad_interstitial_retry_ai";
    public static final String AD_INTERSTITIAL_RC_BACK_HOME = "ad_interstitial_rc_back_home";
    public static final String AD_REWARD_ADD_DEVICE = "ad_reward_add_device";
    public static final String AD_SPLASH_TASK_START = "ad_splash_task_start";
    public static final String AD_INTERSTITIAL_SELECT_AI = "ad_interstitial_select_ai";
    public static final String AD_INTERSTITIAL_EXIT_APP = "ad_interstitial_exit_app";

    public static final String AD_STREAM_CUSTOMIZE_DB_FLOW = "ad_stream_customize_db_flow";

    public static final String AD_SPLASH_STARTAPP = "ad_splash_startapp";

    public static final String KEY_COOKIE = "KEY_COOKIE";

    public static final String KEY_SOLVE_LAST_TIME_CRASHED = "solve_last_time_crashed";


    public static int getInt(Context ctx, String key, int defaultValue) {
        // Each method resolves the file from the application context rather than ctx itself, so
        // any Context from the app reaches the same file; a null ctx throws NullPointerException.
        SharedPreferences sp = ctx.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return sp.getInt(key, defaultValue);
    }

    public static boolean setInt(Context ctx, String key, int value) {
        SharedPreferences sp = ctx.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(key, value);
        // commit writes synchronously, and its boolean, true when the write reached storage, is
        // what every setter here returns.
        return editor.commit();
    }

    public static long getLong(Context ctx, String key, long defaultValue) {
        SharedPreferences sp = ctx.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return sp.getLong(key, defaultValue);
    }

    public static boolean setLong(Context ctx, String key, long value) {
        SharedPreferences sp = ctx.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(key, value);
        return editor.commit();
    }

    public static boolean getBoolean(Context ctx, String key, boolean defaultValue) {
        SharedPreferences sp = ctx.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return sp.getBoolean(key, defaultValue);
    }

    public static boolean setBoolean(Context ctx, String key, boolean value) {
        SharedPreferences sp = ctx.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key, value);
        return editor.commit();
    }

    /**
     * A key stored as another type, such as an int via setInt, makes getString throw
     * ClassCastException.
     */
    public static String getString(Context ctx, String key, String defaultValue) {
        SharedPreferences sp = ctx.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return sp.getString(key, defaultValue);
    }

    public static boolean setString(Context ctx, String key, String value) {
        SharedPreferences sp = ctx.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        return editor.commit();
    }

    public static boolean setStringSet(Context ctx, String key, Set<String> values) {
        SharedPreferences sp = ctx.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Each call replaces the whole stored set for key; there is no per-item add.
        editor.putStringSet(key, values);
        return editor.commit();
    }

    public static Set<String> getStringSet(Context ctx, String key) {
        SharedPreferences sp = ctx.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // null, not an empty set, is returned when the key has never been stored, so callers must
        // check for it.
        return sp.getStringSet(key, null);
    }

    public static boolean removeKey(Context ctx, String key) {
        SharedPreferences sp = ctx.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(key);
        // After removal the getters return their defaultValue again for this key.
        return editor.commit();
    }

    /**
     * 获取 SPUtil
     *
     */
    public static SPUtils getSPUtils() {
        // Same file name and MODE_PRIVATE as the Context methods above, so both access paths share
        // one store.
        return SPUtils.getInstance(PREF_NAME, Context.MODE_PRIVATE);
    }

    // 保存数据的方法，我们需要拿到保存数据的具体类型，然后根据类型调用不同的保存方法

    public static void put(final String key, final long value) {
        // The true argument makes SPUtils commit synchronously, matching the Context setters,
        // though nothing is returned.
        getSPUtils().put(key, value, true);
    }

    public static void put(final String key, final String value) {
        getSPUtils().put(key, value, true);
    }

    public static void put(final String key, final int value) {
        getSPUtils().put(key, value, true);
    }

    public static void put(final String key, final boolean value) {
        getSPUtils().put(key, value, true);
    }

    public static void putDouble(final String key, final double value) {
        // Saved as text, for example 0.75 as "0.75"; getString would return that text, and
        // getDouble parses it back.
        getSPUtils().put(key, String.valueOf(value), true);
    }

    public static double getDouble(final String key) {
        // An absent key reads as "0", giving 0.0; non-numeric text under the key throws
        // NumberFormatException.
        return Double.valueOf(getSPUtils().getString(key, "0"));
    }
}
