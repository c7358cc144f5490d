/*
 * Describes a reply by its first item only, falling back to NOT_RECOGNIZED when the list is null
 * or empty.
 */
package com.lanbenia.shiwu.ai.model.ai;

import com.lanbenia.shiwu.ai.model.BaiduBaseResult;

import java.util.List;

/**
 * 动物、植物、果蔬识别接口共用的返回, result 按可信度从高到低排列, score 有的接口为数字, 有的为字符串
 */
public class ClassifyResult extends BaiduBaseResult {
    private List<Item> result;

    public static class Item {
        private String name;
        /**
         * Kept as a String, so numeric and string scores both parse into it.
         */
        private String score;
    }

    @Override
    public String getImgDesc() {
        if (result == null || result.isEmpty()) {
            return NOT_RECOGNIZED;
        }
        Item top = result.get(0);
        return formatNameScore(top.name, top.score);
    }
}
