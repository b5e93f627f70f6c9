/*
 * Checks for a screen notch through three device-specific probes and pads a container away from it
 * according to rotation. Each probe returns false when it is missing or fails, and the two
 * reflective probes also log a warning. The caller passes the result and a type code to
 * onConfigurationChanged, which asks getNotchHeight for the size in pixels.
 */
package com.miletra.univeralsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.TypedValue;
import android.view.Surface;
import android.view.View;

import com.ralvinex.utils.ScreenUtils;

import java.lang.reflect.Method;

/**
 * 刘海屏检测与适配(vivo/OPPO/小米)
 */
public class NotchPhoneUtil {
	private static final String TAG = "NotchPhoneUtil";

	public static String getDeviceBrand() {
		return Build.BRAND;
	}

	public static boolean HasNotchVivo(Context context) {
		try {
			Class<?> c = context.getClassLoader().loadClass("android.util.FtFeature");
			Method m = c.getMethod("isFeatureSupport", int.class);
			// The method is static, so the Class object passed as the receiver is ignored.
			return (Boolean) m.invoke(c, 0x20);
		} catch (Exception e) {
			LogUtil.w(TAG, "HasNotchVivo: " + e);
			return false;
		}
	}

	public static boolean HasNotchOPPO(Context context) {
		return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
	}

	public static boolean HasNotchXiaoMi() {
		try {
			Class<?> c = Class.forName("android.os.SystemProperties");
			Method m = c.getMethod("getInt", String.class, int.class);
			// A property the device lacks reads as the default 0, so only the value 1 counts as a
			// notch.
			return (Integer) m.invoke(c, "ro.miui.notch", 0) == 1;
		} catch (Exception e) {
			LogUtil.w(TAG, "HasNotchXiaoMi: " + e);
			return false;
		}
	}

	/** 按屏幕方向在刘海一侧留出刘海高度的内边距 */
	public static void onConfigurationChanged(Activity activity, boolean isNotch, int type, View container) {
		if (!isNotch) {
			// setPadding sets all four sides, so every call also clears the padding left by an
			// earlier rotation.
			container.setPadding(0, 0, 0, 0);
			return;
		}
		int h = getNotchHeight(activity, type);
		// ROTATION_90 pads the left edge, ROTATION_270 the right edge, and any other rotation the
		// top.
		switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
			case Surface.ROTATION_90:
				container.setPadding(h, 0, 0, 0);
				break;
			case Surface.ROTATION_270:
				container.setPadding(0, 0, h, 0);
				break;
			default:
				container.setPadding(0, h, 0, 0);
				break;
		}
	}

	private static int getNotchHeight(Context context, int type) {
		if (type == 1) {
			// Type 1 converts 27 dp to pixels, for example 81 px at density 3.0. Type 3 is a fixed
			// 80 px.
			return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 27, context.getResources().getDisplayMetrics());
		}
		if (type == 3) {
			return 80;
		}
		return type == 4 ? ScreenUtils.getSystemDimension(context, "notch_height") : ScreenUtils.getStatusBarHeight(context);
	}
}
