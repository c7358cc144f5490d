/*
 * Exercises the VIP center page under Robolectric against two servers. One is the stub user
 * center. The other is a local pay-info server that counts its queries and lists a 30-day purchase
 * only once a test sets paid. The tests open the page in SmartFragmentActivity and lay out the
 * plan list so its rows exist. They then follow the pay flow: sign-in before paying, the confirm
 * dialog, the Alipay and WeChat Pay outcomes, and the membership polls that a WeChat Pay answer
 * starts. Polls are spaced in looper time while the server answers in real time, so runUntil
 * advances both.
 */
package com.draveto.module.smartapp.style.defaultstyle.user.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.draveto.module.smartapp.base.AppConfig;
import com.draveto.module.smartapp.base.SmartFragmentActivity;
import com.draveto.module.smartapp.style.defaultstyle.R;
import com.draveto.module.smartapp.style.defaultstyle.user.contact.GetVipContact;
import com.draveto.module.smartapp.style.defaultstyle.user.data.UserInfo;
import com.draveto.module.smartpref.SmartPref;
import com.lanbenia.shiwu.testing.Fixtures;
import com.lanbenia.shiwu.testing.StubServers;
import com.lanbenia.shiwu.testing.Waits;
import com.lanbenia.shiwu.wxapi.WXPayEntryActivity;
import com.sun.net.httpserver.HttpServer;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/** The VIP center: plans, sign-in before paying, Alipay and WeChat Pay, polling for the membership. */
@RunWith(RobolectricTestRunner.class)
public class VipCenterTest {

    private static Process userCenter;
    /** The test's own pay-info server: lists a 30-day purchase once the test has set paid. */
    private static HttpServer payInfo;
    /**
     * Written by the test thread and read by the server's handler thread, so it is volatile.
     */
    private static volatile boolean paid;
    /**
     * Counts every pay-info request, including requests from pages of earlier tests in the same
     * class.
     */
    private static final AtomicInteger queries = new AtomicInteger();

    private final Context app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServers() throws Exception {
        userCenter = StubServers.startUserCenter();
        // Port 0 picks a free port, and tests build userCenterUrl from the port actually bound.
        payInfo = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        payInfo.createContext("/api/user/query_user_bl_pay_info/", ex -> {
            queries.incrementAndGet();
            long now = System.currentTimeMillis() / 1000L;
            // When paid, the list holds one purchase bought now for 30 days; otherwise it is
            // empty. now_ts is always the server's current time in seconds.
            String list = paid ? "{\"buy_ts\":" + now + ",\"recharge_days\":30}" : "";
            byte[] body = ("{\"status_code\":200,\"desc\":\"ok\",\"now_ts\":" + now
                    + ",\"pay_history_list\":[" + list + "]}").getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        payInfo.start();
    }

    @AfterClass
    public static void stopServers() throws InterruptedException {
        payInfo.stop(0);
        StubServers.stop(userCenter);
    }

    @Before
    public void setUp() {
        AppConfig.getAppConfig().userCenterUrl = StubServers.USER_CENTER_URL;
        // Every test starts with WeChat Pay off and a product list of remove_ads, and
        // payConfig(true) turns WeChat Pay on.
        payConfig(false);
    }

    private static void payConfig(boolean wechat) {
        Fixtures.remoteParam("pay_config", "{\"support_wechat_pay\":" + wechat + ",\"product_list\":[\"remove_ads\"]}");
    }

    private Intent vipCenter() {
        // Uses the literal key of the fragment class extra.
        return new Intent(app, SmartFragmentActivity.class)
                .putExtra("extra_fragment_class_name", VipCenterFragment.class.getName());
    }

    private static VipCenterFragment fragment(SmartFragmentActivity activity) {
        // The VIP page sits directly at android.R.id.content, not inside a nav host.
        return (VipCenterFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private static DialogFragment child(SmartFragmentActivity activity, String tag) {
        DialogFragment dialog = (DialogFragment) fragment(activity).getChildFragmentManager().findFragmentByTag(tag);
        // Returns null both when no fragment has the tag and when it is no longer added, so a wait
        // for null passes once a dialog has closed.
        return dialog != null && dialog.isAdded() ? dialog : null;
    }

    private static RecyclerView plans(SmartFragmentActivity activity) {
        RecyclerView list = activity.findViewById(R.id.vip_list);
        // RecyclerView creates no children until it is measured and laid out, so getChildAt on its
        // rows needs this exact 1080 x 1920 pass.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /** The message of the AlertDialog the page shows next. */
    private static String alertText() {
        // Waits for a showing AlertDialog, so an earlier dialog or a loading dialog is not read.
        Waits.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return Fixtures.dialogText();
    }

    /** Runs the main looper with its clock moving, for the 1 s apart polls. */
    private static void runUntil(BooleanSupplier condition) throws InterruptedException {
        // Each round moves the looper 200 ms and sleeps 50 ms of real time so server answers can
        // arrive; the test fails after 30 s of real time.
        long deadline = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            assertTrue("condition not met in 30 s", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(50);
        }
    }

    /** What WeChat hands the app's wxapi.WXPayEntryActivity after a payment. */
    private Intent wechatPayAnswer() {
        Bundle bundle = new Bundle();
        // Fills the bundle with a default PayResp.
        new PayResp().toBundle(bundle);
        String content = "weixin://sendresp?appid=wx0000000000000000";
        // The extras carry the token, content, SDK version, package and checksum that the SDK's
        // handleIntent checks. The checksum is computed by the SDK's own helper over the same
        // content, version and package.
        return new Intent(app, WXPayEntryActivity.class).putExtras(bundle)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", 0x28000000)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, 0x28000000, "com.tencent.mm"));
    }

    @Test
    public void signInComesFirstThenAlipayEndsInTheSdkFailureMemo() throws Exception {
        SmartFragmentActivity activity = Fixtures.open(vipCenter());
        RecyclerView list = plans(activity);
        // The page lists three plans.
        assertEquals(3, list.getAdapter().getItemCount());
        // A user who is not a VIP sees neither the expiry date nor the contact entry.
        assertEquals(View.GONE, activity.findViewById(R.id.vip_date).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.contact_us).getVisibility());

        // Tapping a plan while logged out starts the login screen for a result.
        list.getChildAt(0).performClick();
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(UserCenterStartFragment.class.getName(), login.intent.getStringExtra("extra_fragment_class_name"));

        Fixtures.signUp(activity, "13800000001", "secret1");
        // Once signed up, a RESULT_OK with extra_is_login true lets the page go on to the confirm
        // dialog for the tapped first plan.
        shadowOf(activity).receiveResult(login.intent, Activity.RESULT_OK, new Intent().putExtra("extra_is_login", true));
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment confirm = child(activity, "payConfirmDialog");
        assertEquals("月度会员", ((TextView) confirm.requireView().findViewById(R.id.vip_name)).getText().toString());
        // WeChat Pay is off in this test's pay config, so only Alipay is offered.
        assertEquals(View.GONE, confirm.requireView().findViewById(R.id.btn_wechat_pay).getVisibility());

        confirm.requireView().findViewById(R.id.btn_alipay).performClick();
        String memo = alertText();
        // The served SDK answers 5000 "重复请求" or 4000 "系统繁忙…" here, where no Alipay app is installed.
        assertTrue(memo, memo.startsWith("重复请求") || memo.startsWith("系统繁忙"));
        // The loading dialog has closed once the memo is shown.
        assertNull(child(activity, "DefaultStyleLoadingDialog"));
    }

    @Test
    public void wechatPayRequestIsRefusedHere() throws Exception {
        payConfig(true);
        SmartFragmentActivity activity = Fixtures.open(vipCenter());
        Fixtures.signUp(activity, "13800000002", "secret1");
        // The third row is the yearly plan.
        plans(activity).getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment confirm = child(activity, "payConfirmDialog");
        assertEquals("年度会员", ((TextView) confirm.requireView().findViewById(R.id.vip_name)).getText().toString());
        confirm.requireView().findViewById(R.id.btn_wechat_pay).performClick();
        // The failed WeChat Pay request is shown as an alert with the SDK's text.
        assertEquals("sendReq failed", alertText());
    }

    @Test
    public void paidUserIsSeenAsVipAfterPollingAndClosesTheGatePage() throws Exception {
        // The page now queries the pay-info server instead of the stub user center.
        AppConfig.getAppConfig().userCenterUrl = "http://localhost:" + payInfo.getAddress().getPort() + "/";
        payConfig(true);
        paid = false;
        queries.set(0);
        // The page treats the user as logged in and queries pay info when it opens.
        UserInfo.setLogin(app, true);
        SmartFragmentActivity activity = Fixtures.open(new GetVipContact().createIntent(app, "reward_default"));
        // The page makes one query when it opens.
        runUntil(() -> queries.get() == 1 && child(activity, "DefaultStyleLoadingDialog") == null);
        assertEquals(View.GONE, activity.findViewById(R.id.vip_date).getVisibility());

        // An answer without a purchase: four polls under the loading dialog, then the page stays as it was.
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, wechatPayAnswer()).create().get();
        assertTrue(entry.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(child(activity, "DefaultStyleLoadingDialog"));
        // The opening query plus four polls makes five.
        runUntil(() -> queries.get() == 5 && child(activity, "DefaultStyleLoadingDialog") == null);
        Thread.sleep(300);
        // Three more seconds of looper time bring no further query, so the polling has stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(5, queries.get());
        assertFalse(UserInfo.isVip(app));
        assertFalse(activity.isFinishing());

        paid = true;
        // With paid set, the first poll after this answer sees the purchase.
        Robolectric.buildActivity(WXPayEntryActivity.class, wechatPayAnswer()).create();
        runUntil(activity::isFinishing);
        // One more query, six in all, is enough: the page finishes with RESULT_OK and
        // EXTRA_IS_VIP.
        assertEquals(6, queries.get());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra(VipCenterFragment.EXTRA_IS_VIP, false));
        // The first payment also records first_pay_timestamp.
        assertTrue(SmartPref.hasPref(app, "first_pay_timestamp"));
    }

    @Test
    public void leavingThePageBetweenPollsEndsThem() throws Exception {
        AppConfig.getAppConfig().userCenterUrl = "http://localhost:" + payInfo.getAddress().getPort() + "/";
        payConfig(true);
        paid = false;
        UserInfo.setLogin(app, true);
        ActivityController<SmartFragmentActivity> page = Robolectric.buildActivity(SmartFragmentActivity.class, vipCenter()).setup();
        // Waits for the opening query to end before the counter is reset.
        runUntil(() -> child(page.get(), "DefaultStyleLoadingDialog") == null);
        queries.set(0);
        Robolectric.buildActivity(WXPayEntryActivity.class, wechatPayAnswer()).create();
        runUntil(() -> queries.get() >= 1); // pages of earlier tests, never destroyed, poll too
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();

        // the poll queued on the left page, or its answer, must not reach the detached fragment
        page.pause().stop().destroy();
        // Three more seconds of looper time on the destroyed page; reaching the assertion without
        // a crash is the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(page.get().isDestroyed());
    }

    @Test
    public void aVipSeesTheDateAndTheContact() throws Exception {
        AppConfig.getAppConfig().userCenterUrl = "http://localhost:" + payInfo.getAddress().getPort() + "/";
        // With paid set, the opening query already lists a purchase bought now for 30 days.
        paid = true;
        UserInfo.setLogin(app, true);
        SmartFragmentActivity activity = Fixtures.open(vipCenter());
        TextView date = activity.findViewById(R.id.vip_date);
        runUntil(() -> date.getVisibility() == View.VISIBLE);
        // The shown text includes the expiry date that UserInfo derives from that purchase.
        assertTrue(date.getText().toString().contains(UserInfo.getExpireDate(app)));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.contact_us).getVisibility());
        // Opened directly rather than through the gate intent, the page stays open for a VIP.
        assertFalse(activity.isFinishing());
    }
}
