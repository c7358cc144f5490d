// Stand-in for the TTAd SDK (com.bytedance.sdk.openadsdk), which no package registry serves.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * render() succeeds at once; an interaction (popup) ad shown is dismissed at once.
 */
public class TTNativeExpressAd {

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    public interface AdInteractionListener extends ExpressAdInteractionListener {
        void onAdDismiss();
    }

    private final View mView;
    private final float mWidth;
    private final float mHeight;
    private ExpressAdInteractionListener mListener;

    TTNativeExpressAd(View view, float width, float height) {
        mView = view;
        mWidth = width;
        mHeight = height;
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        mListener = listener;
    }

    /**
     * Does nothing, so the dislike callback is never invoked, unlike the SDK, which wires it to
     * the ad's dislike dialog.
     */
    public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) {
    }

    /**
     * Ignored here; the SDK uses it for carousel timing.
     */
    public void setSlideIntervalTime(int intervalTime) {
    }

    public void render() {
        if (mListener != null) {
            mListener.onRenderSuccess(mView, mWidth, mHeight);
        }
    }

    public void showInteractionExpressAd(Activity activity) {
        if (mListener != null) {
            mListener.onAdShow(mView, 0);
            if (mListener instanceof AdInteractionListener) {
                ((AdInteractionListener) mListener).onAdDismiss();
            }
        }
    }

    public void destroy() {
        mListener = null;
        if (mView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mView.getParent()).removeView(mView);
        }
    }
}
