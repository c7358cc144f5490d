/*
 * Static helpers over the "ir_data_pref" preferences file through SPUtils; every put passes true
 * so the write is committed synchronously.
 */
package com.lanbenia.shiwu.pref;

import android.content.Context;

import com.blankj.utilcode.util.SPUtils;

public class DataPref {

    private static final String PREF_NAME = "ir_data_pref";

    // 空调最后一次状态 key
    public static final String KEY_AIR_STATE = "KEY_AIR_STATE";

    public static final String KEY_DEVICE_ADDED_LIST_JSON = "KEY_DEVICE_ADDED_LIST_JSON";

    /**
     * Builds per-device keys: ("KEY_AIR_STATE", "abc") gives "KEY_AIR_STATE_abc".
     */
    public static String deviceCombineKey(String key, String deviceUUID) {
        return String.format("%s_%s", key, deviceUUID);
    }

    /**
     * 获取 SPUtil
     *
     */
    public static SPUtils getSPUtils() {
        return SPUtils.getInstance(PREF_NAME, Context.MODE_PRIVATE);
    }

    // 保存数据的方法，我们需要拿到保存数据的具体类型，然后根据类型调用不同的保存方法

    public static void put(final String key, final long value) {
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

    /**
     * Doubles are kept as their String.valueOf text, such as "2.5", and read back only by
     * getDouble.
     */
    public static void putDouble(final String key, final double value) {
        getSPUtils().put(key, String.valueOf(value), true);
    }

    public static double getDouble(final String key) {
        // A missing key yields "0" and so 0.0; a stored value that is not numeric text makes
        // Double.valueOf throw NumberFormatException.
        return Double.valueOf(getSPUtils().getString(key, "0"));
    }

}
