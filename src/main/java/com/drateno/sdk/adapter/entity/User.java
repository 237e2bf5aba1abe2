/*
 * Mutable holder for the role data a game hands to channel adapters. The string fields start as
 * empty strings rather than null and level starts at 0, though the setters accept null.
 */
package com.drateno.sdk.adapter.entity;

/**
 * The player's role, as the game reports it.
 */
public class User {
    private String playerId = "";
    private String nickName = "";
    private int level;
    /**
     * Stored as text, so any numeric parsing happens in the caller.
     */
    private String roleCTime = "";

    public String getPlayerId() {
        return playerId;
    }

    public void setPlayerId(String playerId) {
        this.playerId = playerId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * The role's creation time in seconds, as text; empty when unknown.
     */
    public String getRoleCTime() {
        return roleCTime;
    }

    public void setRoleCTime(String roleCTime) {
        this.roleCTime = roleCTime;
    }
}
