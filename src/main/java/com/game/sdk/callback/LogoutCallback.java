/*
 * Listener whose onLogout receives a LogoutInfo; SdkManager.logout forwards it to the provider.
 */
package com.game.sdk.callback;

import com.game.sdk.model.LogoutInfo;

public interface LogoutCallback {
    /**
     * 登出的回调
     */
    public void onLogout(LogoutInfo logoutInfo);
}
