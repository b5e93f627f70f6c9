// Stand-in for the SwiftPass (威富通) SDK's constants holder: the WeChat WAP trade type.
package com.switfpass.pay;

public class MainApplication {

    public static final String PAY_WX_WAP = "pay.weixin.wappay";
}
