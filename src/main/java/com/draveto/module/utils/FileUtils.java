/*
 * Helpers for reading bundled assets, naming and writing files, and locating cache files. Asset
 * helpers open paths through the AssetManager and report failure as false or null rather than
 * throwing. assetToUri builds a file-scheme URI under ASSET_PREFIX for code that takes a URI
 * instead of an asset path. Callers typically combine generateFileName, getCacheFile and
 * writeTextToFile to produce a timestamp-named file in the cache directory.
 */
package com.draveto.module.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileUtils {

    private static final String TAG = "FileUtils";

    private static final String ASSET_PATH_SEGMENT = "android_asset";
    private static final String ASSET_PREFIX = String.format("%s:///%s/", ContentResolver.SCHEME_FILE, ASSET_PATH_SEGMENT);

    /**
     * 图片文件后缀
     */
    public static final String PNG_EXTENSION = ".png";
    public static final String JPG_EXTENSION = ".jpg";
    /**
     * 生成文件名字规则
     */
    private static final String FILE_NAME_DATE_PATTERN = "yyyy-MM-dd-HH-mm-ss-SSS";

    /**
     * Existence is tested by opening the asset, so any open failure, including a path that names a
     * directory, yields false. The stream is closed in every case.
     */
    public static boolean isAssetExists(Context context, String assetPath) {
        InputStream input = null;
        try {
            input = context.getAssets().open(assetPath);
            return true;
        } catch (final Exception e) {
            return false;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    public static String readAssetsTextFile(Context context, String assetPath) {
        BufferedReader buffReader = null;
        try {
            // InputStreamReader here decodes with the platform default charset.
            buffReader = new BufferedReader(new InputStreamReader(context.getAssets().open(assetPath)));

            final StringBuilder sb = new StringBuilder();
            String line;
            while ((line = buffReader.readLine()) != null) {
                // Every line gets a trailing '\n', so the result always ends with one, and CRLF
                // endings become LF. An empty asset returns "", while a read failure returns null.
                sb.append(line).append('\n');
            }
            return sb.toString();
        } catch (Exception e) {
            Log.e(TAG, "readAssetsTextFile failed", e);
        } finally {
            if (buffReader != null) {
                try {
                    buffReader.close();
                } catch (Exception ignored) {
                }
            }
        }
        return null;
    }


    public static String generateFileName(String extension) {
        // Locale.US keeps the digits ASCII. Names have millisecond resolution, so two calls in the
        // same millisecond produce the same name.
        SimpleDateFormat formatter = new SimpleDateFormat(FILE_NAME_DATE_PATTERN, Locale.US);
        Date curDate = new Date(System.currentTimeMillis());
        return formatter.format(curDate) + extension;
    }

    public static boolean writeTextToFile(String text, File file) {
        FileOutputStream out = null;
        try {
            // Opening the stream truncates an existing file rather than appending to it.
            out = new FileOutputStream(file);
            // getBytes encodes with the platform default charset.
            out.write(text.getBytes());
            return true;
        } catch (Exception e) {
            Log.d(TAG, "writeTextToFile failed", e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    Log.d(TAG, "close failed", e);
                }
            }
        }
        return false;
    }

    public static Uri assetToUri(String assetPath) {
        return Uri.parse(String.format("%s%s", ASSET_PREFIX, assetPath));
    }


    public static File getCacheFile(Context context, String filename) {
        // The external cache directory can be null when shared storage is unavailable, in which
        // case the internal cache is used.
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        // Only the path is built; the file itself is not created.
        return new File(dir, filename);
    }
}
