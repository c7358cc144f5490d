/*
 * Static helpers for image handling and dialog housekeeping: they find the app's external pictures
 * folder, encode bitmaps as PNG files or JPEG bytes, scale and rotate bitmaps, map a file path to
 * its MediaStore content URI, and read EXIF orientation. The bitmap transforms return the input
 * unchanged when there is nothing to do. They recycle the source only when asked and when a
 * different bitmap was produced, so callers must keep only the returned reference. Both
 * readPictureDegree overloads go through exifDegree, so a URI and a path give the same angle. I/O
 * failures in saving, EXIF reading and dismissing are logged under TAG and returned as false or 0
 * rather than thrown.
 */
package com.lanbenia.shiwu.utils;

import android.app.Dialog;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.exifinterface.media.ExifInterface;

import com.blankj.utilcode.util.LogUtils;
import com.lanbenia.shiwu.MyApp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Utils {
    private static final String TAG = "Utils";

    /**
     * 应用外部存储下的图片目录, 外部存储不可用时为null
     */
    public static File getExternalPic() {
        // Uses the application context from MyApp, so no caller Context is needed; the folder is
        // private to the app.
        return MyApp.getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
    }

    /**
     * 以PNG写入文件, 成功返回true
     */
    public static boolean saveBitmap(Bitmap bitmap, String path) {
        if (bitmap == null || path == null) {
            return false;
        }
        // try-with-resources closes the stream on every path. A failure to open the file, such as
        // a missing parent folder, or to close it surfaces as an IOException and becomes false.
        try (FileOutputStream out = new FileOutputStream(path)) {
            // PNG is lossless, so the quality of 100 has no effect; compress itself returns false
            // if encoding fails.
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            LogUtils.eTag(TAG, e);
            return false;
        }
    }

    /**
     * 压缩成JPEG文件的字节, recycle为true时回收原图
     */
    public static byte[] bitmap2fileBytes(Bitmap bitmap, boolean recycle) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Encoding must happen before any recycle, because a recycled bitmap can no longer be
        // read.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        // The isRecycled check keeps a bitmap that is already recycled from being recycled a
        // second time.
        if (recycle && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        return out.toByteArray();
    }

    /**
     * 按比例缩小到 width x height 以内, 本来就不大于时原样返回
     */
    public static Bitmap compressBitmap(Bitmap bitmap, int width, int height, boolean recycle) {
        int srcWidth = bitmap.getWidth();
        int srcHeight = bitmap.getHeight();
        // The tighter of the two ratios wins, which keeps the aspect ratio. For example, 4000x3000
        // into 1000x1000 gives min(0.25, 0.333) = 0.25, which yields 1000x750.
        float scale = Math.min((float) width / srcWidth, (float) height / srcHeight);
        // A scale of 1 or more means the bitmap already fits. It is never enlarged, and recycle is
        // ignored in that case.
        if (scale >= 1f) {
            return bitmap;
        }
        // The clamp keeps each side at least one pixel. For example, 4000x1 at 0.25 gives
        // round(0.25) = 0 for the height, which becomes 1.
        int dstWidth = Math.max(1, Math.round(srcWidth * scale));
        int dstHeight = Math.max(1, Math.round(srcHeight * scale));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, dstWidth, dstHeight, true);
        // createScaledBitmap can return the source itself when the target size equals the source
        // size, which the clamp above can cause for a 1-pixel image. The identity check keeps the
        // result from being recycled.
        if (recycle && scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }

    /**
     * 查询媒体库中该路径对应的content uri, 不在媒体库中时返回null
     */
    public static Uri getImageContentUri(Context context, String path) {
        // Matches on the DATA column holding the file path and projects only _ID. The path is
        // passed as a selection argument, not concatenated into the query.
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=?",
                new String[]{path}, null);
        // ContentResolver.query may return null, for example when the provider is unavailable.
        if (cursor == null) {
            return null;
        }
        try {
            // If several rows share the path, only the first is used.
            if (cursor.moveToFirst()) {
                long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
                return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
            }
            return null;
        } finally {
            cursor.close();
        }
    }

    /**
     * 读取图片EXIF中的旋转角度(0, 90, 180, 270)
     */
    public static int readPictureDegree(Context context, Uri uri) {
        // openInputStream throws FileNotFoundException, an IOException, when the URI cannot be
        // opened; that is caught below. Some providers return null instead.
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in == null) {
                return 0;
            }
            return exifDegree(new ExifInterface(in));
        } catch (IOException e) {
            LogUtils.eTag(TAG, e);
            return 0;
        }
    }

    /**
     * Path variant: the ExifInterface constructor reads the file and throws IOException if it is
     * unreadable, which gives 0. Only IOException is caught.
     */
    public static int readPictureDegree(Context context, String path) {
        try {
            return exifDegree(new ExifInterface(path));
        } catch (IOException e) {
            LogUtils.eTag(TAG, e);
            return 0;
        }
    }

    private static int exifDegree(ExifInterface exif) {
        // A missing orientation tag defaults to NORMAL. Mirrored and transposed orientations also
        // fall to the default case and give 0.
        switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }

    /**
     * 顺时针旋转degree度, 为0时原样返回
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int degree, boolean recycle) {
        // The modulo also skips 360, -360, 720 and so on. A negative angle such as -90 gives -90 %
        // 360 = -90, so the bitmap is rotated counter-clockwise.
        if (degree % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // Rotates the whole bitmap with filtering. At 90 or 270 degrees the result has width and
        // height swapped.
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // Same identity guard as in compressBitmap, so a returned source is never recycled.
        if (recycle && rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }

    /**
     * 按名字找drawable资源id, 找不到时返回fallbackId
     */
    public static int getDrawableIdFromString(Context context, String name, int fallbackId) {
        // getIdentifier returns 0 when no resource matches, and 0 is never a valid resource id.
        int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        return id != 0 ? id : fallbackId;
    }

    /**
     * 对话框仍在显示时关闭它, 窗口已失效的异常忽略
     */
    public static void dismissDialog(Dialog dialog) {
        // Null and hidden dialogs are skipped, so a second call is harmless.
        if (dialog == null || !dialog.isShowing()) {
            return;
        }
        try {
            dialog.dismiss();
        } catch (IllegalArgumentException e) {
            // Only IllegalArgumentException is swallowed; any other exception from dismiss still
            // propagates.
            LogUtils.eTag(TAG, e);
        }
    }
}
