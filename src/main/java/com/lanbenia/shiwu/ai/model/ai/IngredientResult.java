package com.lanbenia.shiwu.ai.model.ai;

/**
 * 果蔬识别接口的返回
 */
public class IngredientResult extends ClassifyResult {
}
