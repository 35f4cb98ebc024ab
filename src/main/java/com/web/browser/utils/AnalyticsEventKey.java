package com.web.browser.utils;

/**
 * List of all used Analytics categories
 */
public enum AnalyticsEventKey {
    /**
     * Passed as the category argument of Analytics.logEvent calls, paired with an
     * AnalyticsEventValue.
     */
    INSTALL,
    DEF_BRW,
    UPDATE_DIALOG,
    ADBLOCK,
    HOMEPAGE,
    TABS,
    MAIN_MENU,
    HISTORY,
    MISC,
    BOOKMARKS,
    SEARCH,
    CONTENT,
    ADDRESSBAR,
    APP_LAUNCH,
    REPORT,
    SETTINGS,
    PUSH_NOTIF
}
