/*
 * Runs one complete request for an endpoint. It loads the image within the size bound and posts
 * it. It then parses the JSON into the caller's raw class, checks the status and wraps the result.
 * Q is the wrapper type returned and T is the raw response type.
 */
package com.lanbenia.shiwu.ai.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.blankj.utilcode.util.LogUtils;
import com.lanbenia.shiwu.ai.model.BaiduBaseResult;
import com.lanbenia.shiwu.ai.model.BaseAiResult;
import com.lanbenia.shiwu.utils.GsonUtil;

import java.util.Map;

public class BaiduAiResult<Q extends BaseAiResult, T extends BaiduBaseResult> {
    private static final String TAG = "BaiduAiResult";

    public Q identify(Class<T> baiduBaseResultClass, Class baseAiResultClass, Context context, String localImgPath, String url, int maxWidth, int maxHeight) {
        // Passes null extra parameters, which getResult skips.
        return identify(baiduBaseResultClass, baseAiResultClass, context, localImgPath, url, maxWidth, maxHeight, null);
    }

    public Q identify(Class<T> baiduBaseResultClass, Class baseAiResultClass, Context context, String localImgPath, String url, int maxWidth, int maxHeight, Map<String, String> extraParams) {
        LogUtils.dTag(TAG, localImgPath);
        try {
            Bitmap bitmap = ImageUtil.getImageBitmap(context, localImgPath, maxWidth, maxHeight);
            String result = BaiduAiRequest.getResult(url, extraParams, bitmap);

            BaiduBaseResult baiduBaseResult = GsonUtil.getGson().fromJson(result, baiduBaseResultClass);
            // 检查百度ai状态码如果异常则提前退出
            if (!BaiduAiRequest.checkResult(baiduBaseResult)) {
                return null;
            }
            // Builds the wrapper by reflection, so baseAiResultClass must declare a constructor
            // taking (BaiduBaseResult, Bitmap) after erasure. The cast to Q is unchecked.
            return (Q) baseAiResultClass
                    .getDeclaredConstructor(BaiduBaseResult.class, Bitmap.class)
                    .newInstance(baiduBaseResult, bitmap);
        } catch (Exception e) {
            // Any exception from reading the file, the network, JSON parsing or reflection ends up
            // here, and the method returns null.
            LogUtils.eTag(TAG, e);
        }
        return null;
    }
}
