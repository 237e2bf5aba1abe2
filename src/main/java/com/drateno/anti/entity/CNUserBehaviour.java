/*
 * Holds one online or offline event for a player: ids, event time in whole seconds, game and SDK
 * versions, player type, behaviour type, and device and session ids. The String overloads of the
 * setters accept text forms (digits for the timestamp, a type's numeric value as a decimal string)
 * and keep or fall back to a default when the text does not match.
 */
package com.drateno.anti.entity;

import android.text.TextUtils;

import com.drateno.anti.utils.StringUtils;

public class CNUserBehaviour {
    private String uid;
    private String yid;
    private int happenTimestamp;
    private String gameVersion;
    private String sdkVersion;
    private AntiUserData.PlayerType playerType;
    /**
     * Starts as Unknow (value -1) and stays so until a matching type is set.
     */
    private CNBehaviorType behaviorType = CNBehaviorType.Unknow;
    private String deviceId = "";
    private String sessionId = "";

    /**
     * Each constant carries a display name, which toString returns, and a numeric value that the
     * String setter matches against.
     */
    public enum CNBehaviorType {
        Online("上线", 1), Offline("下线", 0), Unknow("未指定", -1);

        private String name;
        private int value;

        CNBehaviorType(String name, int value) {
            this.name = name;
            this.value = value;
        }

        @Override
        public String toString() {
            return name;
        }

        public int value() {
            return this.value;
        }
    }

    public String getUid() {
        return uid;
    }

    public String getYid() {
        return yid;
    }

    public int getHappenTimestamp() {
        return happenTimestamp;
    }

    public String getGameVersion() {
        return gameVersion;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public AntiUserData.PlayerType getPlayerType() {
        return playerType;
    }

    public CNBehaviorType getBehaviorType() {
        return behaviorType;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setYid(String yid) {
        this.yid = yid;
    }

    /**
     * Takes milliseconds and stores whole seconds truncated toward zero, e.g. 5500 gives 5.
     */
    public void setHappenTimestamp(long modTime) {
        happenTimestamp = modTime != 0 ? (int) (modTime / 1000) : 0;
    }

    /**
     * Takes seconds as text; text that StringUtils.isNumeric rejects stores 0.
     */
    public void setHappenTimestamp(String timestamp) {
        if (StringUtils.isNumeric(timestamp)) {
            happenTimestamp = Integer.parseInt(timestamp);
            return;
        }
        happenTimestamp = 0;
    }

    public void setGameVersion(String gameVersion) {
        this.gameVersion = gameVersion;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public void setPlayerType(AntiUserData.PlayerType playerType) {
        this.playerType = playerType;
    }

    /**
     * Compares the text with each PlayerType's value() as a decimal string, e.g. "1" picks the
     * type whose value is 1; no match leaves the field unchanged.
     */
    public void setPlayerType(String playerType) {
        for (AntiUserData.PlayerType playType : AntiUserData.PlayerType.values()) {
            if (("" + playType.value()).equals(playerType)) {
                this.playerType = playType;
            }
        }
    }

    public void setBehaviorType(CNBehaviorType behaviorType) {
        this.behaviorType = behaviorType;
    }

    /**
     * Uses the same matching for behaviour types: "1" gives Online, "0" Offline and "-1" Unknow,
     * and anything else keeps the current type.
     */
    public void setBehaviorType(String behaviorType) {
        for (CNBehaviorType btype : CNBehaviorType.values()) {
            if (("" + btype.value()).equals(behaviorType)) {
                this.behaviorType = btype;
            }
        }
    }

    /**
     * Null or empty input stores "", so this field and sessionId are never null.
     */
    public void setDeviceId(String deviceId) {
        this.deviceId = TextUtils.isEmpty(deviceId)?"":deviceId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = TextUtils.isEmpty(sessionId)?"":sessionId;
    }
}
