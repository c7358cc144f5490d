/*
 * Shows the signed-in user's profile from values read through UserInfo when the view is created:
 * the avatar, the account creation date, and the phone number or WeChat nickname depending on the
 * login type. Logout and account deletion each ask for confirmation first. Each then runs the
 * matching UserHelper call behind a loading dialog and finishes the host activity only when the
 * callback reports success. Every start of the fragment also issues a user info query.
 */
package com.draveto.module.smartapp.style.defaultstyle.user.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.draveto.module.smartapp.base.BaseFragment;
import com.draveto.module.smartapp.style.defaultstyle.LoadingDialog;
import com.draveto.module.smartapp.style.defaultstyle.R;
import com.draveto.module.smartapp.style.defaultstyle.user.api.UserHelper;
import com.draveto.module.smartapp.style.defaultstyle.user.data.UserInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class UserCenterPersonalInfoFragment extends BaseFragment {

    public UserCenterPersonalInfoFragment() {
        super(R.layout.smartapp_defaultstyle_fragment_user_center_personal_info);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final ImageView avatar = view.findViewById(R.id.avatar);
        final String headImgUrl = UserInfo.getHeadImgUrl(requireContext());
        // With no stored avatar URL no Glide load is made, so the ImageView keeps what the layout
        // gives it; the placeholder only covers a load while it is in progress.
        if (!TextUtils.isEmpty(headImgUrl)) {
            Glide.with(requireContext())
                    .load(headImgUrl)
                    .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                    .placeholder(R.drawable.smartapp_defaultstyle_ic_avatar)
                    .into(avatar);
        }

        final TextView tvCreateTimestamp = view.findViewById(R.id.create_timestamp);
        // The stored value is treated as epoch milliseconds and shown in the default time zone, so
        // 0 renders as 1970/01/01 in UTC.
        final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
        tvCreateTimestamp.setText(dateFormat.format(new Date(UserInfo.getCreateTimestamp(requireContext()))));

        final int loginType = UserInfo.getLoginType(requireContext());
        // A phone login reveals the phone row and a WeChat login the nickname row. Any other value
        // leaves both rows as the layout defines them.
        switch (loginType) {
            case UserInfo.LOGIN_TYPE_PHONE: {
                view.findViewById(R.id.phone_number_container).setVisibility(View.VISIBLE);

                final TextView tvPhoneNumber = view.findViewById(R.id.phone_number);
                tvPhoneNumber.setText(UserInfo.getPhoneNumber(requireContext()));
                break;
            }
            case UserInfo.LOGIN_TYPE_WECHAT: {
                view.findViewById(R.id.wechat_nickname_container).setVisibility(View.VISIBLE);

                final TextView tvWechatNickname = view.findViewById(R.id.wechat_nickname);
                tvWechatNickname.setText(UserInfo.getWechatNickname(requireContext()));
                break;
            }
        }

        // Logout needs a confirmation; cancel does nothing and OK starts the request.
        view.findViewById(R.id.btn_logout).setOnClickListener(view2 -> {
            new AlertDialog.Builder(requireActivity())
                    .setMessage(R.string.smartapp_default_style_user_center_personal_info_dialog_logout_message)
                    .setNegativeButton(android.R.string.cancel, (dialogInterface, i) -> {
                    })
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                        // The loading dialog lives on the child fragment manager and is dismissed
                        // in the callback whatever the outcome.
                        final LoadingDialog loadingDialog = new LoadingDialog();
                        loadingDialog.show(getChildFragmentManager(), "DefaultStyleLoadingDialog");
                        UserHelper.logout(requireActivity(), (success, result) -> {
                            loadingDialog.dismiss();
                            // On failure the user stays on this screen and no message is shown
                            // here.
                            if (success) {
                                requireActivity().finish();
                            }
                        });
                    }).create()
                    .show();
        });

        final View deleteUserContainer = view.findViewById(R.id.delete_user_container);
        // Tapping the whole delete row opens a titled confirmation; only its OK button reaches
        // doDeleteUser.
        deleteUserContainer.setOnClickListener(view1 -> {
            new AlertDialog.Builder(requireActivity())
                    .setTitle(R.string.smartapp_default_style_user_center_personal_info_dialog_delete_user_title)
                    .setMessage(R.string.smartapp_default_style_user_center_personal_info_dialog_delete_user_message)
                    .setNegativeButton(android.R.string.cancel, (dialogInterface, i) -> {
                    })
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                        doDeleteUser();
                    }).create()
                    .show();
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, including each return to this screen; the callback takes no action
        // on the result.
        UserHelper.queryUserInfo(requireActivity(), (success, result) -> {
        });
    }

    /**
     * Follows the same pattern as logout: show the loading dialog, send the request, dismiss on
     * any result, and finish the activity only on success.
     */
    private void doDeleteUser() {
        final LoadingDialog loadingDialog = new LoadingDialog();
        loadingDialog.show(getChildFragmentManager(), "DefaultStyleLoadingDialog");
        UserHelper.deleteUser(requireActivity(), (success, result) -> {
            loadingDialog.dismiss();
            if (success) {
                requireActivity().finish();
            }
        });
    }
}
