package com.lanbenia.shiwu.ai.model.ai;

/**
 * 动物识别接口的返回, score 为字符串
 */
public class AnimalResult extends ClassifyResult {
}
