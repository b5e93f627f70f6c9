// Stand-in for the TouTiao analytics SDK's init config builder (obfuscated com.c.a.a.b.f).
package com.c.a.a.b;

import android.content.Context;

public class f {

    public static f a(Context context) {
        return new f();
    }

    public f a(String appName) {
        return this;
    }

    public f b(String channel) {
        return this;
    }

    public f a(int appId) {
        return this;
    }

    /** The build step. */
    public f a() {
        return this;
    }
}
