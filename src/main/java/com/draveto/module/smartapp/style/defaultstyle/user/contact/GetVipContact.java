/*
 * Activity result contract that opens VipCenterFragment inside SmartFragmentActivity in
 * result-returning mode and turns the returned Intent into a Boolean meaning the user is now VIP.
 */
package com.draveto.module.smartapp.style.defaultstyle.user.contact;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draveto.module.smartapp.base.SmartFragmentActivity;
import com.draveto.module.smartapp.style.defaultstyle.user.ui.VipCenterFragment;

public class GetVipContact extends ActivityResultContract<String, Boolean> {

    @Override
    @NonNull
    public Intent createIntent(@NonNull Context context, String position) {
        Intent i = new Intent(context, SmartFragmentActivity.class);
        i.putExtra(SmartFragmentActivity.EXTRA_FRAGMENT_CLASS_NAME,
                VipCenterFragment.class.getName());
        i.putExtra(VipCenterFragment.EXTRA_MODE, VipCenterFragment.MODE_BACK_RESULT);
        // The caller's input string is forwarded unchanged as the position extra, and it may be
        // null.
        i.putExtra(VipCenterFragment.EXTRA_POSITION, position);
        return i;
    }

    @Override
    public Boolean parseResult(int resultCode, @Nullable Intent intent) {
        // True only when the result is RESULT_OK, an Intent came back and its VIP extra is true; a
        // cancel, a null Intent or a missing extra all give false, never null.
        return resultCode == Activity.RESULT_OK && intent != null &&
                intent.getBooleanExtra(VipCenterFragment.EXTRA_IS_VIP, false);
    }
}
