/*
 * Logout result delivered through LogoutCallback.onLogout; userId, userName and token are filled
 * through setters, unset ints read 0 and unset strings stay null.
 */
package com.game.sdk.model;

/**
 * 登出信息
 */
public class LogoutInfo {
    private int userId;

    private int resultCode;

    private String userName;

    private String token;

    public void setToken(String token) {
        this.token = token;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getResultCode() {
        return resultCode;
    }
}
