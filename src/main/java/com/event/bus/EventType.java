package com.event.bus;

/**
 * Screen switches and actions that the login holders post to LoginFragment.
 */
public enum EventType {
    VIEW_LOGIN,
    VIEW_PHONE_REGIN,
    VIEW_PHONE_REGIN_SECURITY_CODE,
    VIEW_ONE_KEY_REGIN,
    VIEW_REGIN_SUCCESS,
    VIEW_FIND_PWD_GET_CODE,
    VIEW_FIND_PWD_RESET,
    EVENT_OTHER_WAY,
    EVENT_MG_LOGIN,
    EVENT_MG_REGISTER,
    EVENT_RESET_CONFIRM
}
