/*
 * Drives the app's screens under Robolectric and checks where ads appear: banner containers, the
 * grid's last native row, popups, reward unlocks, the splash shown on return from the background,
 * and removal for VIP. Before every test, SmartAd is initialised with the test's Application.
 * Popup tests then swap in RecordingTtad through recordPopups, which logs each popup shown and
 * whether a dialog was already up. showsAd treats a container as showing an ad when it is visible
 * and holds one TextView reading "Ad". dialogView runs the main looper first, so a DialogFragment
 * that was just committed can be found by its tag.
 */
package com.lanbenia.shiwu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.draveto.module.smartad.AdConfig;
import com.draveto.module.smartad.ShowPopupListener;
import com.draveto.module.smartad.SmartAd;
import com.draveto.module.smartad.ttad.SplashActivity;
import com.draveto.module.smartad.ttad.Ttad;
import com.draveto.module.smartapp.style.defaultstyle.DefaultStyleMainActivity;
import com.draveto.module.smartapp.style.defaultstyle.DefaultStyleRemoveAdsUtils;
import com.lanbenia.shiwu.data.model.AiType;
import com.lanbenia.shiwu.testing.Fixtures;
import com.lanbenia.shiwu.ui.activity.AiResultActivity;
import com.lanbenia.shiwu.ui.dialog.AiselectImgDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Ads on the app's screens, on the TTAd stand-in with the asset smartapp/ttad.config. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /** Ttad that notes each popup it shows, and whether a dialog was already up then. */
    public static class RecordingTtad extends Ttad {
        /**
         * The config names a class rather than passing an instance, so the test can only read the
         * notes through this static list. recordPopups clears it before use.
         */
        static final List<String> shown = new ArrayList<>();

        @Override
        public boolean showPopup(String position, ShowPopupListener listener) {
            // The dialog is checked before super.showPopup runs, so the note reflects a dialog
            // that was already up, not one the popup itself opened.
            Dialog dialog = ShadowDialog.getLatestDialog();
            String note = dialog == null || !dialog.isShowing() ? position : position + " after a dialog";
            boolean showed = super.showPopup(position, listener);
            // Only popups that super reports as shown are noted; a refused popup leaves the list
            // unchanged.
            if (showed) {
                shown.add(note);
            }
            return showed;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void initAdSdk() {
        SmartAd.getInstance().initSDK(app, null);
    }

    private void recordPopups() {
        AdConfig config = new AdConfig();
        // From here to the end of the test, RecordingTtad replaces the configured ad class. The
        // list is then cleared because it is static and may still hold notes from earlier tests.
        config.refClass = RecordingTtad.class;
        SmartAd.config(config);
        RecordingTtad.shown.clear();
    }

    private static void idle() {
        // Runs the tasks queued on the paused main looper, such as fragment transactions and
        // posted UI work, so the checks that follow see their effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean showsAd(View container) {
        ViewGroup group = (ViewGroup) container;
        return group.getVisibility() == View.VISIBLE && group.getChildCount() == 1
                && "Ad".contentEquals(((TextView) group.getChildAt(0)).getText());
    }

    private static GridView grid(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentByTag("tab0").requireView().findViewById(R.id.grid_view);
    }

    private AiResultActivity resultScreen() {
        // Opens the result screen for the Animal type; setup takes it through create, start and
        // resume.
        Intent intent = new Intent(app, AiResultActivity.class).putExtra(AiResultActivity.EXTRA_AI_TYPE, AiType.Animal.ID);
        return Robolectric.buildActivity(AiResultActivity.class, intent).setup().get();
    }

    private static View dialogView(FragmentActivity activity, String tag) {
        idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, dialog);
        return dialog.requireView();
    }

    @Test
    public void resultScreenShowsBanner() {
        assertTrue(showsAd(resultScreen().findViewById(R.id.ads_content)));
    }

    @Test
    public void gridEndsWithNativeAdRow() {
        GridView grid = grid(Robolectric.buildActivity(MainActivity.class).setup().get());
        int last = grid.getAdapter().getCount() - 1;
        // A last index of 5 means six entries: the data items, then one row of view type 1 at the
        // end that must show an ad.
        assertEquals(5, last);
        assertEquals(1, grid.getAdapter().getItemViewType(last));
        assertTrue(showsAd(grid.getAdapter().getView(last, null, grid)));
    }

    @Test
    public void dueItemShowsPopupThenItsDialog() {
        // Marks grid item 0 as due for a reward, so the first click must show the click-button
        // popup before it opens the image picker dialog.
        MyApp.setAdRewardAiDiscernItem(0, true);
        recordPopups();
        GridView grid = grid(Robolectric.buildActivity(MainActivity.class).setup().get());

        grid.performItemClick(null, 0, 0);
        // The note has no "after a dialog" suffix, which proves the popup came before
        // AiselectImgDialog was opened.
        assertEquals("[ad_popup_click_button]", RecordingTtad.shown.toString());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AiselectImgDialog && dialog.isShowing());
        // The first click clears the due flag. The next click therefore opens a fresh dialog with
        // no further popup, as the count staying at 1 confirms.
        assertFalse(MyApp.getAdRewardAiDiscernItem(0));

        dialog.dismiss();
        grid.performItemClick(null, 0, 0);
        assertEquals(1, RecordingTtad.shown.size());
        assertTrue(ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void rewardsCountTowardTheirLimit() throws InterruptedException {
        // Remote config allows two reward plays at position reward_default.
        Fixtures.remoteParam("ads_config", "{\"ttad_config\":{\"appId\":\"1\",\"rewardList\":"
                + "[{\"codeId\":\"2\",\"position\":\"reward_default\",\"limit\":2}]}}");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        int[] granted = {0};

        // The first request opens unlockDialog; its yes button is expected to play a reward and
        // run the callback once.
        main.requestVipPermission(() -> granted[0]++);
        dialogView(main, "unlockDialog").findViewById(R.id.btn_yes).performClick();
        assertEquals(1, granted[0]);

        // With reward_default in the pay product list, the second request is expected to offer
        // payOrRewardDialog instead.
        Fixtures.remoteParam("pay_config", "{\"product_list\":[\"reward_default\"]}");
        main.requestVipPermission(() -> granted[0]++);
        Thread.sleep(600); // the dialogs ignore a second click within 500 ms
        dialogView(main, "payOrRewardDialog").findViewById(R.id.btn_reward).performClick();
        assertEquals(2, granted[0]);

        // The limit of 2 is now used up, so the third request only opens payDialog and the
        // callback count stays at 2.
        main.requestVipPermission(() -> granted[0]++);
        dialogView(main, "payDialog");
        assertEquals(2, granted[0]);
    }

    @Test
    public void returningFromBackgroundShowsSplash() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowApplication shadowApp = shadowOf(app);
        main.pause().stop();
        // Drains the intents started so far, so the next one read after restart is the one caused
        // by returning to the foreground.
        while (shadowApp.getNextStartedActivity() != null) {
        }
        main.restart().resume();
        Intent next = shadowApp.getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, next).setup().get();
        ViewGroup content = splash.findViewById(android.R.id.content);
        assertTrue(showsAd(((ViewGroup) content.getChildAt(0))));
        assertFalse(splash.isFinishing());
        // Advancing the main looper by 2 seconds lets the splash finish itself; just before that,
        // it was still showing its ad.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void removeThenRestoreAds() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the grid's ad row has the id ads_content too, so take the banner among the page's own children
        ViewGroup page = (ViewGroup) main.getSupportFragmentManager().findFragmentByTag("tab0").requireView();
        View banner = null;
        for (int i = 0; i < page.getChildCount(); i++) {
            // The loop keeps the last child of the page whose id matches.
            banner = page.getChildAt(i).getId() == R.id.ads_content ? page.getChildAt(i) : banner;
        }
        GridView grid = grid(main);
        // This row view is built before the VIP change and checked again afterwards, so the test
        // covers ad views that already exist being hidden.
        View nativeRow = grid.getAdapter().getView(grid.getAdapter().getCount() - 1, null, grid);
        assertTrue(showsAd(banner));
        assertTrue(showsAd(nativeRow));

        DefaultStyleRemoveAdsUtils.onVipActivated(main);
        // Idle lets posted hiding work run before the visibility checks.
        idle();
        assertFalse(SmartAd.isAdsEnable());
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals(View.GONE, nativeRow.getVisibility());
        // A result screen opened after activation also gets no ad.
        assertFalse(showsAd(resultScreen().findViewById(R.id.ads_content)));

        // Expiry turns ads back on, which is checked on a newly built result screen.
        DefaultStyleRemoveAdsUtils.onVipExpired(main);
        assertTrue(SmartAd.isAdsEnable());
        assertTrue(showsAd(resultScreen().findViewById(R.id.ads_content)));
    }

    @Test
    public void frameworkMainScreenShowsHomePopupThenBackRatesOnceThenExitPopupThenCloses() {
        // The rate dialog on app exit is allowed at most once (max_times 1).
        Fixtures.remoteParam("rate_config", "{\"position_list\":[{\"position\":\"rate_condition_exit_app\",\"max_times\":1}]}");
        recordPopups();
        DefaultStyleMainActivity main = Robolectric.buildActivity(DefaultStyleMainActivity.class).setup().get();
        // The home-page popup comes after a short delay, so the looper is advanced 300 ms before
        // the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals("[ad_popup_home_page]", RecordingTtad.shown.toString());

        // The first back press shows the rate dialog instead of closing; dismissing it leaves the
        // activity running.
        main.onBackPressed();
        dialogView(main, "rateUsDialog");
        ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("rateUsDialog")).dismiss();
        idle();
        assertFalse(main.isFinishing());

        // The rate dialog has used its one showing, so the second back press shows the exit popup
        // instead, and the activity stays open.
        main.onBackPressed();
        idle();
        assertNull(main.getSupportFragmentManager().findFragmentByTag("rateUsDialog"));
        assertEquals("[ad_popup_home_page, ad_popup_exit_app]", RecordingTtad.shown.toString());
        assertFalse(main.isFinishing());

        // The third back press finishes the activity.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
