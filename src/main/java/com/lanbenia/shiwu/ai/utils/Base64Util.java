/*
 * Encodes bytes as Base64 text through the Android Base64 class.
 */
package com.lanbenia.shiwu.ai.utils;

import android.util.Base64;

public class Base64Util {

    /**
     * 不换行的标准Base64, 用于表单提交
     */
    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
