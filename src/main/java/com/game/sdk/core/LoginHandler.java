/*
 * SdkManager.pay calls onLoginAllowed once login is allowed, passing the context, PayArgs and
 * StartCallback.
 */
package com.game.sdk.core;

import android.content.Context;

import com.game.sdk.model.PayArgs;
import com.game.sdk.callback.StartCallback;

public interface LoginHandler {
    void onLoginAllowed(Context ctx, PayArgs payArgs, StartCallback startCallback);
}
