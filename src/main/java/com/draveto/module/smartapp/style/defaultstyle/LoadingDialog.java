package com.draveto.module.smartapp.style.defaultstyle;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

/**
 * A progress indicator that blocks the screen while a request runs; only dismiss() closes it.
 */
public class LoadingDialog extends DialogFragment {

    public LoadingDialog() {
        super(R.layout.smartapp_defaultstyle_dialog_loading);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(false);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /**
     * Callers dismiss from request callbacks, which may arrive after the state was saved.
     */
    @Override
    public void dismiss() {
        dismissAllowingStateLoss();
    }
}
