/*
 * Receives a channel login's outcome: credentials on success, or a result code, error code and
 * message on failure.
 */
package com.drateno.sdk.adapter.callback;

public interface ChannelSDKLoginCallback {
    void onLogin(String uid, String token, String extra);

    void onFailed(int resultCode, int errorCode, String message);
}
