/*
 * Keeps one process-wide clock anchored to the last server time and advances it by the monotonic
 * elapsedRealtime, so changes to the device's wall clock never move it. Both static fields are
 * read and written under the class lock, so a read never mixes an old time with a new anchor.
 */
package com.drateno.anti.manager;

import android.os.SystemClock;

/**
 * The anti server's clock: the time of the last sync plus the elapsedRealtime since, so device
 * clock changes do not shift it. Until a server reply syncs it, it follows the device clock.
 */
public final class ServerTimeManager {
    private static long serverTimeMillis = System.currentTimeMillis();
    private static long syncElapsedRealtime = SystemClock.elapsedRealtime();

    public static synchronized void sync(long serverMillis) {
        serverTimeMillis = serverMillis;
        syncElapsedRealtime = SystemClock.elapsedRealtime();
    }

    public static synchronized long getServerTime() {
        // Synced to 1,000,000 ms at elapsedRealtime 5,000, a call at elapsedRealtime 8,000 returns
        // 1,003,000.
        return serverTimeMillis + SystemClock.elapsedRealtime() - syncElapsedRealtime;
    }
}
