/*
 * Gathers bit flags from any thread and hands their OR to a consumer blocked in awaitState, which
 * then clears them; a one-slot queue carries the wake-up token.
 */
package com.uu.guide.state;

import java.util.concurrent.ArrayBlockingQueue;

public class FlagTracker {

    /**
     * One shared instance is returned by every awaitState call and overwritten each time.
     */
    public static class FlagState {
        private int value = 0;
        private int code = 0;

        public final int getValue() {
            return value;
        }

        public final boolean isDone() {
            return this.code != -1 && this.code != -2;
        }
    }

    private static Integer flags = 0;
    // flags is replaced on every change, so the bits are guarded by this fixed lock
    private static final Object lock = new Object();
    private static FlagState state = new FlagState();
    private static ArrayBlockingQueue<Integer> pending = new ArrayBlockingQueue<Integer>(1);

    public static FlagState awaitState() {
        try {
            // Example: addFlags(1) then addFlags(4) before this wakes queue one token, and value
            // comes back as 5.
            pending.take();
            synchronized (lock) {
                state.value = flags;
                state.code = 0;
                flags = 0;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // value keeps whatever the previous call stored.
            state.code = -1;
        }
        return state;
    }

    public static void addFlags(int someFlags) {
        if (0 != someFlags) {
            try {
                boolean isFirst;
                synchronized (lock) {
                    isFirst = flags == 0;
                    flags = flags | someFlags;
                }
                // Only the change from zero offers a token; flags added later wait on the pending
                // one.
                if (isFirst) {
                    pending.offer(someFlags);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

}
