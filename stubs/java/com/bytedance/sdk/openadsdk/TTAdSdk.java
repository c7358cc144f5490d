// Stand-in for the TTAd SDK (com.bytedance.sdk.openadsdk), which no package registry serves.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

/**
 * Init always succeeds.
 */
public class TTAdSdk {

    public interface InitCallback {
        void success();

        void fail(int code, String msg);
    }

    private static final TTAdManager sManager = new TTAdManager();
    private static TTAdConfig sConfig;

    /**
     * The context is ignored, and success is reported without any SDK setup.
     */
    public static void init(Context context, TTAdConfig config, InitCallback callback) {
        sConfig = config;
        if (callback != null) {
            callback.success();
        }
    }

    public static void updateAdConfig(TTAdConfig config) {
        sConfig = config;
    }

    public static TTAdManager getAdManager() {
        return sManager;
    }
}
