/*
 * Thin read-only facade over UserInfo for the user center. It returns the VIP flag, the expiry and
 * creation timestamps either raw or as yyyy/MM/dd dates, and a display name chosen by login type.
 */
package com.draveto.module.smartapp.style.defaultstyle;

import android.content.Context;

import com.draveto.module.smartapp.style.defaultstyle.user.data.UserInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DefaultStyleUserCenterUtils {

    public static final String TAG = "DefaultStyleUserCenter";

    public static boolean isVip(Context context) {
        return UserInfo.isVip(context);
    }

    public static long getExpireTimestamp(Context context) {
        return UserInfo.getExpireTime(context);
    }

    public static String getExpireDateText(Context context) {
        long time = UserInfo.getExpireTime(context);
        return timestampToString(time);
    }

    public static long getCreateTimestamp(Context context) {
        return UserInfo.getCreateTimestamp(context);
    }

    public static String getCreateDateText(Context context) {
        return timestampToString(UserInfo.getCreateTimestamp(context));
    }

    private static String timestampToString(long timestamp) {
        // A new formatter is made per call and uses the default locale and the device's time zone.
        // A timestamp of 0 therefore prints 1970/01/01 under UTC but 1969/12/31 in zones west of
        // it.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
        return sdf.format(new Date(timestamp));
    }

    public static String getUserDisplayName(Context context) {
        // A phone login uses the phone number and a WeChat login the nickname; any other type
        // gives an empty name.
        switch (UserInfo.getLoginType(context)) {
            case UserInfo.LOGIN_TYPE_PHONE: return UserInfo.getPhoneNumber(context);
            case UserInfo.LOGIN_TYPE_WECHAT: return UserInfo.getWechatNickname(context);
        }
        return "";
    }
}
