/*
 * Single-method listener that is handed an AccountInfo through onAccount.
 */
package com.game.sdk.callback;

import com.game.sdk.model.AccountInfo;

public interface AccountCallback {
    void onAccount(AccountInfo accountInfo);
}
