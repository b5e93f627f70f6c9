/*
 * Account, guest flag and token; constructor arguments replace the empty-string defaults,
 * including null ones.
 */
package com.game.sdk.model;

public class AccountInfo {

    private String account = "";
    private boolean guest = false;
    private String token = "";

    public AccountInfo(String account, boolean guest, String token) {
        this.account = account;
        this.guest = guest;
        this.token = token;
    }
}
