/*
 * Immutable record of one saved login: uid, phone, password, token and account name, all set once
 * in the constructor. Only account, password and phone have getters.
 */
package com.ralvinex.bean;

import java.io.Serializable;

/**
 * A saved login account. It is written to the account file with Java serialization.
 */
public class AccountInfo implements Serializable {
    /**
     * A fixed serialVersionUID keeps existing account files readable after compatible changes to
     * the class, such as added fields.
     */
    private static final long serialVersionUID = 1L;

    private final String uid;
    private final String phone;
    private final String password;
    private final String token;
    private final String account;

    public AccountInfo(String uid, String phone, String password, String token, String account) {
        this.uid = uid;
        this.phone = phone;
        this.password = password;
        this.token = token;
        this.account = account;
    }

    public String getAccount() {
        return account;
    }

    public String getPassword() {
        return password;
    }

    public String getPhone() {
        return phone;
    }
}
