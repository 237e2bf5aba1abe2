/*
 * Mutable holder of the player's id, age, player type and in-game flag, set by the game and read
 * by AntiHelper when it builds a behaviour report. The defaults are an empty id, age 0, Guest and
 * not in game, so a report sent before the game sets anything still has every field filled.
 */
package com.drateno.anti.entity;

/**
 * The player as the game sets it. A player is a Guest until the game says otherwise.
 */
public class AntiUserData {
    private String userId = "";
    private int age;
    private PlayerType playerType = PlayerType.Guest;
    private boolean enterGameFlag;

    /**
     * value() is the numeric code sent to the anti server. toString() returns the Chinese label.
     */
    public enum PlayerType {
        /**
         * Guest has value 0 and RealName has value 1; AntiHelper.report sends this number as
         * playerType, so reordering the constants has no effect on the wire, but changing a value
         * does.
         */
        Guest("游客", 0), RealName("实名用户", 1);

        private String name;
        /**
         * Fixed per constant; nothing reassigns it after construction.
         */
        private int value;

        PlayerType(String name, int value) {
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

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public PlayerType getPlayerType() {
        return playerType;
    }

    public void setPlayerType(PlayerType playerType) {
        this.playerType = playerType;
    }

    /**
     * True between a successful enter-game and a successful exit-game request.
     */
    public boolean isEnterGameFlag() {
        return enterGameFlag;
    }

    public void setEnterGameFlag(boolean enterGameFlag) {
        this.enterGameFlag = enterGameFlag;
    }
}
