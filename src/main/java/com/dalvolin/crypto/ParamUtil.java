package com.dalvolin.crypto;

import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

final class ParamUtil {

	/** Sorted k=v pairs joined by '&'; a null value is written as "". */
	static String toQueryString(Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
			if (sb.length() > 0) {
				sb.append("&");
			}
			sb.append(entry.getKey()).append("=").append(entry.getValue() == null ? "" : entry.getValue());
		}
		return sb.toString();
	}

	/** Lower-case MD5 hex of the text; the cipher uses its first 16 characters as the key. */
	static String normalize(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}
}
