/*
 * Shows the UC SDK exit dialog and turns its outcome into a callback result. Before SDK init, the
 * base class's exit is used instead. The dialog runs on the UI thread, and an exception there
 * reports result 0. The exit events in UCBasicAdapter reach the exitHandler created here:
 * MSG_EXIT_SUCCESS gives result 1 and any other code gives result 2. exitHandler is replaced on
 * every call, so only the latest callback hears the outcome.
 */
package com.drateno.sdk.basic;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import cn.uc.gamesdk.UCGameSdk;

import com.drateno.android.sdk.kit.YLog;
import com.drateno.sdk.adapter.callback.ChannelSDKPayCallback;
import com.drateno.sdk.adapter.function.UIAdapterBase;

public class UCUIAdapter extends UIAdapterBase {

    public static final int MSG_EXIT_CANCELED = 7;
    public static final int MSG_EXIT_SUCCESS = 8;
    public static Handler exitHandler;

    /**
     * 显示渠道的退出界面,结果通过payCallback回调
     * 一般在游戏内退出的时候调用,之后游戏执行退出游戏操作
     *
     * @param activity
     * 点击整个游戏的退出按钮时的上下文
     */
    @Override
    public void exit(final Activity activity, final ChannelSDKPayCallback payCallback) {
        if (!UCBasicAdapter.sdkInitialized) {
            super.exit(activity, payCallback);
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    UCGameSdk.defaultSdk().exit(activity, null);
                } catch (Exception e) {
                    YLog.i(UCConfig.LOG_TAG, e);
                    if (payCallback != null) {
                        payCallback.onResult(0, 0, "");
                    }
                }
            }
        });

        exitHandler = new Handler(activity.getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                YLog.i(UCConfig.LOG_TAG, "mHandlerExit:" + msg);

                if (msg.what == MSG_EXIT_SUCCESS) {
                    if (payCallback != null) {
                        payCallback.onResult(1, 0, "");
                    }
                } else {
                    if (payCallback != null) {
                        payCallback.onResult(2, 0, "");
                    }
                }
            }
        };
    }
}
