/*
 * One-method callback that receives a task's boolean outcome when it ends.
 */
package com.draveto.module.smartad;

public interface InitSDKListener {
    void onTaskDone(boolean result);
}
