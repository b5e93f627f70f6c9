/*
 * Two null-tolerant string checks: emptiness and a mobile-number pattern.
 */
package com.ralvinex.utils;

import java.util.regex.Pattern;

public final class StringUtils {

    /**
     * Compiled once and anchored; matches() needs the whole string, so "12345678901" passes but
     * "+8612345678901" fails.
     */
    private static final Pattern PHONE_NUMBER = Pattern.compile("^1\\d{10}$");

    public static boolean isEmpty(String str) {
        // A string of only spaces does not count as empty here.
        return str == null || str.length() == 0;
    }

    /**
     * A mainland mobile number: 11 digits starting with 1.
     */
    public static boolean isPhoneNumberValid(String phone) {
        return phone != null && PHONE_NUMBER.matcher(phone).matches();
    }
}
