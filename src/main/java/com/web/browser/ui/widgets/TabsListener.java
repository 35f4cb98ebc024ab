/*
 * Callbacks about the set of tabs and about individual tabs, by id.
 */
package com.web.browser.ui.widgets;

public interface TabsListener {
    void onTabsChanged();
    void onTabScreenshotSaved(long tabId);
    void onTabUpdated(long tabId, int updateType);
}
