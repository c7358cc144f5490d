/*
 * Acts as a routing screen with no content of its own: each time it starts it moves the user to
 * another screen in the navigation graph. A logged-in user goes to personal info. Otherwise the
 * WeChat login screen is chosen when the pay config reports WeChat pay support, and the phone
 * login/register screen when it does not.
 */
package com.draveto.module.smartapp.style.defaultstyle.user.ui;

import androidx.navigation.Navigation;

import com.draveto.module.smartapp.base.BaseFragment;
import com.draveto.module.smartapp.style.defaultstyle.R;
import com.draveto.module.smartapp.style.defaultstyle.user.data.PayConfig;
import com.draveto.module.smartapp.style.defaultstyle.user.data.UserInfo;

public class UserCenterHomeFragment extends BaseFragment {

    private final PayConfig payConfig = new PayConfig();

    @Override
    public void onStart() {
        super.onStart();
        // init runs before isSupportWechatPay is read below, and it runs again on every start.
        payConfig.init(requireContext());
        if (UserInfo.isLogin(requireContext())) {
            Navigation.findNavController(requireActivity(), R.id.nav_host_fragment)
                    .navigate(R.id.action_userCenterHomeFragment_to_userCenterPersonalInfoFragment);
        } else {
            if (payConfig.isSupportWechatPay()) {
                Navigation.findNavController(requireActivity(), R.id.nav_host_fragment)
                        .navigate(R.id.action_userCenterHomeFragment_to_userCenterWeChatLoginFragment);
            } else {
                Navigation.findNavController(requireActivity(), R.id.nav_host_fragment)
                        .navigate(R.id.action_userCenterHomeFragment_to_userCenterLoginRegisterFragment);
            }
        }
    }
}
