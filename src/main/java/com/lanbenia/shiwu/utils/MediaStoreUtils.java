/*
 * Updates a MediaStore entry through the app context's ContentResolver, setting its IS_PENDING
 * column to 0. A null uri is ignored and nothing is written.
 */
package com.lanbenia.shiwu.utils;

import android.content.ContentValues;
import android.net.Uri;
import android.provider.MediaStore;

import com.lanbenia.shiwu.MyApp;

public class MediaStoreUtils {

    /**
     * 图片写完后清除IS_PENDING, 只在Android 10起的保存流程中调用
     */
    public static void updateUri(Uri uri) {
        if (uri == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.IS_PENDING, 0);
        MyApp.getContext().getContentResolver().update(uri, values, null, null);
    }
}
