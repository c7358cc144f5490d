/*
 * Runs WeChat sign-in. Once the terms box is ticked, it fetches the app id through UserHelper,
 * registers it with the WeChat SDK and sends an authorization request. The resulting code arrives
 * later as a local broadcast, caught by a receiver that exists only while the view does, and is
 * passed to wechatLogin. wechatLogin exchanges the code through UserHelper and ends the flow
 * according to the activity's mode extra. A phone-login link switches to the login/register
 * screen.
 */
package com.draveto.module.smartapp.style.defaultstyle.user.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.navigation.Navigation;

import com.draveto.module.smartapp.base.BaseFragment;
import com.draveto.module.smartapp.style.defaultstyle.DefaultStylePageUtils;
import com.draveto.module.smartapp.style.defaultstyle.LoadingDialog;
import com.draveto.module.smartapp.style.defaultstyle.R;
import com.draveto.module.smartapp.style.defaultstyle.user.Constant;
import com.draveto.module.smartapp.style.defaultstyle.user.api.UserHelper;
import com.draveto.module.smartapp.style.defaultstyle.user.wechat.Global;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

public class UserCenterWeChatLoginFragment extends BaseFragment {

    /**
     * A static list shared by every instance holding codes already exchanged successfully, so the
     * same code delivered again, even to a recreated fragment, is not sent a second time.
     */
    public static final List<String> wxCodeList = new ArrayList<>();

    /**
     * Registered in onViewCreated and unregistered in onDestroyView, so codes are handled only
     * while this view exists.
     */
    private BroadcastReceiver mBroadcastReceiver;

    public UserCenterWeChatLoginFragment() {
        super(R.layout.smartapp_defaultstyle_fragment_user_center_wechat_login);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                final String wxCode = intent.getStringExtra(Constant.EXTRA_WECHAT_LOGIN_CODE);
                // Broadcasts with a missing or empty code are ignored.
                if (!TextUtils.isEmpty(wxCode)) {
                    wechatLogin(wxCode);
                }
            }
        };
        LocalBroadcastManager.getInstance(requireContext())
                .registerReceiver(mBroadcastReceiver, new IntentFilter(Constant.ACTION_WECHAT_LOGIN_STATUS_CHANGED));

        final TextView btnPhoneLogin = view.findViewById(R.id.phone_login);
        // setFlags replaces all paint flags, which is why anti-aliasing is switched back on in the
        // next line.
        btnPhoneLogin.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        btnPhoneLogin.getPaint().setAntiAlias(true);
        btnPhoneLogin.setOnClickListener(view1 -> Navigation.findNavController(requireActivity(), R.id.nav_host_fragment)
                .navigate(R.id.action_userCenterWeChatLoginFragment_to_userCenterLoginRegisterFragment));

        final CheckBox cbAgreeAll = view.findViewById(R.id.check_privacy);

        view.findViewById(R.id.user_agreement_info).setOnClickListener(view1 -> DefaultStylePageUtils.gotoTermsServicePage(requireActivity()));
        view.findViewById(R.id.privacy_info).setOnClickListener(view1 -> DefaultStylePageUtils.gotoPrivacyPolicyPage(requireActivity()));

        view.findViewById(R.id.btn_wechat_login).setOnClickListener(view1 -> {
            // Without agreement to the terms, no config request or SDK call is made.
            if (!cbAgreeAll.isChecked()) {
                new AlertDialog.Builder(requireActivity())
                        .setMessage(R.string.smartapp_default_style_user_center_register_error_not_agree)
                        .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                        }).create()
                        .show();
                return;
            }

            final LoadingDialog loadingDialog = new LoadingDialog();
            loadingDialog.show(getChildFragmentManager(), "DefaultStyleLoadingDialog");
            UserHelper.queryWechatConfig(requireActivity(), (success, result) -> {
                loadingDialog.dismiss();
                if (success) {
                    // The server-supplied app id is kept in Global.gWechatAppId and is also
                    // registered with the API just created.
                    Global.gWechatAppId = result.appid;
                    final IWXAPI api = WXAPIFactory.createWXAPI(requireContext(), null);
                    api.registerApp(result.appid);

                    final SendAuth.Req req = new SendAuth.Req();
                    // Asks for the user-info scope; req.state travels with the request and comes
                    // back with the response.
                    req.scope = "snsapi_userinfo";
                    req.state = "diandi_wx_login";
                    // If sendReq returns false the request did not go out, and a dialog reports
                    // it.
                    if (!api.sendReq(req)) {
                        new AlertDialog.Builder(requireActivity())
                                .setMessage("sendReq failed")
                                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                                }).create()
                                .show();
                    }
                }
            });
        });
    }

    @Override
    public void onDestroyView() {
        // This guard covers the case where onViewCreated never set the receiver.
        if (mBroadcastReceiver != null) {
            LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(mBroadcastReceiver);
        }
        super.onDestroyView();
    }

    private void wechatLogin(final String wechatLoginCode) {
        // Codes already recorded return early, before any dialog or request.
        if (wxCodeList.contains(wechatLoginCode)) return;

        final LoadingDialog loadingDialog = new LoadingDialog();
        loadingDialog.show(getChildFragmentManager(), "DefaultStyleLoadingDialog");
        UserHelper.wechatLogin(requireActivity(), wechatLoginCode, (success, result) -> {
            loadingDialog.dismiss();
            if (success) {
                // Only codes that were exchanged successfully are recorded, so a failed code can
                // be retried if it arrives again.
                wxCodeList.add(wechatLoginCode);

                // This uses the same mode handling as registration. The default goes to personal
                // info, MODE_BACK_RESULT returns RESULT_OK with EXTRA_IS_LOGIN true, and
                // MODE_FINISH_SELF just closes the activity.
                final int mode = requireActivity().getIntent().getExtras().getInt(UserCenterStartFragment.EXTRA_MODE, UserCenterStartFragment.MODE_DEFAULT);
                switch (mode) {
                    default:
                        Navigation
                                .findNavController(requireActivity(), R.id.nav_host_fragment)
                                .navigate(R.id.action_userCenterWeChatLoginFragment_to_userCenterPersonalInfoFragment);
                        break;
                    case UserCenterStartFragment.MODE_BACK_RESULT:
                        requireActivity().setResult(Activity.RESULT_OK, new Intent().putExtra(UserCenterStartFragment.EXTRA_IS_LOGIN, true));
                        requireActivity().finish();
                        break;
                    case UserCenterStartFragment.MODE_FINISH_SELF:
                        requireActivity().finish();
                        break;
                }
            }
        });
    }
}
