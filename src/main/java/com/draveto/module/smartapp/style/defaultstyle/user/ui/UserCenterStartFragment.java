/*
 * Defines the launch-extras contract read by the register and WeChat login screens. EXTRA_MODE
 * decides what happens after a successful login, EXTRA_POSITION labels where the flow was opened
 * from, and EXTRA_IS_LOGIN carries the result flag. The fragment itself only inflates its layout.
 */
package com.draveto.module.smartapp.style.defaultstyle.user.ui;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draveto.module.smartapp.base.BaseFragment;
import com.draveto.module.smartapp.style.defaultstyle.R;

public class UserCenterStartFragment extends BaseFragment {

    public static final String EXTRA_POSITION = "extra_position";
    public static final String EXTRA_MODE = "extra_mode";
    public static final String EXTRA_IS_LOGIN = "extra_is_login";

    public static final int MODE_DEFAULT = 0x01;
    public static final int MODE_BACK_RESULT = 0x02;
    public static final int MODE_FINISH_SELF = 0x03;

    public UserCenterStartFragment() {
        super(R.layout.smartapp_defaultstyle_fragment_user_center_start);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
