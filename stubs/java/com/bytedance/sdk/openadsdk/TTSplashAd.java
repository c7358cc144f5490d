// Stand-in for the TTAd SDK (com.bytedance.sdk.openadsdk), which no package registry serves.
package com.bytedance.sdk.openadsdk;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Once its listener is set, the splash reports shown and, after a short display time, time over.
 */
public class TTSplashAd {

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }

    private static final long DISPLAY_TIME_MS = 1000;

    private final View mView;

    TTSplashAd(View view) {
        mView = view;
    }

    public View getSplashView() {
        return mView;
    }

    public void setSplashInteractionListener(AdInteractionListener listener) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> listener.onAdShow(mView, 0));
        handler.postDelayed(listener::onAdTimeOver, DISPLAY_TIME_MS);
    }
}
