package com.lanbenia.shiwu.ai.model.stronger;

import com.lanbenia.shiwu.ai.model.BaiduImageProcessResult;

/**
 * 图像无损放大接口的返回
 */
public class StrongerQualityEnhanceResult extends BaiduImageProcessResult {
}
