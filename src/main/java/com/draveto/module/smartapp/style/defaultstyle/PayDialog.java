/*
 * Shows a dialog that asks the user to get VIP for one position, with a banner ad shown while it
 * is open. The title, message, button labels and optional warning come from the first of three
 * sources that yields text: remote config, then a bundled JSON asset, then string resources. The
 * pay button launches the VIP contract with the position, and a true result dismisses the dialog
 * and reports success. The cancel button dismisses the dialog and reports false. Callers must call
 * setListener, and normally setPosition, before the view is created, because the position selects
 * the config entry.
 */
package com.draveto.module.smartapp.style.defaultstyle;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.DialogFragment;

import com.draveto.module.remoteconfig.RemoteConfig;
import com.draveto.module.smartad.BaseAd;
import com.draveto.module.smartad.SmartAd;
import com.draveto.module.smartapp.style.defaultstyle.user.contact.GetVipContact;
import com.draveto.module.utils.FileUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class PayDialog extends DialogFragment {
    public static final String TAG = "PayDialog";

    /**
     * Outcome callback: true after the VIP screen returns true, false when the user cancels.
     */
    interface Listener {
        void onTaskDone(boolean success);
    }

    private Listener mListener = null;
    /**
     * Used when setPosition is never called. It is matched against each config entry's "position"
     * and is also the input sent to the VIP screen.
     */
    private String mPosition = "reward_default";

    /**
     * Its onCreate in onViewCreated and onDestroy in onDestroyView tie the ad's use to the view's
     * lifetime.
     */
    private final BaseAd mAd = SmartAd.getInstance();
    /**
     * Registered in a field initializer, so registration happens during construction, as the
     * Activity Result API requires. A false result does nothing, which leaves the dialog open for
     * another choice.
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

    public PayDialog() {
        super(R.layout.dialog_smartapp_defaultstyle_pay);
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public void setPosition(String position) {
        mPosition = position;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // With no listener no outcome could be delivered, so the dialog closes before any ad or
        // text is set up.
        if (mListener == null) {
            dismiss();
            return;
        }

        mAd.onCreate(this);
        mAd.loadBanner(Constant.AD_BANNER_REQUEST_VIP_PERMISSION,
                view.findViewById(R.id.banner_container));

        // The price argument is empty, so "@price" in configured texts becomes nothing; e.g. "Pay
        // @price now" becomes "Pay  now".
        DialogText dialogText = getDialogText(requireContext(), "");
        ((TextView) view.findViewById(R.id.title)).setText(dialogText.title);
        ((TextView) view.findViewById(R.id.message)).setText(dialogText.message);
        ((Button) view.findViewById(R.id.btn_yes)).setText(dialogText.buttonPay);
        ((Button) view.findViewById(R.id.btn_no)).setText(dialogText.buttonCancel);
        // The warning view keeps the layout's own visibility unless a non-empty warning was found.
        if (!TextUtils.isEmpty(dialogText.warning)) {
            ((TextView) view.findViewById(R.id.warning)).setText(dialogText.warning);
            view.findViewById(R.id.warning).setVisibility(View.VISIBLE);
        }

        // Dismissal and the success report happen in vipLauncher's callback, not in this listener.
        view.findViewById(R.id.btn_yes).setOnClickListener(v -> vipLauncher.launch(mPosition));
        view.findViewById(R.id.btn_no).setOnClickListener(v -> {
            dismiss();
            if (mListener != null) {
                mListener.onTaskDone(false);
            }
        });
    }

    @Override
    public void onDestroyView() {
        mAd.onDestroy();
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            // The dialog window is made full screen and transparent so the layout draws its own
            // backdrop. This is done in onStart, once the dialog exists.
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Override
    public void dismiss() {
        // The state-loss variant keeps a dismiss that arrives after state is saved, such as one
        // from a result callback, from throwing.
        dismissAllowingStateLoss();
    }

    /**
     * The warning stays null when the parsed config has none, and TextUtils.isEmpty treats null as
     * empty.
     */
    private static class DialogText {
        String title;
        String message;
        String warning;
        String buttonCancel;
        String buttonPay;
    }

    /**
     * Each earlier source returns null when its text is absent, empty, invalid or has no entry for
     * this position, and the next source is then tried. The resource defaults always succeed.
     */
    private DialogText getDialogText(Context context, String price) {
        DialogText dialogText = getRemoteDialogTextConfig(context, price);
        if (dialogText != null) {
            return dialogText;
        }

        dialogText = getLocalDialogTextConfig(context, price);
        if (dialogText != null) {
            return dialogText;
        }

        return getDefaultDialogText(context, price);
    }

    private DialogText getRemoteDialogTextConfig(Context context, String price) {
        String content = RemoteConfig.getConfigParams(context, RemoteConfig.KEY_REQUEST_VIP_PERMISSION_CONFIG);
        return parseDialogText(content, price);
    }

    private DialogText getLocalDialogTextConfig(Context context, String price) {
        if (FileUtils.isAssetExists(context, "request_vip_permission.json")) {
            String content = FileUtils.readAssetsTextFile(context, "request_vip_permission.json");
            return parseDialogText(content, price);
        }
        return null;
    }

    private DialogText getDefaultDialogText(Context context, String price) {
        DialogText dialogText = new DialogText();
        dialogText.title = context.getString(R.string.smartapp_default_style_pay_title);
        dialogText.message = context.getString(R.string.smartapp_default_style_pay_message);
        dialogText.warning = "";
        dialogText.buttonCancel = context.getString(android.R.string.cancel);
        dialogText.buttonPay = context.getString(R.string.smartapp_default_style_pay_btn_pay);
        return dialogText;
    }

    /**
     * Expects {"position_list":[{"position":...,
     * "pay_dialog":{"title","message","button_cancel","button_pay","warning"?}}]}. Only the first
     * entry whose position equals mPosition counts. If that entry lacks "pay_dialog", null is
     * returned without looking at later entries. A missing required key throws, and the exception
     * is caught below.
     */
    private DialogText parseDialogText(String jsonContent, String price) {
        if (TextUtils.isEmpty(jsonContent)) {
            return null;
        }

        // 字符串替换 @price 为 价格
        try {
            JSONObject json = new JSONObject(jsonContent);
            if (json.has("position_list")) {
                JSONArray array = json.getJSONArray("position_list");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    if (item.getString("position").equals(mPosition)) {
                        if (item.has("pay_dialog")) {
                            JSONObject object = item.getJSONObject("pay_dialog");
                            DialogText dialogText = new DialogText();
                            dialogText.title = object.getString("title").replace("@price", price);
                            dialogText.message = object.getString("message").replace("@price", price);
                            dialogText.buttonCancel = object.getString("button_cancel").replace("@price", price);
                            dialogText.buttonPay = object.getString("button_pay").replace("@price", price);
                            if (object.has("warning")) {
                                // The warning is copied as it is, without "@price" replacement.
                                dialogText.warning = object.getString("warning");
                            }
                            return dialogText;
                        } else {
                            return null;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any parse failure ends in null, so getDialogText moves on to the next source.
            Log.e(TAG, "parseDialogText failed", e);
        }

        return null;
    }
}
