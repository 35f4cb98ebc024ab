/*
 * Flags that choose which differences urlsMatch ignores when comparing two URLs; allParams holds
 * all three.
 */
package com.web.browser.utils;

import java.util.EnumSet;

public enum UrlCompareParam {
    IGNORE_URL_SHEME,
    IGNORE_TRAILING_SLASH,
    IGNORE_WWW;

    public static final EnumSet<UrlCompareParam> allParams = EnumSet.allOf(UrlCompareParam.class);
}
