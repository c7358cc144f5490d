package com.lanbenia.shiwu.utils;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.lanbenia.shiwu.MyApp;

public class MediaStoreUtils {

    /**
     * 图片写完后通知媒体库: Android 10 起清除IS_PENDING, 之前的版本发扫描广播
     */
    public static void updateUri(Uri uri) {
        if (uri == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.IS_PENDING, 0);
            MyApp.getContext().getContentResolver().update(uri, values, null, null);
        } else {
            Intent scannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            scannerIntent.setData(uri);
            MyApp.getContext().sendBroadcast(scannerIntent);
        }
    }
}
