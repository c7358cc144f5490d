package com.draveto.module.remoteconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.draveto.module.smartapp.base.AppUtils;
import com.lanbenia.shiwu.testing.StubServers;
import com.lanbenia.shiwu.testing.Waits;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {

    private static Process configServer;

    @BeforeClass
    public static void startServer() {
        configServer = StubServers.startConfigServer();
    }

    @AfterClass
    public static void stopServer() throws InterruptedException {
        StubServers.stop(configServer);
    }

    private static int update(Activity activity, String baseUrl, String channel) {
        Integer[] code = {null};
        new RemoteConfig(activity).update(baseUrl, channel, AppUtils.getVersionCode(activity), c -> code[0] = c);
        Waits.until(() -> code[0] != null);
        return code[0];
    }

    @Test
    public void okStoresParametersMissingOrFailedKeepsThem() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals(200, update(activity, StubServers.REMOTE_CONFIG_URL, "default"));
        String ads = RemoteConfig.getConfigParams(activity, RemoteConfig.KEY_ADS_CONFIG);
        assertTrue(new JSONObject(ads).getJSONObject("ttad_config").has("appId"));
        String rate = RemoteConfig.getConfigParams(activity, RemoteConfig.KEY_RATE_CONFIG);
        assertTrue(rate.contains("rate_condition_exit_app"));
        int count = RemoteConfig.getParamCount(activity);
        assertTrue(count >= 2);

        assertEquals(404, update(activity, StubServers.REMOTE_CONFIG_URL, "no_such_channel"));
        assertEquals(-1, update(activity, "http://localhost:1", "default"));
        assertEquals(ads, RemoteConfig.getConfigParams(activity, RemoteConfig.KEY_ADS_CONFIG));
        assertEquals(rate, RemoteConfig.getConfigParams(activity, RemoteConfig.KEY_RATE_CONFIG));
        assertEquals(count, RemoteConfig.getParamCount(activity));
        assertEquals(count, activity.getSharedPreferences("remote_config", Context.MODE_PRIVATE).getAll().size() - 1);
    }
}
