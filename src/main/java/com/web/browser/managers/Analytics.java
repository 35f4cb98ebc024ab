/*
 * Declares the analytics calls: plain events, events carrying an extra suffix string, and
 * reloading of the reaction level.
 */
package com.web.browser.managers;

import com.web.browser.utils.AnalyticsEventKey;
import com.web.browser.utils.AnalyticsEventValue;

/**
 * Analytics events of the app; implemented by AnalyticsManager.
 */
public interface Analytics {

    void logEvent(AnalyticsEventKey category, AnalyticsEventValue event);

    void logEventWithSuffix(AnalyticsEventKey category, AnalyticsEventValue event, String suffix);

    void reloadReactionLevel();
}
