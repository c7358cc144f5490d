/*
 * Lets activities gate features behind VIP access and prompt for ratings. requestVipPermission
 * grants at once when the user is VIP, when ads are switched off in SmartPref, or when the legacy
 * purchase preference holds the position key. Otherwise it picks a dialog from two facts: whether
 * PayConfig lists a product for the position, and whether the ad layer offers a rewarded unlock
 * there. Each dialog reports back through a boolean callback, and the caller's listener fires only
 * on true.
 */
package com.draveto.module.smartapp.style.defaultstyle;

import android.content.Context;
import android.content.SharedPreferences;

import com.draveto.module.smartapp.base.BaseActivity;
import com.draveto.module.smartapp.base.RateUs;
import com.draveto.module.smartapp.style.defaultstyle.user.data.PayConfig;
import com.draveto.module.smartapp.style.defaultstyle.user.data.UserInfo;
import com.draveto.module.smartpref.SmartPref;

public class DefaultStyleBaseActivity extends BaseActivity {

    @Override
    public void requestVipPermission(String position, BaseActivity.Listener listener) {
        // The three checks run in order and short-circuit, so the SharedPreferences lookup happens
        // only for non-VIP users with ads enabled.
        if (UserInfo.isVip(this)
                || !SmartPref.getBoolean(this, "ads_enabled", true)
                || isPaidByOldVersion(this, position)) {
            if (listener != null) {
                listener.onPermissionGranted();
            }
            return;
        }

        PayConfig payConfig = new PayConfig(getApplicationContext());
        // A product plus a reward gives PayOrRewardDialog, and a product alone gives PayDialog. A
        // reward alone gives UnlockDialog, and with neither the permission is granted directly.
        if (payConfig.hasProduct(position)) {
            if (getAd().isRewardEnable(position)) {
                PayOrRewardDialog payOrRewardDialog = new PayOrRewardDialog();
                payOrRewardDialog.setPosition(position);
                // A false result leaves the listener uncalled, so callers never hear of a refusal.
                payOrRewardDialog.setListener(granted -> {
                    if (granted && listener != null) {
                        listener.onPermissionGranted();
                    }
                });
                payOrRewardDialog.show(getSupportFragmentManager(), "payOrRewardDialog");
            } else {
                PayDialog payDialog = new PayDialog();
                payDialog.setPosition(position);
                payDialog.setListener(granted -> {
                    if (granted && listener != null) {
                        listener.onPermissionGranted();
                    }
                });
                payDialog.show(getSupportFragmentManager(), "payDialog");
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
                unlockDialog.show(getSupportFragmentManager(), "unlockDialog");
            } else {
                // With nothing to sell and no rewarded ad, the feature is unlocked rather than
                // blocked.
                if (listener != null) {
                    listener.onPermissionGranted();
                }
            }
        }
    }

    @Override
    public boolean triggerRate(String position) {
        // Returns true only when the dialog was shown, which lets callers such as the back handler
        // skip their own action.
        if (RateUs.trigger(this, position)) {
            RateUsDialog rateUsDialog = new RateUsDialog();
            rateUsDialog.show(getSupportFragmentManager(), "rateUsDialog");
            return true;
        }
        return false;
    }

    // Purchases recorded by the old pay manager preferences
    public boolean isPaidByOldVersion(Context context, String position) {
        // Reads the application-wide preferences file, so the result does not depend on which
        // Context is passed; a missing key yields false.
        SharedPreferences pref = context.getApplicationContext().getSharedPreferences("pay_manager_pref", Context.MODE_PRIVATE);
        return pref.getBoolean(position, false);
    }
}
