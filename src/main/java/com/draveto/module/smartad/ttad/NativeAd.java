/*
 * Wraps a TTNativeExpressAd. The constructor hooks the render and dislike callbacks and starts
 * rendering, and show() is the single place that brings the container in line with the state in
 * mContainer, mAdView and mHidden. show() runs when rendering succeeds, when into() supplies a
 * container and when hide() is called, so rendering and into() may happen in either order.
 */
package com.draveto.module.smartad.ttad;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.draveto.module.smartad.BaseNativeAd;

/**
 * A TTAd native express ad. It renders on creation and shows in the last container given to
 * into(); once hidden (ads removed or disliked) it keeps its container collapsed.
 */
public class NativeAd extends BaseNativeAd {

    private final TTNativeExpressAd mAd;
    private ViewGroup mContainer = null;
    private View mAdView = null;
    private boolean mHidden = false;

    public NativeAd(FragmentActivity activity, TTNativeExpressAd ad) {
        mAd = ad;
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int i) {
            }

            @Override
            public void onAdShow(View view, int i) {
            }

            @Override
            public void onRenderFail(View view, String s, int i) {
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                // Keeping the view lets a later into() place it, even if rendering finished before
                // any container was given.
                mAdView = view;
                show();
            }
        });
        ad.setDislikeCallback(activity, new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onShow() {
            }

            @Override
            public void onSelected(int i, String s, boolean b) {
                // Picking a dislike reason hides the ad for good, because nothing resets mHidden.
                hide();
            }

            @Override
            public void onCancel() {
            }
        });
        // The result comes back through the listener; on onRenderFail mAdView stays null and the
        // container is never filled.
        ad.render();
    }

    @Override
    public void into(ViewGroup container) {
        mContainer = container;
        show();
    }

    private void show() {
        if (mContainer == null) {
            return;
        }
        // Being hidden outranks a rendered view: the container is emptied and collapsed.
        if (mHidden) {
            mContainer.removeAllViews();
            mContainer.setVisibility(View.GONE);
            return;
        }
        // 渲染完成后才放入容器
        if (mAdView == null) {
            return;
        }
        // A view can have only one parent, so it is detached from its previous container first;
        // otherwise addView throws IllegalStateException.
        if (mAdView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mAdView.getParent()).removeView(mAdView);
        }
        mContainer.removeAllViews();
        mContainer.addView(mAdView);
        mContainer.setVisibility(View.VISIBLE);
    }

    public void hide() {
        mHidden = true;
        show();
    }

    /**
     * After this, mContainer is null, so any later show() returns at once.
     */
    public void onDestroy() {
        mContainer = null;
        mAd.destroy();
    }
}
