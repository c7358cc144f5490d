package com.lanbenia.shiwu.ai.model.specially;

import com.lanbenia.shiwu.ai.model.BaiduImageProcessResult;

/**
 * 图像风格转换接口的返回
 */
public class SpeciallyStyleTransResult extends BaiduImageProcessResult {
}
