// Stand-in for the TouTiao analytics SDK's init config builder (obfuscated com.c.a.a.b.f).
package com.c.a.a.b;

import android.content.Context;

public class f {

    private final Context context;
    private String appName;
    private String channel;
    private int appId;

    private f(Context context) {
        this.context = context;
    }

    public static f a(Context context) {
        return new f(context);
    }

    public f a(String appName) {
        this.appName = appName;
        return this;
    }

    public f b(String channel) {
        this.channel = channel;
        return this;
    }

    public f a(int appId) {
        this.appId = appId;
        return this;
    }

    /** The build step. */
    public f a() {
        return this;
    }
}
