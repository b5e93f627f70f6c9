/*
 * Lazy singleton that keeps at most one FloatView in a static field. show returns early for
 * contexts registered in ActivityRegistry. Otherwise it hides and drops any existing view, then
 * creates and shows a new one for the given context. hide hides the current view but keeps the
 * reference, and both methods lock on the instance.
 */
package com.ralvinex.utils;

import android.content.Context;

import com.velraria.util.ActivityRegistry;

public final class FloatWindowManager {
    private static FloatView floatView;
    private static FloatWindowManager instance;
    
    private FloatWindowManager() {
    }

    public static FloatWindowManager getInstance() {
        if (instance == null) {
            instance = new FloatWindowManager();
        }
        return instance;
    }
    
    public final synchronized void show(Context context) {
        if (ActivityRegistry.getInstance().isRegistered(context)) {
            return;
        }
        if (floatView != null) {
            floatView.hide();
            // The old view is hidden before the reference moves, so it does not stay on screen
            // once a new one replaces it.
            floatView = null;
        }
        floatView = new FloatView(context);
        floatView.show();
    }
    
    public final synchronized void hide() {
        FloatView fv = floatView;
        if (fv == null) {
            return;
        }
        fv.hide();
    }
}
