package com.ralvinex.net;

/**
 * Receives the reply of a LoginManager request on the main thread.
 */
public interface NetCallback<T> {
    void onSuccess(NetAction action, T result);
}
