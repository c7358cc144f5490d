/*
 * Gives both the processed image and the uploaded input image of a special-effect result.
 */
package com.lanbenia.shiwu.ai.model.specially;

import android.graphics.Bitmap;

public interface SpeciallyResultInterface {
    Bitmap getAfterImg();

    Bitmap getBitmap();
}
