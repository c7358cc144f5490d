/*
 * Debounces taps across the whole process: isFastClick returns true within 500 ms of the last
 * accepted call, and a rejected call does not move that mark.
 */
package com.draveto.module.smartapp.style.defaultstyle;

public class Utils {

    private static final long CLICK_INTERVAL = 500;
    private static long gLastClickTime;

    // 连续点击间隔小于CLICK_INTERVAL，表示是无意义的点击
    public static boolean isFastClick() {
        long now = System.currentTimeMillis();
        if (now - gLastClickTime < CLICK_INTERVAL) {
            return true;
        } else {
            gLastClickTime = now;
            return false;
        }
    }
}
