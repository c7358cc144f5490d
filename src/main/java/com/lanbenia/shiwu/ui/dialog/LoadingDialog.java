/*
 * Non-cancellable loading dialog with an animated icon and an optional message, tied to its
 * BaseActivity's lifecycle. A lifecycle observer records each target state and dismisses the
 * dialog when the activity is destroyed. The dismiss override uses that recorded state. The
 * animation starts in init, restarts in onStart and stops in onStop.
 */
package com.lanbenia.shiwu.ui.dialog;

import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.lanbenia.shiwu.BaseActivity;
import com.lanbenia.shiwu.R;
import com.lanbenia.shiwu.utils.Utils;

public class LoadingDialog extends Dialog {
    private TextView mTvTip;
    private AnimationDrawable mAnimationDrawable;
    private BaseActivity mActivity;
    /**
     * Null until the observer gets its first event; once it is added, AndroidX sends it the events
     * that bring it up to the activity's current state.
     */
    private Lifecycle.State state = null;


    public LoadingDialog(BaseActivity activity) {
        super(activity, R.style.LoadingDialog);
        mActivity = activity;
        activity.getLifecycle().addObserver(new LifecycleEventObserver() {
            @Override
            public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
                // The state is stored before dismissDialog runs, so the dismiss override already
                // sees DESTROYED and lets the call through.
                state = event.getTargetState();
                if (event.getTargetState() == Lifecycle.State.DESTROYED) {
                    Utils.dismissDialog(LoadingDialog.this);
                }
            }
        });
        init();
    }

    private void init() {
        setContentView(R.layout.dialog_loading);
        // Back and outside taps are both ignored, so only code can close the dialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        ImageView loadingIcon = findViewById(R.id.loading_icon);
        mTvTip = findViewById(R.id.tv_loading_tip);
        // The cast assumes the loading_icon drawable in dialog_loading is an AnimationDrawable.
        mAnimationDrawable = (AnimationDrawable) loadingIcon.getDrawable();
        mAnimationDrawable.start();
    }

    public void setMessage(String message) {
        if (mTvTip != null)
            mTvTip.setText(message);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarted on each show, as onStop stops it.
        mAnimationDrawable.start();
    }

    @Override
    protected void onStop() {
        mAnimationDrawable.stop();
        super.onStop();
    }

    @Override
    public void dismiss() {
        // Any dismiss call goes through once DESTROYED is recorded. Before that it is skipped
        // while the activity is finishing. For example, a call during finish is ignored, and the
        // later DESTROYED event closes the dialog.
        if (state == Lifecycle.State.DESTROYED) {
            super.dismiss();
        } else {
            if (mActivity != null && !mActivity.isFinishing()) {
                super.dismiss();
            }
        }
    }
}
