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

/**
 * Asynchronous storage for tabs, sessions, history, bookmarks, permissions, images, top sites and
 * domain data. Every call returns an Observable that emits the result or an affected-row count.
 */
public interface DBStorage {
    Observable<Boolean> hasTabs();

    /**
     * Ids are passed as strings, the same form removeOldestSessions and getTabIdsBySessionIds
     * emit, so results can be chained without conversion.
     */
    Observable<Integer> deleteTabsByIds(String[] ids);

    Observable<Integer> deleteTab(TabDataItem item);

    Observable<Integer> deleteTabById(long id);

    Observable<Integer> deleteAllTabs();

    Observable<TabDataItem> updateTab(TabDataItem item);

    Observable<Session> updateSession(Session session);

    Observable<Session> getSession(long sessionId);

    Observable<Session> getCurrentSession();

    Observable<Integer> trimSessions(int limit);

    Observable<String[]> removeOldestSessions(int limit);

    Observable<Boolean> removeOrphanSessions();

    Observable<Boolean> hasSessions();

    Observable<Integer> removeSessionsLimit(int limit);

    /**
     * Takes session ids and emits the ids of their tabs, both as string arrays.
     */
    Observable<String[]> getTabIdsBySessionIds(String[] sessionIds);

    Observable<Integer> deleteHistoryItem(HistoryItem item);

    Observable<HistoryItem> updateHistoryItem(HistoryItem item);

    Observable<Integer> clearHistory();

    Observable<Integer> clearBookmarks();

    Observable<Boolean> saveSitePermissions(List<SitePermission> permissions);

    Observable<Boolean> updatePermissions(String origin, int[] permissionsData);

    Observable<Boolean> deleteFile(String file);

    Observable<Boolean> insertTabSession(String key, long currentTime,
                                         int[] intKeys, int scrollY);

    Observable<List<HistoryItem>> searchHistory(String pattern);

    Observable<List<Bookmark>> searchBookmarks(String pattern);

    Observable<UrlHistoryItem> updateUrlHistoryItem(final UrlHistoryItem urlHistoryItem);

    Observable<List<UrlHistoryItem>> getUrlHistory(final String url);

    Observable<Integer> clearImages();

    Observable<Bookmark> insertBookmark(Bookmark bookmark);

    Observable<Integer> deleteBookmark(Bookmark bookmark);

    Observable<List<TopSiteItem>> getTopSites();

    Observable<List<TopSiteItem>> saveTopSites(final List<TopSiteItem> items);

    Observable<List<ComplexDomainDataItem>> getComplexDomainData();

    Observable<Boolean> updateDomainData(DomainDataItem domainDataItem);

    Observable<List<Bookmark>> getBookmarks();

    Observable<List<SitePermission>> getSitePermissions();
}
