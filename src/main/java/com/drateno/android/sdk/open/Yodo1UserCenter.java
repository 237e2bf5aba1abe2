/*
 * Logs the player out through the account adapter of the channel named in the basic config; the
 * outcome reaches only the log.
 */
package com.drateno.android.sdk.open;

import android.app.Activity;

import com.drateno.android.sdk.Yodo1Builder;
import com.drateno.android.sdk.kit.YLog;
import com.drateno.sdk.adapter.callback.ChannelSDKPayCallback;

/**
 * The game's user center: logs out through the configured channel's account adapter.
 */
public class Yodo1UserCenter {
    private static final String TAG = "Yodo1UserCenter";

    public Yodo1UserCenter() {
    }

    public void logout(Activity activity) {
        Yodo1Builder.channelAdapter().getAccountAdapter()
                .logout(activity, new ChannelSDKPayCallback() {
                    @Override
                    public void onResult(int resultCode, int errorCode, String message) {
                        // Only resultCode is logged, and the caller of logout gets no result back.
                        YLog.i(TAG, "logout result = " + resultCode);
                    }
                });
    }
}
