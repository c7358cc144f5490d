/*
 * Keeps the logged-in user's profile, session cookie and membership state as static accessors over
 * one private SharedPreferences file. The login update methods copy server responses into it.
 * updateInfoFromQueryUserInfoResult derives the membership expiry from the payment history and
 * snapshots the server time, the wall clock and the elapsed-realtime clock together. isVip and
 * needFetchNewServerTime later compare against that snapshot, so they stay meaningful only after a
 * query result has been stored. All writes use apply(), so each value is visible in memory at once
 * while the disk write happens later.
 */
package com.draveto.module.smartapp.style.defaultstyle.user.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;

import com.draveto.module.smartapp.style.defaultstyle.user.api.LoginResult;
import com.draveto.module.smartapp.style.defaultstyle.user.api.PayHistory;
import com.draveto.module.smartapp.style.defaultstyle.user.api.QueryUserInfoResult;
import com.draveto.module.smartapp.style.defaultstyle.user.api.WechatLoginResult;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

public class UserInfo {
    /**
     * Values stored under KEY_LOGIN_TYPE; getLoginType falls back to LOGIN_TYPE_PHONE when nothing
     * has been stored.
     */
    public static final int LOGIN_TYPE_PHONE = 0;
    public static final int LOGIN_TYPE_WECHAT = 1;

    public static final String PREF_NAME = "user_info_pref";
    public static final String KEY_IS_LOGIN = "key_is_login";
    public static final String KEY_LOGIN_TYPE = "key_login_type";
    public static final String KEY_USER_ID = "key_user_id";
    public static final String KEY_DEVICE_UUID = "key_device_id";
    public static final String KEY_PHONE_NUMBER = "key_phone_number";
    public static final String KEY_WECHAT_NICKNAME = "key_wechat_nickname";
    public static final String KEY_HEAD_IMG_URL = "key_head_img_url";
    public static final String KEY_COOKIE = "key_cookie";
    public static final String KEY_EXPIRE_TIME = "key_expire_time";
    public static final String KEY_SERVER_TIME = "key_server_time";
    public static final String KEY_CURRENT_TIME = "key_current_time";
    public static final String KEY_ELAPSED_REALTIME = "key_elapsed_realtime";
    public static final String KEY_CREATE_TIMESTAMP = "key_create_timestamp";


    /**
     * Wipes every key in the file, including cookie, login flag and expiry, so isLogin and isVip
     * both read false afterwards.
     */
    public static void clearAllInfo(Context context) {
        SharedPreferences.Editor editor =
                context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
        editor.clear();
        editor.apply();
    }

    public static void setCookie(Context context, String cookie) {
        setString(context, KEY_COOKIE, cookie);
    }

    public static String getCookie(Context context) {
        return getString(context, KEY_COOKIE, "");
    }

    /**
     * Stores profile fields only; the login flag and type are separate calls. create_ts arrives in
     * seconds and is stored in milliseconds, for example 1600000000 becomes 1600000000000.
     */
    public static void updateInfoFromLoginResult(Context context, LoginResult result) {
        setUserId(context, result.user_id);
        setDeviceId(context, result.device_uuid);
        setPhoneNumber(context, result.phone_num);
        setHeadImgUrl(context, result.head_img_url);
        setCreateTimestamp(context, result.create_ts * 1000L);
    }

    /**
     * Same as the phone variant, but it stores the nickname instead of the phone number, so a
     * previously stored phone number is left untouched.
     */
    public static void updateInfoFromWechatLoginResult(Context context, WechatLoginResult result) {
        setUserId(context, result.user_id);
        setDeviceId(context, result.device_uuid);
        setWechatNickname(context, result.wechatNickname);
        setHeadImgUrl(context, result.head_img_url);
        setCreateTimestamp(context, result.create_ts * 1000L);
    }

    /**
     * A null history list returns early and keeps the old expiry and time snapshot. An empty list
     * stores expiry 0, which isVip treats as not VIP.
     */
    public static void updateInfoFromQueryUserInfoResult(Context context, QueryUserInfoResult result) {
        if (result.pay_history_list == null) {
            return;
        }

        // Sorts the response's own list in place, oldest purchase first, because the stacking
        // below depends on chronological order.
        Collections.sort(result.pay_history_list,
                (h1, h2) -> Long.compare(h1.buy_ts, h2.buy_ts));

        // 按购买时间顺序累加充值时长，得出到期时间
        long expire_time = 0;
        for (int i = 0; i < result.pay_history_list.size(); i++) {
            PayHistory history = result.pay_history_list.get(i);
            // Days are widened to milliseconds in long arithmetic, for example 30 days gives
            // 2592000000.
            long duration_in_ms = 1000L * 60L * 60L * 24L * history.recharge_days;
            long buy_time = history.buy_ts * 1000L;
            // A purchase made before the current expiry extends it, and a later one starts fresh.
            // For example, a purchase on day 0 for 30 days gives day 30; one on day 10 for 30 days
            // gives day 60; one on day 100 for 7 days gives day 107.
            if (buy_time < expire_time) {
                expire_time = expire_time + duration_in_ms;
            } else {
                expire_time = buy_time + duration_in_ms;
            }
        }

        // The three time values are written together so that later checks can measure elapsed time
        // against the stored server time without another request.
        setLong(context, KEY_EXPIRE_TIME, expire_time);
        setLong(context, KEY_CURRENT_TIME, System.currentTimeMillis());
        setLong(context, KEY_ELAPSED_REALTIME, SystemClock.elapsedRealtime());
        setLong(context, KEY_SERVER_TIME, result.now_ts * 1000L);
    }

    /**
     * Non-members never need a refresh.
     */
    public static boolean needFetchNewServerTime(Context context) {
        long expireTimestamp = getExpireTime(context);
        if (expireTimestamp == 0) { //不是会员
            return false;
        }

        long systemCurrentTime = getLong(context, KEY_CURRENT_TIME, 0);
        long sysElapseTime = getLong(context, KEY_ELAPSED_REALTIME, 0);
        // Wall clock minus elapsed realtime is a baseline that stays constant while both clocks
        // advance together.
        long diff = systemCurrentTime - sysElapseTime;

        long newSystemCurrentTime = System.currentTimeMillis();
        long newSystemElapseTime = SystemClock.elapsedRealtime();
        // A manual clock change shifts this baseline. For example, a stored diff of 600000 and a
        // new diff of 650000 differ by 50000 ms, which is under the 60000 ms limit, so the result
        // is false.
        long newDiff = newSystemCurrentTime - newSystemElapseTime;

        // 系统时间被修改超过一分钟，需要重新获取服务器时间
        return Math.abs(newDiff - diff) > 60000L;
    }

    public static long getExpireTime(Context context) {
        return getLong(context, KEY_EXPIRE_TIME, 0L);
    }

    /**
     * Uses the server time plus elapsed realtime since the snapshot, so changing the device clock
     * does not alter the result.
     */
    public static boolean isVip(Context context) {
        long expireTimestamp = getExpireTime(context);
        if (expireTimestamp == 0) { //不是会员
            return false;
        }

        long sysElapseTime = getLong(context, KEY_ELAPSED_REALTIME, 0);
        long elapseOffset = SystemClock.elapsedRealtime() - sysElapseTime;
        long serverTime = getLong(context, KEY_SERVER_TIME, 0);
        // For example, a server time of 10000000 with elapsed realtime moving from 400000 to
        // 460000 gives 10060000; the user is VIP if the stored expiry is later than that.
        long currentTimestamp = serverTime + elapseOffset;

        // 到期时间大于当前时间，是会员
        return expireTimestamp > currentTimestamp;
    }

    public static boolean isLogin(Context context) {
        return getBoolean(context, KEY_IS_LOGIN, false);
    }

    public static void setLogin(Context context, boolean isLogin) {
        setBoolean(context, KEY_IS_LOGIN, isLogin);
    }

    public static void setLoginType(Context context, int type) {
        setInt(context, KEY_LOGIN_TYPE, type);
    }

    public static int getLoginType(Context context) {
        return getInt(context, KEY_LOGIN_TYPE, LOGIN_TYPE_PHONE);
    }

    public static String getDeviceId(Context context) {
        return getString(context, KEY_DEVICE_UUID, "");
    }

    public static void setDeviceId(Context context, String deviceId) {
        setString(context, KEY_DEVICE_UUID, deviceId);
    }

    public static long getUserId(Context context) {
        return getLong(context, KEY_USER_ID, 0L);
    }

    public static void setUserId(Context context, long id) {
        setLong(context, KEY_USER_ID, id);
    }

    public static String getPhoneNumber(Context context) {
        return getString(context, KEY_PHONE_NUMBER, "");
    }

    public static String getWechatNickname(Context context) {
        return getString(context, KEY_WECHAT_NICKNAME, "");
    }

    public static String getHeadImgUrl(Context context) {
        return getString(context, KEY_HEAD_IMG_URL, "");
    }

    /**
     * Formats the stored expiry in the default locale and time zone; with no expiry stored, the
     * value 0 formats as the epoch date.
     */
    public static String getExpireDate(Context context) {
        SimpleDateFormat dateFormat =
                new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
        long expireTime = getLong(context, KEY_EXPIRE_TIME, 0L);
        Date date = new Date(expireTime);
        return dateFormat.format(date);
    }

    public static void setPhoneNumber(Context context, String phoneNum) {
        setString(context, KEY_PHONE_NUMBER, phoneNum);
    }

    public static void setWechatNickname(Context context, String wechatNickname) {
        setString(context, KEY_WECHAT_NICKNAME, wechatNickname);
    }

    public static void setHeadImgUrl(Context context, String headImgUrl) {
        setString(context, KEY_HEAD_IMG_URL, headImgUrl);
    }

    public static long getCreateTimestamp(Context context) {
        return getLong(context, KEY_CREATE_TIMESTAMP, 0L);
    }

    public static void setCreateTimestamp(Context context, long createTimestamp) {
        setLong(context, KEY_CREATE_TIMESTAMP, createTimestamp);
    }

    /**
     * Every accessor goes through the application context to the same PREF_NAME file, so any
     * Context, including an Activity, reads and writes the same data.
     */
    private static String getString(Context context, String key, String defaultValue) {
        SharedPreferences sp =
                context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return sp.getString(key, defaultValue);
    }

    private static void setString(Context context, String key, String value) {
        SharedPreferences.Editor editor =
                context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * Public so callers can read or write arbitrary keys in this file; it shares the file with the
     * KEY_ constants above.
     */
    public static long getLong(Context context, String key, long defaultValue) {
        SharedPreferences sp =
                context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return sp.getLong(key, defaultValue);
    }

    public static void setLong(Context context, String key, long value) {
        SharedPreferences.Editor editor =
                context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        SharedPreferences sp =
                context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return sp.getBoolean(key, defaultValue);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        SharedPreferences.Editor editor =
                context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public static void setInt(Context context, String key, int value) {
        SharedPreferences.Editor editor =
                context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public static int getInt(Context context, String key, int defaultValue) {
        SharedPreferences sp =
                context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return sp.getInt(key, defaultValue);
    }


}
