/*
 * Checks that Common.getResultText maps each status code to its string resource. Also checks how
 * AbstractBaseData.isSuccessful reports a failure: it shows a toast only when its argument is
 * true, using desc if set and otherwise the code's text.
 */
package com.lanbenia.shiwu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.lanbenia.shiwu.data.model.AbstractBaseData;
import com.lanbenia.shiwu.testing.Toasts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ResultTextTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void everyStatusCodeHasItsText() {
        // Codes 200 to 207, 410, 101 and 102 each have their own text; 999 is expected to give the
        // unknown-error text.
        int[][] codeToText = {
                {200, R.string.status_code_success}, {201, R.string.status_code_bad_request},
                {202, R.string.status_code_does_not_exist}, {203, R.string.status_code_repeat_request},
                {204, R.string.status_code_time_seq_error}, {205, R.string.status_code_sys_not_init},
                {206, R.string.status_code_empty_params}, {207, R.string.status_code_invalid_params},
                {410, R.string.need_login}, {101, R.string.status_code_data_disconnected},
                {102, R.string.status_code_connect_error}, {999, R.string.status_code_unknown_error}};
        for (int[] pair : codeToText) {
            assertEquals("code " + pair[0], ctx.getString(pair[1]), Common.getResultText(ctx, pair[0]));
        }
    }

    @Test
    public void failedDataToastsItsDescOrElseTheCodeText() {
        // An anonymous subclass is used because AbstractBaseData is abstract.
        AbstractBaseData data = new AbstractBaseData() {
        };
        data.statusCode = 200;
        assertTrue(data.isSuccessful(true));
        data.statusCode = 202;
        // With a false argument a failure shows no toast, which the count of 0 confirms.
        assertFalse(data.isSuccessful(false));
        assertEquals(0, ShadowToast.shownToastCount());

        assertFalse(data.isSuccessful(true));
        assertEquals(ctx.getString(R.string.status_code_does_not_exist), Toasts.latestText());
        // Once desc is set, it replaces the code's text in the toast.
        data.desc = "余额不足";
        assertFalse(data.isSuccessful(true));
        assertEquals("余额不足", Toasts.latestText());
    }
}
