/*
 * Returns a Baidu access token, reusing the one cached on disk under the key that
 * BaiduAiRequest.checkResult clears when the service reports expiry.
 */
package com.lanbenia.shiwu.ai.utils;

import android.text.TextUtils;

import com.blankj.utilcode.util.CacheDiskUtils;
import com.blankj.utilcode.util.LogUtils;
import com.lanbenia.shiwu.Config;
import com.lanbenia.shiwu.ai.model.BaiToken;
import com.lanbenia.shiwu.utils.GsonUtil;
import com.lanbenia.shiwu.utils.okhttp.OkHttpManager;

import java.io.IOException;

public class TokenUtil {
    private static final String TAG = "TokenUtil";

    public static String getToken() throws IOException {
        String cachedToken = CacheDiskUtils.getInstance().getString("cache_key_baidu_ai_token");
        // A missing or empty cache entry counts as a miss.
        if (!TextUtils.isEmpty(cachedToken)) {
            LogUtils.dTag(TAG, "token命中缓存");
            return cachedToken;
        }
        // On a miss the token is fetched synchronously, and calls that miss at the same time each
        // fetch their own.
        String response = OkHttpManager.getInstance().postBySync(Config.BAIDU_TOKEN_URL).body().string();
        BaiToken baiToken = GsonUtil.getGson().fromJson(response, BaiToken.class);
        // The token is stored with the lifetime from getExpires, after which the disk cache treats
        // the entry as gone.
        CacheDiskUtils.getInstance().put("cache_key_baidu_ai_token", baiToken.getToken(), baiToken.getExpires());
        return baiToken.getToken();
    }
}
