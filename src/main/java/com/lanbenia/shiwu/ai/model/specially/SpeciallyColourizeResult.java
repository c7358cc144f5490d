package com.lanbenia.shiwu.ai.model.specially;

import com.lanbenia.shiwu.ai.model.BaiduImageProcessResult;

/**
 * 黑白图像上色接口的返回
 */
public class SpeciallyColourizeResult extends BaiduImageProcessResult {
}
