/*
 * Concrete base whose only method, exit, answers at once on the calling thread; a channel subclass
 * may override it.
 */
package com.drateno.sdk.adapter.function;

import android.app.Activity;

import com.drateno.sdk.adapter.callback.ChannelSDKPayCallback;

/**
 * A channel's screens.
 */
public abstract class UIAdapterBase {
    /**
     * Without a channel exit screen the game exits at once: code 1 through the callback.
     */
    public void exit(Activity activity, ChannelSDKPayCallback payCallback) {
        // With a null callback, exit does nothing.
        if (payCallback != null) {
            payCallback.onResult(1, 0, "");
        }
    }
}
