/*
 * Label item with an empty label whose state lives in the two flags and the bookmark. All three
 * are set by the constructor and are public, so they can be updated afterwards.
 */
package com.web.browser.ui.models;

import com.web.browser.ui.adapters.HomeSubMenuAdapter;

/**
 * The home menu's navigation row: back, forward, refresh and the bookmark star of the current
 * page. bookmark is null while the page is not bookmarked.
 */
public class NavigationAdapterItem extends BaseAdapterLabelItem<HomeSubMenuAdapter.Type> {
    public boolean canGoBack;
    public boolean canGoForward;
    public Bookmark bookmark;

    public NavigationAdapterItem(HomeSubMenuAdapter.Type type, boolean canGoBack, boolean canGoForward, Bookmark bookmark) {
        super("", type);
        this.canGoBack = canGoBack;
        this.canGoForward = canGoForward;
        this.bookmark = bookmark;
    }
}
