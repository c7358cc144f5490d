package com.draveto.module.deviceutils;

import android.os.Build;

public class DeviceUtils {

    /**
     * The model name the maker gives the device, e.g. "Pixel 7".
     */
    public static String getModel() {
        return Build.MODEL == null ? "" : Build.MODEL.trim();
    }
}
