package com.game.sdk.callback;

import com.game.sdk.model.LoginInfo;

/**
 * Passed to both login and changeAccount on SdkProvider and SdkManager.
 */
public interface LoginCallback {
    /**
     * 登录的回调
     */
    public void onLogin(LoginInfo loginInfo);
}
