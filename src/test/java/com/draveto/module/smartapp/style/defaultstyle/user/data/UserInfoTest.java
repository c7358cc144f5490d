/*
 * Checks how UserInfo turns a server pay-info answer into a stored expiry, a VIP flag and a check
 * for whether server time must be fetched again. Each test builds a QueryUserInfoResult with sync
 * and passes it to updateInfoFromQueryUserInfoResult, then reads the stored values back. A
 * purchase made before the running expiry adds its days to that expiry, and a later purchase
 * starts from its own time. VIP status is judged by the server's now_ts plus the time that passes
 * afterwards on the clock Robolectric's looper advances.
 */
package com.draveto.module.smartapp.style.defaultstyle.user.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.draveto.module.smartapp.style.defaultstyle.user.api.PayHistory;
import com.draveto.module.smartapp.style.defaultstyle.user.api.QueryUserInfoResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class UserInfoTest {

    /**
     * Seconds in one day (86400), since now_ts and buy_ts are in seconds.
     */
    private static final long DAY_S = 24L * 60L * 60L;
    /**
     * The same application context for every call, so preferences written by one sync are read by
     * the next call.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** Purchases as {buy second, days}, with the server time in seconds. */
    private void sync(long nowS, long[]... purchases) {
        // With no purchases the list is empty rather than null, and the first test shows this
        // clears the expiry.
        QueryUserInfoResult result = new QueryUserInfoResult();
        result.now_ts = nowS;
        result.pay_history_list = new ArrayList<>();
        for (long[] purchase : purchases) {
            PayHistory history = new PayHistory();
            history.buy_ts = purchase[0];
            history.recharge_days = (int) purchase[1];
            result.pay_history_list.add(history);
        }
        // UserInfo derives and stores the expiry from this answer.
        UserInfo.updateInfoFromQueryUserInfoResult(context, result);
    }

    @Test
    public void expiryStacksPurchasesInBuyOrder() {
        long t0 = 1_700_000_000L;
        // Out of order on purpose: 0 -> 30, day 10 stacks -> 60, day 40 (still running) -> 90.
        sync(t0, new long[]{t0 + 10 * DAY_S, 30}, new long[]{t0 + 40 * DAY_S, 30}, new long[]{t0, 30});
        // getExpireTime returns milliseconds, so the expected time in seconds is multiplied by
        // 1000.
        assertEquals((t0 + 90 * DAY_S) * 1000L, UserInfo.getExpireTime(context));

        // A purchase after the expiry starts again from its own time.
        sync(t0, new long[]{t0, 30}, new long[]{t0 + 40 * DAY_S, 30});
        // The first purchase ends at t0 + 30 days and the second starts at t0 + 40, after it, so
        // the expiry is 40 + 30 = 70 days.
        assertEquals((t0 + 70 * DAY_S) * 1000L, UserInfo.getExpireTime(context));

        // pay_history_list is left unset here, and unlike the empty list at the next sync this
        // keeps the stored expiry.
        QueryUserInfoResult noList = new QueryUserInfoResult();
        UserInfo.updateInfoFromQueryUserInfoResult(context, noList);
        assertEquals((t0 + 70 * DAY_S) * 1000L, UserInfo.getExpireTime(context));

        sync(t0);
        assertEquals(0L, UserInfo.getExpireTime(context));
        assertFalse(UserInfo.isVip(context));
    }

    @Test
    public void isVipCountsFromTheServerTimeNotTheDeviceClock() {
        // The server's clock is a year behind this device: by the device clock the purchase ended.
        long serverNow = System.currentTimeMillis() / 1000L - 365 * DAY_S;
        // The purchase runs from serverNow - 10 days to serverNow + 20 days.
        sync(serverNow, new long[]{serverNow - 10 * DAY_S, 30});
        assertTrue(UserInfo.isVip(context));

        // After 19 of the 20 remaining days the user is still a VIP; after 21 days in all, the
        // purchase has ended.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofDays(19));
        assertTrue(UserInfo.isVip(context));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofDays(2));
        assertFalse(UserInfo.isVip(context));
    }

    @Test
    public void needFetchNewServerTimeWhenTheWallClockMovedOverAMinute() {
        long now = System.currentTimeMillis() / 1000L;
        sync(now);
        // With no purchase, a stored time two minutes off still asks for no new server time.
        UserInfo.setLong(context, UserInfo.KEY_CURRENT_TIME, System.currentTimeMillis() - 120_000L);
        assertFalse(UserInfo.needFetchNewServerTime(context));

        sync(now, new long[]{now, 30});
        assertFalse(UserInfo.needFetchNewServerTime(context));
        // As if the wall clock had been 50 s, then 2 min behind at the sync.
        long stored = UserInfo.getLong(context, UserInfo.KEY_CURRENT_TIME, 0L);
        // A 50 s shift stays under the limit and 120 s passes it, so the limit lies between the
        // two.
        UserInfo.setLong(context, UserInfo.KEY_CURRENT_TIME, stored - 50_000L);
        assertFalse(UserInfo.needFetchNewServerTime(context));
        UserInfo.setLong(context, UserInfo.KEY_CURRENT_TIME, stored - 120_000L);
        assertTrue(UserInfo.needFetchNewServerTime(context));
    }
}
