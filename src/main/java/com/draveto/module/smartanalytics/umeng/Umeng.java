package com.draveto.module.smartanalytics.umeng;

import android.app.Application;

import com.draveto.module.smartanalytics.BaseAnalytics;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.Map;

/**
 * Analytics on the Umeng SDK: pre-init when the app starts, full init in the first activity.
 */
public class Umeng extends BaseAnalytics {

    /**
     * Umeng appkey of the app; a setting, this placeholder stands until a key is issued.
     */
    public static String appKey = "000000000000000000000000";

    @Override
    public void initInApp(Application application) {
        UMConfigure.setLogEnabled(mAnalyticsConfig.debug);
        UMConfigure.preInit(application, appKey, mAnalyticsConfig.channelName);
    }

    @Override
    public void terminateInApp(Application application) {
        MobclickAgent.onKillProcess(application);
    }

    @Override
    public void initInFirstActivity() {
        UMConfigure.init(mContext, appKey, mAnalyticsConfig.channelName,
                UMConfigure.DEVICE_TYPE_PHONE, "");
    }

    @Override
    public void logEvent(String event) {
        MobclickAgent.onEvent(mContext, event);
    }

    @Override
    public void logEvent(String event, Map<String, Object> params) {
        MobclickAgent.onEventObject(mContext, event, params);
    }
}
