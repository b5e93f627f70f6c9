package com.ralvinex.net;

/**
 * The login server requests; a reply comes back to its NetCallback under the same value.
 */
public enum NetAction {
    EVENT_CHECK_LOGIN,
    EVENT_GET_UNAME_BY_EQUIP,
    EVENT_ACCOUNT_LOGIN,
    EVENT_PWD_REG,
    EVENT_GET_RANDOM_LOGIN,
    EVENT_NEW_MOB_LOGIN_CODE,
    EVENT_MOB_LOGIN_REG,
    EVENT_CHECK_MOBILE,
    EVENT_FIND_PWD_GET_CODE,
    EVENT_FIND_PWD_RESET,
    EVENT_BOUND_MOBILE,
    EVENT_BOUND_MOBILE_GET_CODE,
    EVENT_QUERY_BIND_PHONE,
    EVENT_CHANGE_PWD,
    EVENT_REAL_NAME,
    EVENT_PAY_HISTORY
}
