/*
 * Reports the screen size in pixels from the current display metrics, and the system bar heights
 * by looking up the platform's own dimension resources by name.
 */
package com.ralvinex.utils;

import android.content.Context;
import android.content.res.Resources;

public final class ScreenUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getStatusBarHeight(Context context) {
        // 0 when the platform defines no such dimen.
        return getSystemDimension(context, "status_bar_height");
    }

    public static int getNavigationBarHeight(Context context) {
        return getSystemDimension(context, "navigation_bar_height");
    }

    /**
     * Reads an android dimen in pixels; 0 when the system does not define it.
     */
    public static int getSystemDimension(Context context, String name) {
        Resources res = context.getResources();
        // Looks in the "android" package, not the app's, so the value is the system's own.
        int id = res.getIdentifier(name, "dimen", "android");
        // getIdentifier gives 0 for an unknown name, and reading id 0 would throw, so the id is
        // checked first.
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
