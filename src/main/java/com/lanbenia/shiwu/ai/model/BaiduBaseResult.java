/*
 * Common base of the AI reply models: the error fields decide success and token expiry, and
 * formatNameScore builds result text. Subclasses override getImgDesc or getAfterImg, which return
 * null here.
 */
package com.lanbenia.shiwu.ai.model;

import android.graphics.Bitmap;

import java.util.Locale;

/**
 * 百度AI接口返回的公共部分, 出错时带error_code和error_msg
 */
public class BaiduBaseResult {
    // 110: token无效, 111: token过期
    private static final int ERROR_TOKEN_INVALID = 110;
    private static final int ERROR_TOKEN_EXPIRED = 111;

    protected static final String NOT_RECOGNIZED = "未能识别出结果";

    private int error_code;
    private String error_msg;

    public boolean isSuccessful() {
        // Zero means success, so a reply with no error_code field also counts as successful.
        return error_code == 0;
    }

    public boolean isTokenExpired() {
        return error_code == ERROR_TOKEN_INVALID || error_code == ERROR_TOKEN_EXPIRED;
    }

    public int getErrorCode() {
        return error_code;
    }

    public String getErrorMsg() {
        return error_msg;
    }

    /**
     * 识别结果名称加可信度, 如 "金毛犬\n可信度：93%", 可信度不是数字时只给名称
     */
    protected static String formatNameScore(String name, String score) {
        try {
            // score is a fraction: 0.934 times 100 is 93.4, which %.0f rounds to 93, followed by a
            // literal percent sign. A null score makes parseDouble throw NullPointerException.
            return String.format(Locale.CHINA, "%s\n可信度：%.0f%%", name, Double.parseDouble(score) * 100);
        } catch (NumberFormatException | NullPointerException e) {
            return name;
        }
    }

    /**
     * 识别类接口的结果文字, 由子类给出
     */
    public String getImgDesc() {
        return null;
    }

    /**
     * 图像处理类接口返回的图片, 由子类给出
     */
    public Bitmap getAfterImg() {
        return null;
    }
}
