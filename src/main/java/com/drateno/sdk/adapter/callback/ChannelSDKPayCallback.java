/*
 * Reports one outcome as a result code, an error code and message text.
 */
package com.drateno.sdk.adapter.callback;

/**
 * The result of a pay, logout or exit request.
 */
public interface ChannelSDKPayCallback {
    void onResult(int resultCode, int errorCode, String message);
}
