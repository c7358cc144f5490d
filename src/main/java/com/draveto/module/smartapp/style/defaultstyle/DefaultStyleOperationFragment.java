/*
 * Fills the message text with app details formatted into one string resource: company name,
 * package, channel, version code, ad platform name, remote config URL and the length of the
 * privacy policy text. The yes button hands off to OperationHelper.openOperationApp.
 */
package com.draveto.module.smartapp.style.defaultstyle;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draveto.module.smartapp.base.AppConfig;
import com.draveto.module.smartapp.base.AppUtils;
import com.draveto.module.smartapp.base.BaseFragment;
import com.draveto.module.smartapp.base.HtmlHelper;
import com.draveto.module.smartapp.base.OperationHelper;

/**
 * Lists the app details that OperationHelper hands to the operation app, and sends them on request.
 */
public class DefaultStyleOperationFragment extends BaseFragment {

    public DefaultStyleOperationFragment() {
        super(R.layout.smartapp_defaultstyle_fragment_operation);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        AppConfig config = AppConfig.getAppConfig();
        // Only the length of this text goes into the message, not the text itself.
        String privacyPolicyText = HtmlHelper.getPrivacyPolicyHtmlText(requireContext().getApplicationContext());
        // The arguments must stay in the order of the placeholders in
        // smartapp_default_style_operation_info, or values land in the wrong places.
        String info = getString(R.string.smartapp_default_style_operation_info,
                config.companyName,
                requireContext().getPackageName(),
                config.channelName,
                AppUtils.getVersionCode(requireContext()),
                getAd().getPlatformName(),
                config.remoteConfigUrl,
                privacyPolicyText.length());
        ((TextView) view.findViewById(R.id.message)).setText(info);

        view.findViewById(R.id.btn_yes).setOnClickListener(v ->
                OperationHelper.openOperationApp(requireActivity()));
    }
}
