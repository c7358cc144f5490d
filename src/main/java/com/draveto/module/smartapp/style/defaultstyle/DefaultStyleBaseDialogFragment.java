/*
 * Lets dialog fragments gate features behind VIP access and prompt for ratings.
 * requestVipPermission grants straight away for VIP users, when ads are disabled in SmartPref, or
 * when the legacy purchase preference holds the position key. Otherwise it chooses among the pay,
 * pay-or-reward and unlock dialogs using PayConfig and the ad layer's reward setting. Each dialog
 * is attached to this fragment's child FragmentManager, so it is nested under this dialog instead
 * of being added to the activity.
 */
package com.draveto.module.smartapp.style.defaultstyle;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.draveto.module.smartapp.base.BaseActivity;
import com.draveto.module.smartapp.base.BaseDialogFragment;
import com.draveto.module.smartapp.base.RateUs;
import com.draveto.module.smartapp.style.defaultstyle.user.data.PayConfig;
import com.draveto.module.smartapp.style.defaultstyle.user.data.UserInfo;
import com.draveto.module.smartpref.SmartPref;

public class DefaultStyleBaseDialogFragment extends BaseDialogFragment {

    /**
     * Fragments need a public no-argument constructor so the framework can re-create them after a
     * configuration change or process death.
     */
    public DefaultStyleBaseDialogFragment() {
    }

    public DefaultStyleBaseDialogFragment(int contentLayoutId) {
        super(contentLayoutId);
    }

    @Override
    public void requestVipPermission(String position, BaseActivity.Listener listener) {
        // requireContext throws IllegalStateException when the fragment is not attached, so call
        // this only while it has a host.
        if (UserInfo.isVip(requireContext())
                || !SmartPref.getBoolean(requireContext(), "ads_enabled", true)
                || isPaidByOldVersion(requireContext(), position)) {
            if (listener != null) {
                listener.onPermissionGranted();
            }
            return;
        }

        // A new PayConfig is built for each request, and hasProduct(position) decides between the
        // paid dialogs and the free paths.
        PayConfig payConfig = new PayConfig(requireContext());
        if (payConfig.hasProduct(position)) {
            if (getAd().isRewardEnable(position)) {
                PayOrRewardDialog payOrRewardDialog = new PayOrRewardDialog();
                payOrRewardDialog.setPosition(position);
                // Only a true result reaches the caller; a false result leaves the listener
                // uncalled.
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
                // When there is neither a product nor a rewarded ad for the position, the
                // permission is granted without showing anything.
                if (listener != null) {
                    listener.onPermissionGranted();
                }
            }
        }
    }

    @Override
    public boolean triggerRate(@NonNull String position) {
        // Shows the rating dialog only when RateUs decides the condition for this position is met,
        // and reports whether it was shown.
        if (RateUs.trigger(requireContext(), position)) {
            RateUsDialog rateUsDialog = new RateUsDialog();
            rateUsDialog.show(getChildFragmentManager(), "rateUsDialog");
            return true;
        }
        return false;
    }

    // Purchases recorded by the old pay manager preferences
    public boolean isPaidByOldVersion(Context context, String position) {
        SharedPreferences pref = context.getApplicationContext().getSharedPreferences("pay_manager_pref", Context.MODE_PRIVATE);
        return pref.getBoolean(position, false);
    }
}
