// Stand-in for the TouTiao analytics SDK's entry (obfuscated com.c.a.a.b.c): init, sessions and
// logging. Reports nothing.
package com.c.a.a.b;

import android.content.Context;

public class c {

    public static void a(f config) {
    }

    public static void a(boolean enable) {
    }

    public static void a(Context context) {
    }

    public static void b(Context context) {
    }

    public static void a(String message) {
    }
}
