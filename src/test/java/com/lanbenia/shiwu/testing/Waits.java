/*
 * Polls a condition, failing with an AssertionError once 30 seconds have passed. Each check runs
 * after the main looper is drained, so it suits work that finishes on other threads and posts its
 * callback back to that looper.
 */
package com.lanbenia.shiwu.testing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Runs the main looper until a condition holds, for work that finishes on other threads. */
public final class Waits {

    private Waits() {
    }

    public static void until(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 30_000;
        while (true) {
            // Idling first runs any callback already posted to the main looper, so the condition
            // sees its effect on this pass instead of the next.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("condition not met in 30 s");
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
