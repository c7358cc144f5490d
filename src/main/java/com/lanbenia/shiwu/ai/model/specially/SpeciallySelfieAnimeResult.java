package com.lanbenia.shiwu.ai.model.specially;

import com.lanbenia.shiwu.ai.model.BaiduImageProcessResult;

/**
 * 人像动漫化接口的返回
 */
public class SpeciallySelfieAnimeResult extends BaiduImageProcessResult {
}
