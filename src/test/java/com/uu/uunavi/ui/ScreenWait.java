package com.uu.uunavi.ui;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

/**
 * Waiting on a screen in a test while its workers reach the replacement server.
 */
final class ScreenWait {

    private ScreenWait() {
    }

    // Runs the main looper until the condition holds, five seconds at the most.
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("timed out");
    }
}
