/*
 * Reads and writes the login session as single values in one private preferences file, each key
 * with a getter, a setter or both. Every string read falls back to an empty string and every int
 * read to 0, so callers test for "" or 0 rather than null. Writes go through apply, so reads in
 * this process see the new value at once while the disk write finishes in the background.
 */
package com.ralvinex.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The login state, kept in the "com.xylogin.token" preferences that
 * com.dalvolin.pay2.SessionStore reads as well ("uid", "appid", "resource_id").
 */
public final class PreferenceUtils {

    /**
     * Other code opens the same file by this name, so renaming it would cut that code off from the
     * stored session.
     */
    private static final String FILE_NAME = "com.xylogin.token";

    /**
     * Looked up on each call; the platform keeps one cached instance per file name, so repeated
     * lookups share state.
     */
    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    private static String getString(Context context, String key) {
        // A missing key gives "", never null.
        return getPrefs(context).getString(key, "");
    }

    private static void putString(Context context, String key, String value) {
        getPrefs(context).edit().putString(key, value).apply();
    }

    /**
     * There is no uid getter in this class; the value is only written here.
     */
    public static void setUid(Context context, String uid) {
        putString(context, "uid", uid);
    }

    public static String getToken(Context context) {
        return getString(context, "token");
    }

    public static void setToken(Context context, String token) {
        putString(context, "token", token);
    }

    public static String getDid(Context context) {
        return getString(context, "did");
    }

    public static void setDid(Context context, String did) {
        putString(context, "did", did);
    }

    /**
     * "Y" after the player asked to switch account, "" otherwise.
     */
    public static String getHasChangeAccount(Context context) {
        return getString(context, "has_change_account");
    }

    public static void setHasChangeAccount(Context context, String flag) {
        putString(context, "has_change_account", flag);
    }

    /**
     * "account&#&password&#&uid&#&token" of the last login, or "".
     */
    public static String getLastUserLogin(Context context) {
        return getString(context, "last_user_login");
    }

    public static void setLastUserLogin(Context context, String value) {
        putString(context, "last_user_login", value);
    }

    public static String getUserName(Context context) {
        return getString(context, "username");
    }

    public static void setUserName(Context context, String userName) {
        putString(context, "username", userName);
    }

    /**
     * 0 shows the account register entry, anything else the phone one.
     */
    public static int getAccountOpen(Context context) {
        // This class has no setter for this key, so the default 0 applies until something stores
        // it in the same file.
        return getPrefs(context).getInt("account_open", 0);
    }

    /**
     * 0 means quick login is offered.
     */
    public static int isQuickLoginOpen(Context context) {
        // Despite the is prefix this returns the raw int, and a missing key gives 0, so quick
        // login is offered by default.
        return getPrefs(context).getInt("quick_login_open", 0);
    }

    /**
     * 0 until the real-name check has passed.
     */
    public static int getIdCard(Context context) {
        return getPrefs(context).getInt("idcard", 0);
    }

    public static void setIdCard(Context context, int idCard) {
        // Stored as an int, so it has to be read back with getInt as getIdCard does; reading this
        // key with getString would throw ClassCastException.
        getPrefs(context).edit().putInt("idcard", idCard).apply();
    }

    public static String getPhone(Context context) {
        return getString(context, "phone");
    }

    public static void setPhone(Context context, String phone) {
        putString(context, "phone", phone);
    }

    /**
     * Write-only in this class, like setSid and setResourceId below.
     */
    public static void setRole_id(Context context, String roleId) {
        putString(context, "role_id", roleId);
    }

    public static void setSid(Context context, String sid) {
        putString(context, "sid", sid);
    }

    public static void setResourceId(Context context, String resourceId) {
        putString(context, "resource_id", resourceId);
    }
}
