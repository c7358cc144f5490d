/*
 * One-method callback that hands over a boolean outcome once the task finishes.
 */
package com.draveto.module.smartad;

public interface LoadPopupListener {
    void onTaskDone(boolean result);
}
