package com.lanbenia.shiwu.ai.model.stronger;

import com.lanbenia.shiwu.ai.model.BaiduImageProcessResult;

/**
 * 清晰度增强接口的返回
 */
public class StrongerDefinitionEnhanceResult extends BaiduImageProcessResult {
}
