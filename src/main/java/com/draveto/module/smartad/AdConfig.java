package com.draveto.module.smartad;

/**
 * Settings handed to SmartAd: the ad platform class to build and whether its SDK runs in debug.
 */
public class AdConfig {

    public boolean debug = false;

    public Class<? extends BaseAd> refClass;
}
