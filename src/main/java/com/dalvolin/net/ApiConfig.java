/*
 * Supplies the API base URL, overridable through the pay.base.url system property.
 */
package com.dalvolin.net;

public final class ApiConfig {
	public static String getBaseUrl() {
		return System.getProperty("pay.base.url", "https://api.service.example");
	}
}
