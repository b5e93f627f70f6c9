/*
 * Result code and message delivered through StartCallback.onStart; they stay 0 and null until
 * their setters run.
 */
package com.game.sdk.model;

public class StartInfo {

    private int resultCode;

    private String resultMessage;

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public void setResultMessage(String resultMessage) {
        this.resultMessage = resultMessage;
    }
}
