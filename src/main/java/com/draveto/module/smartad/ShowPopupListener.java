/*
 * Callback with one method that receives a task's boolean outcome.
 */
package com.draveto.module.smartad;

public interface ShowPopupListener {
    void onTaskDone(boolean result);
}
