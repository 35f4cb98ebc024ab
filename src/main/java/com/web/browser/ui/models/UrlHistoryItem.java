/*
 * Wraps a visited page as an address-bar suggestion. The title is shown, the URL is both the fill
 * text and the string form, and choosing it logs the URL-suggestion analytics event.
 */
package com.web.browser.ui.models;

import com.web.browser.managers.Analytics;
import com.web.browser.utils.AnalyticsEventKey;
import com.web.browser.utils.AnalyticsEventValue;

public class UrlHistoryItem extends SearchItem {
    public String url;
    public String title;
    public long time;
    private long rowId;

    public UrlHistoryItem(String title, String url, long time) {
        this.title = title;
        this.url = url;
        this.time = time;
    }

    /**
     * Only this constructor sets rowId; the other leaves it at 0.
     */
    public UrlHistoryItem(long rowId, String title, String url, long time) {
        this.rowId = rowId;
        this.title = title;
        this.url = url;
        this.time = time;
    }

    @Override
    public final String getUrl() {
        return url;
    }

    @Override
    public final String getTitle() {
        return title;
    }

    @Override
    public final String getFillText() {
        return url;
    }

    @Override
    public final void reportSelected(Analytics analytics) {
        analytics.logEvent(AnalyticsEventKey.ADDRESSBAR, AnalyticsEventValue.ADDR_SUGGEST_URL);
    }

    @Override
    public final String getSourceLabel() {
        return "url history";
    }

    /**
     * SearchItem's equals and hashCode use this, so entries with the same URL match even when
     * their titles or times differ.
     */
    @Override
    public String toString() {
        return url;
    }
}
