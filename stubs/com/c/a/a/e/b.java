// Stand-in for the TouTiao analytics SDK's game events (obfuscated com.c.a.a.e.b). Reports nothing.
package com.c.a.a.e;

public class b {

    /** An event with a success flag. */
    public static void a(String event, boolean success) {
    }

    /** A purchase: type, name, id, count, channel, currency, success, amount. */
    public static void a(String type, String name, String id, int num, String channel, String currency,
            boolean success, int amount) {
    }
}
