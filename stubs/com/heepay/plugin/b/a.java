// Stand-in for the Heepay (汇付宝) pay plugin entry (obfuscated com.heepay.plugin.b.a). It never
// pays: the payment is not started.
package com.heepay.plugin.b;

import android.app.Activity;

public class a {

    public static void a(Activity activity, String token) {
    }
}
