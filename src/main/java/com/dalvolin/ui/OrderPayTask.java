/*
 * Turns an order reply into a signed payment string and hands it to a_2. It reads the key, sign
 * key and sign type from the PayManager singleton and the price from its request params. It then
 * builds the request, signs and URL-encodes it, and appends the sign. Afterwards it posts a what 1
 * message and finishes the activity.
 */
package com.dalvolin.ui;

import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alipay.sdk.app.a_2;
import com.dalvolin.net.JsonParser;
import com.dalvolin.pay.PayManager;
import com.dalvolin.pay2.PaySignUtils;
import com.dalvolin.security.PayEncryptor;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

final class OrderPayTask implements Runnable {

    private final String orderReply;
    final PayCenterActivity activity;

    OrderPayTask(PayCenterActivity activity, String orderReply) {
        this.activity = activity;
        this.orderReply = orderReply;
    }

    @Override
    public final void run() {
        String key = PayManager.getInstance().key;
        String signKey = PayManager.getInstance().signKey;
        int signType = PayManager.getInstance().signType;
        String price = PayManager.getInstance().getRequestParams().get("pay_rmb");
        // The order id goes into a static field because the what 1 branch of PayHandler reads it
        // later for sendChannelPage.
        PayCenterActivity.orderId = JsonParser.getJsonString(orderReply, "f_id");
        Log.d("xy", "mTn-->" + PayCenterActivity.orderId);
        String transInfo = PaySignUtils.buildPayRequest(price, PayManager.getInstance().getPayPhone(), PayCenterActivity.orderId, key, signType);
        String sign;
        // An empty sign key, or one holding the literal text "null", means RSA signing by sign
        // type. Any other value is used as the PayEncryptor key.
        if (signKey.equals("") || TextUtils.equals(signKey, "null")) {
            sign = PaySignUtils.rsaSign(transInfo, signType);
        } else {
            sign = PayEncryptor.encrypt(transInfo, signKey);
        }
        // Encoding lets the sign's characters sit inside the parameter string. If encoding fails,
        // the raw sign is kept and used below.
        try {
            sign = URLEncoder.encode(sign, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The sign is wrapped in double quotes and the sign type parameter from PaySignUtils
        // follows it.
        transInfo = transInfo + "&sign=" + "\"" + sign + "\"" + "&" + PaySignUtils.getSignType();
        Log.i("xy", "订单参数: " + transInfo.toString());
        a_2 payTask = new a_2(activity);
        payTask.a(transInfo, true);
        Message message = new Message();
        message.what = 1;
        message.obj = 2;
        activity.handler.sendMessage(message);
        activity.finish();
    }
}
