// Stand-in for the WeChat open SDK's pay request (obfuscated com.a.a.b.e.a), the fields the pay
// screen fills.
package com.a.a.b.e;

public class a {
    /** appid */
    public String c;
    /** partnerid */
    public String d;
    /** prepayid */
    public String e;
    /** noncestr */
    public String f;
    /** timestamp */
    public String g;
    /** package */
    public String h;
    /** sign */
    public String i;
}
