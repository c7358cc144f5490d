package com.lanbenia.shiwu.ai.model.stronger;

import com.lanbenia.shiwu.ai.model.BaiduImageProcessResult;

/**
 * 对比度增强接口的返回
 */
public class StrongerContrastEnhanceResult extends BaiduImageProcessResult {
}
