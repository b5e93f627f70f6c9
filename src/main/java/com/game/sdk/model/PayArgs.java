package com.game.sdk.model;

import java.io.Serializable;

/**
 * 支付参数, passed to the pay screen as the "pay.arg" extra.
 */
public class PayArgs implements Serializable {

    public String amount;

    public String appName;

    public String orderNum;

    public String passportId;

    public String userName;

    public String callBackUrl;

    public String uid;

    public String buyId;

    public String productName;

    public String serverId;

    public String serverName;

    public String extra;
}
