/*
 * Single callback reporting the boolean result of a finished task.
 */
package com.draveto.module.smartad;

public interface LoadRewardListener {
    void onTaskDone(boolean result);
}
