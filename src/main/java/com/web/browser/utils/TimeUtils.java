/*
 * Formats and parses times with a new SimpleDateFormat on each call, so no formatter is shared
 * between threads, and picks the base time that the affiliate id uses. Every pattern uses
 * Locale.US, so digits and English day and month names do not depend on the device language.
 */
package com.web.browser.utils;

import com.web.browser.managers.Preferences;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Time helpers. Every time value is in milliseconds since the epoch unless the name says otherwise.
 */
public class TimeUtils {

    private static final String LOG_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /** Format of HTTP Date headers, e.g. "Sun, 06 Nov 1994 08:49:37 GMT". */
    private static final String RFC_1123_FORMAT = "EEE, dd MMM yyyy HH:mm:ss zzz";

    private static final String TIMESTAMP_FORMAT = "yyyyMMdd_HHmmss";

    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    /** Local date and time of a millisecond time, as in "2017-03-21 14:05:09". */
    public static String formatTime(long time) {
        return new SimpleDateFormat(LOG_TIME_FORMAT, Locale.US).format(new Date(time));
    }

    /** A duration in milliseconds as seconds with three decimals, as in "1.250". */
    public static String formatSeconds(long durationMillis) {
        // Example: 1250 ms gives 1.25, which prints as "1.250"; 5 ms gives "0.005".
        return String.format(Locale.US, "%.3f", durationMillis / 1000d);
    }

    /** Parses an HTTP (RFC 1123) date into milliseconds. */
    public static long parseTime(String date) throws ParseException {
        if (date == null) {
            // Null is turned into a ParseException, so callers handle a single exception type.
            throw new ParseException("No date", 0);
        }
        SimpleDateFormat format = new SimpleDateFormat(RFC_1123_FORMAT, Locale.US);
        // Sets the formatter's calendar to GMT, the zone HTTP dates are written in.
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.parse(date).getTime();
    }

    public static long hoursToMillis(int hours) {
        // Example: 2 hours gives 7,200,000.
        return TimeUnit.HOURS.toMillis(hours);
    }

    /**
     * The time the affiliate id is computed from: the server time stored from the first config
     * response, else the install time, else now.
     */
    public static long getAffiliateBaseTime(Preferences preferences) {
        if (preferences.hasServerTime()) {
            return preferences.getServerTime();
        }
        long installTime = DeviceUtils.getInstallTime();
        // An install time of 0 is treated as unknown and falls through to the current time.
        return installTime != 0 ? installTime : getCurrentTime();
    }

    /** Local time for file names, as in "20170321_140509". */
    public static String getTimestamp() {
        // Uses the device's local time zone, unlike parseTime.
        return new SimpleDateFormat(TIMESTAMP_FORMAT, Locale.US).format(new Date());
    }
}
