/*
 * Gives both the enhanced image and the uploaded input image of an enhancement result.
 */
package com.lanbenia.shiwu.ai.model.stronger;

import android.graphics.Bitmap;

public interface StrongerResultInterface {
    Bitmap getAfterImg();

    Bitmap getBitmap();
}
