/*
 * Base for address-bar suggestions: subclasses supply the display text, fill text, source label
 * and analytics event, and equality comes from each subclass's toString.
 */
package com.web.browser.ui.models;

import android.text.TextUtils;

import com.web.browser.managers.Analytics;

public abstract class SearchItem {

    /**
     * Any object with the same toString text counts as equal, even one of another subclass, such
     * as a history query "news" and a feed suggestion "news".
     */
    @Override
    public boolean equals(Object other) {
        return other == this || other != null && TextUtils.equals(other.toString(), toString());
    }

    /** Equal items, equal by their text, hash alike. */
    @Override
    public int hashCode() {
        String text = toString();
        return text == null ? 0 : text.hashCode();
    }

    public abstract String getUrl();

    public abstract String getTitle();

    public abstract String getFillText();

    public abstract void reportSelected(Analytics analytics);

    public abstract String getSourceLabel();
}
