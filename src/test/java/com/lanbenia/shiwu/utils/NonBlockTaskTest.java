/*
 * Checks, under Robolectric, the helper that runs one runnable off the main thread and then a
 * second on it. The tests cover which thread each part runs on and that two tasks built with the
 * same class object never overlap. They also cover the loading variant, which shows a dialog with
 * its message until the UI part runs, and which still closes that dialog when the task cancels its
 * UI part. Waits.until lets the threads and the main looper catch up before each assertion.
 */
package com.lanbenia.shiwu.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.lanbenia.shiwu.BaseActivity;
import com.lanbenia.shiwu.R;
import com.lanbenia.shiwu.testing.Waits;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class NonBlockTaskTest {

    @Test
    public void backgroundPartThenUiPartOnTheMainThread() {
        // Slot 0 receives the background part's thread and slot 1 the UI part's, so slot 1 being
        // set means both parts have run.
        Thread[] threads = new Thread[2];
        NonBlockTask.start(() -> threads[0] = Thread.currentThread(),
                () -> threads[1] = Thread.currentThread(), null);
        Waits.until(() -> threads[1] != null);
        assertNotSame(Looper.getMainLooper().getThread(), threads[0]);
        assertSame(Looper.getMainLooper().getThread(), threads[1]);
    }

    @Test
    public void tasksOfOneLockClassRunOneAtATime() throws InterruptedException {
        AtomicInteger inside = new AtomicInteger();
        // Highest number of work bodies inside at once. Serialised tasks keep it at 1; if the two
        // 200 ms sleeps overlapped, it would reach 2.
        AtomicInteger most = new AtomicInteger();
        Runnable work = () -> {
            most.accumulateAndGet(inside.incrementAndGet(), Math::max);
            try {
                Thread.sleep(200);
            } catch (InterruptedException ignored) {
            }
            inside.decrementAndGet();
        };
        NonBlockTask first = new NonBlockTask(work, NonBlockTaskTest.class);
        NonBlockTask second = new NonBlockTask(work, NonBlockTaskTest.class);
        first.start();
        second.start();
        first.join();
        second.join();
        assertEquals(1, most.get());
    }

    @Test
    public void loadingTaskShowsItsMessageUntilTheUiPartRuns() throws InterruptedException {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        CountDownLatch release = new CountDownLatch(1);
        boolean[] uiRan = {false};
        LoadingActivityTask.start(activity, () -> {
            try {
                // Holds the background part open so the dialog can be checked while it shows; the
                // 10 second cap keeps a missing countDown from hanging the test.
                release.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
        }, () -> uiRan[0] = true, null, "正在识别");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("正在识别", ((TextView) dialog.findViewById(R.id.tv_loading_tip)).getText().toString());
        release.countDown();
        Waits.until(() -> uiRan[0]);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void cancelSkipsTheUiPartAndStillDismissesTheDialog() throws InterruptedException {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        boolean[] uiRan = {false};
        Thread[] worker = new Thread[1];
        NonBlockTask.CanCancelUiRunnable work = new NonBlockTask.CanCancelUiRunnable() {
            @Override
            public void run() {
                worker[0] = Thread.currentThread();
                // Cancelling from inside the background part should stop the UI part from running
                // while still letting the dialog close.
                cancelUiRunnable();
            }
        };
        LoadingActivityTask.start(activity, work, () -> uiRan[0] = true);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        Waits.until(() -> !dialog.isShowing());
        // once the task's thread has ended, anything it posted is in the main queue
        worker[0].join();
        // The condition is already true, so this call only gives Waits.until a chance to process
        // the main queue, where a posted UI part would run.
        Waits.until(() -> true);
        assertFalse(uiRan[0]);
    }
}
