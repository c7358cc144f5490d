/*
 * Confirmation dialog built from a plan and a WeChat Pay flag passed to the constructor.
 * onViewCreated fills in the plan name and formatted price and wires the pay buttons. A tap
 * reports 0 or 1 to the listener given through setListener, if there is one.
 */
package com.draveto.module.smartapp.style.defaultstyle.user.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.draveto.module.smartapp.style.defaultstyle.R;
import com.draveto.module.smartapp.style.defaultstyle.user.data.VipItem;

/**
 * Shows the chosen plan and lets the user pick how to pay: 0 = WeChat Pay, 1 = Alipay. The WeChat
 * button shows only when WeChat Pay is supported.
 */
public class PayConfirmDialog extends DialogFragment {

    private static final int PAY_WECHAT = 0;
    private static final int PAY_ALIPAY = 1;

    private final VipItem mVipItem;
    private final boolean mWechatPay;
    private Listener mListener;

    /**
     * The plan and the flag are held only in fields; nothing here puts them into the fragment's
     * arguments.
     */
    public PayConfirmDialog(VipItem vipItem, boolean wechatPay) {
        super(R.layout.smartapp_defaultstyle_dialog_pay_confirm);
        mVipItem = vipItem;
        mWechatPay = wechatPay;
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((TextView) view.findViewById(R.id.vip_name)).setText(mVipItem.name);
        ((TextView) view.findViewById(R.id.vip_price)).setText(
                getString(R.string.smartapp_default_style_vip_center_price, mVipItem.price));

        View btnWechatPay = view.findViewById(R.id.btn_wechat_pay);
        // GONE rather than INVISIBLE, so with WeChat Pay off the button takes no space and only
        // Alipay can be picked.
        btnWechatPay.setVisibility(mWechatPay ? View.VISIBLE : View.GONE);
        btnWechatPay.setOnClickListener(v -> onPaySelected(PAY_WECHAT));
        view.findViewById(R.id.btn_alipay).setOnClickListener(v -> onPaySelected(PAY_ALIPAY));
    }

    private void onPaySelected(int which) {
        // Dismisses before calling the listener, so the dialog closes even when no listener was
        // set.
        dismiss();
        if (mListener != null) {
            mListener.onPaySelected(which);
        }
    }

    public interface Listener {
        void onPaySelected(int which);
    }
}
