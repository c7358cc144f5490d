/*
 * Sets up process-wide configuration and the ad and analytics modules at app start, then records
 * first-install values in preferences. onCreate publishes the subclass's AppConfig first, so the
 * debug flag and channel name read afterward come from it. Ads and analytics each receive a config
 * before their appCreated call. onTerminate shuts the two modules down in the reverse order.
 */
package com.draveto.module.smartapp.app;

import android.app.Application;

import com.draveto.module.smartad.AdConfig;
import com.draveto.module.smartad.SmartAd;
import com.draveto.module.smartad.ttad.Ttad;
import com.draveto.module.smartanalytics.AnalyticsConfig;
import com.draveto.module.smartanalytics.SmartAnalytics;
import com.draveto.module.smartanalytics.umeng.Umeng;
import com.draveto.module.smartapp.base.AppConfig;
import com.draveto.module.smartapp.base.AppUtils;
import com.draveto.module.smartpref.SmartPref;

public abstract class QXApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        // This has to run before the reads below, or they would see the default AppConfig built by
        // the static initializer.
        AppConfig.setAppConfig(getAppConfig());

        AdConfig adConfig = new AdConfig();
        adConfig.debug = AppConfig.getAppConfig().isDebugEnable();
        adConfig.refClass = Ttad.class;
        SmartAd.config(adConfig);
        SmartAd.appCreated(this);

        AnalyticsConfig analyticsConfig = new AnalyticsConfig();
        analyticsConfig.refClass = Umeng.class;
        analyticsConfig.debug = AppConfig.getAppConfig().isDebugEnable();
        analyticsConfig.channelName = AppConfig.getAppConfig().channelName;
        SmartAnalytics.config(analyticsConfig);
        SmartAnalytics.appCreated(this);

        // A stored false under this key removes ads once setup is done; a missing key counts as
        // true and leaves ads in place.
        if (!SmartPref.getBoolean(this, "ads_enabled", true)) {
            SmartAd.removeAds(this);
        }

        // Written only when absent, so after an upgrade the stored value stays the version code of
        // the first install.
        if (!SmartPref.hasPref(this, SmartPref.KEY_FIRST_INSTALL_VERSION_CODE)) {
            SmartPref.setInt(this, SmartPref.KEY_FIRST_INSTALL_VERSION_CODE, AppUtils.getVersionCode(this));
        }

        // The register and pay events count their minutes from the first launch.
        if (!SmartPref.hasPref(this, SmartPref.KEY_FIRST_OPEN_TIMESTAMP)) {
            SmartPref.setLong(this, SmartPref.KEY_FIRST_OPEN_TIMESTAMP, System.currentTimeMillis());
        }
    }

    @Override
    public void onTerminate() {

        SmartAnalytics.appTerminated(this);

        SmartAd.appTerminated(this);

        super.onTerminate();
    }

    /**
     * Called once at the start of onCreate; the returned object becomes the shared config that
     * every later AppConfig.getAppConfig call returns.
     */
    public abstract AppConfig getAppConfig();

}
