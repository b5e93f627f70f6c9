/*
 * Reads session and device values from the com.xylogin.token shared preferences. When a stored
 * value is empty, it falls back to device APIs, the APK channel entry or manifest meta-data.
 */
package com.dalvolin.pay2;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.telephony.TelephonyManager;

import com.ralvinex.utils.MacAddressUtils;
import com.ralvinex.utils.StringUtils;

public class SessionStore {

	public static String getUid(Context context) {
		return getPref(context, "uid", "");
	}
	
	/**
	 * Tries the stored value first, then the telephony device id, then the MAC address; any
	 * exception yields "".
	 */
	public static String getImei(Context context) {
		if (context == null) {
			return "";
		}
		try {
			String imei = getPref(context, "imei", "");
			if (StringUtils.isEmpty(imei)) {
				TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				// May be null or empty, in which case the next check falls back to the MAC
				// address.
				imei = tm.getDeviceId();
			}
			if (StringUtils.isEmpty(imei)) {
				imei = getMacAddress(context);
			}
			return imei;
		} catch (Exception e) {
		}
		return "";
	}

	public static String getMacAddress(Context context) {
		String mac = getPref(context, "macaddr", "");
		if ("".equals(mac)) {
			mac = MacAddressUtils.getMacAddress(context);
		}
		return mac;
	}
 
	/**
	 * Tries the stored appid first, then the channel name from the APK, then the XOPENSDK_APPKEY
	 * integer from manifest meta-data.
	 */
	public static String getAppId(Context context) {
		SharedPreferences mPrefs = context.getSharedPreferences("com.xylogin.token", 0);
		String appId = getPref(context, "appid", "");
		if ("".equals(appId)) {
			try {
				appId = ChannelReader.getChannelName(context);
				if (StringUtils.isEmpty(appId)) {
					ApplicationInfo appInfo = context.getPackageManager()
							.getApplicationInfo(context.getPackageName(),
									PackageManager.GET_META_DATA);
					// getInt returns 0 for a missing key, giving "0". With null metaData, the channel
					// result is returned unchanged.
					if (appInfo.metaData != null) {
						appId = appInfo.metaData.getInt("XOPENSDK_APPKEY") + "";
					}
				}
			} catch (NameNotFoundException e) {
				e.printStackTrace();
			}
		}

		return appId;
	}

	/**
	 * Mode 0 is MODE_PRIVATE, and every reader here uses the same preferences file.
	 */
	private static String getPref(Context context, String key, String defValue) {
		SharedPreferences mPrefs = context
				.getSharedPreferences("com.xylogin.token", 0);
		return mPrefs.getString(key, defValue);
	}

	/**
	 * Defaults to "-1" when no id is stored, which PaySdk.checkParams treats as not logged in.
	 */
	public static String getResourceId(Context context) {
		SharedPreferences mPrefs = context
				.getSharedPreferences("com.xylogin.token", 0);
		String str = mPrefs.getString("resource_id", "-1");
		return str;
	}

	/**
	 * Returns the channel id from the APK entry, otherwise the qd_code meta-data integer, which is
	 * 0 when the key is absent; null metaData keeps the empty channel result.
	 */
	public static String getChannelCode(Context context) {
		try {
			String code = ChannelReader.getChannelId(context);
			if (StringUtils.isEmpty(code)) {
				ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
								context.getPackageName(), PackageManager.GET_META_DATA);
				if (appInfo.metaData != null) {
					code = String.valueOf(appInfo.metaData.getInt("qd_code"));
				}
			}
			return code;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}
	
	/**
	 * Defaults to true when the key is absent, but returns false for a null context or a failing
	 * read.
	 */
	public static boolean isEncrypted(Context context) {
		if (context == null) {
			return false;
		}
		try {
			SharedPreferences mPrefs = context.getSharedPreferences("com.xylogin.token", 0);
			return mPrefs.getBoolean("encry", true);
		} catch (Exception e) {
		}
		return false;
	}
}
