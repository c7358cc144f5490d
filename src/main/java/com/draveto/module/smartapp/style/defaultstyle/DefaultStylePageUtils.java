/*
 * Central navigation helpers for the default style. Most methods start SmartFragmentActivity and
 * put in EXTRA_FRAGMENT_CLASS_NAME the class name of the fragment it should host. The privacy
 * policy, terms and VIP contract pages all reuse WebPageFragment and pass the page's HTML text
 * from HtmlHelper as EXTRA_DATA. gotoMarket opens the app's store listing. The should-show methods
 * decide which entries the settings screen keeps.
 */
package com.draveto.module.smartapp.style.defaultstyle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.draveto.module.smartapp.base.HtmlHelper;
import com.draveto.module.smartapp.base.SmartFragmentActivity;
import com.draveto.module.smartapp.base.WebPageFragment;
import com.draveto.module.smartapp.style.defaultstyle.user.data.PayConfig;
import com.draveto.module.smartapp.style.defaultstyle.user.ui.UserCenterStartFragment;
import com.draveto.module.smartapp.style.defaultstyle.user.ui.VipCenterFragment;

public class DefaultStylePageUtils {

    public static final String TAG = "DefaultStylePageUtils";

    public static void gotoSettingsPage(Activity activity) {
        // Only a class name crosses the Intent, so fragments opened this way get no arguments from
        // these helpers.
        Intent intent = new Intent(activity, SmartFragmentActivity.class);
        intent.putExtra(SmartFragmentActivity.EXTRA_FRAGMENT_CLASS_NAME, DefaultStyleSettingsFragment.class.getName());
        activity.startActivity(intent);
    }

    public static void gotoPrivacyPolicyPage(Activity activity) {
        Intent intent = new Intent(activity, SmartFragmentActivity.class);
        // The whole HTML text travels inside the Intent as an extra, built with the application
        // context.
        intent.putExtra(SmartFragmentActivity.EXTRA_FRAGMENT_CLASS_NAME, WebPageFragment.class.getName())
                .putExtra(WebPageFragment.EXTRA_DATA, HtmlHelper.getPrivacyPolicyHtmlText(activity.getApplicationContext()));
        activity.startActivity(intent);
    }

    public static void gotoTermsServicePage(Activity activity) {
        Intent intent = new Intent(activity, SmartFragmentActivity.class);
        intent.putExtra(SmartFragmentActivity.EXTRA_FRAGMENT_CLASS_NAME, WebPageFragment.class.getName())
                .putExtra(WebPageFragment.EXTRA_DATA, HtmlHelper.getTermsServiceHtmlText(activity.getApplicationContext()));
        activity.startActivity(intent);
    }

    public static void gotoVipContractPage(Activity activity) {
        Intent intent = new Intent(activity, SmartFragmentActivity.class);
        intent.putExtra(SmartFragmentActivity.EXTRA_FRAGMENT_CLASS_NAME, WebPageFragment.class.getName())
                .putExtra(WebPageFragment.EXTRA_DATA, HtmlHelper.getVipContractHtmlText(activity.getApplicationContext()));
        activity.startActivity(intent);
    }

    public static void gotoFeedbackPage(Activity activity) {
        Intent intent = new Intent(activity, SmartFragmentActivity.class);
        intent.putExtra(SmartFragmentActivity.EXTRA_FRAGMENT_CLASS_NAME, DefaultStyleFeedbackFragment.class.getName());
        activity.startActivity(intent);
    }

    public static void gotoAboutPage(Activity activity) {
        Intent intent = new Intent(activity, SmartFragmentActivity.class);
        intent.putExtra(SmartFragmentActivity.EXTRA_FRAGMENT_CLASS_NAME, DefaultStyleAboutFragment.class.getName());
        activity.startActivity(intent);
    }

    /**
     * Reached from the long press on the about screen's icon.
     */
    public static void gotoOperationPage(Activity activity) {
        Intent intent = new Intent(activity, SmartFragmentActivity.class);
        intent.putExtra(SmartFragmentActivity.EXTRA_FRAGMENT_CLASS_NAME, DefaultStyleOperationFragment.class.getName());
        activity.startActivity(intent);
    }

    public static void gotoMarket(Activity activity) {
        try {
            Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // NEW_TASK opens the store in its own task instead of stacking it on this app's task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, "gotoMarket failed", e);
        }
    }

    public static void gotoUserCenterPage(Activity activity) {
        Intent intent = new Intent(activity, SmartFragmentActivity.class);
        intent.putExtra(SmartFragmentActivity.EXTRA_FRAGMENT_CLASS_NAME, UserCenterStartFragment.class.getName());
        activity.startActivity(intent);
    }

    public static void gotoVipCenterPage(Activity activity) {
        Intent intent = new Intent(activity, SmartFragmentActivity.class);
        intent.putExtra(SmartFragmentActivity.EXTRA_FRAGMENT_CLASS_NAME, VipCenterFragment.class.getName());
        activity.startActivity(intent);
    }

    /**
     * Returns the bare preference list, without the outer fragment that adds the banner and
     * child-fragment setup.
     */
    public static Fragment getSettingsFragment() {
        return new DefaultStyleSettingsFragment.SettingsFragment();
    }

    public static boolean shouldShowUserCenter(Context context) {
        // Returns true whatever the context, so the settings screen never removes the user center
        // entry.
        return true;
    }

    public static boolean shouldShowVipCenter(Context context) {
        // The VIP center is offered only when PayConfig reports it is not empty.
        PayConfig payConfig = new PayConfig(context);
        return payConfig.isNotEmpty();
    }
}
