/*
 * Shows a LoadingDialog and runs the given work on a NonBlockTask background thread. Afterwards
 * the UI side dismisses the dialog and runs the optional UI runnable. Each static start overload
 * builds an instance and calls start(); the overload that takes msg sets the dialog text first.
 * When the background runnable is a NonBlockTask.CanCancelUiRunnable, cancelling it dismisses the
 * dialog through the main handler, and NonBlockTask then skips the UI step, so the UI runnable
 * does not run.
 */
package com.lanbenia.shiwu.utils;

import android.text.TextUtils;

import com.lanbenia.shiwu.BaseActivity;
import com.lanbenia.shiwu.ui.dialog.LoadingDialog;
import com.lanbenia.shiwu.utils.okhttp.OkHttpManager;

/**
 * 显示加载对话框的后台任务, 完成时若Activity未结束则关闭对话框
 */
public class LoadingActivityTask {
    private LoadingDialog mDialog;
    private Runnable mNonUiRunnable;
    private Runnable mUiRunnable;
    private BaseActivity mActivity;
    /**
     * Optional lock handed to NonBlockTask; tasks that share the same class run their background
     * work one at a time.
     */
    private Class mLockClass;
    private String loadingMsg;
    private NonBlockTask mNonBlockTask;

    private LoadingActivityTask(BaseActivity activity, Runnable nonUiRunnable) {
        mActivity = activity;
        mNonUiRunnable = nonUiRunnable;
    }

    private LoadingActivityTask(BaseActivity activity, Runnable nonUiRunnable, Runnable uiRunnable) {
        mActivity = activity;
        mNonUiRunnable = nonUiRunnable;
        mUiRunnable = uiRunnable;
    }

    private LoadingActivityTask(BaseActivity activity, Runnable nonUiRunnable, Class lockClass) {
        mActivity = activity;
        mNonUiRunnable = nonUiRunnable;
        mLockClass = lockClass;
    }

    private LoadingActivityTask(BaseActivity activity, Runnable nonUiRunnable, Runnable uiRunnable, Class lockClass) {
        mActivity = activity;
        mNonUiRunnable = nonUiRunnable;
        mUiRunnable = uiRunnable;
        mLockClass = lockClass;
    }

    /**
     * Stores the text so start() can apply it to the dialog it creates, and also updates a dialog
     * that already exists.
     */
    private void setLoadingMsg(String msg) {
        loadingMsg = msg;
        if (mDialog != null) {
            mDialog.setMessage(msg);
        }
    }

    public void start() {
        mDialog = new LoadingDialog(mActivity);
        // A null or empty message leaves the dialog's text as constructed.
        if (!TextUtils.isEmpty(loadingMsg)) {
            mDialog.setMessage(loadingMsg);
        }
        mDialog.show();
        LoadingRunnable runnable = new LoadingRunnable(mActivity, mDialog, mUiRunnable);
        // Registering the LoadingRunnable as cancel listener lets cancelUiRunnable() close the
        // dialog, because NonBlockTask will then not post the runnable that normally does it.
        if (mNonUiRunnable instanceof NonBlockTask.CanCancelUiRunnable) {
            ((NonBlockTask.CanCancelUiRunnable) mNonUiRunnable).setUiRunnableCancelListener(runnable);
        }
        mNonBlockTask = new NonBlockTask(mNonUiRunnable, runnable, mLockClass);
        mNonBlockTask.start();
    }

    public static void start(BaseActivity activity, Runnable nonUiRunnable) {
        new LoadingActivityTask(activity, nonUiRunnable).start();
    }

    public static void start(BaseActivity activity, Runnable nonUiRunnable, Runnable uiRunnable) {
        new LoadingActivityTask(activity, nonUiRunnable, uiRunnable).start();
    }

    public static void start(BaseActivity activity, Runnable nonUiRunnable, Class lockClass) {
        new LoadingActivityTask(activity, nonUiRunnable, lockClass).start();
    }

    public static void start(BaseActivity activity, Runnable nonUiRunnable, Runnable uiRunnable, Class lockClass) {
        new LoadingActivityTask(activity, nonUiRunnable, uiRunnable, lockClass).start();
    }

    public static void start(BaseActivity activity, Runnable nonUiRunnable, Runnable uiRunnable, Class lockClass, String msg) {
        LoadingActivityTask task = new LoadingActivityTask(activity, nonUiRunnable, uiRunnable, lockClass);
        task.setLoadingMsg(msg);
        task.start();
    }

    /**
     * NonBlockTask posts this to the UI after the background work, unless that work was cancelled;
     * it is also the cancel listener that closes the dialog.
     */
    private static class LoadingRunnable implements Runnable, NonBlockTask.UiRunnableCancelListener {
        private BaseActivity mActivity;
        private LoadingDialog mDialog;
        private Runnable mUiRunnable;

        LoadingRunnable(BaseActivity activity, LoadingDialog dialog, Runnable uiRunnable) {
            mActivity = activity;
            mDialog = dialog;
            mUiRunnable = uiRunnable;
        }

        @Override
        public void run() {
            // Dismissal is skipped once the activity is finishing, but the UI runnable still runs.
            if (!mActivity.isFinishing()) {
                mDialog.dismiss();
            }
            if (mUiRunnable != null) {
                mUiRunnable.run();
            }
        }

        @Override
        public void onCancel() {
            // Cancellation can be called from any thread, so the dismissal is posted to the main
            // handler.
            OkHttpManager.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    Utils.dismissDialog(mDialog);
                }
            });
        }
    }
}
