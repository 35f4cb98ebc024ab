/*
 * Caches up to ten tabs by recency and tears down the web view of each tab that leaves the cache,
 * whether it is evicted, removed or replaced.
 */
package com.web.browser.managers;

import android.util.LruCache;

import com.web.browser.ui.widgets.Tab;

public class TabViewCacheManager extends LruCache {
    public TabViewCacheManager() {
        super(10);
    }

    @Override
    protected void entryRemoved(boolean evicted, Object key, Object oldValue, Object newValue) {
        super.entryRemoved(evicted, key, oldValue, newValue);
        Logger.debug("Remove Tab from LRU cache tab title:" + ((Tab) oldValue).getTitle() + " tabId:" + ((Tab) oldValue).tabId, "TAB", Logger.Level.DETAILS);

        // Every value must be a Tab, or these casts throw.
        Tab tab = (Tab) oldValue;
        tab.pauseWebView();
        tab.destroyWebView();
    }
}
