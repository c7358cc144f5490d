/*
 * One-method listener given a boolean result when its task is done.
 */
package com.draveto.module.smartad;

public interface ShowRewardListener {
    void onTaskDone(boolean result);
}
