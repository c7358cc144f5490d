/*
 * Dialog fragment whose yes button opens the market page through DefaultStylePageUtils.gotoMarket
 * and whose no button only closes it. Both buttons close through a dismiss that tolerates saved
 * state.
 */
package com.draveto.module.smartapp.style.defaultstyle;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;

/**
 * Asks the user to rate the app: the rate button opens the market page, the other just closes.
 */
public class RateUsDialog extends DialogFragment {

    public RateUsDialog() {
        super(R.layout.dialog_smartapp_defaultstyle_rate_us);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The market is opened before dismissing, while the fragment is still attached and
        // requireActivity() cannot throw.
        view.findViewById(R.id.btn_yes).setOnClickListener(v -> {
            DefaultStylePageUtils.gotoMarket(requireActivity());
            dismiss();
        });
        view.findViewById(R.id.btn_no).setOnClickListener(v -> dismiss());
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            // Full-screen window with a clear background, so only the layout's own drawing covers
            // the screen.
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Override
    public void dismiss() {
        // Allows closing after onSaveInstanceState, where a plain dismiss would throw
        // IllegalStateException.
        dismissAllowingStateLoss();
    }
}
