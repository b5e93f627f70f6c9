package com.game.sdk.callback;

import com.game.sdk.model.StartInfo;

public interface StartCallback {
    /**
     * Handed by SdkManager.pay to LoginHandler.onLoginAllowed without being called
     * there.
     */
    void onStart(StartInfo startInfo);
}
