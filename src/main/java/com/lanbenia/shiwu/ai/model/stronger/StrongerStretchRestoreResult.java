package com.lanbenia.shiwu.ai.model.stronger;

import com.lanbenia.shiwu.ai.model.BaiduImageProcessResult;

/**
 * 拉伸图像恢复接口的返回
 */
public class StrongerStretchRestoreResult extends BaiduImageProcessResult {
}
