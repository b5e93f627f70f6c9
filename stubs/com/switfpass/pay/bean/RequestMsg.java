// Stand-in for the SwiftPass SDK's pay request bean.
package com.switfpass.pay.bean;

public class RequestMsg {

    public void setTokenId(String tokenId) {
    }

    public void setTradeType(String tradeType) {
    }
}
