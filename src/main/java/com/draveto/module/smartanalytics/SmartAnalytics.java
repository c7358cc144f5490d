/*
 * Keeps the analytics config and one app-wide analytics instance. config() must come before
 * getInstance() or appCreated(), since both read refClass. appCreated() builds that instance and
 * runs initInApp(); appTerminated() runs terminateInApp() and drops it. sInitedInFirstActivity is
 * a flag only set and read through the methods below.
 */
package com.draveto.module.smartanalytics;

import android.app.Application;

/**
 * Entry point of the analytics module. Each getInstance() builds a new BaseAnalytics of
 * AnalyticsConfig.refClass.
 */
public class SmartAnalytics {

    private static AnalyticsConfig sAnalyticsConfig = new AnalyticsConfig();
    private static boolean sInitedInFirstActivity = false;
    private static BaseAnalytics sAppAnalytics = null;

    public static void config(AnalyticsConfig config) {
        sAnalyticsConfig = config;
    }

    /**
     * Reflection needs an accessible no-argument constructor. Any failure, including a null
     * refClass when config() was never called, becomes an IllegalStateException that keeps the
     * cause.
     */
    public static BaseAnalytics getInstance() {
        try {
            BaseAnalytics analytics = sAnalyticsConfig.refClass.getDeclaredConstructor().newInstance();
            analytics.config(sAnalyticsConfig);
            return analytics;
        } catch (Exception e) {
            throw new IllegalStateException("SmartAnalytics: cannot create " + sAnalyticsConfig.refClass, e);
        }
    }

    public static void appCreated(Application application) {
        sAppAnalytics = getInstance();
        sAppAnalytics.initInApp(application);
    }

    public static void appTerminated(Application application) {
        // A repeated call, or one before appCreated(), does nothing.
        if (sAppAnalytics != null) {
            sAppAnalytics.terminateInApp(application);
            sAppAnalytics = null;
        }
    }

    public static boolean isInitedInFirstActivity() {
        return sInitedInFirstActivity;
    }

    public static void setInitedInFirstActivity() {
        sInitedInFirstActivity = true;
    }
}
