/*
 * Holds app-wide settings: feature flags in a bit mask, service URLs and company contact details.
 * One shared instance is reached through static accessors. The Context constructor overrides the
 * defaults from a JSON asset, and any key absent from that asset keeps its default. isMainActivity
 * compares against the shared instance's mainActivityClass.
 */
package com.draveto.module.smartapp.base;

import android.content.Context;

import com.draveto.module.utils.FileUtils;

import org.json.JSONObject;

public class AppConfig {

    public static final int FLAG_ENABLE_ADS = 0x2;
    public static final int FLAG_ENABLE_ANALYTICS = 0x4;
    public static final int FLAG_ENABLE_DEBUG = 0x8;

    /**
     * Ads and analytics start on and debug starts off: 0x2 | 0x4 gives 0x6, and enableDebug then
     * makes it 0xE.
     */
    private int flags = FLAG_ENABLE_ADS | FLAG_ENABLE_ANALYTICS;
    /**
     * getAppConfig returns this default instance until setAppConfig replaces it; the default has
     * no mainActivityClass.
     */
    private static AppConfig gAppConfig = new AppConfig();

    public String channelName = "default";
    public String remoteConfigUrl = "https://config.example/ad_conf";
    public String feedBackUrl = "https://feedback.example";
    public String userCenterUrl = "https://account.example";

    public boolean showRateUs = true;

    // 公司配置
    public String companyName = "Example Information Technology Co., Ltd.";
    public String contactEmail = "support@company.example";
    public String regAddress = "Room 100, Example Building, Example Road, Example City";
    public String officeAddress = "Room 100, Example Building, Example Road, Example City";
    public String contactName = "Example Contact";
    public String contactPhone = "10000000000";

    /**
     * Stays null unless set, and while it is null isMainActivity returns false for every activity.
     */
    public Class<? extends BaseActivity> mainActivityClass;


    public AppConfig() {

    }

    public AppConfig(Context context) {
        parseCompanyConfig(context);
    }

    /**
     * Nothing changes when the asset is missing. A read or parse failure is swallowed, so fields
     * assigned before the failure keep their new values and the rest keep their defaults.
     */
    private void parseCompanyConfig(Context context) {
        if (FileUtils.isAssetExists(context, "smartapp/company.config")) {
            try {
                String content = FileUtils.readAssetsTextFile(context, "smartapp/company.config");
                JSONObject json = new JSONObject(content);

                if (json.has("remoteConfigUrl")) {
                    remoteConfigUrl = json.getString("remoteConfigUrl");
                }

                if (json.has("feedBackUrl")) {
                    feedBackUrl = json.getString("feedBackUrl");
                }

                if (json.has("companyName")) {
                    this.companyName = json.getString("companyName");
                }

                if (json.has("contactEmail")) {
                    this.contactEmail = json.getString("contactEmail");
                }

                if (json.has("regAddress")) {
                    this.regAddress = json.getString("regAddress");
                }

                if (json.has("officeAddress")) {
                    officeAddress = json.getString("officeAddress");
                }

                if (json.has("contactName")) {
                    contactName = json.getString("contactName");
                }

                if (json.has("contactPhone")) {
                    contactPhone = json.getString("contactPhone");
                }

            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Uses bitwise OR, so setting a bit that is already set changes nothing.
     */
    public void addFlags(int flags) {
        this.flags |= flags;
    }

    /**
     * Clears only the given bits: removing 0x2 from 0x6 leaves 0x4.
     */
    public void removeFlags(int flags) {
        this.flags &= ~flags;
    }


    public boolean isDebugEnable() {
        return (flags & FLAG_ENABLE_DEBUG) != 0;
    }

    public void enableDebug() {
        addFlags(FLAG_ENABLE_DEBUG);
    }

    public boolean isAdsEnable() {
        return (flags & FLAG_ENABLE_ADS) != 0;
    }

    public void disableAds() {
        removeFlags(FLAG_ENABLE_ADS);
    }

    public boolean isAnalyticsEnable() {
        return (flags & FLAG_ENABLE_ANALYTICS) != 0;
    }

    /**
     * Replaces the instance that every static accessor and isMainActivity reads from then on.
     */
    public static void setAppConfig(AppConfig config) {
        gAppConfig = config;
    }

    public static AppConfig getAppConfig() {
        return gAppConfig;
    }

    /**
     * Requires an exact class match, so a subclass of the main activity class does not count.
     */
    public static boolean isMainActivity(BaseActivity activity) {
        return activity.getClass() == gAppConfig.mainActivityClass;
    }

}
