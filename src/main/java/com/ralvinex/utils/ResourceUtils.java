package com.ralvinex.utils;

import android.content.Context;

public final class ResourceUtils {
    /**
     * Looks a resource up by type and name in the app's own package; 0 when there is none.
     */
    public static int getResId(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
