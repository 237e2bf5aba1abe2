/*
 * Receives the outcome of an AntiHelper report on the main thread; AntiHelper passes -1 and the
 * exception text when the request threw.
 */
package com.drateno.anti.callback;

/**
 * The anti server's reply to a request: its HTTP status code (not 200 on a connection failure) and
 * its body.
 */
public interface AntiNetCallback {
    void onResult(int resultCode, String message);
}
