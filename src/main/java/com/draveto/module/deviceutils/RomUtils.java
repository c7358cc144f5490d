/*
 * Picks a lowercase maker name for the device: Build.MANUFACTURER, or Build.BRAND when the maker
 * is empty or "unknown", or "unknown" when both are empty. The result is wrapped in a RomInfo.
 */
package com.draveto.module.deviceutils;

import android.os.Build;
import android.text.TextUtils;

import java.util.Locale;

/**
 * The system build of the device, named after its maker (e.g. "xiaomi", "huawei").
 */
public class RomUtils {

    public static class RomInfo {
        private final String name;

        RomInfo(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    public static RomInfo getRomInfo() {
        String name = Build.MANUFACTURER;
        if (TextUtils.isEmpty(name) || "unknown".equalsIgnoreCase(name)) {
            name = Build.BRAND;
        }
        // Locale.ROOT keeps lowercasing the same in any device language, so " Xiaomi " becomes
        // "xiaomi".
        return new RomInfo(TextUtils.isEmpty(name) ? "unknown" : name.trim().toLowerCase(Locale.ROOT));
    }
}
