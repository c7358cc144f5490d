package com.lanbenia.shiwu.ai.model.stronger;

import com.lanbenia.shiwu.ai.model.BaiduImageProcessResult;

/**
 * 图像去雾接口的返回
 */
public class StrongerDehazeResult extends BaiduImageProcessResult {
}
