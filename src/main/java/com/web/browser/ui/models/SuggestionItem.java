/*
 * Holds one suggestion text as an address-bar entry. The text is the title, the fill text and the
 * string form, no URL is returned, and selection logs the feed-suggestion analytics event.
 */
package com.web.browser.ui.models;

import com.web.browser.managers.Analytics;
import com.web.browser.utils.AnalyticsEventKey;
import com.web.browser.utils.AnalyticsEventValue;

public class SuggestionItem extends SearchItem {
    private String text;

    public SuggestionItem(String text) {
        this.text = text;
    }

    @SuppressWarnings("SameReturnValue")
    @Override
    public final String getUrl() {
        return null;
    }

    @Override
    public final String getTitle() {
        return text;
    }

    @Override
    public final String getFillText() {
        return text;
    }

    @Override
    public final void reportSelected(Analytics analytics) {
        analytics.logEvent(AnalyticsEventKey.ADDRESSBAR, AnalyticsEventValue.ADDR_SUGGEST_FEED);
    }

    @Override
    public final String getSourceLabel() {
        return "search feed";
    }

    /**
     * SearchItem's equality uses this, so a suggestion equals any item whose toString gives the
     * same text.
     */
    @Override
    public String toString() {
        return text;
    }
}
