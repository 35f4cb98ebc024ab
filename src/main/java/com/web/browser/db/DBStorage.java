/*
 * Contract for the browser's stored tabs, sessions, search history, URL history, bookmarks, top
 * sites, domain data and site permissions. Every call returns an rx Observable that carries its
 * result or count, not a plain value. Several calls take or emit ids as string arrays so that one
 * call's output can feed the next.
 */
package com.web.browser.db;

import com.web.browser.network.models.TopSiteItem;
import com.web.browser.ui.models.Bookmark;
import com.web.browser.ui.models.ComplexDomainDataItem;
import com.web.browser.ui.models.DomainDataItem;
import com.web.browser.ui.models.HistoryItem;
import com.web.browser.ui.models.Session;
import com.web.browser.ui.models.TabDataItem;
import com.web.browser.ui.models.UrlHistoryItem;

import java.util.List;

import rx.Observable;

public interface DBStorage {
    /**
     * Deletes the tabs of the given sessions. Session ids are passed as strings, the same form
     * removeOldestSessions emits, so results can be chained without conversion.
     */
    Observable<Integer> deleteTabsBySessionIds(String[] sessionIds);

    Observable<Integer> deleteTabById(long id);

    Observable<Integer> deleteAllTabs();

    Observable<TabDataItem> insertTab(TabDataItem item);

    Observable<Integer> updateTab(TabDataItem item);

    Observable<Session> insertSession(Session session);

    Observable<Session> mergeSession(long sessionId);

    Observable<Session> getCurrentSession();

    Observable<Integer> getSessionCount();

    /**
     * Emits the removed session ids as strings, the same type that getTabIdsBySessionIds and
     * deleteTabsBySessionIds accept.
     */
    Observable<String[]> removeOldestSessions(int limit);

    Observable<Boolean> removeOrphanSessions();

    /**
     * Maps string session ids to the string ids of the tabs that belong to them.
     */
    Observable<String[]> getTabIdsBySessionIds(String[] sessionIds);

    /**
     * Emits a count of affected rows, whereas updateHistoryItem emits a HistoryItem.
     */
    Observable<Integer> updateExistingHistoryItem(HistoryItem item);

    Observable<HistoryItem> updateHistoryItem(HistoryItem item);

    Observable<Integer> getHistoryCount();

    Observable<Integer> trimHistory(int limit);

    Observable<Boolean> clearHistory();

    Observable<Boolean> clearPermissions();

    /**
     * Takes a whole list of SitePermission entries at once. savePermissions below takes one
     * domain, its domainKey, and a single status for all the given permission ids.
     */
    Observable<Boolean> saveSitePermissions(List<SitePermission> permissions);

    Observable<Boolean> deletePermissions(String domain, int[] permissionIds);

    Observable<Boolean> increaseDomainFrequency(String url);

    Observable<Boolean> savePermissions(String domain, long domainKey,
                                        int[] permissions, int status);

    Observable<List<HistoryItem>> searchHistory(String pattern);

    Observable<List<Bookmark>> getBookmarksByUrl(String url);

    Observable<UrlHistoryItem> updateUrlHistoryItem(final UrlHistoryItem urlHistoryItem);

    Observable<List<UrlHistoryItem>> getUrlHistory(final String searchText);

    Observable<Integer> getUrlHistoryCount();

    Observable<Integer> trimUrlHistory(int limit);

    Observable<Bookmark> insertBookmark(Bookmark bookmark);

    Observable<Integer> deleteBookmark(Bookmark bookmark);

    Observable<Integer> updateBookmark(Bookmark bookmark);

    Observable<List<TopSiteItem>> loadDefaultTopSites();

    Observable<List<TopSiteItem>> saveTopSites(final List<TopSiteItem> items);

    /**
     * Emits ComplexDomainDataItem values, while updateDomainData writes one DomainDataItem, a
     * different type.
     */
    Observable<List<ComplexDomainDataItem>> getComplexDomainData();

    Observable<Boolean> updateDomainData(DomainDataItem domainDataItem);

    Observable<List<Bookmark>> getBookmarks();

    Observable<List<SitePermission>> getSitePermissions();
}
