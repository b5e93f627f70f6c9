/*
 * Login result delivered through LoginCallback.onLogin. Fields are filled through setters, and any
 * left unset keep Java defaults: 0 for userId and resultCode, null for userName and token, and
 * false for realNameVerified.
 */
package com.game.sdk.model;

/**
 * 包含用户登录的信息
 */
public class LoginInfo {
    private int userId;

    private int resultCode;

    private String userName;

    private String token;
    /**
     * 是否实名过
     */
    private boolean realNameVerified;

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

    public void setRealNameVerified(boolean realNameVerified) {
        this.realNameVerified = realNameVerified;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }
}
