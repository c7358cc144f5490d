/*
 * Pairs one parsed response with the bitmap that was uploaded for it. The constructor sets both
 * once, and after that they are only read.
 */
package com.lanbenia.shiwu.ai.model;

import android.graphics.Bitmap;

public class BaseAiResult<T extends BaiduBaseResult> {
    private T rawData;
    private Bitmap bitmap;

    public BaseAiResult(T rawData, Bitmap bitmap) {
        this.rawData = rawData;
        this.bitmap = bitmap;
    }

    public T getRawData() {
        return rawData;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
