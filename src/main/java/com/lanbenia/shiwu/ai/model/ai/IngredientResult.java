package com.lanbenia.shiwu.ai.model.ai;

import com.lanbenia.shiwu.ai.model.BaiduBaseResult;

import java.util.List;

/**
 * 果蔬识别接口的返回, result 按可信度从高到低排列
 */
public class IngredientResult extends BaiduBaseResult {
    private int result_num;
    private List<Item> result;

    public static class Item {
        private String name;
        private double score;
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
