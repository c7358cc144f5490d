/*
 * Completes registration for a phone number passed in through the fragment arguments. The user
 * sets a password and agrees to the terms, and also enters an SMS code unless the arguments mark
 * the number as already checked. The request is sent through UserHelper.login; on success a
 * one-time first-registration event is logged and the flow ends according to the activity's mode
 * extra. If the result asks for a verification code, the code row is shown and later attempts must
 * include one. The SMS button fetches a code and then stays locked for a 90-second countdown.
 */
package com.draveto.module.smartapp.style.defaultstyle.user.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.navigation.Navigation;

import com.draveto.module.smartapp.base.BaseFragment;
import com.draveto.module.smartapp.style.defaultstyle.DefaultStylePageUtils;
import com.draveto.module.smartapp.style.defaultstyle.LoadingDialog;
import com.draveto.module.smartapp.style.defaultstyle.R;
import com.draveto.module.smartapp.style.defaultstyle.user.Constant;
import com.draveto.module.smartapp.style.defaultstyle.user.api.UserHelper;
import com.draveto.module.smartpref.SmartPref;

import java.util.HashMap;
import java.util.Map;

public class UserCenterRegisterFragment extends BaseFragment {

    /**
     * Container of the SMS code input; it is hidden while isCheckPass is true.
     */
    private View lVerifyCode;
    private EditText etPassword;
    private CheckBox cbAgreeAll;
    private EditText etSmsCode;
    private TextView btnGetSms;

    /**
     * True when the arguments say no SMS code is needed; set back to false when a login result
     * asks for one.
     */
    private boolean isCheckPass;
    /**
     * Fixed for the life of the fragment; it is read from the arguments and shown read-only.
     */
    private String phoneNumber;

    public UserCenterRegisterFragment() {
        super(R.layout.smartapp_defaultstyle_fragment_user_center_register);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // initData must run first, because initView reads isCheckPass and phoneNumber.
        initData();
        initView(view);
    }

    private void initData() {
        // requireArguments throws if the fragment has no arguments; a missing flag defaults to
        // false, which makes the SMS code required.
        isCheckPass = requireArguments().getBoolean(Constant.ARGS_IS_CHECK_PASS, false);
        phoneNumber = requireArguments().getString(Constant.ARGS_PHONE_NUMBER);
    }

    private void initView(View root) {
        lVerifyCode = root.findViewById(R.id.verify_code);
        lVerifyCode.setVisibility(isCheckPass ? View.GONE : View.VISIBLE);

        final EditText etPhone = root.findViewById(R.id.edit_text_phone);
        etPhone.setText(phoneNumber);
        // Clearing both focus flags keeps the number from being edited; the password field takes
        // focus instead.
        etPhone.setFocusable(false);
        etPhone.setFocusableInTouchMode(false);

        etPassword = root.findViewById(R.id.edit_text_password);
        etPassword.requestFocus();

        cbAgreeAll = root.findViewById(R.id.check_privacy);
        etSmsCode = root.findViewById(R.id.et_sms_code);

        btnGetSms = root.findViewById(R.id.btn_get_sms);
        btnGetSms.setOnClickListener(view1 -> doGetSms());

        root.findViewById(R.id.user_agreement_info).setOnClickListener(view -> DefaultStylePageUtils.gotoTermsServicePage(requireActivity()));
        root.findViewById(R.id.privacy_info).setOnClickListener(view -> DefaultStylePageUtils.gotoPrivacyPolicyPage(requireActivity()));

        root.findViewById(R.id.btn_register).setOnClickListener(view -> doRegister());
    }

    /**
     * Runs the checks in order (agreement, non-empty password, then the SMS code when required);
     * the first failure shows a dialog and returns, so each tap reports at most one error.
     */
    private void doRegister() {
        if (!cbAgreeAll.isChecked()) {
            new AlertDialog.Builder(requireActivity())
                    .setMessage(R.string.smartapp_default_style_user_center_register_error_not_agree)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    }).create()
                    .show();
            return;
        }

        // Trimming makes a whitespace-only password count as empty.
        final String password = etPassword.getText().toString().trim();
        if (TextUtils.isEmpty(password)) {
            new AlertDialog.Builder(requireActivity())
                    .setMessage(R.string.smartapp_default_style_user_center_register_error_empty_password)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    }).create()
                    .show();
            return;
        }

        // When no code is required an empty string is sent, not null.
        String verifyCode = "";
        if (!isCheckPass) {
            verifyCode = etSmsCode.getText().toString().trim();
            if (TextUtils.isEmpty(verifyCode)) {
                new AlertDialog.Builder(requireActivity())
                        .setMessage(R.string.smartapp_default_style_user_center_register_error_empty_verify_code)
                        .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                        }).create()
                        .show();
                return;
            }
        }

        final LoadingDialog loadingDialog = new LoadingDialog();
        loadingDialog.show(getChildFragmentManager(), "DefaultStyleLoadingDialog");
        UserHelper.login(requireActivity(), phoneNumber, password, verifyCode, (success, result) -> {
            loadingDialog.dismiss();
            if (success) {
                // Both the callback's success flag and result.isSuccessful must be true before the
                // flow moves on.
                if (result.isSuccessful()) {
                    logRegisterSuccessEvent();

                    // With no mode extra, or any mode other than the two listed, the flow goes to
                    // personal info. MODE_BACK_RESULT returns RESULT_OK with EXTRA_IS_LOGIN true
                    // to the caller, and MODE_FINISH_SELF only closes the activity.
                    final int mode = requireActivity().getIntent().getExtras().getInt(UserCenterStartFragment.EXTRA_MODE, UserCenterStartFragment.MODE_DEFAULT);
                    switch (mode) {
                        default:
                            Navigation
                                    .findNavController(requireActivity(), R.id.nav_host_fragment)
                                    .navigate(R.id.action_userCenterRegisterFragment_to_userCenterPersonalInfoFragment);
                            break;
                        case UserCenterStartFragment.MODE_BACK_RESULT:
                            requireActivity().setResult(Activity.RESULT_OK, new Intent().putExtra(UserCenterStartFragment.EXTRA_IS_LOGIN, true));
                            requireActivity().finish();
                            break;
                        case UserCenterStartFragment.MODE_FINISH_SELF:
                            requireActivity().finish();
                            break;
                    }

                } else {
                    // Shows the code row and clears isCheckPass, so the next tap on register
                    // checks for and sends the SMS code.
                    if (result.needVerifyCode()) {
                        isCheckPass = false;
                        lVerifyCode.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * Logs only while the first-register key is absent; the key is written before the event, so
     * later successful registrations skip it.
     */
    private void logRegisterSuccessEvent() {
        if (!SmartPref.hasPref(requireContext(), SmartPref.KEY_FIRST_REGISTER_TIMESTAMP)) {
            SmartPref.setLong(requireContext(), SmartPref.KEY_FIRST_REGISTER_TIMESTAMP, System.currentTimeMillis());

            final Map<String, Object> map = new HashMap<>();
            // Integer division truncates. If first open was 45 minutes ago the label is
            // "45_minutes", and at 150 minutes it is "2_hours".
            final long minuteSince = (System.currentTimeMillis() - SmartPref.getLong(requireContext(), SmartPref.KEY_FIRST_OPEN_TIMESTAMP, 0L)) / 1000L / 60L;
            map.put("minute_since_first_open", minuteSince);
            if (minuteSince < 60L) {
                map.put("time_since_first_open", String.format("%d_minutes", minuteSince));
            } else {
                map.put("time_since_first_open", String.format("%d_hours", minuteSince / 60L));
            }
            // from_position falls back to "settings" when the launching intent has no
            // EXTRA_POSITION.
            map.put("from_position", requireActivity().getIntent().getExtras().getString(UserCenterStartFragment.EXTRA_POSITION, "settings"));
            logEvent(Constant.EVENT_USER_CENTER_FIRST_REGISTERED, map);
        }
    }

    /**
     * Requests a code for the fixed phone number. Only on success does it focus the code field,
     * disable the button and start a 90-second countdown that ticks once per second.
     */
    private void doGetSms() {
        final LoadingDialog loadingDialog = new LoadingDialog();
        loadingDialog.show(getChildFragmentManager(), "DefaultStyleLoadingDialog");
        UserHelper.getVerifyCode(requireActivity(), phoneNumber, (success, result) -> {
            loadingDialog.dismiss();
            if (success) {
                etSmsCode.requestFocus();
                btnGetSms.setEnabled(false);
                new CountDownTimer(90L * 1000L, 1000L) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // getContext() is null once the fragment is detached, so the timer cancels
                        // itself and stops touching views and resources.
                        if (getContext() == null) {
                            cancel();
                            return;
                        }

                        // Shows the remaining whole seconds; with 89500 ms left the label shows
                        // 89.
                        btnGetSms.setText(getString(R.string.smartapp_default_style_user_center_register_wait_next_verify_code, millisUntilFinished / 1000L));
                        btnGetSms.setTextColor(getResources().getColor(android.R.color.darker_gray));
                    }

                    @Override
                    public void onFinish() {
                        // When detached it just returns; otherwise it restores the button's
                        // enabled state, its label and the theme's primary colour.
                        if (getContext() == null) return;

                        btnGetSms.setEnabled(true);
                        btnGetSms.setText(R.string.smartapp_default_style_user_center_register_edit_get_verify_code);
                        btnGetSms.setTextColor(getColor(requireContext(), R.attr.colorPrimary));
                    }
                }.start();
            }
        });
    }

    /**
     * Resolves a colour theme attribute through obtainStyledAttributes, falls back to transparent
     * when no colour is found, and recycles the TypedArray before returning.
     */
    private int getColor(final Context context, final int attrRes) {
        final TypedValue typedValue = new TypedValue();
        final TypedArray typedArray = context.obtainStyledAttributes(typedValue.data, new int[]{attrRes});
        final int color = typedArray.getColor(0, Color.TRANSPARENT);
        typedArray.recycle();
        return color;
    }
}
