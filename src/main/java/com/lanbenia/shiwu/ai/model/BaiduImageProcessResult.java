/*
 * Decodes the reply's Base64 image field into a new Bitmap on each call; a missing or empty field
 * gives null.
 */
package com.lanbenia.shiwu.ai.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;

/**
 * 图像处理类接口的返回: image 为处理后图片的Base64
 */
public class BaiduImageProcessResult extends BaiduBaseResult {
    private String image;

    @Override
    public Bitmap getAfterImg() {
        if (TextUtils.isEmpty(image)) {
            return null;
        }
        byte[] bytes = Base64.decode(image, Base64.DEFAULT);
        // Bytes that are not a decodable image make this return null.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
