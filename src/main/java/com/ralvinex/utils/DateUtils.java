package com.ralvinex.utils;

import android.annotation.SuppressLint;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class DateUtils {
    @SuppressLint("SimpleDateFormat")
    private static final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private static boolean useSeconds = true;

    /**
     * Reads input as epoch seconds, or as milliseconds when useSeconds is false, and formats it
     * with pattern. For example, "1" becomes 1000 ms. A parse or pattern error returns "".
     */
    public static String formatTimestamp(String input, String pattern) {
        long ts;
        SimpleDateFormat sdf;
        try {
			ts = Long.parseLong(input);
			if(useSeconds) {
                ts = ts * 1000;
            }
			sdf = new SimpleDateFormat(pattern);
			return sdf.format(new Date(ts));
		} catch (Exception ex) {
			return "";
		}
    }
}
