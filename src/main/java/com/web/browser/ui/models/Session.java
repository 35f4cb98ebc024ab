/*
 * Holds a session's id, tab list, start time and two page counters. Neither constructor takes the
 * counters, so they start at 0 through Java field defaults.
 */
package com.web.browser.ui.models;

import java.util.ArrayList;
import java.util.List;

/**
 * A browsing session: one is stored per app start, and its tabs are the open tabs. The page
 * counters are kept in memory for the problem report only.
 */
public class Session {
    public long id;
    /**
     * Never null; the tabs screen and the tabs manager share this list.
     */
    public List<TabDataItem> tabs;
    public long createTime;
    public int pagesOk;
    public int pagesFailed;

    /**
     * A new session that is not stored yet, so its id is -1 and it has no tabs.
     */
    public Session(long createTime) {
        this(-1L, new ArrayList<>(), createTime);
    }

    /**
     * The given list is stored, not copied, so changes made by any holder of it show here. Callers
     * must pass a non-null list to keep the rule on tabs.
     */
    public Session(long id, List<TabDataItem> tabs, long createTime) {
        this.id = id;
        this.tabs = tabs;
        this.createTime = createTime;
    }
}
