/*
 * Prepares images for upload. getImageBitmap loads a local image, bounds it to the given size and
 * corrects its rotation, and getImageBase64 turns the bitmap into the string sent in the form
 * body.
 */
package com.lanbenia.shiwu.ai.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.blankj.utilcode.util.ImageUtils;
import com.blankj.utilcode.util.LogUtils;
import com.lanbenia.shiwu.utils.Utils;

import java.io.IOException;

public class ImageUtil {
    private static final String TAG = "ImageUtil";

    public static String getImageBase64(Bitmap bitmap) {
        return Base64Util.encode(Utils.bitmap2fileBytes(bitmap, false));
    }

    public static Bitmap getImageBitmap(Context context, String localPath, int width, int height) throws IOException {
        // 尝试转换成content uri，失败时直接按文件路径读取
        Uri uri = Utils.getImageContentUri(context, localPath);
        LogUtils.dTag(TAG, uri);
        // Pixels come from the content resolver when a URI was found and from the file path
        // otherwise, and the orientation below is read from that same source.
        Bitmap bitmap = Utils.compressBitmap(uri != null ? MediaStore.Images.Media
                .getBitmap(context.getContentResolver(), uri) : ImageUtils.getBitmap(localPath), width, height, true);
        // 读取图片旋转角度并纠正
        return uri != null ? Utils.rotateBitmap(bitmap, Utils.readPictureDegree(context, uri), true) :
                Utils.rotateBitmap(bitmap, Utils.readPictureDegree(context, localPath), true);
    }
}
