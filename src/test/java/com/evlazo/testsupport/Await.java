/*
 * Polls a condition while running the main looper's pending work, so results posted from other
 * threads get handled; it fails the test with an AssertionError after 10 seconds.
 */
package com.evlazo.testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Runs the main looper until a condition holds, for answers that arrive on other threads. */
public final class Await {
    private static final long TIMEOUT_MILLIS = 10000;

    private Await() {
    }

    public static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + TIMEOUT_MILLIS;
        // The looper is idled before each check and the timeout is tested only afterwards, so a
        // condition met on the last pass still succeeds. The 10 ms sleep gives other threads time
        // to post their work.
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met within " + TIMEOUT_MILLIS + " ms");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
