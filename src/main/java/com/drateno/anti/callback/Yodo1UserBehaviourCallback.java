/*
 * AntiHelper answers false with a busy message when another enter-game or exit-game request is
 * still pending.
 */
package com.drateno.anti.callback;

/**
 * The game's result of an enter-game or exit-game request.
 */
public interface Yodo1UserBehaviourCallback {
    void onBehaviourResult(boolean success, String message);
}
