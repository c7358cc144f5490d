/*
 * Builds a multi-line description of a single wine: the Chinese name alone, or followed by
 * labelled detail lines when hasdetail is 1. A missing result or an empty Chinese name gives
 * NOT_RECOGNIZED.
 */
package com.lanbenia.shiwu.ai.model.ai;

import android.text.TextUtils;

import com.lanbenia.shiwu.ai.model.BaiduBaseResult;

/**
 * 红酒识别接口的返回, hasdetail 为1时带有酒款详情
 */
public class RedwineResult extends BaiduBaseResult {
    private Wine result;

    public static class Wine {
        private String wineNameCn;
        private String wineNameEn;
        private String countryCn;
        private String regionCn;
        private String wineryCn;
        private String color;
        private String grapeCn;
        private String tasteTemperature;
        private String description;
        private int hasdetail;
    }

    @Override
    public String getImgDesc() {
        if (result == null || TextUtils.isEmpty(result.wineNameCn)) {
            return NOT_RECOGNIZED;
        }
        StringBuilder desc = new StringBuilder(result.wineNameCn);
        // Any other hasdetail value, including an absent field read as 0, yields just the name.
        if (result.hasdetail == 1) {
            appendLine(desc, "", result.wineNameEn);
            appendLine(desc, "国家：", result.countryCn);
            appendLine(desc, "产区：", result.regionCn);
            appendLine(desc, "酒庄：", result.wineryCn);
            appendLine(desc, "类型：", result.color);
            appendLine(desc, "葡萄品种：", result.grapeCn);
            appendLine(desc, "品尝温度：", result.tasteTemperature);
            appendLine(desc, "", result.description);
        }
        return desc.toString();
    }

    /**
     * Skips null or empty values, so a missing detail adds no line and no bare label; an empty
     * label gives an unlabelled line.
     */
    private static void appendLine(StringBuilder desc, String label, String value) {
        if (!TextUtils.isEmpty(value)) {
            desc.append('\n').append(label).append(value);
        }
    }
}
