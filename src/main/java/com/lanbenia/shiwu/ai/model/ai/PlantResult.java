package com.lanbenia.shiwu.ai.model.ai;

/**
 * 植物识别接口的返回
 */
public class PlantResult extends ClassifyResult {
}
