/*
 * The view of a classification result: its description text plus the uploaded bitmap, which
 * BaseAiResult supplies.
 */
package com.lanbenia.shiwu.ai.model.ai;

import android.graphics.Bitmap;

public interface AiResultInterface {
    String getImgDesc();
    Bitmap getBitmap();
}
