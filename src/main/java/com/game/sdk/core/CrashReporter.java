/*
 * Gates calls into the com.c.a.a.b.c and com.c.a.a.e.b classes behind one static enabled flag.
 * initialize sets the flag, and every other method forwards only while it is true, so calls made
 * before a successful initialize do nothing.
 */
package com.game.sdk.core;

import android.content.Context;
import android.text.TextUtils;

import com.c.a.a.b.f;

public class CrashReporter {

    public static boolean enabled = false;

    public static void initialize(Context ctx, String appId, String appKey, String channel) {
        int id = 0;

        try {
            id = Integer.parseInt(appId);
        } catch (Exception err) {
            // an unparsable id leaves reporting disabled
        }

        // All three conditions must hold: an appId of "0", an empty appKey or an empty channel
        // each sets enabled to false.
        if (id != 0 && !TextUtils.isEmpty(appKey) && !TextUtils.isEmpty(channel)) {
            com.c.a.a.b.c
                    .a(f.a(ctx.getApplicationContext())
                            .a(appKey)
                            .b(channel)
                            .a(id)
                            .a());

            enabled = true;
        } else {
            // Initializing again with bad arguments switches off an earlier enabled state.
            enabled = false;
        }
    }

    public static void logMessage(String message) {
        if (CrashReporter.enabled) {
            com.c.a.a.b.c.a(message);
        }
    }

    public static void startSession(Context ctx) {
        if (CrashReporter.enabled) {
            com.c.a.a.b.c.a(ctx);
        }
    }

    public static void endSession(Context ctx) {
        if (CrashReporter.enabled) {
            com.c.a.a.b.c.b(ctx);
        }
    }

    public static void logEvent(String eventId) {
        if (CrashReporter.enabled) {
            com.c.a.a.e.b.a(eventId, true);
        }
    }
}
