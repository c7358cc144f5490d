/*
 * Runs the launch path end to end against a local config server process, started once for the
 * class and stopped after all tests. Each test sets the config URL, builds LauncherActivity from
 * the launch intent, and polls with Waits.until for the next started activity or a dialog. It then
 * checks the main screen's three tab grids, that the disable_ads extra turns ads off, and the
 * failure dialog text when no server answers.
 */
package com.lanbenia.shiwu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.draveto.module.smartad.SmartAd;
import com.draveto.module.smartapp.base.AppConfig;
import com.lanbenia.shiwu.testing.StubServers;
import com.lanbenia.shiwu.testing.Waits;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private static Process configServer;

    @BeforeClass
    public static void startServers() {
        configServer = StubServers.startConfigServer();
    }

    @AfterClass
    public static void stopServers() throws InterruptedException {
        StubServers.stop(configServer);
    }

    private static Intent launcherIntent() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.lanbenia.shiwu");
        // getLaunchIntentForPackage returns null when the package has no launcher activity, and
        // the assert stops the test there.
        assertNotNull(intent);
        return intent;
    }

    /**
     * Counts only entries of view type 0, so the grid's ad row of type 1 is left out.
     */
    private static int dataItems(MainActivity activity, String tag) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
        GridView grid = fragment.requireView().findViewById(R.id.grid_view);
        int count = 0;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (grid.getAdapter().getItemViewType(i) == 0) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void launcherOpensTheMainScreenWithItsThreeGrids() {
        // Each test sets the URL itself before building the launcher, because the third test
        // points it at a different address.
        AppConfig.getAppConfig().remoteConfigUrl = StubServers.REMOTE_CONFIG_URL;
        Robolectric.buildActivity(LauncherActivity.class, launcherIntent()).setup();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent[] next = new Intent[1];
        Waits.until(() -> (next[0] = app.getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
        assertEquals(5, dataItems(main, "tab0"));
        // The tab clicks commit fragments, and idle runs them so that tab1 and tab2 exist before
        // their items are counted.
        main.findViewById(R.id.tab_stronger).performClick();
        shadowOf(main.getMainLooper()).idle();
        assertEquals(5, dataItems(main, "tab1"));
        main.findViewById(R.id.tab_special).performClick();
        shadowOf(main.getMainLooper()).idle();
        assertEquals(2, dataItems(main, "tab2"));
    }

    @Test
    public void launchWithTheDisableAdsExtraRemovesAds() {
        AppConfig.getAppConfig().remoteConfigUrl = StubServers.REMOTE_CONFIG_URL;
        Robolectric.buildActivity(LauncherActivity.class, launcherIntent().putExtra("disable_ads", true)).setup();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Waiting until the launcher starts its next activity ensures it has handled the extra
        // before ads are checked.
        Waits.until(() -> app.getNextStartedActivity() != null);
        assertFalse(SmartAd.isAdsEnable());
    }

    @Test
    public void unreachableConfigServerShowsTheFailureDialog() {
        // Nothing is expected to answer on port 1, so the config fetch fails and the launcher
        // shows its connection error dialog.
        AppConfig.getAppConfig().remoteConfigUrl = "http://localhost:1";
        Robolectric.buildActivity(LauncherActivity.class, launcherIntent()).setup();
        Waits.until(() -> ShadowDialog.getLatestDialog() != null);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(RuntimeEnvironment.getApplication().getString(
                        com.draveto.module.smartapp.style.defaultstyle.R.string.smartapp_default_style_network_error_connect_failed),
                message.getText().toString());
    }
}
