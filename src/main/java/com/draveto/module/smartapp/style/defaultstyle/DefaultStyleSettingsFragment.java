/*
 * Settings screen built from a layout that holds a banner and a nested PreferenceFragmentCompat.
 * The outer fragment adds the preference list as a child only on first creation and loads a banner
 * ad into its container. The inner fragment inflates the preference XML and wires each known key
 * to a page opened through DefaultStylePageUtils. Entries whose feature does not apply are removed
 * from the screen rather than disabled. These include the VIP center without products, rating when
 * AppConfig turns it off, and remove ads once it no longer applies.
 */
package com.draveto.module.smartapp.style.defaultstyle;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.draveto.module.smartapp.base.AppConfig;
import com.draveto.module.smartapp.base.AppUtils;
import com.draveto.module.smartapp.base.BaseFragment;
import com.draveto.module.smartapp.base.SmartFragmentActivity;

public class DefaultStyleSettingsFragment extends BaseFragment {
    public DefaultStyleSettingsFragment() {
        super(R.layout.smartapp_defaultstyle_settings_fragment);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // After recreation the child FragmentManager restores the existing SettingsFragment.
        // Skipping the transaction then keeps that instance instead of building a fresh copy.
        if (savedInstanceState == null) {
            getChildFragmentManager()
                    .beginTransaction()
                    .replace(R.id.settings, new SettingsFragment())
                    .commit();
        }

        ViewGroup bannerContainer = view.findViewById(R.id.banner_container);
        getAd().loadBanner(bannerContainer);
    }

    /**
     * Static nested and public, so the framework can re-create it without an outer instance, and
     * DefaultStylePageUtils can create it directly.
     */
    public static class SettingsFragment extends PreferenceFragmentCompat {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.smartapp_defaultstyle_settings_preferences, rootKey);

            // Every lookup is null-checked, so the preference XML may leave out any key and its
            // wiring is simply skipped.
            Preference userCenter = findPreference("user_center");
            if (userCenter != null) {
                if (DefaultStylePageUtils.shouldShowUserCenter(requireContext())) {
                    userCenter.setOnPreferenceClickListener(preference -> {
                        DefaultStylePageUtils.gotoUserCenterPage(requireActivity());
                        return true;
                    });
                } else {
                    // removePreference on the screen removes only direct children, so these
                    // conditional entries must sit at the top level of the XML.
                    getPreferenceScreen().removePreference(userCenter);
                }
            }

            Preference vipCenter = findPreference("vip_center");
            if (vipCenter != null) {
                if (DefaultStylePageUtils.shouldShowVipCenter(requireContext())) {
                    vipCenter.setOnPreferenceClickListener(preference -> {
                        DefaultStylePageUtils.gotoVipCenterPage(requireActivity());
                        return true;
                    });
                } else {
                    getPreferenceScreen().removePreference(vipCenter);
                }
            }

            Preference privacySettings = findPreference("privacy_settings");
            if (privacySettings != null) {
                // Opens the privacy settings page by building its own SmartFragmentActivity intent
                // rather than going through DefaultStylePageUtils.
                privacySettings.setOnPreferenceClickListener(preference -> {
                    Intent intent = new Intent(requireActivity(), SmartFragmentActivity.class);
                    intent.putExtra(SmartFragmentActivity.EXTRA_FRAGMENT_CLASS_NAME,
                            PrivcySettingsFragment.class.getName());
                    startActivity(intent);
                    return true;
                });
            }

            Preference feedback = findPreference("feedback");
            if (feedback != null) {
                feedback.setOnPreferenceClickListener(preference -> {
                    DefaultStylePageUtils.gotoFeedbackPage(requireActivity());
                    return true;
                });
            }

            Preference rateUs = findPreference("rate_us");
            if (rateUs != null) {
                // When AppConfig allows rating, the entry opens the store listing through
                // gotoMarket.
                if (AppConfig.getAppConfig().showRateUs) {
                    rateUs.setOnPreferenceClickListener(preference -> {
                        DefaultStylePageUtils.gotoMarket(requireActivity());
                        return true;
                    });
                } else {
                    getPreferenceScreen().removePreference(rateUs);
                }
            }

            Preference about = findPreference("about");
            if (about != null) {
                // The summary inserts the current version name into a formatted string resource.
                about.setSummary(getString(R.string.smartapp_default_style_app_version, AppUtils.getVersionName(requireContext())));
                about.setOnPreferenceClickListener(preference -> {
                    DefaultStylePageUtils.gotoAboutPage(requireActivity());
                    return true;
                });
            }

            // remove ads
            Preference removeAds = findPreference("remove_ads");
            if (removeAds != null) {
                if (DefaultStyleRemoveAdsUtils.shouldShowRemoveAdsView(requireActivity())) {
                    removeAds.setOnPreferenceClickListener(preference -> {
                        // Once the dialog reports success, the entry disappears at once instead of
                        // waiting for the screen to be rebuilt.
                        DefaultStyleRemoveAdsUtils.removeAds(requireActivity(), done -> {
                            if (done) {
                                getPreferenceScreen().removePreference(removeAds);
                            }
                        });
                        return true;
                    });
                } else {
                    getPreferenceScreen().removePreference(removeAds);
                }
            }
        }
    }
}
