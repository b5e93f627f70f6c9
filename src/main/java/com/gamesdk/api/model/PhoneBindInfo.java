package com.gamesdk.api.model;

/**
 * What the phone-binding query after login learned: the user, whether a phone is bound, and which.
 */
public class PhoneBindInfo {
    private final String uid;
    private final boolean bound;
    private final String phone;

    public PhoneBindInfo(String uid, boolean bound, String phone) {
        this.uid = uid;
        this.bound = bound;
        this.phone = phone;
    }

    public String getUid() {
        return uid;
    }

    public boolean isBound() {
        return bound;
    }

    public String getPhone() {
        return phone;
    }
}
