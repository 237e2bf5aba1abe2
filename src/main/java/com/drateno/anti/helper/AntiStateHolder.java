/*
 * Drives the two limit checks periodically on the main thread. start sets running and posts check;
 * each run calls both checks, then either stops or reschedules itself after CHECK_INTERVAL_MILLIS.
 * Clearing running from outside ends the loop at its next run, which is how AntiHelper retires an
 * old holder.
 */
package com.drateno.anti.helper;

import android.os.Handler;
import android.os.Looper;

/**
 * While running, runs both limit checks on the main looper every CHECK_INTERVAL_MILLIS, and stops
 * once a check reports its limit reached.
 */
public final class AntiStateHolder {
    public static final long CHECK_INTERVAL_MILLIS = 60 * 1000;
    /**
     * volatile so a write from another thread is seen by the loop running on the main thread.
     */
    public volatile boolean running;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final LimitResultCallback callback;

    public interface LimitResultCallback {
        /**
         * @return true when play must stop
         */
        boolean checkForbiddenTime();

        boolean checkPlayedTime();
    }

    public AntiStateHolder(LimitResultCallback callback) {
        this.callback = callback;
    }

    public void start() {
        running = true;
        // The first check runs on a later turn of the main looper, not inside start.
        handler.post(check);
    }

    private final Runnable check = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            // Both checks always run, even when the first already reports its limit, so the
            // listener hears both states in the same round.
            boolean forbidden = callback.checkForbiddenTime();
            boolean playedOut = callback.checkPlayedTime();
            if (forbidden || playedOut) {
                running = false;
            } else {
                // When neither limit is reached, the checks repeat: first at t = 0, then at 60 s,
                // then at 120 s, until a check returns true or running is cleared.
                handler.postDelayed(this, CHECK_INTERVAL_MILLIS);
            }
        }
    };
}
