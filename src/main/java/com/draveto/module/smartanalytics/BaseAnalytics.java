/*
 * Base of an analytics platform. It keeps the AnalyticsConfig passed to config() and the context
 * from onCreate(), and offers empty hooks for app start, app end and the first activity, so a
 * subclass only has to implement the two logEvent methods.
 */
package com.draveto.module.smartanalytics;

import android.app.Application;
import android.content.Context;

import java.util.Map;

/**
 * Base for analytics platforms. onCreate must run before events are logged.
 */
abstract public class BaseAnalytics {

    protected Context mContext;
    protected AnalyticsConfig mAnalyticsConfig;

    public void config(AnalyticsConfig config) {
        mAnalyticsConfig = config;
    }

    public void initInApp(Application application) {
    }

    public void terminateInApp(Application application) {
    }

    public void onCreate(Context context) {
        // Keeping the application context, not the one passed in, avoids holding on to an
        // activity.
        mContext = context.getApplicationContext();
    }

    public void onDestroy() {
    }

    public void initInFirstActivity() {
    }

    public abstract void logEvent(String event);

    public abstract void logEvent(String event, Map<String, Object> params);
}
