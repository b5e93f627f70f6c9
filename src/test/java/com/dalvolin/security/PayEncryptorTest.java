package com.dalvolin.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.dalvolin.pay2.PaySignUtils;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PayEncryptorTest {

    /** The order string signs to a SHA1withRSA signature the public key verifies; no usable key gives "". */
    @Test
    public void signsOrderStringOrGivesEmpty() throws Exception {
        String order = PaySignUtils.buildPayRequest("6", "imei-1", "XY1001", "323", 0);
        assertEquals("partner=\"323\"&seller_id=\"323\"&out_trade_no=\"XY1001\"&total_fee=\"6\"&phone=\"imei-1\"", order);
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(1024);
        KeyPair kp = g.generateKeyPair();
        String sign = PayEncryptor.encrypt(order, Base64.encodeToString(kp.getPrivate().getEncoded(), Base64.DEFAULT));
        Signature v = Signature.getInstance("SHA1withRSA");
        v.initVerify(kp.getPublic());
        v.update(order.getBytes("UTF-8"));
        assertTrue(v.verify(Base64.decode(sign, Base64.DEFAULT)));
        assertEquals("", PayEncryptor.encrypt(order, "not a key"));
        assertEquals("", PaySignUtils.rsaSign(order, 0));
        assertEquals("sign_type=\"RSA\"", PaySignUtils.getSignType());
    }
}
