/*
 * Thin static wrappers over android.util.Log; the one-argument i logs under the fixed Yodo1 tag,
 * and the others take the caller's tag.
 */
package com.drateno.android.sdk.kit;

import android.util.Log;

/**
 * The SDK's log, written through android.util.Log.
 */
public class YLog {
    private static final String TAG = "Yodo1";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void i(String tag, Throwable t) {
        // Logs the throwable's toString as the message, together with its stack trace.
        Log.i(tag, String.valueOf(t), t);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }
}
