/*
 * Keeps a process-wide set of Activity classes behind a lazily created singleton. register adds a
 * class once, and isRegistered answers whether a given Context's runtime class is among them. The
 * list is static and created only inside getInstance.
 */
package com.velraria.util;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class ActivityRegistry {
    private static ActivityRegistry instance;
    private static List<Class<? extends Activity>> activities;

    private ActivityRegistry() {
    }

    public static ActivityRegistry getInstance() {
        if (instance == null) {
            instance = new ActivityRegistry();
        }
        if (activities == null) {
            activities = new ArrayList<Class<? extends Activity>>();
        }
        return instance;
    }

    public synchronized boolean isRegistered(Context context) {
        if (context == null) {
            return false;
        }
        // Compares the exact runtime class, so a subclass of a registered Activity does not match.
        return activities != null ? activities.contains(context.getClass())
                : false;
    }

    /**
     * Relies on getInstance having run first, because that is where the list is created; register
     * and isRegistered share one monitor on the singleton.
     */
    public synchronized void register(Class<? extends Activity> klass) {
        if (activities.contains(klass)) {
            return;
        }
        activities.add(klass);
    }
}
