/*
 * Shows the privacy settings screen: a preference list hosted as a child fragment above a banner
 * ad. The policy and terms entries open their pages when tapped. The switch for personalised ads
 * is kept only when remote config holds a non-empty ads config. Each change to the switch is
 * applied through a short-lived ad instance.
 */
package com.draveto.module.smartapp.style.defaultstyle;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreference;

import com.draveto.module.remoteconfig.RemoteConfig;
import com.draveto.module.smartad.BaseAd;
import com.draveto.module.smartad.SmartAd;
import com.draveto.module.smartapp.base.BaseFragment;

public class PrivcySettingsFragment extends BaseFragment {

    public PrivcySettingsFragment() {
        super(R.layout.smartapp_defaultstyle_privcy_settings);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // After recreation the child fragment manager restores the settings fragment itself, so
        // adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getChildFragmentManager()
                    .beginTransaction()
                    .replace(R.id.settings, new SettingsFragment())
                    .commit();
        }

        getAd().loadBanner(view.findViewById(R.id.banner_container));
    }

    public static class SettingsFragment extends PreferenceFragmentCompat {

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.smartapp_defaultstyle_privcy_settings_preferences, rootKey);

            // findPreference returns null when the XML has no such key, so each hookup is guarded.
            Preference privacy = findPreference("privacy_policy");
            if (privacy != null) {
                privacy.setOnPreferenceClickListener(preference -> {
                    DefaultStylePageUtils.gotoPrivacyPolicyPage(requireActivity());
                    return true;
                });
            }

            Preference service = findPreference("terms_service");
            if (service != null) {
                service.setOnPreferenceClickListener(preference -> {
                    DefaultStylePageUtils.gotoTermsServicePage(requireActivity());
                    return true;
                });
            }

            SwitchPreference pref = findPreference("ads_use_personal_info");
            if (pref != null) {
                // With no ads config the switch would have nothing to act on, so it is removed
                // from the screen.
                String configParams = RemoteConfig.getConfigParams(requireContext(), RemoteConfig.KEY_ADS_CONFIG);
                if (!TextUtils.isEmpty(configParams)) {
                    pref.setOnPreferenceChangeListener((preference, newValue) -> {
                        // The settings fragment keeps no ad instance, so one is created, set and
                        // destroyed within the change. Returning true accepts the new value so the
                        // switch saves it.
                        BaseAd ad = SmartAd.getInstance();
                        ad.onCreate(SettingsFragment.this);
                        ad.setAdsUsePersonalInfo((Boolean) newValue);
                        ad.onDestroy();
                        return true;
                    });
                } else {
                    getPreferenceScreen().removePreference(pref);
                }
            }
        }
    }
}
