package com.ralvinex.utils;

import com.ralvinex.bean.AccountInfo;

import java.util.List;

/**
 * Receives the accounts read from the account file, on the reading thread.
 */
public interface AccountListCallback {
    void callback(List<AccountInfo> accounts);
}
