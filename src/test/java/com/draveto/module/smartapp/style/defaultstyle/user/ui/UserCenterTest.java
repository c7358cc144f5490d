/*
 * Drives the user-center screens end to end under Robolectric against a stub user-center server
 * that runs for the whole class. Before each test the app config is pointed at that server. The
 * helpers open the screens from the settings list, find the current navigation destination inside
 * the nav host, type into fields and wait for a dialog with the expected text. The tests cover
 * phone sign-up with an SMS code, returning login with only a password, input and network errors,
 * WeChat login, logout, account deletion and an answer that sets an unrelated cookie. Accounts
 * live on the server across tests, and each test that enters a number uses a different one.
 */
package com.draveto.module.smartapp.style.defaultstyle.user.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceFragmentCompat;

import com.draveto.module.smartad.SmartAd;
import com.draveto.module.smartapp.base.AppConfig;
import com.draveto.module.smartapp.base.SmartFragmentActivity;
import com.draveto.module.smartapp.style.defaultstyle.DefaultStyleSettingsFragment;
import com.draveto.module.smartapp.style.defaultstyle.R;
import com.draveto.module.smartapp.style.defaultstyle.user.api.UserHelper;
import com.draveto.module.smartapp.style.defaultstyle.user.data.UserInfo;
import com.draveto.module.smartapp.style.defaultstyle.user.wechat.Global;
import com.draveto.module.smartpref.SmartPref;
import com.lanbenia.shiwu.testing.Fixtures;
import com.lanbenia.shiwu.testing.StubServers;
import com.lanbenia.shiwu.testing.Waits;
import com.lanbenia.shiwu.wxapi.WXEntryActivity;
import com.sun.net.httpserver.HttpServer;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {

    /**
     * The same password is used at sign-up and at later logins, so a password-only login matches
     * the account that registered created.
     */
    private static final String PASSWORD = "secret1";
    /**
     * A separate process, started once before the first test and stopped after the last.
     */
    private static Process server;
    private final Context app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() {
        server = StubServers.startUserCenter();
    }

    @AfterClass
    public static void stopServer() throws InterruptedException {
        StubServers.stop(server);
    }

    @Before
    public void pointAtServer() {
        // Some tests point the URL at an unreachable port, and resetting it here keeps that from
        // reaching the next test.
        AppConfig.getAppConfig().userCenterUrl = StubServers.USER_CENTER_URL;
    }

    /**
     * Leaves a signed-up, logged-in user for the number through a bare activity, without going
     * through the screens.
     */
    private void registered(String phone) throws Exception {
        Fixtures.signUp(Robolectric.buildActivity(Activity.class).setup().get(), phone, PASSWORD);
        assertTrue(UserInfo.isLogin(app));
    }

    /** Settings -> user center: the started SmartFragmentActivity, built. */
    private static SmartFragmentActivity openFromSettings() {
        // The settings fragment holds its preference list in a child fragment at R.id.settings.
        // Clicking "user_center" starts an activity, whose intent Robolectric records and
        // Fixtures.open builds.
        SmartFragmentActivity settings = Robolectric.buildActivity(SmartFragmentActivity.class, new Intent()
                .putExtra(SmartFragmentActivity.EXTRA_FRAGMENT_CLASS_NAME, DefaultStyleSettingsFragment.class.getName())).setup().get();
        PreferenceFragmentCompat list = (PreferenceFragmentCompat) settings.getSupportFragmentManager()
                .findFragmentById(android.R.id.content).getChildFragmentManager().findFragmentById(R.id.settings);
        list.findPreference("user_center").performClick();
        return Fixtures.open(shadowOf(settings).getNextStartedActivity());
    }

    private static Fragment screen(FragmentActivity activity) {
        // The nav host is a child of the fragment at android.R.id.content, and its primary
        // navigation fragment is the screen now shown.
        Fragment host = activity.getSupportFragmentManager().findFragmentById(android.R.id.content)
                .getChildFragmentManager().findFragmentById(R.id.nav_host_fragment);
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    private static <T extends Fragment> T waitScreen(FragmentActivity activity, Class<T> type) {
        // Navigation follows server answers, so the destination is polled until it has the wanted
        // type.
        Waits.until(() -> type.isInstance(screen(activity)));
        return type.cast(screen(activity));
    }

    private void waitDialog(int text) {
        waitDialog(app.getString(text));
    }

    private static void waitDialog(String text) {
        // Passes only when the shown dialog's text equals this string exactly.
        Waits.until(() -> text.equals(Fixtures.dialogText()));
    }

    private static void clickDialog(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        // Idling the dialog's looper lets the click's follow-up work run before the test asserts
        // on it.
        shadowOf(ShadowDialog.getLatestDialog().getContext().getMainLooper()).idle();
    }

    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /**
     * Types the number, presses next and returns the root view of the register screen that
     * follows.
     */
    private static View enterPhone(SmartFragmentActivity activity, String phone) {
        View root = waitScreen(activity, UserCenterLoginRegisterFragment.class).requireView();
        type(root, R.id.edit_text_phone, phone);
        root.findViewById(R.id.btn_next).performClick();
        return waitScreen(activity, UserCenterRegisterFragment.class).requireView();
    }

    private static void getCode(View register) {
        View button = register.findViewById(R.id.btn_get_sms);
        button.performClick();
        // The button turns disabled once the code request has started the countdown that the first
        // test checks.
        Waits.until(() -> !button.isEnabled());
    }

    @Test
    public void settingsOpensPhoneRegisterThatSendsACodeAndLogsIn() throws Exception {
        SmartFragmentActivity activity = openFromSettings();
        View register = enterPhone(activity, "13800000001");
        Fragment fragment = screen(activity);
        // The number travels to the register screen as an argument, and is_check_pass is false for
        // a number the server does not know, so the code field is shown.
        assertEquals("13800000001", fragment.requireArguments().getString("phone_number"));
        assertFalse(fragment.requireArguments().getBoolean("is_check_pass"));
        assertEquals(View.VISIBLE, register.findViewById(R.id.verify_code).getVisibility());

        getCode(register);
        TextView button = register.findViewById(R.id.btn_get_sms);
        // Two seconds into the countdown, the label's number lies between 80 and 89.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(button.getText().toString().matches("8\\d 秒后重新获取"));
        // After 92 seconds in all, the button is enabled again and shows its first text.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(90));
        assertTrue(button.isEnabled());
        assertEquals(app.getString(R.string.smartapp_default_style_user_center_register_edit_get_verify_code), button.getText().toString());

        type(register, R.id.edit_text_password, PASSWORD);
        // Fixtures.lastCode returns the code the stub server issued to this number.
        type(register, R.id.et_sms_code, Fixtures.lastCode("13800000001"));
        ((CheckBox) register.findViewById(R.id.check_privacy)).setChecked(true);
        register.findViewById(R.id.btn_register).performClick();

        View info = waitScreen(activity, UserCenterPersonalInfoFragment.class).requireView();
        assertEquals(View.VISIBLE, info.findViewById(R.id.phone_number_container).getVisibility());
        assertEquals("13800000001", ((TextView) info.findViewById(R.id.phone_number)).getText().toString());
        // The creation date is shown as yyyy/MM/dd in the default locale, and a new account's date
        // is today.
        assertEquals(new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault()).format(new Date()),
                ((TextView) info.findViewById(R.id.create_timestamp)).getText().toString());
        assertTrue(UserInfo.isLogin(app));
        assertEquals(UserInfo.LOGIN_TYPE_PHONE, UserInfo.getLoginType(app));
        assertTrue(UserInfo.getUserId(app) > 0);
        assertTrue(SmartPref.hasPref(app, SmartPref.KEY_FIRST_REGISTER_TIMESTAMP));
    }

    @Test
    public void backOnTheRegisterScreenReturnsToTheNumberScreen() {
        SmartFragmentActivity activity = openFromSettings();
        // Two rounds show that back leads to the number screen more than once without finishing
        // the activity.
        for (String phone : new String[] {"13800000008", "13800000009"}) {
            enterPhone(activity, phone);
            activity.onBackPressed();
            waitScreen(activity, UserCenterLoginRegisterFragment.class);
            assertFalse(activity.isFinishing());
        }
    }

    @Test
    public void inputChecksShowTheirMessages() {
        SmartFragmentActivity activity = openFromSettings();
        View phone = waitScreen(activity, UserCenterLoginRegisterFragment.class).requireView();
        // An empty number fails before any request.
        phone.findViewById(R.id.btn_next).performClick();
        waitDialog(R.string.smartapp_default_style_user_center_login_error_empty_phone);

        View register = enterPhone(activity, "13800000002");
        // Each press shows only the first unmet check, in this order: privacy agreement, then
        // password, then verification code.
        register.findViewById(R.id.btn_register).performClick();
        waitDialog(R.string.smartapp_default_style_user_center_register_error_not_agree);
        ((CheckBox) register.findViewById(R.id.check_privacy)).setChecked(true);
        register.findViewById(R.id.btn_register).performClick();
        waitDialog(R.string.smartapp_default_style_user_center_register_error_empty_password);
        type(register, R.id.edit_text_password, PASSWORD);
        register.findViewById(R.id.btn_register).performClick();
        waitDialog(R.string.smartapp_default_style_user_center_register_error_empty_verify_code);
        // None of the failed checks logged the user in.
        assertFalse(UserInfo.isLogin(app));
    }

    @Test
    public void expiredSessionOffersLoginAgainAndAKnownNumberNeedsNoCode() throws Exception {
        registered("13800000003");
        // UserInfo still reports a login but the cookie is empty, so the personal info screen
        // opens and then shows the expiry dialog.
        UserInfo.setCookie(app, "");
        SmartFragmentActivity activity = openFromSettings();
        waitScreen(activity, UserCenterPersonalInfoFragment.class);
        waitDialog("登录已过期，请重新登录");
        // Confirming logs out locally and starts the login flow in MODE_FINISH_SELF.
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertFalse(UserInfo.isLogin(app));

        Intent again = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserCenterStartFragment.MODE_FINISH_SELF, again.getIntExtra(UserCenterStartFragment.EXTRA_MODE, 0));
        SmartFragmentActivity login = Fixtures.open(again);
        View register = enterPhone(login, "13800000003");
        // The server knows this number, so is_check_pass is true and only the password is asked
        // for.
        assertTrue(screen(login).requireArguments().getBoolean("is_check_pass"));
        assertEquals(View.GONE, register.findViewById(R.id.verify_code).getVisibility());
        type(register, R.id.edit_text_password, PASSWORD);
        ((CheckBox) register.findViewById(R.id.check_privacy)).setChecked(true);
        register.findViewById(R.id.btn_register).performClick();
        // In MODE_FINISH_SELF the login activity finishes itself once the login succeeds.
        Waits.until(login::isFinishing);
        assertTrue(UserInfo.isLogin(app));
    }

    @Test
    public void newDeviceIsAskedForACodeAndReturnsTheLoginResult() throws Exception {
        registered("13800000004");
        // Wipes all local user data, as on a new device, while the account stays on the server.
        UserInfo.clearAllInfo(app);
        // Opens the start screen directly in MODE_BACK_RESULT, which returns the login outcome to
        // its caller.
        SmartFragmentActivity activity = Fixtures.open(new Intent()
                .putExtra(SmartFragmentActivity.EXTRA_FRAGMENT_CLASS_NAME, UserCenterStartFragment.class.getName())
                .putExtra(UserCenterStartFragment.EXTRA_MODE, UserCenterStartFragment.MODE_BACK_RESULT));
        View register = enterPhone(activity, "13800000004");
        assertEquals(View.GONE, register.findViewById(R.id.verify_code).getVisibility());
        type(register, R.id.edit_text_password, PASSWORD);
        ((CheckBox) register.findViewById(R.id.check_privacy)).setChecked(true);
        register.findViewById(R.id.btn_register).performClick();
        // The server asks for a code on this device, and the screen reveals the code field without
        // logging in.
        Waits.until(() -> register.findViewById(R.id.verify_code).getVisibility() == View.VISIBLE);
        assertFalse(UserInfo.isLogin(app));

        getCode(register);
        type(register, R.id.et_sms_code, Fixtures.lastCode("13800000004"));
        register.findViewById(R.id.btn_register).performClick();
        Waits.until(activity::isFinishing);
        // The result is RESULT_OK with EXTRA_IS_LOGIN set to true.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra(UserCenterStartFragment.EXTRA_IS_LOGIN, false));
        assertTrue(UserInfo.isLogin(app));
    }

    @Test
    public void wechatAnswerLogsIn() {
        // With support_wechat_pay set in pay_config, settings leads to the WeChat login screen
        // instead of the phone screen.
        Fixtures.remoteParam("pay_config", "{\"support_wechat_pay\":true}");
        SmartFragmentActivity activity = openFromSettings();
        View root = waitScreen(activity, UserCenterWeChatLoginFragment.class).requireView();
        root.findViewById(R.id.btn_wechat_login).performClick();
        // As on the phone screen, the privacy box must be checked before anything is sent.
        waitDialog(R.string.smartapp_default_style_user_center_register_error_not_agree);
        ((CheckBox) root.findViewById(R.id.check_privacy)).setChecked(true);
        root.findViewById(R.id.btn_wechat_login).performClick();
        // The SDK's send fails here, and the screen shows that text as a dialog.
        waitDialog("sendReq failed");
        // The WeChat app id is set on Global before the request is sent.
        assertEquals("wx0000000000000000", Global.gWechatAppId);

        // The served SDK's handleIntent takes only intents carrying the WeChat app's token and
        // checksum, so the entry screen gets the answer through its handler directly.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        SendAuth.Resp answer = new SendAuth.Resp();
        answer.errCode = 0;
        answer.code = "wxcode5678";
        // errCode 0 marks success, and the entry screen finishes once it has passed the code on.
        entry.onResp(answer);
        assertTrue(entry.isFinishing());

        View info = waitScreen(activity, UserCenterPersonalInfoFragment.class).requireView();
        assertEquals(View.VISIBLE, info.findViewById(R.id.wechat_nickname_container).getVisibility());
        // The expected nickname ends with the same four digits as the code the answer carried.
        assertEquals("微信用户5678", ((TextView) info.findViewById(R.id.wechat_nickname)).getText().toString());
        assertEquals(UserInfo.LOGIN_TYPE_WECHAT, UserInfo.getLoginType(app));
    }

    @Test
    public void logoutConfirmsThenClearsTheUserAndRestoresAds() throws Exception {
        registered("13800000005");
        // Ads are switched off first so the test can see that logout turns them back on.
        SmartAd.removeAds(app);
        SmartFragmentActivity activity = openFromSettings();
        Fragment page = waitScreen(activity, UserCenterPersonalInfoFragment.class);
        View info = page.requireView();

        // a failed logout closes its loading dialog and leaves the page open
        AppConfig.getAppConfig().userCenterUrl = "http://localhost:1/";
        info.findViewById(R.id.btn_logout).performClick();
        waitDialog(R.string.smartapp_default_style_user_center_personal_info_dialog_logout_message);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        waitDialog(R.string.smartapp_default_style_network_error_connect_failed);
        shadowOf(activity.getMainLooper()).idle();
        // The loading dialog lives under this tag in the page's child fragment manager and must be
        // gone after the failure.
        assertNull(page.getChildFragmentManager().findFragmentByTag("DefaultStyleLoadingDialog"));
        assertTrue(UserInfo.isLogin(app));

        AppConfig.getAppConfig().userCenterUrl = StubServers.USER_CENTER_URL;
        info.findViewById(R.id.btn_logout).performClick();
        waitDialog(R.string.smartapp_default_style_user_center_personal_info_dialog_logout_message);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        // A successful logout finishes the page, clears the login, sets the cookie to "" and turns
        // ads back on.
        Waits.until(activity::isFinishing);
        assertFalse(UserInfo.isLogin(app));
        assertEquals("", UserInfo.getCookie(app));
        assertTrue(SmartAd.isAdsEnable());
    }

    @Test
    public void deleteAccountConfirmsThenRemovesItOnTheServer() throws Exception {
        registered("13800000006");
        SmartFragmentActivity activity = openFromSettings();
        View info = waitScreen(activity, UserCenterPersonalInfoFragment.class).requireView();
        info.findViewById(R.id.delete_user_container).performClick();
        waitDialog(R.string.smartapp_default_style_user_center_personal_info_dialog_delete_user_message);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        Waits.until(activity::isFinishing);
        assertFalse(UserInfo.isLogin(app));

        boolean[] knownAgain = {true};
        // The flag stays true until a successful answer reports is_check_pass false, so the wait
        // passes only once the server no longer knows the number.
        UserHelper.preCheck(activity, "13800000006", (success, result) -> knownAgain[0] = !success || result.is_check_pass);
        Waits.until(() -> !knownAgain[0]);
    }

    @Test
    public void failuresShowTheNetworkDialogOrTheServersDescription() {
        SmartFragmentActivity activity = openFromSettings();
        View phone = waitScreen(activity, UserCenterLoginRegisterFragment.class).requireView();
        // Five digits fail the phone format check.
        type(phone, R.id.edit_text_phone, "12345");
        phone.findViewById(R.id.btn_next).performClick();
        waitDialog("手机号格式不正确");

        // Nothing listens on port 1, so the connection fails and the network error dialog appears
        // while the number screen stays.
        AppConfig.getAppConfig().userCenterUrl = "http://localhost:1/";
        type(phone, R.id.edit_text_phone, "13800000007");
        phone.findViewById(R.id.btn_next).performClick();
        waitDialog(R.string.smartapp_default_style_network_error_connect_failed);
        assertTrue(screen(activity) instanceof UserCenterLoginRegisterFragment);

        // an answer reaching a screen already left shows nothing
        ShadowDialog.getLatestDialog().dismiss();
        // The activity is finished before the request is sent, and the callback still runs without
        // showing a dialog.
        activity.finish();
        boolean[] done = {false};
        UserHelper.preCheck(activity, "13800000007", (success, result) -> done[0] = true);
        Waits.until(() -> done[0]);
        assertNull(Fixtures.dialogText());
    }

    @Test
    public void anAnswerSettingAnotherCookieKeepsTheSession() throws Exception {
        registered("13800000010");
        // A second server on a free port answers every path with status 200 and sets an unrelated
        // lang cookie.
        HttpServer other = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        other.createContext("/", ex -> {
            ex.getResponseHeaders().add("Set-Cookie", "lang=zh; Path=/");
            byte[] body = "{\"status_code\":200,\"desc\":\"ok\"}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        other.start();
        AppConfig.getAppConfig().userCenterUrl = "http://localhost:" + other.getAddress().getPort() + "/";
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // null means no answer yet; the two slots hold the answers from the two servers.
        Boolean[] ok = {null, null};
        UserHelper.preCheck(activity, "13800000010", (success, result) -> ok[0] = success);
        Waits.until(() -> ok[0] != null);
        other.stop(0);

        AppConfig.getAppConfig().userCenterUrl = StubServers.USER_CENTER_URL;
        // queryUserInfo against the stub server needs the session, so success here shows that the
        // lang cookie did not replace it.
        UserHelper.queryUserInfo(activity, (success, result) -> ok[1] = success);
        Waits.until(() -> ok[1] != null);
        assertTrue(ok[0] && ok[1]);
    }
}
