/*
 * Converts dp to pixels and caches the display density on first use.
 */
package com.dalvolin.pay2;

import android.content.Context;
import android.util.DisplayMetrics;

public final class DensityUtil {
	static float density = 0;
	static int screenWidth = 0;
	static int screenHeight = 0;

	public static int dpToPx(Context context, float dpValue) {
		if (density == 0) {
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			density = dm.density;
		}
		// Adds 0.5 to round to the nearest pixel; for example, 25 dp at density 1.5 gives
		// (int)(38.0) = 38.
		return (int) (dpValue * density + 0.5f);
	}
	
}
