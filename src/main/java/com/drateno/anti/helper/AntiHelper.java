/*
 * Singleton that coordinates a play session with the anti server. enterGame and exitGame first
 * claim the requesting flag, then POST a behaviour record on a background thread and deliver the
 * reply to EnterGameCallback or ExitGameCallback on the main thread. enterGame also starts the
 * play-time recorder and replaces any running AntiStateHolder with a new one driving a
 * TimeLimitChecker, while exitGame stops the recorder. Limit states come back through
 * onLimitChecked to the game's listener. startRequest only ever sets requesting to true; until
 * something sets it back to false, every later enter or exit request is refused.
 */
package com.drateno.anti.helper;

import android.os.Handler;
import android.os.Looper;

import com.drateno.android.sdk.kit.YLog;
import com.drateno.android.sdk.kit.YPropertiesUtils;
import com.drateno.anti.callback.AntiNetCallback;
import com.drateno.anti.callback.Yodo1AntiLimitListener;
import com.drateno.anti.callback.Yodo1UserBehaviourCallback;
import com.drateno.anti.entity.AntiUserData;
import com.drateno.anti.entity.CNUserBehaviour;
import com.drateno.anti.manager.AntiUserManager;
import com.drateno.anti.manager.ServerTimeManager;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/**
 * The game's entry to the module: reports entering and leaving the game to the anti server and,
 * while in game, checks the limits and hands their states to the game's listener.
 */
public final class AntiHelper {
    public static final String ANTI_SERVER_URL_KEY = "anti_server_url";
    private static final String TAG = "[Yodo1AntiAddiction][AntiHelper]";
    private static AntiHelper instance;
    /**
     * True while an enter-game or exit-game request waits for its reply.
     */
    public boolean requesting;
    /**
     * The checker for the current session; enterGame retires the previous one by clearing its
     * running flag before replacing it.
     */
    public AntiStateHolder stateHolder;
    private Yodo1AntiLimitListener limitListener;
    /**
     * Replies are posted through this handler, so callbacks run on the main thread whichever
     * thread made the request.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized AntiHelper getInstance() {
        if (instance == null) {
            instance = new AntiHelper();
        }
        return instance;
    }

    public void setLimitListener(Yodo1AntiLimitListener limitListener) {
        this.limitListener = limitListener;
    }

    public void enterGame(Yodo1UserBehaviourCallback callback) {
        // A refused request returns before anything changes, so the recorder and checker stay as
        // they were.
        if (!startRequest(callback)) {
            return;
        }
        // The report runs asynchronously, so the recorder and checker below start at once without
        // waiting for the server's reply.
        report(CNUserBehaviour.CNBehaviorType.Online, new EnterGameCallback(this, callback));
        AntiUserManager.getInstance().getPlayTimeRecorder().start();
        // Clearing running makes the old holder's pending check return without rescheduling, so
        // two holders never keep checking at the same time.
        if (stateHolder != null) {
            stateHolder.running = false;
        }
        stateHolder = new AntiStateHolder(new TimeLimitChecker(this));
        stateHolder.start();
    }

    public void exitGame(Yodo1UserBehaviourCallback callback) {
        if (!startRequest(callback)) {
            return;
        }
        report(CNUserBehaviour.CNBehaviorType.Offline, new ExitGameCallback(this, callback));
        AntiUserManager.getInstance().getPlayTimeRecorder().stop();
    }

    /**
     * Hands a check's state to the game: type 1 time of day, type 2 played time.
     *
     * @return true when the limit is reached (state 2)
     */
    public boolean onLimitChecked(int type, int state) {
        YLog.i(TAG, "onLimitChecked type = " + type + ", state = " + state);
        if (limitListener != null) {
            limitListener.onLimitResult(type, state);
        }
        // A true result suits LimitResultCallback, whose true answer makes AntiStateHolder stop
        // its checks.
        return state == 2;
    }

    /**
     * synchronized so that two simultaneous calls cannot both see requesting as false and both
     * proceed; the refused caller is answered at once on its own thread with a Chinese busy
     * message.
     */
    private synchronized boolean startRequest(Yodo1UserBehaviourCallback callback) {
        if (requesting) {
            callback.onBehaviourResult(false, "请求处理中，请稍候");
            return false;
        }
        requesting = true;
        return true;
    }

    /**
     * POSTs the behaviour record as JSON to the anti server off the main thread; the reply's code
     * and body reach the callback on the main thread, and a 200 reply syncs the server time.
     */
    private void report(CNUserBehaviour.CNBehaviorType behaviorType, final AntiNetCallback callback) {
        AntiUserData userData = AntiUserManager.getInstance().getUserData();
        CNUserBehaviour behaviour = new CNUserBehaviour();
        behaviour.setUid(userData.getUserId());
        behaviour.setPlayerType(userData.getPlayerType());
        // The timestamp is taken from the server clock when report is called, not when the request
        // is actually sent.
        behaviour.setHappenTimestamp(ServerTimeManager.getServerTime());
        behaviour.setBehaviorType(behaviorType);
        final String body;
        try {
            body = new JSONObject()
                    .put("uid", behaviour.getUid())
                    .put("playerType", behaviour.getPlayerType().value())
                    .put("happenTimestamp", behaviour.getHappenTimestamp())
                    .put("behaviorType", behaviour.getBehaviorType().value())
                    .toString();
        } catch (Exception e) {
            // put throws JSONException only for a null name or a non-finite double, and neither
            // occurs with these fields, so the checked exception is rethrown unchecked.
            throw new IllegalStateException(e);
        }
        // Read on the calling thread, so the worker only needs the captured url and body.
        final String url = YPropertiesUtils.getInstance().getBasicConfigValue(ANTI_SERVER_URL_KEY);
        new Thread(new Runnable() {
            @Override
            public void run() {
                int code;
                String reply;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Content-Type", "application/json");
                    connection.setDoOutput(true);
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(body.getBytes("UTF-8"));
                    }
                    code = connection.getResponseCode();
                    // HttpURLConnection throws from getInputStream for a status of 400 or above,
                    // so error bodies are read from getErrorStream instead, and that stream can be
                    // null.
                    InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
                    reply = "";
                    if (in != null) {
                        // The \A delimiter matches only at the start of the input, so next()
                        // returns the whole stream as one token; an empty body has no token and
                        // leaves the reply empty.
                        Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
                        reply = scanner.hasNext() ? scanner.next() : "";
                    }
                    connection.disconnect();
                    // Only a 200 reply is parsed, and it must contain serverTime; otherwise the
                    // JSON error falls into the catch, which turns the 200 into code -1 with the
                    // exception text as the message.
                    if (code == 200) {
                        ServerTimeManager.sync(new JSONObject(reply).getLong("serverTime"));
                    }
                } catch (Exception e) {
                    YLog.e(TAG, "request failed", e);
                    // -1 marks any exception, whether it came from connecting, writing, reading or
                    // parsing the 200 reply.
                    code = -1;
                    reply = String.valueOf(e);
                }
                final int resultCode = code;
                final String message = reply;
                // The callback runs exactly once on the main thread, whether the request succeeded
                // or threw.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(resultCode, message);
                    }
                });
            }
        }).start();
    }
}
