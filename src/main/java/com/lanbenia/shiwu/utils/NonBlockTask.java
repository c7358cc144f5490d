/*
 * Runs a background runnable on its own thread at background priority, optionally while holding
 * the monitor of a Class object. It logs how long the work took, together with the app-package
 * stack frames of whoever called start(), and then hands an optional runnable to
 * MyApp.runOnUiThread. A CanCancelUiRunnable used as the background work can stop that last step:
 * its flag is checked after the work finishes, and if set, the UI runnable is not posted. Each
 * instance owns one Thread, so start() can succeed only once.
 */
package com.lanbenia.shiwu.utils;

import android.os.Process;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.LogUtils;
import com.lanbenia.shiwu.MyApp;

/**
 * 不阻塞UI线程的任务
 */
public class NonBlockTask implements Runnable {

    private Runnable mNonUiRunnable;
    private Runnable mUiRunnable;
    /**
     * Created with the task itself as target and the task's default toString() as thread name;
     * setName can replace that name.
     */
    private Thread mThread = new Thread(this, toString());
    private final Class mLockClass;
    /**
     * Filled by start() on the caller's thread before the worker starts, then read in run();
     * starting the thread orders the write before the read.
     */
    private StringBuilder mProfilingLogBuilder = new StringBuilder();

    public NonBlockTask(Runnable nonUiRunnable) {
        mNonUiRunnable = nonUiRunnable;
        mLockClass = null;
    }

    public NonBlockTask(Runnable nonUiRunnable, Class lockClass) {
        mNonUiRunnable = nonUiRunnable;
        mLockClass = lockClass;
    }

    public NonBlockTask(Runnable nonUiRunnable, Runnable uiRunnable) {
        mNonUiRunnable = nonUiRunnable;
        mUiRunnable = uiRunnable;
        mLockClass = null;
    }

    public NonBlockTask(Runnable nonUiRunnable, Runnable uiRunnable, Class lockClass) {
        mNonUiRunnable = nonUiRunnable;
        mUiRunnable = uiRunnable;
        mLockClass = lockClass;
    }

    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        if (mNonUiRunnable != null) {
            if (mLockClass != null) {
                // Synchronizing on the shared Class object makes tasks with the same lock class
                // run their background work one after another.
                synchronized (mLockClass) {
                    long t = System.currentTimeMillis();
                    mNonUiRunnable.run();
                    String tag = "profilingLog";
                    // Elapsed milliseconds are logged as seconds with three decimals, so 1234 ms
                    // becomes 1.234.
                    LogUtils.dTag(tag, mProfilingLogBuilder.toString().trim(), String.format("%.3f", (System.currentTimeMillis() - t) / 1000.0));
                }
            } else {
                long t = System.currentTimeMillis();
                mNonUiRunnable.run();
                String tag = "profilingLog";
                LogUtils.dTag(tag, mProfilingLogBuilder.toString().trim(), String.format("%.3f", (System.currentTimeMillis() - t) / 1000.0));
            }
        }

        // 判断一下请求是否已经取消
        if (mNonUiRunnable instanceof CanCancelUiRunnable && ((CanCancelUiRunnable) mNonUiRunnable).isCanceledUiRunnable()) {
            // Cancellation is checked only here, after the background work; a cancel that comes
            // after this check does not stop the UI runnable.
            return;
        }
        if (mUiRunnable != null) {
            MyApp.runOnUiThread(mUiRunnable);
        }
    }

    public void start() {
        StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
        for (StackTraceElement stackTraceElement : stackTraceElements) {
            // Only frames whose class name starts with the app package are kept, so the log shows
            // which app code started the task.
            if (stackTraceElement.getClassName().startsWith(AppUtils.getAppPackageName())) {
                mProfilingLogBuilder.append(stackTraceElement.getClassName()).append(": ").append(stackTraceElement.getMethodName()).append("\n\r");
            }
        }
        mThread.start();
    }

    public static void start(Runnable nonUiRunnable, Runnable uiRunnable, Class lockClass) {
        new NonBlockTask(nonUiRunnable, uiRunnable, lockClass).start();
    }

    public void setName(String name) {
        mThread.setName(name);
    }

    /**
     * 阻塞调用该线程的线程直到NonBlockTask线程执行完成
     */
    public void join() throws InterruptedException {
        mThread.join();
    }

    /**
     * 可取消UI回调的任务: 取消后NonBlockTask不再把UI任务投递到主线程,
     * 并通知已设置的取消监听
     */
    public static abstract class CanCancelUiRunnable implements Runnable {
        /**
         * Volatile because one thread sets it when cancelling and the NonBlockTask thread reads
         * it.
         */
        private volatile boolean canceledUiRunnable;
        private UiRunnableCancelListener listener;

        public boolean isCanceledUiRunnable() {
            return canceledUiRunnable;
        }

        public void cancelUiRunnable() {
            canceledUiRunnable = true;
            if (listener != null) {
                listener.onCancel();
            }
        }

        public void cancelUiRunnable(UiRunnableCancelListener listener) {
            cancelUiRunnable();
            setUiRunnableCancelListener(listener);
        }

        public UiRunnableCancelListener getListener() {
            return listener;
        }

        public void setUiRunnableCancelListener(UiRunnableCancelListener listener) {
            this.listener = listener;
        }
    }

    public interface UiRunnableCancelListener {
        void onCancel();
    }
}
