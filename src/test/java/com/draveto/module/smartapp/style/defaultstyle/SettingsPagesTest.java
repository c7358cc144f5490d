/*
 * UI tests of the settings tab and the settings page: which preference entries appear under which
 * conditions, and where each entry leads. Each test starts from a fresh MainActivity. openNext
 * follows navigation by taking the next intent an activity started, checking that it targets
 * SmartFragmentActivity, building that activity and returning the fragment in
 * android.R.id.content, so chained calls walk from page to page. click() presses the on-screen row
 * whose title matches, then drains the main looper. A local config server is started for the
 * class; tests that skip loadRemoteConfig run with no products and no remote ads config.
 */
package com.draveto.module.smartapp.style.defaultstyle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.draveto.module.smartad.SmartAd;
import com.draveto.module.smartapp.base.AppConfig;
import com.draveto.module.smartapp.base.HtmlHelper;
import com.draveto.module.smartapp.base.SmartFragmentActivity;
import com.draveto.module.smartapp.base.WebPageFragment;
import com.draveto.module.smartapp.style.defaultstyle.user.ui.VipCenterFragment;
import com.draveto.module.smartpref.SmartPref;
import com.lanbenia.shiwu.MainActivity;
import com.lanbenia.shiwu.testing.Fixtures;
import com.lanbenia.shiwu.testing.StubServers;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsPagesTest {

    /**
     * One server process is shared by the class; it starts once before all tests and is stopped
     * once after.
     */
    private static Process configServer;
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity main;

    @BeforeClass
    public static void startServers() {
        configServer = StubServers.startConfigServer();
    }

    @AfterClass
    public static void stopServers() throws InterruptedException {
        StubServers.stop(configServer);
    }

    @Before
    public void openMainScreen() {
        // The shadow of this activity records the intents that DefaultStylePageUtils starts.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Fetches the stand-in's remote config into the "remote_config" prefs, as the app does at start. */
    private void loadRemoteConfig() {
        // Uses the app's own channel name, so the server answers with this app's parameters.
        assertEquals(200, Fixtures.updateRemoteConfig(main, StubServers.REMOTE_CONFIG_URL, AppConfig.getAppConfig().channelName));
    }

    /** Builds the SmartFragmentActivity that `from` started last and returns its hosted page. */
    private static Fragment openNext(Activity from) {
        // getNextStartedActivity removes the intent it returns, so each call yields the following
        // one. If nothing was started it returns null, and the test fails at getComponent.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(SmartFragmentActivity.class.getName(), intent.getComponent().getClassName());
        // setup() runs the create, start and resume steps, so the hosted fragment is attached when
        // it is looked up.
        return Robolectric.buildActivity(SmartFragmentActivity.class, intent).setup().get()
                .getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private static PreferenceFragmentCompat list(Fragment page) {
        // Settings pages hold their preference list as a child fragment in R.id.settings.
        return (PreferenceFragmentCompat) page.getChildFragmentManager().findFragmentById(R.id.settings);
    }

    private PreferenceFragmentCompat settingsPage() {
        // Every call opens a new page, so its entries reflect the state at that moment.
        DefaultStylePageUtils.gotoSettingsPage(main);
        return list(openNext(main));
    }

    private static List<String> keys(PreferenceFragmentCompat list) {
        List<String> keys = new ArrayList<>();
        // Only top-level preferences are read, in screen order.
        for (int i = 0; i < list.getPreferenceScreen().getPreferenceCount(); i++) {
            keys.add(list.getPreferenceScreen().getPreference(i).getKey());
        }
        return keys;
    }

    /** Clicks the list row showing the entry's title, as a user does. */
    private static void click(PreferenceFragmentCompat list, String key) {
        CharSequence title = list.findPreference(key).getTitle();
        RecyclerView rows = list.getListView();
        // Only rows that are currently laid out are children of the RecyclerView, so an entry
        // outside the visible area is not found and the test fails.
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView text = rows.getChildAt(i).findViewById(android.R.id.title);
            // Matching is by title text; with duplicate titles the first visible row is clicked.
            if (text != null && title.equals(text.getText())) {
                rows.getChildAt(i).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("no row for " + key);
    }

    private static String loadedHtml(Fragment page) {
        WebView web = page.requireView().findViewById(R.id.web_view);
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void settingsTabAndSettingsPageShowTheSameListWithBannerBelow() {
        loadRemoteConfig();
        SmartAd.getInstance().initSDK(app, null); // as the start screen does
        // Switching to the settings tab adds its list fragment under tag tab3.
        main.findViewById(com.lanbenia.shiwu.R.id.tab_settings).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PreferenceFragmentCompat tab = (PreferenceFragmentCompat) main.getSupportFragmentManager().findFragmentByTag("tab3");
        List<String> all = Arrays.asList("user_center", "vip_center", "remove_ads", "privacy_settings",
                "feedback", "rate_us", "about");
        // With remote config loaded and the SDK initialised, every entry is present.
        assertEquals(all, keys(tab));

        PreferenceFragmentCompat page = settingsPage();
        assertEquals(all, keys(page));
        Activity host = page.requireActivity();
        // Two levels above the list's view is the column that also holds the banner container,
        // which must be its second child.
        ViewGroup column = (ViewGroup) page.requireView().getParent().getParent();
        assertEquals(1, column.indexOfChild(column.findViewById(R.id.banner_container)));
        // A non-empty container shows that a banner was loaded into it.
        assertTrue(((ViewGroup) column.findViewById(R.id.banner_container)).getChildCount() > 0);
        // The home arrow must finish the page's activity.
        shadowOf(host).clickMenuItem(android.R.id.home);
        assertTrue(host.isFinishing());
    }

    @Test
    public void entriesAreRemovedByTheirRules() {
        // No remote config: no products, so neither VIP center nor remove ads.
        assertEquals(Arrays.asList("user_center", "privacy_settings", "feedback", "rate_us", "about"),
                keys(settingsPage()));

        loadRemoteConfig();
        // showRateUs false removes only rate_us.
        AppConfig.getAppConfig().showRateUs = false;
        assertEquals(Arrays.asList("user_center", "vip_center", "remove_ads", "privacy_settings", "feedback", "about"),
                keys(settingsPage()));

        // Ads switched off removes remove_ads.
        SmartPref.setBoolean(app, "ads_enabled", false);
        assertFalse(keys(settingsPage()).contains("remove_ads"));

        SmartPref.setBoolean(app, "ads_enabled", true);
        // Ads on, but a VIP user still gets no remove_ads entry.
        Fixtures.makeVip(app);
        assertFalse(keys(settingsPage()).contains("remove_ads"));
    }

    @Test
    public void vipCenterEntryOpensThePlansAndTheContract() {
        loadRemoteConfig();
        PreferenceFragmentCompat settings = settingsPage();
        click(settings, "vip_center");
        Fragment vipCenter = openNext(settings.requireActivity());
        RecyclerView plans = vipCenter.requireView().findViewById(R.id.vip_list);
        // The plan list must show three plans.
        assertEquals(3, plans.getAdapter().getItemCount());

        vipCenter.requireView().findViewById(R.id.vip_contract).performClick();
        Fragment contract = openNext(vipCenter.requireActivity());
        assertTrue(contract instanceof WebPageFragment);
        // The contract page renders exactly the HTML that HtmlHelper builds.
        assertEquals(HtmlHelper.getVipContractHtmlText(app), loadedHtml(contract));
    }

    @Test
    public void privacySettingsOpensPolicyAndTermsPages() {
        PreferenceFragmentCompat settings = settingsPage();
        click(settings, "privacy_settings");
        Fragment page = openNext(settings.requireActivity());
        assertTrue(page instanceof PrivcySettingsFragment);
        PreferenceFragmentCompat privacy = list(page);
        // Without the remote ads config there is no personalised-ads switch.
        assertEquals(Arrays.asList("privacy_policy", "terms_service"), keys(privacy));

        click(privacy, "privacy_policy");
        // The policy page must load the same HTML text that HtmlHelper builds, passed as data
        // rather than as a URL.
        assertEquals(HtmlHelper.getPrivacyPolicyHtmlText(app), loadedHtml(openNext(page.requireActivity())));

        click(privacy, "terms_service");
        assertEquals(HtmlHelper.getTermsServiceHtmlText(app), loadedHtml(openNext(page.requireActivity())));
    }

    @Test
    public void personalisedAdsSwitchIsStoredAndHandedToTheAdPlatform() {
        loadRemoteConfig();
        PreferenceFragmentCompat settings = settingsPage();
        click(settings, "privacy_settings");
        PreferenceFragmentCompat privacy = list(openNext(settings.requireActivity()));
        assertTrue(keys(privacy).contains("ads_use_personal_info"));

        // One click turns the switch off; the value must reach the default prefs, SmartPref and
        // the ad SDK.
        click(privacy, "ads_use_personal_info");
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("ads_use_personal_info", true));
        assertFalse(SmartPref.getBoolean(app, "ads_use_personal_info", true));
        // Reads the ad SDK's static config by reflection to check the data it was given, with
        // personal_ads_type set to 0.
        TTAdConfig sdk = ReflectionHelpers.getStaticField(TTAdSdk.class, "sConfig");
        assertEquals("[{\"name\":\"personal_ads_type\",\"value\":\"0\"}]", sdk.data);
    }

    @Test
    public void feedbackEntryLoadsTheFeedbackUrl() {
        // Sets the shared AppConfig before the page opens, so the feedback fragment reads this
        // URL.
        AppConfig.getAppConfig().feedBackUrl = "https://feedback.example/form";
        PreferenceFragmentCompat settings = settingsPage();
        click(settings, "feedback");
        Fragment page = openNext(settings.requireActivity());
        assertTrue(page instanceof DefaultStyleFeedbackFragment);
        WebView web = page.requireView().findViewById(R.id.web_view);
        // Unlike the HTML pages, the feedback page loads a URL.
        assertEquals("https://feedback.example/form", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void rateUsEntryOpensTheStorePage() {
        PreferenceFragmentCompat settings = settingsPage();
        click(settings, "rate_us");
        Intent intent = shadowOf(settings.requireActivity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The store link is a market URI built from the package name.
        assertEquals("market://details?id=com.lanbenia.shiwu", intent.getDataString());
    }

    @Test
    public void aboutPageShowsTheAppAndLongPressOpensTheOperationPage() {
        PreferenceFragmentCompat settings = settingsPage();
        click(settings, "about");
        Fragment about = openNext(settings.requireActivity());
        View view = about.requireView();
        AppConfig config = AppConfig.getAppConfig();
        assertEquals("识物", ((TextView) view.findViewById(R.id.app_name)).getText().toString());
        assertEquals(config.companyName, ((TextView) view.findViewById(R.id.company_name_content)).getText().toString());

        // A long press on the icon opens the operation page.
        view.findViewById(R.id.icon).performLongClick();
        Fragment operation = openNext(about.requireActivity());
        String shown = ((TextView) operation.requireView().findViewById(R.id.message)).getText().toString();
        assertTrue(shown.contains(config.companyName));
        // The message must include the company name and the remote config URL.
        assertTrue(shown.contains(config.remoteConfigUrl));

        // Confirming sends an action intent carrying the version code and the privacy policy text.
        operation.requireView().findViewById(R.id.btn_yes).performClick();
        Intent sent = shadowOf(operation.requireActivity()).getNextStartedActivity();
        assertEquals("com.draveto.operation.action.Details", sent.getAction());
        assertEquals(201, sent.getIntExtra("extra_version_code", 0));
        assertEquals(HtmlHelper.getPrivacyPolicyHtmlText(app), sent.getStringExtra("extra_privacy_policy_text"));
    }

    @Test
    public void removeAdsEntryLeavesOnlyAfterACompletedPurchase() {
        loadRemoteConfig();
        PreferenceFragmentCompat settings = settingsPage();
        SmartFragmentActivity host = (SmartFragmentActivity) settings.requireActivity();
        ShadowActivity shadowHost = shadowOf(host);

        click(settings, "remove_ads");
        // The entry shows removeAdsDialog in the host activity's own fragment manager.
        DialogFragment dialog = (DialogFragment) host.getSupportFragmentManager().findFragmentByTag("removeAdsDialog");
        dialog.requireView().findViewById(R.id.btn_yes).performClick();
        // Confirming starts the VIP center for a result, in back-result mode, for the remove_ads
        // position.
        Intent vipIntent = shadowHost.getNextStartedActivityForResult().intent;
        assertEquals(VipCenterFragment.class.getName(), vipIntent.getStringExtra("extra_fragment_class_name"));
        assertEquals(VipCenterFragment.MODE_BACK_RESULT, vipIntent.getIntExtra("extra_mode", 0));
        assertEquals("remove_ads", vipIntent.getStringExtra("extra_position"));

        // Back from the VIP center without paying: the dialog and the entry stay.
        shadowHost.receiveResult(vipIntent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        // The entry is still present after a cancelled return.
        assertNotNull(settings.findPreference("remove_ads"));

        // Paid: the VIP center in back-result mode answers as its onUserInfoUpdated does.
        Fixtures.makeVip(app);
        shadowHost.receiveResult(vipIntent, Activity.RESULT_OK,
                new Intent().putExtra(VipCenterFragment.EXTRA_IS_VIP, true));
        shadowOf(Looper.getMainLooper()).idle();
        // After the paid result both the entry and the dialog are gone.
        assertNull(settings.findPreference("remove_ads"));
        assertNull(host.getSupportFragmentManager().findFragmentByTag("removeAdsDialog"));
    }
}
