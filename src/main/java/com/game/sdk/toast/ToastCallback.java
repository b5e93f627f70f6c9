/*
 * Receives an Android Toast through onToast so the implementer can handle it.
 */
package com.game.sdk.toast;

import android.widget.Toast;

/**
 * Toast的回调
 */
public interface ToastCallback {
    public void onToast(Toast toast);
}
