package com.lanbenia.shiwu.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.widget.TextView;

import com.draveto.module.remoteconfig.RemoteConfig;
import com.draveto.module.smartapp.base.AppUtils;
import com.draveto.module.smartapp.base.SmartFragmentActivity;
import com.draveto.module.smartapp.style.defaultstyle.user.api.UserHelper;
import com.draveto.module.smartapp.style.defaultstyle.user.data.UserInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** App states and screens that several test classes set up or read the same way. */
public final class Fixtures {

    private Fixtures() {
    }

    /** A parameter as RemoteConfig stores it from the config server. */
    public static void remoteParam(String key, String json) {
        RuntimeEnvironment.getApplication().getSharedPreferences("remote_config", Context.MODE_PRIVATE)
                .edit().putString(key, json).commit();
    }

    /** Runs RemoteConfig.update as the app does at start; the answer code, -1 when unreachable. */
    public static int updateRemoteConfig(Activity activity, String baseUrl, String channel) {
        Integer[] code = {null};
        new RemoteConfig(activity).update(baseUrl, channel, AppUtils.getVersionCode(activity), c -> code[0] = c);
        Waits.until(() -> code[0] != null);
        return code[0];
    }

    /** A paid user as the VIP center stores one after the user center answered. */
    public static void makeVip(Context app) {
        UserInfo.setLogin(app, true);
        UserInfo.setLong(app, UserInfo.KEY_EXPIRE_TIME, System.currentTimeMillis() + 86_400_000L);
        UserInfo.setLong(app, UserInfo.KEY_SERVER_TIME, System.currentTimeMillis());
        UserInfo.setLong(app, UserInfo.KEY_ELAPSED_REALTIME, SystemClock.elapsedRealtime());
    }

    /** The SMS code the user-center stand-in last sent to the number. */
    public static String lastCode(String phone) throws Exception {
        try (InputStream in = new URL(StubServers.USER_CENTER_URL + "debug/last_code?phone_num=" + phone).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Signs a number up at the user-center stand-in through UserHelper, leaving it logged in. */
    public static void signUp(Activity activity, String phone, String password) throws Exception {
        boolean[] done = new boolean[2];
        UserHelper.getVerifyCode(activity, phone, (ok, result) -> done[0] = ok);
        Waits.until(() -> done[0]);
        UserHelper.login(activity, phone, password, lastCode(phone), (ok, result) -> done[1] = ok);
        Waits.until(() -> done[1]);
    }

    public static SmartFragmentActivity open(Intent intent) {
        SmartFragmentActivity activity = Robolectric.buildActivity(SmartFragmentActivity.class, intent).setup().get();
        shadowOf(activity.getMainLooper()).idle();
        return activity;
    }

    /** The message of the dialog on screen, or null. */
    public static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }
}
