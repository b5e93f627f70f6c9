/*
 * Twelve plain constants with no fields or methods, so each screen is told apart only by its
 * identity.
 */
package com.ralvinex.utils;

/**
 * The screens LoginFragment can show.
 */
public enum HolderType {
    LOGIN,
    ONE_KEY_REGIN,
    PHONE_REGIN,
    PHONE_REGIN_SECURITY_CODE,
    FIND_PWD_GET_CODE,
    FIND_PWD_RESET,
    REGIN_SUCCESS,
    LOGIN_LOADING,
    LOGIN_TYPE,
    MG_ACCOUNT_LOGIN,
    MG_ACCOUNT_REGISTER,
    MG_RESET_CONFIRM
}
