/*
 * Outcome of reflectRealName: SdkManager.pay allows login on onSuccess and shows the float window
 * on onCancel.
 */
package com.game.sdk.callback;

public interface RealNameCallback {
    void onSuccess();
    void onCancel();
}
