package com.dalvolin.pay2;

import com.dalvolin.security.PayEncryptor;

/** Builds and signs the Alipay order string that OrderPayTask hands to the Alipay SDK. */
public final class PaySignUtils {

	/** Built-in key used when the server sent none; a placeholder, so it signs to "". */
	private static final String RSA_PRIVATE = "YOUR_RSA_PRIVATE_KEY";

	/** Quoted k="v" pairs joined by '&', the form the caller appends &sign="..." to. */
	public static String buildPayRequest(String price, String phone, String orderId, String key, int signType) {
		StringBuilder sb = new StringBuilder();
		sb.append("partner=\"").append(key).append("\"");
		sb.append("&seller_id=\"").append(key).append("\"");
		sb.append("&out_trade_no=\"").append(orderId).append("\"");
		sb.append("&total_fee=\"").append(price).append("\"");
		sb.append("&phone=\"").append(phone).append("\"");
		return sb.toString();
	}

	public static String rsaSign(String content, int signType) {
		return PayEncryptor.encrypt(content, RSA_PRIVATE);
	}

	public static String getSignType() {
		return "sign_type=\"RSA\"";
	}
}
