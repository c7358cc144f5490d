// Stand-in for the image picker library com.yuyh.library.imgsel (no registry serves it): opens the
// stand-in list and camera screens.
package com.yuyh.library.imgsel;

import android.app.Activity;
import android.content.Intent;

import com.yuyh.library.imgsel.config.ISCameraConfig;
import com.yuyh.library.imgsel.config.ISListConfig;
import com.yuyh.library.imgsel.ui.ISCameraActivity;
import com.yuyh.library.imgsel.ui.ISListActivity;

public class ISNav {
    private static ISNav instance;

    public static synchronized ISNav getInstance() {
        if (instance == null) {
            instance = new ISNav();
        }
        return instance;
    }

    /**
     * The chosen paths come back in onActivityResult as the ArrayList&lt;String&gt; extra "result".
     */
    public void toListActivity(Activity activity, ISListConfig config, int requestCode) {
        Intent intent = new Intent(activity, ISListActivity.class);
        intent.putExtra(ISListActivity.EXTRA_CONFIG, config);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The photo's file path comes back in onActivityResult as the String extra "result".
     */
    public void toCameraActivity(Activity activity, ISCameraConfig config, int requestCode) {
        Intent intent = new Intent(activity, ISCameraActivity.class);
        intent.putExtra(ISCameraActivity.EXTRA_CONFIG, config);
        activity.startActivityForResult(intent, requestCode);
    }
}
