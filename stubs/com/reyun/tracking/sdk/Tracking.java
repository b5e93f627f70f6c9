// Stand-in for the Reyun tracking SDK. Reports nothing.
package com.reyun.tracking.sdk;

public class Tracking {

    public static void setPayment(String orderId, String payType, String currency, float amount) {
    }

    public static void setRegisterWithAccountID(String accountId) {
    }

    public static void setLoginSuccessBusiness(String accountId) {
    }

    public static void exitSdk() {
    }
}
