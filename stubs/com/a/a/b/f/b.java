// Stand-in for the WeChat open SDK's API factory (obfuscated com.a.a.b.f.b).
package com.a.a.b.f;

import android.content.Context;

public class b {

    public static a a(Context context, String appId) {
        return new a();
    }
}
