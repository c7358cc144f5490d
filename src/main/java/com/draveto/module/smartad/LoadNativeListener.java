package com.draveto.module.smartad;

import java.util.List;

/**
 * The list is null when loading failed.
 */
public interface LoadNativeListener {
    void onTaskDone(boolean result, List<BaseNativeAd> nativeAds);
}
