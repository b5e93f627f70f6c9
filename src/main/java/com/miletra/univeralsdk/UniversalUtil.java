/*
 * Static helpers for the Unity bridge and for app info. One sends a map as JSON to a fixed Unity
 * object and method; the others read total memory and manifest values, and return 0 or "" on
 * failure instead of throwing.
 */
package com.miletra.univeralsdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Map;

import org.json.JSONObject;

/**
 * 通用工具: 向Unity发消息, 读取内存/meta-data/应用名
 */
public class UniversalUtil {
	private static final String UNITY_OBJECT = "H2EngineSDK";
	private static final String UNITY_METHOD = "HandleAndroidMessage";

	public static boolean hasGoToSetting = false;

	/** 立即序列化, 调用方随后会复用并清空map */
	public static void sendMessageToUnity(Map<String, Object> msg) {
		// UnitySendMessage takes a string, so the map goes as JSON text to
		// H2EngineSDK.HandleAndroidMessage.
		UnityPlayer.UnitySendMessage(UNITY_OBJECT, UNITY_METHOD, new JSONObject(msg).toString());
	}

	/** 总内存(kB), 读取失败返回0 */
	public static long getMemTotal() {
		try (BufferedReader br = new BufferedReader(new FileReader("/proc/meminfo"))) {
			String line;
			while ((line = br.readLine()) != null) {
				if (line.startsWith("MemTotal:")) {
					// Keeps only the digits of a line such as "MemTotal:  3891234 kB", which gives
					// 3891234.
					return Long.parseLong(line.replaceAll("[^0-9]", ""));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	private static ApplicationInfo appInfo(Context context) throws PackageManager.NameNotFoundException {
		return context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
	}

	public static String getMetaString(Context context, String key) {
		try {
			// metaData is null when the manifest declares none; the resulting exception is caught
			// and gives "". Values that are not strings, such as an integer 5, come back as "5".
			Object value = appInfo(context).metaData.get(key);
			return value == null ? "" : String.valueOf(value);
		} catch (Exception e) {
			return "";
		}
	}

	public static String getAppName(Context context) {
		try {
			PackageManager pm = context.getPackageManager();
			return pm.getApplicationLabel(appInfo(context)).toString();
		} catch (Exception e) {
			return "";
		}
	}
}
