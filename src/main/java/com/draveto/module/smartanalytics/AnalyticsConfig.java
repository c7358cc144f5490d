package com.draveto.module.smartanalytics;

/**
 * Settings handed to SmartAnalytics: the analytics platform class to build, debug logging and the
 * channel the app was published to.
 */
public class AnalyticsConfig {

    public Class<? extends BaseAnalytics> refClass;

    public boolean debug = false;

    public String channelName = "default";
}
