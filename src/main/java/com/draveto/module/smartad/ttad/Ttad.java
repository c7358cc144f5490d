/*
 * Connects a Chinese ad SDK (TTAdSdk) to the app's BaseAd ad layer for splash, popup, rewarded
 * video, native and banner placements. Placement settings come from the "ttad_config" field of the
 * remote ads config, or from a bundled assets file when that is empty, and are parsed into
 * mAdInfo. The SDK init callback sets a static ready flag, and every load checks it. Each load
 * builds an AdSlot from the position's code id, asks TTAdNative for the ad and, on success, adds a
 * state object to one of four lists; the show methods consume those states. Config must be read
 * before any load, because mAdInfo is used without null checks, and onCreate must run first so
 * mActivity exists.
 */
package com.draveto.module.smartad.ttad;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.draveto.module.remoteconfig.RemoteConfig;
import com.draveto.module.smartad.BaseAd;
import com.draveto.module.smartad.BaseNativeAd;
import com.draveto.module.smartad.InitSDKListener;
import com.draveto.module.smartad.LoadNativeListener;
import com.draveto.module.smartad.LoadPopupListener;
import com.draveto.module.smartad.LoadRewardListener;
import com.draveto.module.smartad.ShowPopupListener;
import com.draveto.module.smartad.ShowRewardListener;
import com.draveto.module.smartad.SmartAd;
import com.draveto.module.utils.FileUtils;
import com.draveto.module.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds per-activity ad state: onCreate reads config and listens for the ads-removed broadcast,
 * and onDestroy releases every recorded ad.
 */
public class Ttad extends BaseAd {
    public final static String TAG = "ttad";

    // splash load timeout, in milliseconds
    public final static int AD_TIME_OUT = 5000;

    /**
     * SharedPreferences file that keeps per-position rewarded counts under keys built by
     * getRewardedCountPrefKey, so reward limits persist across launches.
     */
    public static final String PREF_NAME = "smartad_ttad_pref";

    /**
     * Shared by every instance and set only by the SDK init success callback. Every load method
     * returns failure until it is true, and nothing sets it back to false.
     */
    private static boolean sReady = false;

    /**
     * Load callbacks append to these lists and nothing removes entries. Shown or hidden states
     * only lose readyToShow, and all of them are released together in onDestroy.
     */
    private final ArrayList<BannerState> mBannerList = new ArrayList<>();
    private final ArrayList<PopupState> mPopupList = new ArrayList<>();
    private final ArrayList<RewardState> mRewardList = new ArrayList<>();
    private final ArrayList<NativeState> mNativeList = new ArrayList<>();

    /**
     * Replaced by every init call (initInApp, initSDK, onCreate, isSplashEnable). It is null until
     * the first one, and the methods below dereference it directly.
     */
    private AdInfo mAdInfo = null;
    /**
     * Created in onCreate, so it stays null if onDestroy runs without onCreate; onDestroy checks
     * for that.
     */
    private BroadcastReceiver mBroadcastReceiver = null;

    @Override
    public String getPlatformName() {
        return "ttad";
    }

    @Override
    public void initInApp(@NonNull Application application) {
        super.initInApp(application);
        // 尽量在应用启动时就读取缓存，优先展示开屏广告
        init(application.getApplicationContext());
    }

    @Override
    public void initSDK(@NonNull Context context, InitSDKListener listener) {
        // Config is read before TTAdSdk.init because buildConfig takes the app id from mAdInfo,
        // which would still be null on a first call.
        init(context);

        TTAdSdk.init(
                context,
                buildConfig(),
                new TTAdSdk.InitCallback() {
                    @Override
                    public void success() {
                        // The flag is set before the broadcast, so receivers of ACTION_SDK_INITED
                        // can start loading at once and pass the sReady checks.
                        sReady = true;
                        // LocalBroadcastManager delivers only to receivers registered in this
                        // process.
                        LocalBroadcastManager.getInstance(context).sendBroadcast(
                                new Intent("com.draveto.module.smartad.ACTION_SDK_INITED"));
                        if (listener != null) {
                            listener.onTaskDone(true);
                        }
                    }

                    @Override
                    public void fail(int i, String s) {
                        // Error code and message are dropped. sReady stays false, so every later
                        // load reports failure at once instead of waiting.
                        if (listener != null) {
                            listener.onTaskDone(false);
                        }
                    }
                });
    }

    @Override
    public void onCreate(@NonNull FragmentActivity activity) {
        // The receiver registration below reads mActivity, so it must be available once
        // super.onCreate returns.
        super.onCreate(activity);

        // 重新读取广告配置
        init(activity.getApplicationContext());

        // The intent's contents are ignored: any ACTION_ADS_REMOVED broadcast hides every ad
        // recorded so far through removeAds.
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                removeAds();
            }
        };
        // Registered on the application context's manager, which is the same instance onDestroy
        // unregisters from.
        LocalBroadcastManager.getInstance(mActivity.getApplicationContext())
                .registerReceiver(mBroadcastReceiver,
                        new IntentFilter(SmartAd.ACTION_ADS_REMOVED));
    }

    /**
     * Returns the "ttad_config" value of the remote JSON object, or null when the remote value is
     * empty, is not JSON or lacks the key. org.json getString coerces values, so a nested object
     * comes back as its JSON text.
     */
    private String getRemoteAdsConfig(@NonNull Context context) {
        String remoteAdsConfig =
                RemoteConfig.getConfigParams(context, RemoteConfig.KEY_ADS_CONFIG);
        if (TextUtils.isEmpty(remoteAdsConfig)) {
            return null;
        }

        try {
            JSONObject json = new JSONObject(remoteAdsConfig);
            if (json.has("ttad_config")) {
                return json.getString("ttad_config");
            }
        } catch (Exception e) {
        }
        return null;
    }

    // 远程广告配置，或默认读取assets/smartapp/ttad.config文件
    private void init(@NonNull Context context) {
        // Remote config wins whenever it yields non-empty text; the bundled file is read only
        // otherwise.
        String adsConfig = getRemoteAdsConfig(context);
        if (TextUtils.isEmpty(adsConfig)) {
            adsConfig = FileUtils.readAssetsTextFile(context, "smartapp/ttad.config");
        }
        // When both sources are empty the error is only logged. An AdInfo is still built from that
        // null or empty text and replaces any earlier config.
        if (TextUtils.isEmpty(adsConfig)) {
            Log.e(TAG, "init failed, file ttad.config not found. ");
        }

        mAdInfo = new AdInfo(adsConfig);
    }

    @Override
    public void onDestroy() {
        // Each state type releases its own ads. The lists are not cleared afterward, so these
        // loops would visit the same states again on a second call.
        for (BannerState state : mBannerList) {
            state.destroy();
        }
        for (PopupState state : mPopupList) {
            state.destroy();
        }
        for (RewardState state : mRewardList) {
            state.destroy();
        }
        for (NativeState state : mNativeList) {
            state.destroy();
        }

        // The guard covers a destroy without a prior onCreate.
        if (mBroadcastReceiver != null) {
            LocalBroadcastManager.getInstance(mActivity.getApplicationContext())
                    .unregisterReceiver(mBroadcastReceiver);
        }

        // Runs last, after the unregister above that reads mActivity.
        super.onDestroy();
    }

    @Override
    public boolean showPopup(String position, ShowPopupListener listener) {
        // Lists keep insertion order, so the oldest loaded and still unused ad for the position is
        // shown first.
        PopupState state = null;
        for (PopupState s : mPopupList) {
            if (s.popupInfo.position.equals(position) && s.readyToShow) {
                state = s;
                break;
            }
        }
        // With no ready ad the failure is reported synchronously, both to the listener and through
        // the return value.
        if (state == null) {
            if (listener != null) {
                listener.onTaskDone(false);
            }
            return false;
        }

        // The stored type decides the show path: loadDefaultPopup stores an interaction express ad
        // and loadVideoPopup stores a full-screen video ad.
        if (state.refObject instanceof TTNativeExpressAd) {
            TTNativeExpressAd ad = (TTNativeExpressAd) state.refObject;
            // Replaces the interaction listener set during loadDefaultPopup, so render callbacks
            // no longer reach the load listener. The show listener gets true only when the popup
            // is dismissed.
            ad.setExpressInteractionListener(new TTNativeExpressAd.AdInteractionListener() {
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
                }

                @Override
                public void onAdDismiss() {
                    if (listener != null) {
                        listener.onTaskDone(true);
                    }
                }
            });
            ad.showInteractionExpressAd(mActivity);
        } else if (state.refObject instanceof TTFullScreenVideoAd) {
            TTFullScreenVideoAd ad = (TTFullScreenVideoAd) state.refObject;
            ad.setFullScreenVideoAdInteractionListener(
                    new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                        @Override
                        public void onAdShow() {
                        }

                        @Override
                        public void onAdVideoBarClick() {
                        }

                        // Closing reports true whether the video was watched, skipped or only
                        // partly played.
                        @Override
                        public void onAdClose() {
                            if (listener != null) {
                                listener.onTaskDone(true);
                            }
                        }

                        @Override
                        public void onVideoComplete() {
                        }

                        @Override
                        public void onSkippedVideo() {
                        }
                    });
            ad.showFullScreenVideoAd(mActivity);
        }
        // Marked used as soon as the show call is made, without waiting for the ad to appear. The
        // state stays in the list until onDestroy.
        state.readyToShow = false;
        return true;
    }

    @Override
    public boolean isRewardEnable(String position) {
        // Checks run in order: global ads switch, then position config, then limit. Example: limit
        // 3 with a stored count of 2 gives true, and after a third verified reward the count of 3
        // gives false. UNLIMITED positions skip the SharedPreferences read.
        if (!SmartAd.isAdsEnable()) {
            return false;
        }
        AdInfo.RewardInfo rewardInfo = mAdInfo.getRewardInfo(position);
        if (rewardInfo == null) {
            return false;
        }
        if (rewardInfo.limit == AdInfo.UNLIMITED) {
            return true;
        }
        return getRewardedCount(position) < rewardInfo.limit;
    }

    @Override
    public void loadReward(String position, LoadRewardListener listener) {
        if (!SmartAd.isAdsEnable()) {
            if (listener != null) {
                listener.onTaskDone(false);
            }
            return;
        }

        // Until the SDK init callback succeeds, loads fail at once and are not queued for later.
        if (!sReady) {
            if (listener != null) {
                listener.onTaskDone(false);
            }
            return;
        }

        final AdInfo.RewardInfo rewardInfo = mAdInfo.getRewardInfo(position);
        if (rewardInfo == null) {
            if (listener != null) {
                listener.onTaskDone(false);
            }
            return;
        }

        // The express size is fixed at 500x500 whatever the screen size. The user id is empty and
        // the media extra is the fixed text "media_extra".
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(rewardInfo.codeId)

                .setExpressViewAcceptedSize(500, 500)

                .setUserID("") //用户id,必传参数
                .setMediaExtra("media_extra") //附加参数，可选
                .setOrientation(1) //必填参数，期望视频的播放方向：TTAdConstant.HORIZONTAL 或 TTAdConstant.VERTICAL
                .build();

        // Uses mActivity, so onCreate must have run before any load.
        TTAdNative ttAdNative = TTAdSdk.getAdManager().createAdNative(mActivity);
        ttAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.d(TAG, String.format("loadRewardVideoAd, onError,code: %d, message: %s", code, message));
                if (listener != null) {
                    listener.onTaskDone(false);
                }
            }

            @Override
            public void onRewardVideoCached() {
            }

            // Only this cached overload, with the ad argument, records a state. The other cached
            // overload and onRewardVideoAdLoad do nothing, so success is reported only once the
            // video is cached.
            @Override
            public void onRewardVideoCached(TTRewardVideoAd ad) {
                if (ad == null) {
                    if (listener != null) {
                        listener.onTaskDone(false);
                    }
                    return;
                }

                // Each successful load adds its own state, so repeated loads for one position
                // queue several ready ads, which showReward uses oldest first.
                final RewardState state = new RewardState();
                state.rewardInfo = rewardInfo;
                state.ad = ad;
                state.readyToShow = true;
                mRewardList.add(state);

                if (listener != null) {
                    listener.onTaskDone(true);
                }
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ttRewardVideoAd) {
            }
        });
    }

    @Override
    public boolean showReward(String position, final ShowRewardListener listener) {
        // Same selection as showPopup: the first ready state for the position, in load order.
        RewardState state = null;
        for (RewardState s : mRewardList) {
            if (s.rewardInfo.position.equals(position) && s.readyToShow) {
                state = s;
                break;
            }
        }
        if (state == null) {
            if (listener != null) {
                listener.onTaskDone(false);
            }
            return false;
        }

        // Final copy that the anonymous listener below can capture.
        final RewardState finalRewardState = state;
        state.ad.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
            // Kept per show. onRewardVerify sets it, and onAdClose reports it, so closing without
            // a verified reward reports false.
            private boolean rewarded = false;

            @Override
            public void onAdShow() {
            }

            @Override
            public void onAdVideoBarClick() {
            }

            @Override
            public void onAdClose() {
                if (listener != null) {
                    listener.onTaskDone(rewarded);
                }
            }

            @Override
            public void onVideoComplete() {
            }

            // A playback error reports false straight away.
            @Override
            public void onVideoError() {
                if (listener != null) {
                    listener.onTaskDone(false);
                }
            }

            @Override
            public void onRewardArrived(boolean b, int i, Bundle bundle) {
            }

            @Override
            public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
                // An unverified reward leaves rewarded false and records nothing.
                if (!rewardVerify) {
                    return;
                }
                rewarded = true;
                // Only limited positions touch the stored count, which is what isRewardEnable
                // compares against the limit.
                if (finalRewardState.rewardInfo.limit != AdInfo.UNLIMITED) {
                    recordRewarded(finalRewardState.rewardInfo.position);
                }
            }

            @Override
            public void onSkippedVideo() {
            }
        });
        state.ad.showRewardVideoAd(mActivity);
        // Marked used right after playback starts, so the same ad cannot be picked twice.
        state.readyToShow = false;
        return true;
    }

    @Override
    public void loadNative(String position, int width, int count, final LoadNativeListener listener) {
        if (!SmartAd.isAdsEnable()) {
            if (listener != null) {
                listener.onTaskDone(false, null);
            }
            return;
        }

        if (!sReady) {
            if (listener != null) {
                listener.onTaskDone(false, null);
            }
            return;
        }

        // Width is in pixels, and zero or negative means full screen width. It is converted to dp
        // for the AdSlot below.
        if (width <= 0) {
            // 全屏宽
            width = Utils.getScreenWidth(mActivity);
        }

        final AdInfo.NativeInfo nativeInfo = mAdInfo.getNativeInfo(position);
        if (nativeInfo == null) {
            if (listener != null) {
                listener.onTaskDone(false, null);
            }
            return;
        }

        // count goes to the SDK unchanged. Height 0 lets the SDK size each view's height.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(nativeInfo.codeId)
                .setSupportDeepLink(true)
                .setAdCount(count)

                .setExpressViewAcceptedSize(Utils.pxToDp(width), 0) //期望模板渲染的大小, 单位dp,仅模版渲染使用,SDK根据该值计算返回view大小 高度设置为0,则高度会自适应
                .build();
        TTAdNative ttAdNative = TTAdSdk.getAdManager().createAdNative(mActivity);
        ttAdNative.loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.d(TAG, String.format("loadNativeExpressAd, onError,code: %d, message: %s", code, message));
                if (listener != null) {
                    listener.onTaskDone(false, null);
                }
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // A null or empty result counts as failure, and no state is recorded.
                if (ads == null || ads.size() == 0) {
                    if (listener != null) {
                        listener.onTaskDone(false, null);
                    }
                    return;
                }

                // Each express ad is wrapped in a NativeAd bound to mActivity. The same list goes
                // into the state, for destroy and hide, and to the listener, so the caller and
                // this class share the wrappers.
                List<BaseNativeAd> nativeAds = new ArrayList<>();
                for (TTNativeExpressAd ad : ads) {
                    nativeAds.add(new NativeAd(mActivity, ad));
                }

                final NativeState state = new NativeState();
                state.nativeInfo = nativeInfo;
                state.nativeAds = nativeAds;
                mNativeList.add(state);

                if (listener != null) {
                    listener.onTaskDone(true, nativeAds);
                }
            }
        });
    }

    @Override
    public boolean isSplashEnable(String position, @NonNull Activity activity) {
        if (!SmartAd.isAdsEnable()) {
            return false;
        }

        // Config is re-read here so the check works before onCreate and picks up the latest remote
        // config. It only checks that a splash entry exists for the position, not that the SDK is
        // ready.
        init(activity.getApplicationContext());
        return mAdInfo.getSplashInfo(position) != null;
    }

    @Override
    public boolean showSplash(Activity activity) {
        if (!SmartAd.isAdsEnable()) {
            return false;
        }

        // Checks neither config nor SDK readiness: it starts SplashActivity as a new task and
        // returns true once the start call is made.
        Intent intent = new Intent(activity, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
        return true;
    }

    /**
     * true means a splash was shown and then skipped or timed out; false means no splash was
     * shown.
     */
    public interface LoadSplashListener {
        void onTaskDone(boolean isLoaded);
    }

    public void loadSplash(ViewGroup container, LoadSplashListener listener) {
        // Used by callers that do not name a position.
        loadSplash(container, "splash_default", listener);
    }

    public void loadSplash(ViewGroup container, String position, LoadSplashListener listener) {
        if (!SmartAd.isAdsEnable()) {
            if (listener != null) {
                listener.onTaskDone(false);
            }
            return;
        }

        if (!sReady) {
            if (listener != null) {
                listener.onTaskDone(false);
            }
            return;
        }

        final AdInfo.SplashInfo splashInfo = mAdInfo.getSplashInfo(position);
        if (splashInfo == null) {
            if (listener != null) {
                listener.onTaskDone(false);
            }
            return;
        }

        // Requests splash images at 1080x1920 whatever the screen size.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(splashInfo.codeId)
                .setImageAcceptedSize(1080, 1920)
                .build();

        // The native loader is created from mActivity rather than from the container's context, so
        // mActivity must be set.
        TTAdNative ttAdNative = TTAdSdk.getAdManager().createAdNative(mActivity);
        // AD_TIME_OUT is passed as the load timeout; when it expires onTimeout reports false.
        ttAdNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.d(TAG, String.format("loadSplashAd, onError,code: %d, message: %s", code, message));
                if (listener != null) {
                    listener.onTaskDone(false);
                }
            }

            @Override
            public void onTimeout() {
                Log.d(TAG, "onTimeout");
                if (listener != null) {
                    listener.onTaskDone(false);
                }
            }

            @Override
            public void onSplashAdLoad(TTSplashAd ad) {
                if (ad == null) {
                    if (listener != null) {
                        listener.onTaskDone(false);
                    }
                    return;
                }

                View view = ad.getSplashView();
                // The view is attached only while the activity is not finishing, otherwise false
                // is reported. The interaction listener below is set in both cases.
                if (!mActivity.isFinishing()) {
                    container.removeAllViews();
                    container.addView(view);
                } else {
                    if (listener != null) {
                        listener.onTaskDone(false);
                    }
                }

                // Only the skip and countdown-end events report, both with true, so the listener
                // learns when the splash has ended; clicks and shows report nothing.
                ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int i) {
                    }

                    @Override
                    public void onAdShow(View view, int i) {
                    }

                    @Override
                    public void onAdSkip() {
                        if (listener != null) {
                            listener.onTaskDone(true);
                        }
                    }

                    @Override
                    public void onAdTimeOver() {
                        if (listener != null) {
                            listener.onTaskDone(true);
                        }
                    }
                });
            }
        }, AD_TIME_OUT);
    }

    @Override
    public void loadPopup(String position, final LoadPopupListener listener) {
        if (!SmartAd.isAdsEnable()) {
            if (listener != null) {
                listener.onTaskDone(false);
            }
            return;
        }

        if (!sReady) {
            if (listener != null) {
                listener.onTaskDone(false);
            }
            return;
        }

        final AdInfo.PopupInfo popupInfo = mAdInfo.getPopupInfo(position);
        if (popupInfo == null) {
            if (listener != null) {
                listener.onTaskDone(false);
            }
            return;
        }

        // TYPE_VIDEO.equals also handles a null type. Any value other than "video" uses an
        // interaction express ad.
        if (AdInfo.PopupInfo.TYPE_VIDEO.equals(popupInfo.type)) {
            loadVideoPopup(popupInfo, listener);
        } else {
            loadDefaultPopup(popupInfo, listener);
        }
    }

    private void loadDefaultPopup(final AdInfo.PopupInfo popupInfo,
                                  final LoadPopupListener listener) {
        // Requests a single interaction express ad rendered at 300x450 dp.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(popupInfo.codeId)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(300, 450) //期望模板渲染的大小, 单位dp,仅模版渲染使用
                .build();
        TTAdNative ttAdNative = TTAdSdk.getAdManager().createAdNative(mActivity);
        ttAdNative.loadInteractionExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.d(TAG, String.format("loadInteractionExpressAd, onError,code: %d, message: %s", code, message));
                if (listener != null) {
                    listener.onTaskDone(false);
                }
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                if (ads == null || ads.size() == 0) {
                    if (listener != null) {
                        listener.onTaskDone(false);
                    }
                    return;
                }

                // Only the first returned ad is used.
                final TTNativeExpressAd ad = ads.get(0);
                if (ad == null) {
                    if (listener != null) {
                        listener.onTaskDone(false);
                    }
                    return;
                }

                // The state is added before rendering with readyToShow false, so showPopup skips
                // it until onRenderSuccess. A failed render leaves a state that never becomes
                // ready.
                final PopupState popupState = new PopupState();
                popupState.popupInfo = popupInfo;
                popupState.refObject = ad;
                mPopupList.add(popupState);

                ad.setExpressInteractionListener(new TTNativeExpressAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int i) {
                    }

                    @Override
                    public void onAdShow(View view, int i) {
                    }

                    @Override
                    public void onRenderFail(View view, String s, int i) {
                        if (listener != null) {
                            listener.onTaskDone(false);
                        }
                    }

                    @Override
                    public void onRenderSuccess(View view, float width, float height) {
                        popupState.readyToShow = true;
                        if (listener != null) {
                            listener.onTaskDone(true);
                        }
                    }

                    @Override
                    public void onAdDismiss() {
                    }
                });
                // Rendering is asynchronous; the load result arrives through onRenderSuccess or
                // onRenderFail above.
                ad.render();
            }
        });
    }

    private void loadVideoPopup(final AdInfo.PopupInfo popupInfo,
                                final LoadPopupListener listener) {
        // Video popups need no render step: they become ready once the video is cached.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(popupInfo.codeId)
                .setExpressViewAcceptedSize(500, 500)

                .setSupportDeepLink(true)
                .setOrientation(1)
                .build();

        TTAdNative ttAdNative = TTAdSdk.getAdManager().createAdNative(mActivity);
        ttAdNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.d(TAG, String.format("loadFullScreenVideoAd, onError,code: %d, message: %s", code, message));
                if (listener != null) {
                    listener.onTaskDone(false);
                }
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
            }

            @Override
            public void onFullScreenVideoCached() {
            }

            @Override
            public void onFullScreenVideoCached(TTFullScreenVideoAd ad) {
                if (ad == null) {
                    if (listener != null) {
                        listener.onTaskDone(false);
                    }
                    return;
                }

                // Unlike express popups, this state is ready as soon as it is recorded.
                final PopupState popupState = new PopupState();
                popupState.popupInfo = popupInfo;
                popupState.refObject = ad;
                popupState.readyToShow = true;
                mPopupList.add(popupState);

                if (listener != null) {
                    listener.onTaskDone(true);
                }
            }
        });
    }

    @Override
    public void loadBanner(String position, final ViewGroup container) {
        if (!SmartAd.isAdsEnable()) {
            return;
        }

        if (!sReady) {
            return;
        }

        final AdInfo.BannerInfo bannerInfo = mAdInfo.getBannerInfo(position);
        if (bannerInfo == null) {
            return;
        }

        // A container not laid out yet reports width 0, so screen width is used. Height keeps the
        // configured aspect ratio with integer division: width 1080 px and config 600x90 give
        // 1080*90/600 = 162 px.
        int expectWidth = container.getWidth();
        if (expectWidth == 0) {
            expectWidth = Utils.getScreenWidth(mActivity);
        }
        int expectHeight = expectWidth * bannerInfo.height / bannerInfo.width;

        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(bannerInfo.codeId)
                .setSupportDeepLink(true)
                .setAdCount(1)

                .setExpressViewAcceptedSize(Utils.pxToDp(expectWidth), Utils.pxToDp(expectHeight)) //期望模板渲染的大小, 单位dp,仅模版渲染使用
                .build();
        TTAdNative ttAdNative = TTAdSdk.getAdManager().createAdNative(mActivity);
        ttAdNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                // Load errors are only logged.
                Log.d(TAG, String.format("loadBannerExpressAd, onError,code: %d, message: %s", code, message));
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                if (ads == null || ads.size() == 0) {
                    return;
                }

                final TTNativeExpressAd ad = ads.get(0);
                if (ad == null) {
                    return;
                }

                // Carousel interval of 30 seconds, given in milliseconds (30 * 1000 = 30000).
                int slideIntervalTime = 30 * 1000;
                ad.setSlideIntervalTime(slideIntervalTime);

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
                        // The container becomes visible only once rendering succeeds and then
                        // holds just the new view; a failed render changes nothing.
                        container.setVisibility(View.VISIBLE);
                        container.removeAllViews();
                        container.addView(view);
                    }
                });
                //dislike设置
                ad.setDislikeCallback(mActivity, new TTAdDislike.DislikeInteractionCallback() {
                    @Override
                    public void onShow() {
                    }

                    @Override
                    public void onSelected(int i, String s, boolean b) {
                        // When the user dislikes the ad, the banner is removed and the container
                        // collapsed.
                        container.removeAllViews();
                        container.setVisibility(View.GONE);
                    }

                    @Override
                    public void onCancel() {
                    }
                });
                ad.render();

                // Recorded right after render() is called, whatever the render result. Each load
                // adds a state even when it reuses the same container.
                BannerState state = new BannerState();
                state.ad = ad;
                state.container = container;
                mBannerList.add(state);
            }
        });
    }

    /**
     * Takes the app id from mAdInfo and the debug flag from the inherited mAdConfig, so config
     * must be loaded first. setAdsUsePersonalInfo rebuilds it to push the new data string.
     */
    private TTAdConfig buildConfig() {
        return new TTAdConfig.Builder()
                .appId(mAdInfo.appId)
                .allowShowNotify(true)
                .data(getData())
                .directDownloadNetworkType(4, 3, 5, 6)
                .debug(mAdConfig.debug)
                .supportMultiProcess(false)
                .build();
    }

    /**
     * Builds the SDK data string, for example [{"name":"personal_ads_type","value":"1"}] when
     * personal info is allowed and "0" in the value otherwise. On an exception it falls back to an
     * empty array "[]".
     */
    private String getData() {
        try {
            String value = isAdsUsePersonalInfo() ? "1" : "0";
            JSONArray array = new JSONArray();

            JSONObject json = new JSONObject();
            json.put("name", "personal_ads_type");
            json.put("value", value);

            array.put(json);
            return array.toString();
        } catch (Exception e) {
        }
        return "[]";
    }

    @Override
    public void setAdsUsePersonalInfo(boolean usePersonalInfo) {
        // The superclass stores the flag first, so getData in buildConfig reads the new value
        // before the config is pushed to the SDK.
        super.setAdsUsePersonalInfo(usePersonalInfo);
        TTAdSdk.updateAdConfig(buildConfig());
    }

    /**
     * Hides without destroying. Banner containers collapse, native wrappers hide, and popup and
     * reward states lose readiness so show methods skip them, while every state stays listed for
     * onDestroy.
     */
    public void removeAds() {
        for (BannerState state : mBannerList) {
            state.hide();
        }
        for (PopupState state : mPopupList) {
            state.hide();
        }
        for (RewardState state : mRewardList) {
            state.hide();
        }
        for (NativeState state : mNativeList) {
            state.hide();
        }
    }

    static class BannerState {
        public ViewGroup container;
        public TTNativeExpressAd ad;

        /**
         * The container is dropped before the ad is destroyed, so a later hide does nothing.
         */
        public void destroy() {
            container = null;
            ad.destroy();
        }

        public void hide() {
            if (container != null) {
                container.removeAllViews();
                container.setVisibility(View.GONE);
            }
        }
    }

    static class PopupState {
        public AdInfo.PopupInfo popupInfo;

        /**
         * Set on render success for express ads and on caching for video ads; cleared on show or
         * hide.
         */
        public boolean readyToShow = false;

        // TTNativeExpressAd 或 TTFullScreenVideoAd
        public Object refObject;

        /**
         * Destroys express ads. Video ads are single-use and only have their reference cleared;
         * refObject ends up null for both.
         */
        public void destroy() {
            if (refObject instanceof TTNativeExpressAd) {
                ((TTNativeExpressAd) refObject).destroy();
                refObject = null;
            } else if (refObject instanceof TTFullScreenVideoAd) {
                // 一次性广告，不需要手动destroy
                refObject = null;
            }
        }

        /**
         * Only clears readiness; the ad object is kept until destroy.
         */
        public void hide() {
            readyToShow = false;
        }
    }

    static class RewardState {
        public AdInfo.RewardInfo rewardInfo;
        public boolean readyToShow = false;

        public TTRewardVideoAd ad;

        /**
         * Only drops the reference; the reward ad is not destroyed explicitly.
         */
        public void destroy() {
            // 一次性广告，不需要手动destroy
            ad = null;
        }

        public void hide() {
            readyToShow = false;
        }
    }

    static class NativeState {
        public AdInfo.NativeInfo nativeInfo;
        public List<BaseNativeAd> nativeAds = new ArrayList<>();

        /**
         * Only NativeAd wrappers are released; other BaseNativeAd types are skipped.
         */
        public void destroy() {
            for (BaseNativeAd ad : nativeAds) {
                if (ad instanceof NativeAd) {
                    ((NativeAd) ad).onDestroy();
                }
            }
        }

        public void hide() {
            for (BaseNativeAd ad : nativeAds) {
                if (ad instanceof NativeAd) {
                    ((NativeAd) ad).hide();
                }
            }
        }
    }

    /**
     * Position "level_end" gives the key "rewarded_count_level_end".
     */
    private String getRewardedCountPrefKey(String position) {
        return String.format("rewarded_count_%s", position);
    }

    /**
     * Read, add one, then apply: a stored count of 2 becomes 3. apply updates the in-memory prefs
     * at once and writes to disk in the background, so getRewardedCount sees the new value
     * immediately.
     */
    private void recordRewarded(String position) {
        SharedPreferences prefs = mActivity.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        int count = prefs.getInt(getRewardedCountPrefKey(position), 0);
        editor.putInt(getRewardedCountPrefKey(position), count + 1);
        editor.apply();
    }

    /**
     * A position with no recorded reward reads as 0.
     */
    private int getRewardedCount(String position) {
        SharedPreferences prefs = mActivity.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return prefs.getInt(getRewardedCountPrefKey(position), 0);
    }
}
