/*
 * Builds the about screen. It fills an inflated layout with the app icon, name and version read
 * from the running package. The company, address and contact fields come from the shared
 * AppConfig. A long press on the icon opens the operation page through DefaultStylePageUtils, so
 * that page is reached without any visible button.
 */
package com.draveto.module.smartapp.style.defaultstyle;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draveto.module.smartapp.base.AppConfig;
import com.draveto.module.smartapp.base.AppUtils;
import com.draveto.module.smartapp.base.BaseFragment;

public class DefaultStyleAboutFragment extends BaseFragment {

    /**
     * The layout id goes up to BaseFragment, which inflates it so onViewCreated can look up the
     * views by id.
     */
    public DefaultStyleAboutFragment() {
        super(R.layout.smartapp_defaultstyle_activity_about);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ImageView icon = view.findViewById(R.id.icon);
        icon.setImageDrawable(AppUtils.getAppIcon(requireContext()));
        icon.setOnLongClickListener(v -> {
            DefaultStylePageUtils.gotoOperationPage(requireActivity());
            // Returning true marks the long press as consumed, so the same gesture does not also
            // deliver an ordinary click.
            return true;
        });

        ((TextView) view.findViewById(R.id.app_name)).setText(AppUtils.getAppName(requireContext()));
        ((TextView) view.findViewById(R.id.version_name)).setText(AppUtils.getVersionName(requireContext()));
        ((TextView) view.findViewById(R.id.company_name_content)).setText(AppConfig.getAppConfig().companyName);
        ((TextView) view.findViewById(R.id.reg_address_content)).setText(AppConfig.getAppConfig().regAddress);
        ((TextView) view.findViewById(R.id.office_address_content)).setText(AppConfig.getAppConfig().officeAddress);
        ((TextView) view.findViewById(R.id.contact_phone_content)).setText(String.format("%s, %s", AppConfig.getAppConfig().contactName, AppConfig.getAppConfig().contactPhone));
        ((TextView) view.findViewById(R.id.contact_email_content)).setText(AppConfig.getAppConfig().contactEmail);
    }
}
