/*
 * Static helpers that read and write typed values in one private SharedPreferences file named
 * "smart_pref". Each call fetches that file through the application context, so any Context may be
 * passed and none is retained. Getters return the caller's default when a key is absent. Setters
 * write synchronously with commit and return its success flag. The key constants name the entries
 * the app keeps in this same file.
 */
package com.draveto.module.smartpref;

import android.content.Context;
import android.content.SharedPreferences;

public class SmartPref {

    private static final String PREF_NAME = "smart_pref";
    public static final String KEY_FIRST_INSTALL_VERSION_CODE = "first_install_version_code";
    // 首次打开应用的时间
    public static final String KEY_FIRST_OPEN_TIMESTAMP = "first_open_timestamp";
    // 首次注册的时间
    public static final String KEY_FIRST_REGISTER_TIMESTAMP = "first_register_timestamp";
    // 首次支付的时间
    public static final String KEY_FIRST_PAY_TIMESTAMP = "first_pay_timestamp";
// google 广告
// false: non-personalized ads, true: personalized ads
public static final String KEY_ADS_USE_PERSONAL_INFO = "ads_use_personal_info";
    // 是否开启广告
    public static final String KEY_ADS_ENABLED = "ads_enabled";
    /**
     * 隐私政策
     */
    public static final String KEY_PRIVACY_POLICY_APPROVED = "privacy_policy_approved";

    public static int getInt(Context context, String key, int defValue) {
        // The application context resolves to the same preferences file as any activity context.
        // Reading a key that was stored with a different type throws ClassCastException.
        SharedPreferences smartSp = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return smartSp.getInt(key, defValue);
    }

    public static boolean setInt(Context context, String key, int value) {
        SharedPreferences smartSp = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = smartSp.edit();
        editor.putInt(key, value);
        // commit blocks the calling thread until the write finishes and returns false if it fails,
        // so callers on the main thread pay for disk I/O.
        return editor.commit();
    }

    public static long getLong(Context context, String key, long defValue) {
        SharedPreferences smartSp = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return smartSp.getLong(key, defValue);
    }

    public static boolean setLong(Context context, String key, long value) {
        SharedPreferences smartSp = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = smartSp.edit();
        editor.putLong(key, value);
        // Returns the commit result, true only once the value is persisted.
        return editor.commit();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        SharedPreferences smartSp = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return smartSp.getBoolean(key, defValue);
    }

    public static boolean setBoolean(Context context, String key, boolean value) {
        SharedPreferences smartSp = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = smartSp.edit();
        editor.putBoolean(key, value);
        return editor.commit();
    }

    public static String getString(Context context, String key, String defValue) {
        SharedPreferences smartSp = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // With a null defValue this returns null for a missing key.
        return smartSp.getString(key, defValue);
    }

    public static boolean setString(Context context, String key, String value) {
        SharedPreferences smartSp = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = smartSp.edit();
        // Passing a null value makes the editor remove the key instead of storing an empty entry.
        editor.putString(key, value);
        return editor.commit();
    }

    public static float getFloat(Context context, String key, float defValue) {
        SharedPreferences smartSp = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // The default is returned only when the key is missing, not when it holds a different
        // type.
        return smartSp.getFloat(key, defValue);
    }

    public static boolean setFloat(Context context, String key, float value) {
        SharedPreferences smartSp = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = smartSp.edit();
        editor.putFloat(key, value);
        return editor.commit();
    }

    /**
     * Distinguishes an unset key from one explicitly set to the default value, for example a
     * boolean that was stored as false.
     */
    public static boolean hasPref(Context context, String key) {
        SharedPreferences smartSp = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // Checks presence only, regardless of the stored value's type.
        return smartSp.contains(key);
    }
}
