/*
 * Exercises the VIP gate on three host kinds: AiTypeActivity, the AiFragment tab inside it, and a
 * DefaultStyleBaseDialogFragment shown over it. Each test checks which dialog appears, or whether
 * the callback runs at once. ask() calls the chosen host with a callback that sets granted, drains
 * the main looper, then returns the first added dialog under a TAGS tag in that host's fragment
 * manager. outcome() turns that into the dialog's tag, "granted" or "nothing", and dismisses the
 * dialog so the next call starts clean. Remote params, VIP state, ads_enabled and pay_manager_pref
 * are changed inside the loops and restored before the next host runs.
 */
package com.draveto.module.smartapp.style.defaultstyle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.draveto.module.smartad.SmartAd;
import com.draveto.module.smartapp.base.SmartFragmentActivity;
import com.draveto.module.smartapp.style.defaultstyle.user.data.UserInfo;
import com.draveto.module.smartapp.style.defaultstyle.user.ui.VipCenterFragment;
import com.draveto.module.smartpref.SmartPref;
import com.lanbenia.shiwu.AiTypeActivity;
import com.lanbenia.shiwu.testing.Fixtures;
import com.lanbenia.shiwu.ui.fragment.AiFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** requestVipPermission of the activity, fragment and dialog fragment bases, and their dialogs. */
@RunWith(RobolectricTestRunner.class)
public class PermissionGateTest {

    /**
     * The tags under which the gate adds its dialogs; ask() checks them in this order.
     */
    private static final String[] TAGS = {"payOrRewardDialog", "payDialog", "unlockDialog"};

    private final Context app = RuntimeEnvironment.getApplication();
    private AiTypeActivity main;
    private DefaultStyleBaseDialogFragment dialogHost;
    /**
     * Written by the callback passed to requestVipPermission; cleared at the start of each ask.
     */
    private boolean granted;

    @Before
    public void openHosts() {
        // Not MainActivity: creating it marks the process ready for the splash, which outlives a test.
        main = Robolectric.buildActivity(AiTypeActivity.class).setup().get();
        // commitNow adds the tab synchronously under tag0's name tab0, which ask(1) looks up. It
        // must be a DefaultStyleBaseFragment for the cast there.
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new AiFragment(), "tab0").commitNow();
        dialogHost = new DefaultStyleBaseDialogFragment();
        // show() commits asynchronously; the idle below runs it so the dialog host is attached
        // before any test uses its child fragment manager.
        dialogHost.show(main.getSupportFragmentManager(), "host");
        idle();
    }

    private static void idle() {
        // Runs every task queued on the main looper, including pending fragment transactions and
        // posted callbacks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Asks host 0 (activity), 1 (fragment) or 2 (dialog fragment); the dialog shown, or null. */
    private DialogFragment ask(int host, String position) {
        granted = false;
        FragmentManager fm;
        if (host == 0) {
            main.requestVipPermission(position, () -> granted = true);
            // The activity adds its dialogs to its own fragment manager, while the fragment hosts
            // use their child managers below.
            fm = main.getSupportFragmentManager();
        } else if (host == 1) {
            DefaultStyleBaseFragment tab = (DefaultStyleBaseFragment) main.getSupportFragmentManager().findFragmentByTag("tab0");
            tab.requestVipPermission(position, () -> granted = true);
            fm = tab.getChildFragmentManager();
        } else {
            dialogHost.requestVipPermission(position, () -> granted = true);
            fm = dialogHost.getChildFragmentManager();
        }
        idle();
        for (String tag : TAGS) {
            Fragment dialog = fm.findFragmentByTag(tag);
            // isAdded skips a fragment that is still findable under the tag but not attached.
            if (dialog != null && dialog.isAdded()) {
                return (DialogFragment) dialog;
            }
        }
        return null;
    }

    private String outcome(int host, String position) {
        DialogFragment dialog = ask(host, position);
        if (dialog == null) {
            // No dialog: "granted" if the callback ran either directly or through the looper, else
            // "nothing".
            return granted ? "granted" : "nothing";
        }
        String tag = dialog.getTag();
        // Dismissing and idling before returning keeps the next ask from finding this dialog.
        dialog.dismiss();
        idle();
        return tag;
    }

    @Test
    public void vipAdsOffOrOldPaidPositionGrantAtOnce() {
        // reward_default is listed as a product, so without VIP the gate asks the user to choose.
        Fixtures.remoteParam("pay_config", "{\"product_list\":[\"reward_default\"]}");
        for (int host = 0; host < 3; host++) {
            assertEquals("payOrRewardDialog", outcome(host, "reward_default"));

            // VIP status grants at once; clearAllInfo removes it again before the next case.
            Fixtures.makeVip(app);
            assertEquals("granted", outcome(host, "reward_default"));
            UserInfo.clearAllInfo(app);

            // Ads switched off also grants at once; the flag is turned back on afterwards.
            SmartPref.setBoolean(app, "ads_enabled", false);
            assertEquals("granted", outcome(host, "reward_default"));
            SmartPref.setBoolean(app, "ads_enabled", true);

            // A true flag stored under the position name in pay_manager_pref grants as well; the
            // prefs are cleared so the next host starts ungated.
            app.getSharedPreferences("pay_manager_pref", Context.MODE_PRIVATE).edit().putBoolean("reward_default", true).commit();
            assertEquals("granted", outcome(host, "reward_default"));
            app.getSharedPreferences("pay_manager_pref", Context.MODE_PRIVATE).edit().clear().commit();
        }
    }

    @Test
    public void productAndRewardChooseTheDialog() {
        // Only reward_default has a reward ad (assets/smartapp/ttad.config).
        Fixtures.remoteParam("pay_config", "{\"product_list\":[\"reward_default\",\"remove_ads\"]}");
        for (int host = 0; host < 3; host++) {
            assertEquals("payOrRewardDialog", outcome(host, "reward_default"));
            // remove_ads is a product without a reward ad, so only the pay dialog appears.
            assertEquals("payDialog", outcome(host, "remove_ads"));
            // A position missing from product_list is not gated at all.
            assertEquals("granted", outcome(host, "no_product"));
        }
        Fixtures.remoteParam("pay_config", "{\"product_list\":[\"remove_ads\"]}");
        for (int host = 0; host < 3; host++) {
            // reward_default is no longer a product but still has a reward ad, so the unlock
            // dialog appears.
            assertEquals("unlockDialog", outcome(host, "reward_default"));
        }
    }

    @Test
    public void payOpensTheVipCenterAndAVipComesBackGranted() {
        Fixtures.remoteParam("pay_config", "{\"product_list\":[\"remove_ads\"]}");
        DialogFragment dialog = ask(0, "remove_ads");
        // The pay button starts SmartFragmentActivity for a result, hosting the VIP center.
        dialog.requireView().findViewById(R.id.btn_yes).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SmartFragmentActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(VipCenterFragment.class.getName(), started.intent.getStringExtra("extra_fragment_class_name"));
        // The VIP center is opened in mode 2 and is told which position asked.
        assertEquals(2, started.intent.getIntExtra("extra_mode", 0));
        assertEquals("remove_ads", started.intent.getStringExtra("extra_position"));

        // A cancelled result grants nothing.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        idle();
        assertFalse(granted);
        // An OK result carrying extra_is_vip true runs the callback and closes the dialog.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("extra_is_vip", true));
        idle();
        assertTrue(granted);
        assertFalse(dialog.isAdded());

        dialog = ask(0, "remove_ads");
        // The decline button closes the dialog without granting.
        dialog.requireView().findViewById(R.id.btn_no).performClick();
        idle();
        assertFalse(granted);
        assertFalse(dialog.isAdded());
    }

    @Test
    public void watchAdLoadsAndShowsTheRewardAd() {
        // A limited reward position counts each verified reward, so the count shows the ad was shown.
        Fixtures.remoteParam("ads_config", "{\"ttad_config\":{\"appId\":\"5000001\",\"rewardList\":"
                + "[{\"codeId\":\"900000301\",\"position\":\"reward_default\",\"limit\":3}]}}");
        // The SDK is initialised after the remote ads_config is set.
        SmartAd.getInstance().initSDK(app, null);
        DialogFragment dialog = ask(2, "reward_default");
        assertEquals("unlockDialog", dialog.getTag());
        // Confirming loads and shows the reward ad; idle drives its callbacks through to the
        // grant.
        dialog.requireView().findViewById(R.id.btn_yes).performClick();
        idle();
        assertTrue(granted);
        // The count is stored under rewarded_count_ plus the position name.
        assertEquals(1, app.getSharedPreferences("smartad_ttad_pref", Context.MODE_PRIVATE)
                .getInt("rewarded_count_reward_default", 0));
    }

    private String title(int host, String position) {
        DialogFragment dialog = ask(host, position);
        // Reads the title view of whichever dialog appeared; ask must not return null here, or
        // this throws.
        String title = ((TextView) dialog.requireView().findViewById(R.id.title)).getText().toString();
        dialog.dismiss();
        idle();
        return title;
    }

    @Test
    public void dialogTextsComeFromRemoteElseAssetElseResources() {
        Fixtures.remoteParam("pay_config", "{\"product_list\":[\"reward_default\",\"remove_ads\"]}");
        // The remote request_vip_permission_config gives texts per position and per dialog kind.
        Fixtures.remoteParam("request_vip_permission_config", "{\"position_list\":[{\"position\":\"reward_default\","
                + "\"pay_or_reward_dialog\":{\"title\":\"远程标题\",\"message\":\"m\",\"button_reward\":\"r\",\"button_pay\":\"p\"}}]}");
        assertEquals("远程标题", title(1, "reward_default"));

        // An empty remote value falls back to the asset text for reward_default.
        Fixtures.remoteParam("request_vip_permission_config", "");
        assertEquals("看视频解锁", title(1, "reward_default"));

        // remove_ads gets its title from the string resource, the last fallback.
        assertEquals(app.getString(R.string.smartapp_default_style_pay_title), title(1, "remove_ads"));
    }
}
