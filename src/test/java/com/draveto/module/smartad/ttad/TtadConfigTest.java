/*
 * Tests AdInfo parsing of the ad platform's JSON config, and the precedence of a remote ads_config
 * over the bundled asset. The first test feeds lenient JSON with unquoted keys and single quotes,
 * then checks the per-position lookups and their defaults for position, size, type, limit, enable
 * and download confirmation. The second test initialises SmartAd, sets the remote param, and
 * counts the banner views that loadBanner adds to a fresh container for a position.
 */
package com.draveto.module.smartad.ttad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.draveto.module.smartad.SmartAd;
import com.lanbenia.shiwu.testing.Fixtures;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TtadConfigTest {

    @Test
    public void adInfoParsesEntriesWithDefaults() {
        // Entries without a position are looked up under "<kind>_default" below, such as
        // banner_default and popup_default.
        AdInfo info = new AdInfo("{appId:'a',"
                + "bannerList:[{codeId:'b1'},{codeId:'b2',position:'off',enable:false}],"
                + "popupList:[{codeId:'p1',position:'popup_video'},{codeId:'p2'},{codeId:'p3',position:'x',type:'video'}],"
                + "rewardList:[{codeId:'r1'},{codeId:'r2',position:'x',limit:3}],"
                + "nativeList:[{codeId:'n1'}],splashList:[{codeId:'s1',enable:true}]}");
        assertEquals("a", info.appId);
        assertTrue(info.downloadNeedConfirm);
        AdInfo.BannerInfo banner = info.getBannerInfo("banner_default");
        // b1 gives no size, so it reads as 300x150.
        assertEquals("b1 300x150", banner.codeId + " " + banner.width + "x" + banner.height);
        // enable:false removes b2, so its position finds nothing.
        assertNull(info.getBannerInfo("off"));
        assertEquals("video", info.getPopupInfo("popup_video").type);
        // p1 sets no type yet reads video at position popup_video, while p2 with neither position
        // nor type reads codeId p2 and type default.
        assertEquals("p2 default", info.getPopupInfo("popup_default").codeId + " " + info.getPopupInfo("popup_default").type);
        assertEquals("video", info.getPopupInfo("x").type);
        // A reward entry without limit gets UNLIMITED; r2 keeps its explicit 3.
        assertEquals(AdInfo.UNLIMITED, info.getRewardInfo("reward_default").limit);
        assertEquals(3, info.getRewardInfo("x").limit);
        assertEquals("n1", info.getNativeInfo("native_default").codeId);
        assertEquals("s1", info.getSplashInfo("splash_default").codeId);

        // without appId nothing is read; a bad entry stops the sections after it
        assertTrue(new AdInfo("{bannerList:[{codeId:'b'}]}").bannerList.isEmpty());
        // The popup entry has no codeId, so parsing stops there. downloadNeedConfirm was read
        // before it and is false, and splashList after it stays empty.
        AdInfo cut = new AdInfo("{appId:'a',downloadNeedConfirm:false,popupList:[{position:'no code'}],splashList:[{codeId:'s'}]}");
        assertEquals("false 0", cut.downloadNeedConfirm + " " + cut.splashList.size());
        // A null string must not throw; appId simply stays null.
        assertNull(new AdInfo(null).appId);
    }

    @Test
    public void remoteAdsConfigWinsOverAsset() {
        Application app = RuntimeEnvironment.getApplication();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SmartAd.getInstance().initSDK(app, null);
        Fixtures.remoteParam("ads_config",
                "{\"ttad_config\":{\"appId\":\"9\",\"bannerList\":[{\"codeId\":\"1\",\"position\":\"remote_only\"}]}}");
        // The remote config defines only remote_only, so that position loads one banner and the
        // asset's ad_banner_photo_result loads none.
        assertEquals("1 0", banners(activity, "remote_only") + " " + banners(activity, "ad_banner_photo_result"));

        // a remote ads_config without ttad_config falls back to the asset
        Fixtures.remoteParam("ads_config", "{\"other\":1}");
        assertEquals("0 1", banners(activity, "remote_only") + " " + banners(activity, "ad_banner_photo_result"));
    }

    /**
     * Calls onCreate before every load so the current remote param takes effect, then returns how
     * many views loadBanner added to the new container.
     */
    private static int banners(FragmentActivity activity, String position) {
        // Assumes the SmartAd singleton is a Ttad; otherwise the cast throws.
        Ttad ad = (Ttad) SmartAd.getInstance();
        ad.onCreate(activity);
        FrameLayout container = new FrameLayout(activity);
        ad.loadBanner(position, container);
        return container.getChildCount();
    }
}
