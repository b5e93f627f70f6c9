// Stand-in for the WeChat open SDK's API handle (obfuscated com.a.a.b.f.a). It never pays: a pay
// request is not sent.
package com.a.a.b.f;

public class a {

    /** Sends a pay request; false = not sent. */
    public boolean a(com.a.a.b.e.a request) {
        return false;
    }
}
