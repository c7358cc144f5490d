package com.draveto.module.smartapp.base;

import android.content.Context;

import com.draveto.module.smartanalytics.BaseAnalytics;
import com.draveto.module.smartanalytics.SmartAnalytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports configuration problems of the running app as analytics events.
 */
public class MonitorHelper {

    public static final String EVENT_REMOTE_CONFIG_NOT_EXISTS = "smartapp_remote_config_not_exists";

    /**
     * The parameters name the remote config file that was not found (channel and version code).
     */
    public static void reportRemoteConfigNotExists(Context context) {
        Map<String, Object> params = new HashMap<>();
        params.put("channel_name", AppConfig.getAppConfig().channelName);
        params.put("version_code", AppUtils.getVersionCode(context));

        BaseAnalytics analytics = SmartAnalytics.getInstance();
        analytics.onCreate(context);
        analytics.logEvent(EVENT_REMOTE_CONFIG_NOT_EXISTS, params);
        analytics.onDestroy();
    }
}
