/*
 * Writes a bitmap as a PNG to a content URI through the app context's ContentResolver.
 */
package com.lanbenia.shiwu.utils;

import android.graphics.Bitmap;
import android.net.Uri;

import com.blankj.utilcode.util.LogUtils;
import com.lanbenia.shiwu.MyApp;

import java.io.IOException;
import java.io.OutputStream;

public class BitmapUtils {

    /**
     * 以PNG写入ContentResolver给出的uri, 成功返回true
     */
    public static boolean saveBitmap(Bitmap bitmap, Uri uri) {
        if (bitmap == null || uri == null) {
            return false;
        }
        // try-with-resources closes the stream on every path. A null stream, an IOException or a
        // failed compress all return false.
        try (OutputStream out = MyApp.getContext().getContentResolver().openOutputStream(uri)) {
            if (out == null) {
                return false;
            }
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            LogUtils.e("saveBitmap", e);
            return false;
        }
    }
}
