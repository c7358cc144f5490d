/*
 * Sends one image to a Baidu endpoint and judges the parsed reply. getResult gets a token from
 * TokenUtil, Base64-encodes the bitmap and posts both as form fields synchronously. checkResult
 * removes the shared cached token when the reply says it expired, so the next getToken fetches a
 * new one.
 */
package com.lanbenia.shiwu.ai.utils;

import android.graphics.Bitmap;

import com.blankj.utilcode.util.CacheDiskUtils;
import com.blankj.utilcode.util.LogUtils;
import com.lanbenia.shiwu.ai.model.BaiduBaseResult;
import com.lanbenia.shiwu.utils.okhttp.OkHttpManager;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class BaiduAiRequest {
    private static final String TAG = "BaiduAiRequest";

    public static String getResult(String url, Map<String, String> extraParams, Bitmap bitmap) throws IOException {
        String accessToken = TokenUtil.getToken();
        String image = ImageUtil.getImageBase64(bitmap);

        Map<String, String> header = new HashMap<>();
        header.put("Content-Type", "application/x-www-form-urlencoded");

        Map<String, String> postData = new HashMap<>();
        postData.put("access_token", accessToken);
        postData.put("image", image);

        if (extraParams != null) {
            for (String key : extraParams.keySet()) {
                // Extra parameters are copied last, so a key named access_token or image would
                // replace that field.
                postData.put(key, extraParams.get(key));
            }
        }
        // This call blocks until the reply arrives, and the body is read into a string once here.
        String result = OkHttpManager.getInstance().postBySync(url, header, postData).body().string();
        LogUtils.dTag(TAG, result);
        return result;
    }

    public static boolean checkResult(BaiduBaseResult baiduBaseResult) {
        if (!baiduBaseResult.isSuccessful()) {
            // 如果token过期则清除缓存
            if (baiduBaseResult.isTokenExpired()) {
                // This key must match the one TokenUtil reads and writes. The current call still
                // fails, and only the next request gets a new token.
                CacheDiskUtils.getInstance().remove("cache_key_baidu_ai_token");
            }
            LogUtils.eTag(TAG, "解析失败", baiduBaseResult.getErrorCode(), baiduBaseResult.getErrorMsg());
            return false;
        }
        return true;
    }
}
