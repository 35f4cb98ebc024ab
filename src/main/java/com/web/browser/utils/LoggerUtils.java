/*
 * Formats text for log lines.
 */
package com.web.browser.utils;

/**
 * Helpers for building log messages.
 */
public class LoggerUtils {

    /** Prefix of log messages about one tab, as in "[tab:12] ". */
    public static String getTabPrefix(long tabId) {
        return "[tab:" + tabId + "] ";
    }

    /** A value as it is shown in a log line: "null" for null, line breaks and tabs as spaces. */
    public static String formatForLog(String value) {
        // A run of tabs and line breaks collapses into one space, so "a\r\n\tb" becomes "a b" and
        // each value stays on one log line.
        return value == null ? "null" : value.replaceAll("[\\t\\r\\n]+", " ");
    }
}
