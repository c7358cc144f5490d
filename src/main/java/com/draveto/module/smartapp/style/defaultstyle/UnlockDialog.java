/*
 * Shows a full-screen dialog that offers to unlock something by watching a rewarded ad, with a
 * banner ad beneath it, and reports the outcome to a Listener. The dialog text comes from remote
 * config, then a bundled JSON asset, then string resources; each JSON source is matched by the ad
 * position. Call setListener and setPosition before the view is created, because onViewCreated
 * needs the listener and both the text lookup and the ad calls read the position.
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

import androidx.fragment.app.DialogFragment;

import com.draveto.module.remoteconfig.RemoteConfig;
import com.draveto.module.smartad.BaseAd;
import com.draveto.module.smartad.SmartAd;
import com.draveto.module.utils.FileUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class UnlockDialog extends DialogFragment {

    public static final String TAG = "UnlockDialog";

    public UnlockDialog() {
        super(R.layout.dialog_smartapp_defaultstyle_unlock);
    }

    /**
     * onTaskDone gets false when the user cancels, and true when the reward plays with a positive
     * result or fails to load.
     */
    interface Listener {
        void onTaskDone(boolean success);
    }

    private Listener mListener = null;

    public void setListener(Listener listener) {
        mListener = listener;
    }

    /**
     * Position key that is matched against the JSON entries and passed to loadReward and
     * showReward; it stays reward_default when setPosition is never called.
     */
    private String mPosition = "reward_default";

    public void setPosition(String position) {
        mPosition = position;
    }

    private final BaseAd mAd = SmartAd.getInstance();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The listener is not kept in the saved state, so a dialog the system recreates has none
        // and closes at once, since it could not report a choice.
        if (mListener == null) {
            dismiss();
            return;
        }

        Context context = requireContext();
        DialogText text = getDialogText(context);

        // init text
        ((TextView) view.findViewById(R.id.title)).setText(text.title);
        ((TextView) view.findViewById(R.id.message)).setText(text.message);
        ((Button) view.findViewById(R.id.btn_yes)).setText(text.buttonReward);
        ((Button) view.findViewById(R.id.btn_no)).setText(text.buttonCancel);

        // A null or empty warning leaves the warning view as the layout sets it.
        if (!TextUtils.isEmpty(text.warning)) {
            ((TextView) view.findViewById(R.id.warning)).setText(text.warning);
            view.findViewById(R.id.warning).setVisibility(View.VISIBLE);
        }

        // init banner ad
        mAd.onCreate(this);
        mAd.loadBanner(Constant.AD_BANNER_REQUEST_VIP_PERMISSION,
                view.findViewById(R.id.banner_container));

        view.findViewById(R.id.btn_no).setOnClickListener(v -> {
            dismiss();
            if (mListener != null) {
                mListener.onTaskDone(false);
            }
        });

        View loading = view.findViewById(R.id.loading);
        view.findViewById(R.id.btn_yes).setOnClickListener(v -> {
            // A tap within 500 ms of the last accepted tap is ignored, so a double tap cannot
            // start two reward loads.
            if (Utils.isFastClick()) {
                return;
            }

            // The loading view covers the wait for the ad and is hidden 500 ms after showReward is
            // called, whatever the ad then does.
            loading.setVisibility(View.VISIBLE);
            mAd.loadReward(mPosition, success -> {
                if (success) {
                    mAd.showReward(mPosition, result -> {
                        // A negative result leaves the dialog open, so the user can tap again or
                        // cancel.
                        if (result) {
                            dismiss();
                            if (mListener != null) {
                                mListener.onTaskDone(true);
                            }
                        }
                    });
                    loading.postDelayed(() -> loading.setVisibility(View.GONE), 500);
                } else {
                    dismiss();
                    mListener.onTaskDone(true);
                }
            });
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

        // getDialog can be null when the fragment is not shown as a dialog; otherwise the window
        // is stretched full screen with a transparent background, so only the layout's views show.
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Override
    public void dismiss() {
        dismissAllowingStateLoss();
    }

    private DialogText getDialogText(Context context) {
        DialogText text = getRemoteDialogTextConfig(context);
        if (text != null) {
            return text;
        }

        text = getLocalDialogTextConfig(context);
        if (text != null) {
            return text;
        }

        return getDefaultDialogText(context);
    }

    private DialogText getRemoteDialogTextConfig(Context context) {
        String jsonText = RemoteConfig.getConfigParams(context, RemoteConfig.KEY_REQUEST_VIP_PERMISSION_CONFIG);
        return parseDialogText(jsonText);
    }

    private DialogText getLocalDialogTextConfig(Context context) {
        String assetName = "request_vip_permission.json";
        if (FileUtils.isAssetExists(context, assetName)) {
            String jsonText = FileUtils.readAssetsTextFile(context, assetName);
            return parseDialogText(jsonText);
        }
        return null;
    }

    private DialogText getDefaultDialogText(Context context) {
        DialogText text = new DialogText();
        text.title = context.getString(R.string.smartapp_default_style_unlock_title);
        text.message = context.getString(R.string.smartapp_default_style_unlock_message);
        text.warning = "";
        text.buttonCancel = context.getString(android.R.string.cancel);
        text.buttonReward = context.getString(R.string.smartapp_default_style_unlock_btn_watch_ad);
        return text;
    }

    /**
     * Expects {"position_list":[{"position":...,
     * "reward_dialog":{"title","message","button_cancel","button_reward", optional "warning"}}]}.
     * It returns null for empty text, for no matching position, for a match without reward_dialog,
     * for a missing required key or for malformed JSON, and getDialogText then tries its next
     * source.
     */
    private DialogText parseDialogText(String jsonText) {
        if (TextUtils.isEmpty(jsonText)) {
            return null;
        }

        try {
            JSONObject content = new JSONObject(jsonText);
            if (content.has("position_list")) {
                JSONArray positionList = content.getJSONArray("position_list");
                for (int i = 0; i < positionList.length(); i++) {
                    JSONObject config = positionList.getJSONObject(i);
                    // An entry without a position string throws here, which abandons the whole
                    // list instead of skipping that entry.
                    if (config.getString("position").equals(mPosition)) {
                        if (config.has("reward_dialog")) {
                            JSONObject dialog = config.getJSONObject("reward_dialog");
                            DialogText text = new DialogText();
                            text.title = dialog.getString("title");
                            text.message = dialog.getString("message");
                            text.buttonCancel = dialog.getString("button_cancel");
                            text.buttonReward = dialog.getString("button_reward");
                            if (dialog.has("warning")) {
                                text.warning = dialog.getString("warning");
                            }
                            return text;
                        }
                        // Only the first entry with a matching position is examined; later
                        // duplicates are ignored even if they carry a reward_dialog.
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "parseDialogText failed", e);
        }

        return null;
    }

    private static class DialogText {
        String title;
        String message;
        String warning;
        String buttonCancel;
        String buttonReward;
    }
}
