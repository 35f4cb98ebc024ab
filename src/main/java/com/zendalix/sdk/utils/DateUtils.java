/*
 * Writes and reads timestamps in one fixed pattern with a numeric zone offset, so a stored value
 * parses back to the same instant in any time zone. daysSince measures from such a date to now.
 */
package com.zendalix.sdk.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The form in which the SDK stores its timestamps, and the day counts the message limits use.
 */
public class DateUtils {

    private static final String FORMAT = "yyyy-MM-dd HH:mm:ss Z";
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    public static String format(Date date) {
        return new SimpleDateFormat(FORMAT, Locale.US).format(date);
    }

    /**
     * The stored timestamp, or null when it is missing or not in the SDK's form.
     */
    public static Date parse(String date) {
        try {
            return new SimpleDateFormat(FORMAT, Locale.US).parse(date);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Whole days passed since the date.
     */
    public static int daysSince(Date date) {
        // Integer division drops partial days: 36 hours gives 1 and 23 hours gives 0. A date in
        // the future gives 0 or a negative count.
        return (int) ((System.currentTimeMillis() - date.getTime()) / DAY_MILLIS);
    }
}
