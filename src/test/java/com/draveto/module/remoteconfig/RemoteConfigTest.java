/*
 * Robolectric test that fetches remote config from a local config server through Fixtures. It
 * checks that a successful fetch stores the ads and rate parameters in prefs. It also checks that
 * a 404 for an unknown channel, or a connection failure, leaves every stored value and the
 * parameter count unchanged.
 */
package com.draveto.module.remoteconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.lanbenia.shiwu.testing.Fixtures;
import com.lanbenia.shiwu.testing.StubServers;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {

    /**
     * One server process is shared by the class; it starts once before all tests and is stopped
     * once after.
     */
    private static Process configServer;

    @BeforeClass
    public static void startServer() {
        configServer = StubServers.startConfigServer();
    }

    @AfterClass
    public static void stopServer() throws InterruptedException {
        StubServers.stop(configServer);
    }

    @Test
    public void okStoresParametersMissingOrFailedKeepsThem() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals(200, Fixtures.updateRemoteConfig(activity, StubServers.REMOTE_CONFIG_URL, "default"));
        // Values are stored as raw strings; the ads one must parse as JSON with ttad_config.appId.
        String ads = RemoteConfig.getConfigParams(activity, RemoteConfig.KEY_ADS_CONFIG);
        assertTrue(new JSONObject(ads).getJSONObject("ttad_config").has("appId"));
        String rate = RemoteConfig.getConfigParams(activity, RemoteConfig.KEY_RATE_CONFIG);
        assertTrue(rate.contains("rate_condition_exit_app"));
        int count = RemoteConfig.getParamCount(activity);
        assertTrue(count >= 2);

        assertEquals(404, Fixtures.updateRemoteConfig(activity, StubServers.REMOTE_CONFIG_URL, "no_such_channel"));
        // Nothing is expected to accept connections on port 1 of localhost, so the fetch fails and
        // reports -1 instead of an HTTP status.
        assertEquals(-1, Fixtures.updateRemoteConfig(activity, "http://localhost:1", "default"));
        assertEquals(ads, RemoteConfig.getConfigParams(activity, RemoteConfig.KEY_ADS_CONFIG));
        assertEquals(rate, RemoteConfig.getConfigParams(activity, RemoteConfig.KEY_RATE_CONFIG));
        assertEquals(count, RemoteConfig.getParamCount(activity));
        // The prefs file holds exactly one entry beyond the parameters, so the count excludes one
        // stored key.
        assertEquals(count, activity.getSharedPreferences("remote_config", Context.MODE_PRIVATE).getAll().size() - 1);
    }
}
