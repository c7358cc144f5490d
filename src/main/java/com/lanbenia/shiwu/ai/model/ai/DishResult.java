/*
 * Describes the first dish of the reply by its name and probability, adding a calorie line only
 * when has_calorie is true.
 */
package com.lanbenia.shiwu.ai.model.ai;

import com.lanbenia.shiwu.ai.model.BaiduBaseResult;

import java.util.List;

/**
 * 菜品识别接口的返回, calorie 为每100克的千卡数, probability 为字符串
 */
public class DishResult extends BaiduBaseResult {
    private List<Item> result;

    public static class Item {
        private String name;
        private String calorie;
        private boolean has_calorie;
        private String probability;
    }

    @Override
    public String getImgDesc() {
        if (result == null || result.isEmpty()) {
            return NOT_RECOGNIZED;
        }
        Item top = result.get(0);
        String desc = formatNameScore(top.name, top.probability);
        if (top.has_calorie) {
            // calorie is appended as given, without parsing, so its text appears unchanged.
            desc += "\n热量：" + top.calorie + " 千卡/100克";
        }
        return desc;
    }
}
