package com.drateno.sdk.basic;

/**
 * Shared static UC settings and session values: log tag, game id key and value, orientation, and
 * login uid and token.
 */
public class UCConfig {

    public static String ucUid = ""; // uc用户id

    public static final String CHANNEL_CODE = "UC";
    public static final String LOG_TAG = "ChannelAdapter" + CHANNEL_CODE;

    // 登录成功时的token
    public static String loginToken = "";
    public static String gameId = "";

    /**
     * the gameId config key
     */
    public static String GAME_ID_KEY = "uc_gameid";

    public static boolean landscape;
}
