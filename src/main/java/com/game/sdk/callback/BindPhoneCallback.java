package com.game.sdk.callback;

import com.gamesdk.api.model.PhoneBindInfo;

public interface BindPhoneCallback {
    /**
     * Receives the result of the phone-binding query that follows a login.
     */
    void onBind(PhoneBindInfo phoneBindInfo);
}
