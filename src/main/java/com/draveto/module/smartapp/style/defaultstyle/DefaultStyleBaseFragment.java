/*
 * Lets ordinary fragments gate features behind VIP access and offer a rating prompt. VIP users,
 * users with ads disabled in SmartPref, and positions already marked paid in the legacy
 * preferences are granted without any dialog. For everyone else, PayConfig and the ad layer's
 * reward flag select the pay, pay-or-reward or unlock dialog. An immediate grant is given when
 * neither applies. Dialogs go on the child FragmentManager, so their lifetime is tied to this
 * fragment.
 */
package com.draveto.module.smartapp.style.defaultstyle;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.draveto.module.smartapp.base.BaseActivity;
import com.draveto.module.smartapp.base.BaseFragment;
import com.draveto.module.smartapp.base.RateUs;
import com.draveto.module.smartapp.style.defaultstyle.user.data.PayConfig;
import com.draveto.module.smartapp.style.defaultstyle.user.data.UserInfo;
import com.draveto.module.smartpref.SmartPref;

public class DefaultStyleBaseFragment extends BaseFragment {

    /**
     * The public no-argument constructor lets the framework re-create the fragment from its class
     * name.
     */
    public DefaultStyleBaseFragment() {
    }

    /**
     * The layout id is passed up so BaseFragment inflates it as the fragment's view.
     */
    public DefaultStyleBaseFragment(int contentLayoutId) {
        super(contentLayoutId);
    }

    @Override
    public void requestVipPermission(String position, BaseActivity.Listener listener) {
        // requireContext throws if the fragment is detached, so a request must come while it is
        // attached. The checks short-circuit from the cheapest grant onward.
        if (UserInfo.isVip(requireContext())
                || !SmartPref.getBoolean(requireContext(), "ads_enabled", true)
                || isPaidByOldVersion(requireContext(), position)) {
            if (listener != null) {
                listener.onPermissionGranted();
            }
            return;
        }

        PayConfig payConfig = new PayConfig(requireContext());
        // Having a product means a paid path. Having a reward without a product means the unlock
        // dialog. Having neither means an immediate grant.
        if (payConfig.hasProduct(position)) {
            if (getAd().isRewardEnable(position)) {
                PayOrRewardDialog payOrRewardDialog = new PayOrRewardDialog();
                payOrRewardDialog.setPosition(position);
                // The listener is null-checked inside the callback, so a null listener still lets
                // the dialog run without failing on its result.
                payOrRewardDialog.setListener(granted -> {
                    if (granted && listener != null) {
                        listener.onPermissionGranted();
                    }
                });
                payOrRewardDialog.show(getChildFragmentManager(), "payOrRewardDialog");
            } else {
                PayDialog payDialog = new PayDialog();
                payDialog.setPosition(position);
                payDialog.setListener(granted -> {
                    if (granted && listener != null) {
                        listener.onPermissionGranted();
                    }
                });
                payDialog.show(getChildFragmentManager(), "payDialog");
            }
        } else {
            if (getAd().isRewardEnable(position)) {
                UnlockDialog unlockDialog = new UnlockDialog();
                unlockDialog.setPosition(position);
                unlockDialog.setListener(granted -> {
                    if (granted && listener != null) {
                        listener.onPermissionGranted();
                    }
                });
                unlockDialog.show(getChildFragmentManager(), "unlockDialog");
            } else {
                if (listener != null) {
                    listener.onPermissionGranted();
                }
            }
        }
    }

    @Override
    public boolean triggerRate(@NonNull String position) {
        // The return value tells the caller whether a rating dialog took over the screen.
        if (RateUs.trigger(requireContext(), position)) {
            RateUsDialog rateUsDialog = new RateUsDialog();
            rateUsDialog.show(getChildFragmentManager(), "rateUsDialog");
            return true;
        }
        return false;
    }

    // Purchases recorded by the old pay manager preferences
    public boolean isPaidByOldVersion(Context context, String position) {
        // Goes through the application context, so every caller reads the same "pay_manager_pref"
        // file; an unknown position reads as false.
        SharedPreferences pref = context.getApplicationContext().getSharedPreferences("pay_manager_pref", Context.MODE_PRIVATE);
        return pref.getBoolean(position, false);
    }
}
