/*
 * AntiHelper.onLimitChecked passes each reported check here whenever a listener is set.
 */
package com.drateno.anti.callback;

/**
 * Set by the game on AntiHelper. type 1 is the time-of-day check, type 2 the played-time check;
 * state 0 is within the limit, 1 near it, 2 reached.
 */
public interface Yodo1AntiLimitListener {
    void onLimitResult(int type, int state);
}
