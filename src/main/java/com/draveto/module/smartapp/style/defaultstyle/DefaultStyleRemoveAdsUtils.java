/*
 * Controls the remove-ads entry point and the switch between ad and ad-free modes. The entry shows
 * only while ads are enabled, the user is not VIP, and PayConfig lists a "remove_ads" product.
 * Tapping it opens RemoveAdsDialog and hides the view when the dialog reports success.
 * onVipActivated and onVipExpired flip the "ads_enabled" preference, which this check and the
 * permission flows read, and tell SmartAd to remove or restore ads.
 */
package com.draveto.module.smartapp.style.defaultstyle;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.draveto.module.smartad.SmartAd;
import com.draveto.module.smartapp.style.defaultstyle.user.data.PayConfig;
import com.draveto.module.smartapp.style.defaultstyle.user.data.UserInfo;
import com.draveto.module.smartpref.SmartPref;

public class DefaultStyleRemoveAdsUtils {

    public static boolean shouldShowRemoveAdsView(FragmentActivity activity) {
        return SmartPref.getBoolean(activity, "ads_enabled", true) &&
                !UserInfo.isVip(activity) &&
                new PayConfig(activity).hasProduct("remove_ads");
    }

    public static void removeAds(FragmentActivity activity, Listener listener) {
        RemoveAdsDialog dialog = new RemoveAdsDialog();
        dialog.setListener(done -> {
            if (listener != null) {
                listener.onTaskDone(done);
            }
        });
        dialog.show(activity.getSupportFragmentManager(), "removeAdsDialog");
    }

    public static void initRemoveAds(FragmentActivity activity, View removeAdsView) {
        if (!shouldShowRemoveAdsView(activity)) {
            removeAdsView.setVisibility(View.GONE);
            return;
        }

        removeAdsView.setVisibility(View.VISIBLE);
        removeAdsView.setOnClickListener(v -> {
            // Checked again on click because VIP or ad state may have changed since setup; the
            // view is then hidden instead of opening the dialog.
            if (!shouldShowRemoveAdsView(activity)) {
                removeAdsView.setVisibility(View.GONE);
                return;
            }

            removeAds(activity, done -> {
                if (done) {
                    removeAdsView.setVisibility(View.GONE);
                }
            });
        });
    }

    public static void onVipActivated(Context context) {
        SmartPref.setBoolean(context, "ads_enabled", false);
        SmartAd.removeAds(context);
    }

    public static void onVipExpired(Context context) {
        SmartPref.setBoolean(context, "ads_enabled", true);
        SmartAd.restoreAds(context);
    }

    /**
     * Package-private, so only classes in this package can supply a listener to removeAds.
     */
    interface Listener {
        void onTaskDone(boolean done);
    }
}
