/*
 * Takes a phone number and asks the server to pre-check it while a loading dialog shows. On
 * success it moves to the register screen, passing the number and the pass flag as navigation
 * arguments.
 */
package com.draveto.module.smartapp.style.defaultstyle.user.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.navigation.Navigation;

import com.draveto.module.smartapp.base.BaseFragment;
import com.draveto.module.smartapp.style.defaultstyle.LoadingDialog;
import com.draveto.module.smartapp.style.defaultstyle.R;
import com.draveto.module.smartapp.style.defaultstyle.user.Constant;
import com.draveto.module.smartapp.style.defaultstyle.user.api.UserHelper;

/**
 * Phone number entry of phone login and registration. The server's pre-check tells whether the
 * number may sign in without an SMS code; both go on to the register screen.
 */
public class UserCenterLoginRegisterFragment extends BaseFragment {

    public UserCenterLoginRegisterFragment() {
        super(R.layout.smartapp_defaultstyle_fragment_user_center_login_register);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final EditText etPhone = view.findViewById(R.id.edit_text_phone);
        view.findViewById(R.id.btn_next).setOnClickListener(v -> {
            // Trimmed, so input made only of spaces counts as empty and is rejected by the alert
            // below without a server call.
            final String phoneNumber = etPhone.getText().toString().trim();
            if (TextUtils.isEmpty(phoneNumber)) {
                // The OK button has an empty handler: the alert just closes and the user stays on
                // this screen.
                new AlertDialog.Builder(requireActivity())
                        .setMessage(R.string.smartapp_default_style_user_center_login_error_empty_phone)
                        .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                        }).create()
                        .show();
                return;
            }

            final LoadingDialog loadingDialog = new LoadingDialog();
            // Shown in the child fragment manager and dismissed first thing in the callback,
            // whether the check succeeded or not.
            loadingDialog.show(getChildFragmentManager(), "DefaultStyleLoadingDialog");
            UserHelper.preCheck(requireActivity(), phoneNumber, (success, result) -> {
                loadingDialog.dismiss();
                // On failure nothing more happens here; the loading dialog is gone and the user
                // stays on this screen with the number still entered.
                if (success) {
                    final Bundle args = new Bundle();
                    args.putString(Constant.ARGS_PHONE_NUMBER, phoneNumber);
                    // Both values travel as arguments, so the next screen gets the number and
                    // whether the pre-check passed without asking the server again.
                    args.putBoolean(Constant.ARGS_IS_CHECK_PASS, result.is_check_pass);
                    Navigation.findNavController(requireActivity(), R.id.nav_host_fragment)
                            .navigate(R.id.action_userCenterLoginRegisterFragment_to_userCenterRegisterFragment, args);
                }
            });
        });
    }
}
