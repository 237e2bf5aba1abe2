/*
 * Singleton that owns the current player and a PlayTimeRecorder that tracks today's play by the
 * server clock. AntiHelper starts the recorder on enter-game and stops it on exit-game, and
 * getPlayedTime adds up closed sessions plus any open one. setUserData replaces the recorder, so a
 * reference obtained earlier keeps counting for the previous player; callers must fetch
 * getPlayTimeRecorder again after a player change.
 */
package com.drateno.anti.manager;

import com.drateno.anti.entity.AntiUserData;
import com.drateno.anti.exception.PlayedTimeException;

import java.util.Calendar;

/**
 * Holds the player the game set and the time that player has played on the current server day.
 */
public final class AntiUserManager {
    private static AntiUserManager instance;
    private AntiUserData userData = new AntiUserData();
    private PlayTimeRecorder playTimeRecorder = new PlayTimeRecorder();

    public static synchronized AntiUserManager getInstance() {
        if (instance == null) {
            instance = new AntiUserManager();
        }
        return instance;
    }

    public synchronized AntiUserData getUserData() {
        return userData;
    }

    /**
     * A new player starts with nothing recorded.
     */
    public synchronized void setUserData(AntiUserData userData) {
        this.userData = userData;
        this.playTimeRecorder = new PlayTimeRecorder();
    }

    public synchronized PlayTimeRecorder getPlayTimeRecorder() {
        return playTimeRecorder;
    }

    /**
     * Counts the time played on the current server day while in game, by the server clock.
     */
    public static final class PlayTimeRecorder {
        /**
         * -1 until the first start, and getPlayedTime refuses to answer until then.
         */
        private long dayStart = -1;
        /**
         * Milliseconds of sessions already closed on the current day.
         */
        private long playedMillis;
        /**
         * -1 while no session is open.
         */
        private long sessionStart = -1;

        public synchronized void start() {
            long now = ServerTimeManager.getServerTime();
            roll(now);
            // Set after roll, so the first start establishes the current day without clearing
            // anything, and later starts on the same day leave playedMillis alone.
            dayStart = startOfDay(now);
            // A second start during an open session keeps the earlier start, so repeated
            // enter-game calls lose no time.
            if (sessionStart < 0) {
                sessionStart = now;
            }
        }

        public synchronized void stop() {
            long now = ServerTimeManager.getServerTime();
            roll(now);
            if (sessionStart >= 0) {
                // For example, a session from 10:00 to 10:30 adds 1800000 ms.
                playedMillis += now - sessionStart;
                sessionStart = -1;
            }
        }

        /**
         * @return seconds played today
         * @throws PlayedTimeException while nothing was recorded
         */
        public synchronized int getPlayedTime() throws PlayedTimeException {
            long now = ServerTimeManager.getServerTime();
            roll(now);
            if (dayStart < 0) {
                throw new PlayedTimeException("no played time recorded");
            }
            // For example, 1800000 ms of closed sessions plus an open session 120000 ms old gives
            // 1920 s; the division and int cast drop any partial second.
            return (int) ((playedMillis + (sessionStart >= 0 ? now - sessionStart : 0)) / 1000);
        }

        /**
         * On a new day the count starts again, from midnight for a session still running.
         */
        private void roll(long now) {
            long today = startOfDay(now);
            // Nothing rolls before the first start, while dayStart is still -1.
            if (dayStart >= 0 && dayStart != today) {
                dayStart = today;
                playedMillis = 0;
                if (sessionStart >= 0) {
                    // A session started at 23:50 and still open at 00:10 now counts from 00:00, so
                    // today shows 10 minutes; the 10 minutes before midnight are discarded along
                    // with playedMillis.
                    sessionStart = Math.max(sessionStart, today);
                }
            }
        }

        private static long startOfDay(long millis) {
            // Midnight is taken in the device's default time zone, but it is applied to the server
            // timestamp.
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(millis);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            return calendar.getTimeInMillis();
        }
    }
}
