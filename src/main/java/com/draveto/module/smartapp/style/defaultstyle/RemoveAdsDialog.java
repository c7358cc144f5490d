/*
 * Shows a dialog that offers to remove ads by getting VIP, with its message and pay label taken
 * from string resources. The yes button launches the VIP contract with the fixed input
 * "remove_ads", and a true result dismisses the dialog and reports success. The no button
 * dismisses the dialog and reports false. Unlike the other dialogs, it does not check for a
 * listener and loads no ad.
 */
package com.draveto.module.smartapp.style.defaultstyle;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.DialogFragment;

import com.draveto.module.smartapp.style.defaultstyle.user.contact.GetVipContact;

public class RemoveAdsDialog extends DialogFragment {

    interface Listener {
        void onTaskDone(boolean success);
    }

    private Listener mListener = null;

    /**
     * Registered during construction, as the Activity Result API requires. A false result keeps
     * the dialog open.
     */
    private final ActivityResultLauncher<String> vipLauncher = registerForActivityResult(
            new GetVipContact(), result -> {
                if (result) {
                    dismiss();
                    if (mListener != null) {
                        mListener.onTaskDone(true);
                    }
                }
            });

    public RemoveAdsDialog() {
        super(R.layout.dialog_smartapp_defaultstyle_remove_ads);
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Dismisses before reporting, so the listener runs with the dialog already closing.
        view.findViewById(R.id.btn_no).setOnClickListener(v -> {
            dismiss();
            if (mListener != null) {
                mListener.onTaskDone(false);
            }
        });

        ((TextView) view.findViewById(R.id.message))
                .setText(getString(R.string.smartapp_default_style_remove_ads_message));

        ((Button) view.findViewById(R.id.btn_yes))
                .setText(getString(R.string.smartapp_default_style_remove_ads_btn_pay));

        // A fixed input is sent, not a configurable position.
        view.findViewById(R.id.btn_yes).setOnClickListener(v ->
                vipLauncher.launch("remove_ads"));
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // The dialog window is made full screen and transparent so the layout supplies its own
            // backdrop.
            Window window = dialog.getWindow();
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Override
    public void dismiss() {
        // The state-loss variant keeps a dismiss after the state is saved from throwing.
        dismissAllowingStateLoss();
    }
}
