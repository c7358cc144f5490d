/*
 * Sends the app's user-center requests to a Retrofit service and reports each outcome to a
 * listener the caller supplies. The requests cover account pre-check, SMS codes, phone and WeChat
 * login, password reset, account deletion, logout, payment data, payment notification, user info
 * and WeChat config. Every public method builds a fresh service whose OkHttp cookie jar reads and
 * writes a single JSON cookie list kept by UserInfo, so cookies set by one response go out with
 * later requests. Calls are enqueued and finish asynchronously. On success some methods first
 * update the stored login state, user info or ad state. On failure the listener is told first,
 * then a dialog is shown on the calling activity.
 */
package com.draveto.module.smartapp.style.defaultstyle.user.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.draveto.module.deviceutils.DeviceUtils;
import com.draveto.module.deviceutils.RomUtils;
import com.draveto.module.smartad.SmartAd;
import com.draveto.module.smartapp.base.AppConfig;
import com.draveto.module.smartapp.base.AppUtils;
import com.draveto.module.smartapp.base.SmartFragmentActivity;
import com.draveto.module.smartapp.style.defaultstyle.R;
import com.draveto.module.smartapp.style.defaultstyle.user.Constant;
import com.draveto.module.smartapp.style.defaultstyle.user.data.UserInfo;
import com.draveto.module.smartapp.style.defaultstyle.user.data.VipItem;
import com.draveto.module.smartapp.style.defaultstyle.user.ui.UserCenterStartFragment;
import com.draveto.module.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Has only static methods and no fields, so all state shared between requests lives in UserInfo
 * and SmartAd.
 */
public class UserHelper {

    /**
     * Builds a new OkHttpClient and Retrofit instance on every call, so only the cookies stored
     * through UserInfo carry over between requests. Retrofit's baseUrl throws
     * IllegalArgumentException for a malformed URL or one without a trailing slash. Every caller
     * catches that in its try block and reports failure without a dialog. The jar captures the
     * context it is given, and callers pass the application context, so the jar does not hold the
     * activity.
     */
    private static UserService getUserService(final Context context) {

        // Every client built here reads and writes the same JSON cookie list through UserInfo, so
        // all of them share one cookie store.
        OkHttpClient client = new OkHttpClient.Builder().cookieJar(new CookieJar() {
            @Override
            public void saveFromResponse(HttpUrl httpUrl, List<Cookie> list) {
                // A response sets only its own cookies; the stored ones it does not name stay.
                List<Cookie> cookies = new ArrayList<>();
                // Loads the whole stored list through loadForRequest, which ignores the URL.
                // Example: stored cookies a and b share a domain and path, and the response sets
                // b' with name b on that domain and path. Then a is kept, b is dropped, and the
                // saved list becomes a, b'.
                for (Cookie stored : loadForRequest(httpUrl)) {
                    boolean replaced = false;
                    for (Cookie cookie : list) {
                        // A stored cookie counts as replaced only when some new cookie matches it
                        // on all three of name, domain and path. A stored cookie with the same
                        // name but another path or domain is kept beside the new one.
                        replaced |= cookie.name().equals(stored.name()) && cookie.domain().equals(stored.domain())
                                && cookie.path().equals(stored.path());
                    }
                    if (!replaced) {
                        cookies.add(stored);
                    }
                }
                // Surviving stored cookies come first and the response's cookies are appended
                // after them, in the order the response gave them.
                cookies.addAll(list);
                // Overwrites the previous JSON with the whole merged list, so the store always
                // holds the complete set rather than a delta.
                UserInfo.setCookie(context, new Gson().toJson(cookies));
            }

            @Override
            public List<Cookie> loadForRequest(HttpUrl httpUrl) {
                // Returned when nothing has been stored yet, that is when the saved JSON is null
                // or empty.
                List<Cookie> cookies = new ArrayList<>();
                String json = UserInfo.getCookie(context);
                // Every stored cookie is sent with every request, whatever its host or path. The
                // anonymous TypeToken subclass keeps the generic type, so Gson builds Cookie
                // objects instead of generic maps.
                return TextUtils.isEmpty(json)? cookies : new Gson().fromJson(json, new TypeToken<ArrayList<Cookie>>() {

                }.getType());
            }
        }).build();

        // The Gson converter turns each JSON body into the result class that UserService declares
        // for that endpoint.
        Retrofit retrofit = new Retrofit.Builder()
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(AppConfig.getAppConfig().userCenterUrl)
                .build();
        return retrofit.create(UserService.class);
    }

    /**
     * Used when no usable response arrived: a network or parse failure, or a null body passed on
     * from handleError. Its OK button opens the system Wi-Fi settings screen.
     */
    private static void handleFailure(Activity activity) {
        // A callback can arrive after the user has left the screen, and showing a dialog on a
        // finishing or destroyed activity would fail, so nothing is shown then.
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }

        new AlertDialog.Builder(activity)
                .setMessage(R.string.smartapp_default_style_network_error_connect_failed)
                .setPositiveButton(android.R.string.ok, (dialog, which)
                        -> activity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS)))
                .create()
                .show();
    }

    /**
     * Handles every response that did not report success. Retrofit gives a null body for non-2xx
     * HTTP codes, and that case is treated like a connection failure.
     */
    private static void handleError(Activity activity, BaseResult result) {
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }

        if (result == null) {
            handleFailure(activity);

        } else {
            // Any status code other than the login-required one shows the server's desc text with
            // an OK button that only dismisses the dialog.
            if (result.status_code != Constant.STATUS_CODE_LOGIN_REQUIRED) {
                new AlertDialog.Builder(activity)
                        .setMessage(result.desc)
                        .setPositiveButton(android.R.string.ok, (dialog, which) -> {})
                        .create()
                        .show();

            } else {
                // Session expired: offer to log in again
                new AlertDialog.Builder(activity)
                        .setMessage(result.desc)
                        .setPositiveButton(R.string.smartapp_default_style_user_center_login_btn_login, (dialog, which) -> {
                            // Clears the stored login flag before the start screen opens, so
                            // UserInfo no longer reports a login while the user signs in again.
                            UserInfo.setLogin(activity.getApplicationContext(), false);
                            Intent intent = new Intent(activity, SmartFragmentActivity.class);
                            // Tells SmartFragmentActivity which fragment class to host, and gives
                            // that fragment MODE_FINISH_SELF as its mode.
                            intent.putExtra(SmartFragmentActivity.EXTRA_FRAGMENT_CLASS_NAME, UserCenterStartFragment.class.getName());
                            intent.putExtra(UserCenterStartFragment.EXTRA_MODE, UserCenterStartFragment.MODE_FINISH_SELF);
                            activity.startActivity(intent);

                        })
                        .create()
                        .show();
            }
        }
    }

    /**
     * Shows the flow shared by every public request method. The call is enqueued, and on Android
     * Retrofit delivers its callbacks on the main thread, which the dialogs need. A non-null body
     * whose isSuccessful is true gives the listener (true, body). Any other response gives (false,
     * null) followed by handleError. A transport or parse error gives (false, null) followed by
     * handleFailure. A null listener is allowed; the dialogs still appear.
     */
    public static void preCheck(Activity activity, String mobile, PreCheckListener listener) {

        // The try covers only building and enqueueing the call. An exception there, such as a bad
        // base URL, reaches the listener as failure but shows no dialog.
        try {
            Call<PreCheckResult> call = getUserService(activity.getApplicationContext())
                    .pre_check(activity.getApplicationContext().getPackageName(), mobile);
            call.enqueue(new Callback<PreCheckResult>() {
                @Override
                public void onResponse(Call<PreCheckResult> call, Response<PreCheckResult> response) {
                    // A null body, as for a non-2xx HTTP code, fails the check below and ends in
                    // the connection-failure dialog.
                    PreCheckResult result = response.body();
                    if (result != null && result.isSuccessful()) {
                        if (listener != null) {
                            listener.onTaskDone(true, response.body());
                        }

                    } else {
                        if (listener != null) {
                            listener.onTaskDone(false, null);
                        }

                        // The listener runs before the dialog is built, so the caller learns the
                        // outcome even when the activity is gone and no dialog appears.
                        handleError(activity, result);
                    }
                }

                @Override
                public void onFailure(Call<PreCheckResult> call, Throwable t) {
                    if (listener != null) {
                        listener.onTaskDone(false, null);
                    }

                    // Retrofit calls onFailure for I/O errors and for bodies the Gson converter
                    // cannot parse, and both show the Wi-Fi settings dialog.
                    handleFailure(activity);
                }
            });

        } catch (Exception e) {
            if (listener != null) {
                listener.onTaskDone(false, null);
            }
        }
    }

    /**
     * Same flow as preCheck, against the SMS verify-code endpoint. Success changes no local state.
     */
    public static void getVerifyCode(Activity activity, String mobile, GetVerifyCodeListener listener) {

        try {
            Call<GetVerifyCodeResult> call = getUserService(activity.getApplicationContext())
                    .send_sms_verify_code(activity.getApplicationContext().getPackageName(), mobile);
            call.enqueue(new Callback<GetVerifyCodeResult>() {
                @Override
                public void onResponse(Call<GetVerifyCodeResult> call, Response<GetVerifyCodeResult> response) {
                    GetVerifyCodeResult result = response.body();
                    if (result != null && result.isSuccessful()) {
                        if (listener != null) {
                            listener.onTaskDone(true, response.body());
                        }

                    } else {
                        if (listener != null) {
                            listener.onTaskDone(false, null);
                        }

                        handleError(activity, result);
                    }
                }

                @Override
                public void onFailure(Call<GetVerifyCodeResult> call, Throwable t) {
                    if (listener != null) {
                        listener.onTaskDone(false, null);
                    }

                    handleFailure(activity);
                }
            });

        } catch (Exception e) {
            if (listener != null) {
                listener.onTaskDone(false, null);
            }
        }
    }

    /**
     * Sends the mobile number, the password as lowercase MD5 hex, the stored device id, the ROM
     * name, the device model and the verify code. The code may be whatever the caller has, since
     * the server can answer that one is needed.
     */
    public static void login(Activity activity, String mobile, String password, String verifyCode, LoginListener listener) {

        try {
            RomUtils.RomInfo romInfo = RomUtils.getRomInfo();
            // Lowercasing makes the hex digest text the same whatever case getMD5 uses for its
            // letters.
            Call<LoginResult> call = getUserService(activity.getApplicationContext())
                    .login(activity.getApplicationContext().getPackageName(), mobile, Utils.getMD5(password).toLowerCase(), UserInfo.getDeviceId(activity.getApplicationContext()), romInfo.getName(), DeviceUtils.getModel(), verifyCode);
            call.enqueue(new Callback<LoginResult>() {
                @Override
                public void onResponse(Call<LoginResult> call, Response<LoginResult> response) {
                    LoginResult result = response.body();
                    if (result != null && result.isSuccessful()) {
                        // Login flag, login type and profile are all written before the listener
                        // runs, so the listener can already read them from UserInfo.
                        UserInfo.setLogin(activity.getApplicationContext(), true);
                        UserInfo.setLoginType(activity.getApplicationContext(), UserInfo.LOGIN_TYPE_PHONE);
                        UserInfo.updateInfoFromLoginResult(activity.getApplicationContext(), result);
                        if (listener != null) {
                            listener.onTaskDone(true, response.body());
                        }

                    } else if (result != null && result.needVerifyCode()) {
                        // A server request for a verification code also gives the listener true
                        // with the body, but stores no login state. Callers must check
                        // needVerifyCode on the result to tell this case from a real login. The
                        // success branch is tested first, so a result that passes isSuccessful
                        // counts as a login even if it also asks for a code.
                        if (listener != null) {
                            listener.onTaskDone(true, response.body());
                        }

                    } else {
                        if (listener != null) {
                            listener.onTaskDone(false, null);
                        }

                        handleError(activity, result);
                    }
                }

                @Override
                public void onFailure(Call<LoginResult> call, Throwable t) {
                    if (listener != null) {
                        listener.onTaskDone(false, null);
                    }

                    handleFailure(activity);
                }
            });

        } catch (Exception e) {
            if (listener != null) {
                listener.onTaskDone(false, null);
            }
        }
    }

    /**
     * Sends the code string as given, plus the same device id, ROM name and model as phone login,
     * but no password or verify code.
     */
    public static void wechatLogin(Activity activity, String code, WechatLoginListener listener) {

        try {
            RomUtils.RomInfo romInfo = RomUtils.getRomInfo();
            Call<WechatLoginResult> call = getUserService(activity.getApplicationContext())
                    .wechat_login(activity.getApplicationContext().getPackageName(), code, UserInfo.getDeviceId(activity.getApplicationContext()), romInfo.getName(), DeviceUtils.getModel());
            call.enqueue(new Callback<WechatLoginResult>() {
                @Override
                public void onResponse(Call<WechatLoginResult> call, Response<WechatLoginResult> response) {
                    WechatLoginResult result = response.body();
                    if (result != null && result.isSuccessful()) {
                        UserInfo.setLogin(activity.getApplicationContext(), true);
                        // Recorded as a WeChat login, so later code reading the login type can
                        // tell it from phone login.
                        UserInfo.setLoginType(activity.getApplicationContext(), UserInfo.LOGIN_TYPE_WECHAT);
                        UserInfo.updateInfoFromWechatLoginResult(activity.getApplicationContext(), result);
                        if (listener != null) {
                            listener.onTaskDone(true, response.body());
                        }

                    } else {
                        if (listener != null) {
                            listener.onTaskDone(false, null);
                        }

                        handleError(activity, result);
                    }
                }

                @Override
                public void onFailure(Call<WechatLoginResult> call, Throwable t) {
                    if (listener != null) {
                        listener.onTaskDone(false, null);
                    }

                    handleFailure(activity);
                }
            });

        } catch (Exception e) {
            if (listener != null) {
                listener.onTaskDone(false, null);
            }
        }
    }

    /**
     * Hashes the password exactly as login does. Success stores nothing locally; the caller must
     * log in again with the new password.
     */
    public static void resetPassword(Activity activity, String mobile, String password, String verifyCode, ResetPasswordListener listener) {

        try {
            Call<ResetPasswordResult> call = getUserService(activity.getApplicationContext())
                    .reset_password(activity.getApplicationContext().getPackageName(), mobile, Utils.getMD5(password).toLowerCase(), verifyCode);
            call.enqueue(new Callback<ResetPasswordResult>() {
                @Override
                public void onResponse(Call<ResetPasswordResult> call, Response<ResetPasswordResult> response) {
                    ResetPasswordResult result = response.body();
                    if (result != null && result.isSuccessful()) {
                        if (listener != null) {
                            listener.onTaskDone(true, response.body());
                        }

                    } else {
                        if (listener != null) {
                            listener.onTaskDone(false, null);
                        }

                        handleError(activity, result);
                    }
                }

                @Override
                public void onFailure(Call<ResetPasswordResult> call, Throwable t) {
                    if (listener != null) {
                        listener.onTaskDone(false, null);
                    }

                    handleFailure(activity);
                }
            });

        } catch (Exception e) {
            if (listener != null) {
                listener.onTaskDone(false, null);
            }
        }
    }

    public static void deleteUser(Activity activity, DeleteUserListener listener) {

        try {
            Call<DeleteUserResult> call = getUserService(activity.getApplicationContext())
                    .delete(activity.getApplicationContext().getPackageName());
            call.enqueue(new Callback<DeleteUserResult>() {
                @Override
                public void onResponse(Call<DeleteUserResult> call, Response<DeleteUserResult> response) {
                    DeleteUserResult result = response.body();
                    if (result != null && result.isSuccessful()) {
                        // Local account data is cleared before the listener runs, so the listener
                        // already sees the user as logged out.
                        UserInfo.clearAllInfo(activity.getApplicationContext());

                        // Turns ads back on, undoing the removal queryUserInfo performs for a VIP
                        // account.
                        SmartAd.restoreAds(activity.getApplicationContext());

                        if (listener != null) {
                            listener.onTaskDone(true, response.body());
                        }

                    } else {
                        if (listener != null) {
                            listener.onTaskDone(false, null);
                        }

                        handleError(activity, result);
                    }
                }

                @Override
                public void onFailure(Call<DeleteUserResult> call, Throwable t) {
                    if (listener != null) {
                        listener.onTaskDone(false, null);
                    }

                    handleFailure(activity);
                }
            });

        } catch (Exception e) {
            if (listener != null) {
                listener.onTaskDone(false, null);
            }
        }
    }

    /**
     * Same flow as deleteUser: on success the local account data is cleared and ads are restored
     * before the listener is told.
     */
    public static void logout(Activity activity, LogoutListener listener) {

        try {
            Call<LogoutResult> call = getUserService(activity.getApplicationContext())
                    .logout(activity.getApplicationContext().getPackageName());
            call.enqueue(new Callback<LogoutResult>() {
                @Override
                public void onResponse(Call<LogoutResult> call, Response<LogoutResult> response) {
                    LogoutResult result = response.body();
                    if (result != null && result.isSuccessful()) {
                        UserInfo.clearAllInfo(activity.getApplicationContext());

                        SmartAd.restoreAds(activity.getApplicationContext());

                        if (listener != null) {
                            listener.onTaskDone(true, response.body());
                        }

                    } else {
                        if (listener != null) {
                            listener.onTaskDone(false, null);
                        }

                        handleError(activity, result);
                    }
                }

                @Override
                public void onFailure(Call<LogoutResult> call, Throwable t) {
                    if (listener != null) {
                        listener.onTaskDone(false, null);
                    }

                    handleFailure(activity);
                }
            });

        } catch (Exception e) {
            if (listener != null) {
                listener.onTaskDone(false, null);
            }
        }
    }

    /**
     * Asks the server for the data needed to start an Alipay payment for one VipItem. Example:
     * days 30, item name "Month" and app name "Notes" send type "days30", name "Notes(Month)" and
     * days "30". Money is the String.valueOf text of the item's price. A null vipItem throws
     * before the call is built and reaches the listener as failure through the catch.
     */
    public static void getAliPayData(Activity activity, VipItem vipItem, GetAliPayDataListener listener) {

        try {
            // The type key is derived only from the day count, so two items with equal days send
            // the same type.
            String type = "days" + vipItem.days;
            String name = String.format("%s(%s)", AppUtils.getAppName(activity.getApplicationContext()), vipItem.name);
            String days = String.valueOf(vipItem.days);
            String money = String.valueOf(vipItem.price);

            Call<GetAliPayDataResult> call = getUserService(activity.getApplicationContext())
                    .app_bl_choose_recharge_type(activity.getApplicationContext().getPackageName(), type, name, days, money);
            call.enqueue(new Callback<GetAliPayDataResult>() {
                @Override
                public void onResponse(Call<GetAliPayDataResult> call, Response<GetAliPayDataResult> response) {
                    GetAliPayDataResult result = response.body();
                    if (result != null && result.isSuccessful()) {
                        if (listener != null) {
                            listener.onTaskDone(true, response.body());
                        }

                    } else {
                        if (listener != null) {
                            listener.onTaskDone(false, null);
                        }

                        handleError(activity, result);
                    }
                }

                @Override
                public void onFailure(Call<GetAliPayDataResult> call, Throwable t) {
                    if (listener != null) {
                        listener.onTaskDone(false, null);
                    }

                    handleFailure(activity);
                }
            });

        } catch (Exception e) {
            if (listener != null) {
                listener.onTaskDone(false, null);
            }
        }
    }

    /**
     * Builds the same type, name, days and money fields as getAliPayData, but sends them to the
     * WeChat payment endpoint.
     */
    public static void getWeChatPayData(Activity activity, VipItem vipItem, GetWeChatPayDataListener listener) {

        try {
            String type = "days" + vipItem.days;
            String name = String.format("%s(%s)", AppUtils.getAppName(activity.getApplicationContext()), vipItem.name);
            String days = String.valueOf(vipItem.days);
            String money = String.valueOf(vipItem.price);

            Call<GetWeChatPayDataResult> call = getUserService(activity.getApplicationContext())
                    .app_bl_wechat_choose_recharge_type(activity.getApplicationContext().getPackageName(), type, name, days, money);
            call.enqueue(new Callback<GetWeChatPayDataResult>() {
                @Override
                public void onResponse(Call<GetWeChatPayDataResult> call, Response<GetWeChatPayDataResult> response) {
                    GetWeChatPayDataResult result = response.body();
                    if (result != null && result.isSuccessful()) {
                        if (listener != null) {
                            listener.onTaskDone(true, response.body());
                        }

                    } else {
                        if (listener != null) {
                            listener.onTaskDone(false, null);
                        }

                        handleError(activity, result);
                    }
                }

                @Override
                public void onFailure(Call<GetWeChatPayDataResult> call, Throwable t) {
                    if (listener != null) {
                        listener.onTaskDone(false, null);
                    }

                    handleFailure(activity);
                }
            });

        } catch (Exception e) {
            if (listener != null) {
                listener.onTaskDone(false, null);
            }
        }
    }

    /**
     * Passes resultStatus to the server unchanged. Success changes no local state.
     */
    public static void alipaySyncNotify(Activity activity, String resultStatus, AlipaySyncNotifyListener listener) {

        try {
            Call<AlipaySyncNotifyResult> call = getUserService(activity.getApplicationContext())
                    .alipay_sync_notify(activity.getApplicationContext().getPackageName(), resultStatus);
            call.enqueue(new Callback<AlipaySyncNotifyResult>() {
                @Override
                public void onResponse(Call<AlipaySyncNotifyResult> call, Response<AlipaySyncNotifyResult> response) {
                    AlipaySyncNotifyResult result = response.body();
                    if (result != null && result.isSuccessful()) {
                        if (listener != null) {
                            listener.onTaskDone(true, response.body());
                        }

                    } else {
                        if (listener != null) {
                            listener.onTaskDone(false, null);
                        }

                        handleError(activity, result);
                    }
                }

                @Override
                public void onFailure(Call<AlipaySyncNotifyResult> call, Throwable t) {
                    if (listener != null) {
                        listener.onTaskDone(false, null);
                    }

                    handleFailure(activity);
                }
            });

        } catch (Exception e) {
            if (listener != null) {
                listener.onTaskDone(false, null);
            }
        }
    }

    /**
     * Refreshes the stored user and payment info from the server and adjusts ads to match.
     */
    public static void queryUserInfo(Activity activity, QueryUserInfoListener listener) {

        try {
            Call<QueryUserInfoResult> call = getUserService(activity.getApplicationContext())
                    .query_user_bl_pay_info(activity.getApplicationContext().getPackageName());
            call.enqueue(new Callback<QueryUserInfoResult>() {
                @Override
                public void onResponse(Call<QueryUserInfoResult> call, Response<QueryUserInfoResult> response) {
                    QueryUserInfoResult result = response.body();
                    if (result != null && result.isSuccessful()) {
                        // The stored info is updated first, so the isVip check below reads the
                        // refreshed values.
                        UserInfo.updateInfoFromQueryUserInfoResult(activity.getApplicationContext(), result);

                        // Ads are removed only when the refreshed info says VIP and ads are
                        // currently on. This method never turns ads back on; here only logout and
                        // deleteUser call restoreAds.
                        if (UserInfo.isVip(activity.getApplicationContext()) && SmartAd.isAdsEnable()) {
                            SmartAd.removeAds(activity.getApplicationContext());
                        }

                        if (listener != null) {
                            listener.onTaskDone(true, response.body());
                        }

                    } else {
                        if (listener != null) {
                            listener.onTaskDone(false, null);
                        }

                        handleError(activity, result);
                    }
                }

                @Override
                public void onFailure(Call<QueryUserInfoResult> call, Throwable t) {
                    if (listener != null) {
                        listener.onTaskDone(false, null);
                    }

                    handleFailure(activity);
                }
            });

        } catch (Exception e) {
            if (listener != null) {
                listener.onTaskDone(false, null);
            }
        }
    }

    /**
     * Same flow as preCheck. The config reaches the caller only through the listener and is not
     * stored.
     */
    public static void queryWechatConfig(Activity activity, QueryWechatConfigListener listener) {

        try {
            Call<QueryWechatConfigResult> call = getUserService(activity.getApplicationContext())
                    .query_wechat_config(activity.getApplicationContext().getPackageName());
            call.enqueue(new Callback<QueryWechatConfigResult>() {
                @Override
                public void onResponse(Call<QueryWechatConfigResult> call, Response<QueryWechatConfigResult> response) {
                    QueryWechatConfigResult result = response.body();
                    if (result != null && result.isSuccessful()) {
                        if (listener != null) {
                            listener.onTaskDone(true, response.body());
                        }

                    } else {
                        if (listener != null) {
                            listener.onTaskDone(false, null);
                        }

                        handleError(activity, result);
                    }
                }

                @Override
                public void onFailure(Call<QueryWechatConfigResult> call, Throwable t) {
                    if (listener != null) {
                        listener.onTaskDone(false, null);
                    }

                    handleFailure(activity);
                }
            });

        } catch (Exception e) {
            if (listener != null) {
                listener.onTaskDone(false, null);
            }
        }
    }

    /**
     * Every listener below follows one rule: success is true only with the non-null response body,
     * and false always comes with a null result. Login is the one case where true can also mean
     * that a verification code is still needed.
     */
    public interface PreCheckListener {

        void onTaskDone(boolean success, PreCheckResult result);
    }

    public interface GetVerifyCodeListener {

        void onTaskDone(boolean success, GetVerifyCodeResult result);
    }

    /**
     * True may also mean that a verification code is needed; check needVerifyCode on the result.
     */
    public interface LoginListener {

        void onTaskDone(boolean success, LoginResult result);
    }

    public interface WechatLoginListener {

        void onTaskDone(boolean success, WechatLoginResult result);
    }

    public interface ResetPasswordListener {

        void onTaskDone(boolean success, ResetPasswordResult result);
    }

    public interface DeleteUserListener {

        void onTaskDone(boolean success, DeleteUserResult result);
    }

    public interface LogoutListener {

        void onTaskDone(boolean success, LogoutResult result);
    }

    public interface GetAliPayDataListener {

        void onTaskDone(boolean success, GetAliPayDataResult result);
    }

    public interface GetWeChatPayDataListener {

        void onTaskDone(boolean success, GetWeChatPayDataResult result);
    }

    public interface AlipaySyncNotifyListener {

        void onTaskDone(boolean success, AlipaySyncNotifyResult result);
    }

    /**
     * By the time this is called with true, UserInfo and the ad state already reflect the result.
     */
    public interface QueryUserInfoListener {

        void onTaskDone(boolean success, QueryUserInfoResult result);
    }

    public interface QueryWechatConfigListener {

        void onTaskDone(boolean success, QueryWechatConfigResult result);
    }
}
