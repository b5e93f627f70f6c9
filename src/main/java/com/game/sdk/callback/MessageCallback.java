/*
 * Single-method listener that receives a message string through onMessage.
 */
package com.game.sdk.callback;

public interface MessageCallback {
    public void onMessage(String msg);
}
