package com.lanbenia.shiwu.ai.model.stronger;

import com.lanbenia.shiwu.ai.model.BaiduImageProcessResult;

/**
 * 色彩增强接口的返回
 */
public class StrongerColorEnhanceResult extends BaiduImageProcessResult {
}
