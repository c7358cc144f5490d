/*
 * Result wrapper for the classification calls. getImgDesc forwards to the parsed response, and the
 * (T, Bitmap) constructor erases to the signature that BaiduAiResult looks up.
 */
package com.lanbenia.shiwu.ai.model.ai;

import android.graphics.Bitmap;

import com.lanbenia.shiwu.ai.model.BaiduBaseResult;
import com.lanbenia.shiwu.ai.model.BaseAiResult;

public class AiResult<T extends BaiduBaseResult> extends BaseAiResult<T> implements AiResultInterface {

    public AiResult(T rawData, Bitmap bitmap) {
        super(rawData, bitmap);
    }

    @Override
    public String getImgDesc() {
        return getRawData().getImgDesc();
    }
}
