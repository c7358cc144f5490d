/*
 * Wrapper for the enhancement calls. getAfterImg forwards to the parsed response for the output
 * picture, and getBitmap from BaseAiResult gives the uploaded input.
 */
package com.lanbenia.shiwu.ai.model.stronger;

import android.graphics.Bitmap;

import com.lanbenia.shiwu.ai.model.BaiduBaseResult;
import com.lanbenia.shiwu.ai.model.BaseAiResult;

public class StrongerResult<T extends BaiduBaseResult> extends BaseAiResult<T> implements StrongerResultInterface {

    public StrongerResult(T rawData, Bitmap bitmap) {
        super(rawData, bitmap);
    }

    @Override
    public Bitmap getAfterImg() {
        return getRawData().getAfterImg();
    }

}
