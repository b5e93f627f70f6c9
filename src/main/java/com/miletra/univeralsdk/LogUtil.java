/*
 * Routes the i and w log calls through one static switch that init sets; logging stays on until
 * init turns it off.
 */
package com.miletra.univeralsdk;

import android.content.Context;
import android.util.Log;

/**
 * 日志工具, 可整体关闭
 */
public class LogUtil {
	private static boolean s_Enabled = true;

	public static void init(Context context, boolean enabled) {
		s_Enabled = enabled;
	}

	public static void i(String tag, String msg) {
		if (s_Enabled) Log.i(tag, msg);
	}

	public static void w(String tag, String msg) {
		if (s_Enabled) Log.w(tag, msg);
	}
}
