/*
 * Wrapper for the special-effect calls. getAfterImg forwards to the parsed response for the
 * processed picture, and getBitmap from BaseAiResult gives the uploaded input.
 */
package com.lanbenia.shiwu.ai.model.specially;

import android.graphics.Bitmap;

import com.lanbenia.shiwu.ai.model.BaiduBaseResult;
import com.lanbenia.shiwu.ai.model.BaseAiResult;

public class SpeciallyResult<T extends BaiduBaseResult> extends BaseAiResult<T> implements SpeciallyResultInterface {

    public SpeciallyResult(T rawData, Bitmap bitmap) {
        super(rawData, bitmap);
    }

    @Override
    public Bitmap getAfterImg() {
        return getRawData().getAfterImg();
    }

}
