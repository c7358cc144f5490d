/*
 * Launches another activity through an implicit intent, passing this app's identity, channel,
 * version code, ad platform name, remote config URL and the fully rendered privacy policy HTML as
 * extras.
 */
package com.draveto.module.smartapp.base;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.draveto.module.smartad.SmartAd;

public class OperationHelper {
    public static void openOperationApp(FragmentActivity activity) {
        openOperationApp(activity, HtmlHelper.DEFAULT_PRIVACY_POLICY_PATH);
    }

    /**
     * Any exception is swallowed, so the call silently does nothing. This covers
     * ActivityNotFoundException when no activity handles the action, and any failure while
     * rendering the policy.
     */
    public static void openOperationApp(FragmentActivity activity, String defaultFilePath) {
        try {
            Intent intent = new Intent("com.draveto.operation.action.Details");
            intent.putExtra("extra_smartapp_version", "1.1-beta53");
            intent.putExtra("extra_company_name", AppConfig.getAppConfig().companyName);
            intent.putExtra("extra_package_name", activity.getPackageName());
            intent.putExtra("extra_channel_name", AppConfig.getAppConfig().channelName);
            intent.putExtra("extra_version_code", AppUtils.getVersionCode(activity));
            intent.putExtra("extra_ads_platform", SmartAd.getInstance().getPlatformName());
            intent.putExtra("extra_remote_config_url", AppConfig.getAppConfig().remoteConfigUrl);

            // The application context is used for asset access, and defaultFilePath applies only
            // when no root privacy_policy.html exists.
            String privacyPolicyText = HtmlHelper.getPrivacyPolicyHtmlText(activity.getApplicationContext(), defaultFilePath);
            intent.putExtra("extra_privacy_policy_text", privacyPolicyText);
            activity.startActivity(intent);
        } catch (Exception ignored) {
            // ignore
        }
    }
}
