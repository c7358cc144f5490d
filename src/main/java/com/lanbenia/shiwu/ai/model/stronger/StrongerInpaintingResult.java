package com.lanbenia.shiwu.ai.model.stronger;

import com.lanbenia.shiwu.ai.model.BaiduImageProcessResult;

/**
 * 图像修复接口的返回
 */
public class StrongerInpaintingResult extends BaiduImageProcessResult {
}
