/*
 * Wraps a past search query as an address-bar suggestion. The query is the title, the fill text
 * and the string form, no URL is returned, and choosing it logs the search-suggestion analytics
 * event.
 */
package com.web.browser.ui.models;

import com.web.browser.managers.Analytics;
import com.web.browser.utils.AnalyticsEventKey;
import com.web.browser.utils.AnalyticsEventValue;

public class HistoryItem extends SearchItem {
    public String query;
    public long time;
    private long rowId;

    public HistoryItem(String query, long time) {
        this.query = query;
        this.time = time;
    }

    /**
     * Only this constructor sets rowId; the other leaves it at 0.
     */
    public HistoryItem(long rowId, String query, long time) {
        this.rowId = rowId;
        this.query = query;
        this.time = time;
    }

    @SuppressWarnings("SameReturnValue")
    @Override
    public final String getUrl() {
        return null;
    }

    @Override
    public final String getTitle() {
        return query;
    }

    @Override
    public final String getFillText() {
        return query;
    }

    @Override
    public final void reportSelected(Analytics analytics) {
        analytics.logEvent(AnalyticsEventKey.ADDRESSBAR, AnalyticsEventValue.ADDR_SUGGEST_SEARCH);
    }

    @Override
    public final String getSourceLabel() {
        return "search history";
    }

    /**
     * SearchItem builds equals and hashCode from this text, so two entries with the same query
     * match whatever their time or rowId.
     */
    @Override
    public String toString() {
        return query;
    }
}
