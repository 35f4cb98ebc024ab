/*
 * Implements the browser's storage interface on one SQLite database, handing table-specific SQL to
 * per-table helper classes and running most operations through executeOperation. Each such
 * operation returns an Observable that does its work only when subscribed, on the io scheduler. It
 * then emits one result and completes, or logs the failure and emits nothing. onCreate builds
 * every table at the current schema and seeds default top sites, while onUpgrade walks an older
 * database forward step by step, and a stored app version can override the reported schema
 * version. The helper instances are created once in the constructor and reused for the non-static
 * calls.
 */
package com.web.browser.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.web.browser.managers.Logger;
import com.web.browser.managers.Preferences;
import com.web.browser.network.models.TopSiteItem;
import com.web.browser.ui.models.Bookmark;
import com.web.browser.ui.models.ComplexDomainDataItem;
import com.web.browser.ui.models.DomainDataItem;
import com.web.browser.ui.models.HistoryItem;
import com.web.browser.ui.models.Session;
import com.web.browser.ui.models.TabDataItem;
import com.web.browser.ui.models.UrlHistoryItem;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

public class BaseDBHelper extends BaseSQLiteHelper implements DBStorage {

    private TopSitesDBHelper topSitesHelper ;
    private TabsDBHelper tabsHelper;
    private UrlHistoryDBHelper urlHistoryHelper;
    private HistoryDBHelper historyHelper;
    SessionDBHelper sessionHelper;
    private BookmarksDBHelper bookmarksHelper;
    private ImagesDBHelper imagesHelper;
    private WebPermissionsDBHelper webPermissionsHelper;

    /**
     * Read only in onUpgrade, where the last tracked app version can override the schema version
     * SQLite reports.
     */
    private Preferences preferences;

    public BaseDBHelper(Context context, Preferences preferences) {
        super(context);
        this.preferences = preferences;

        topSitesHelper= new TopSitesDBHelper();
        tabsHelper = new TabsDBHelper();
        urlHistoryHelper = new UrlHistoryDBHelper();
        historyHelper = new HistoryDBHelper();
        sessionHelper = new SessionDBHelper();
        bookmarksHelper = new BookmarksDBHelper();
        imagesHelper = new ImagesDBHelper();
        webPermissionsHelper = new WebPermissionsDBHelper();
    }

    /**
     * Runs only for a database that does not exist yet: it creates every table in its current form
     * and then seeds the default top sites. Seeding comes last so that every table exists before
     * the load touches any of them.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

        //Tables creation
        UrlHistoryDBHelper.createTable(sqLiteDatabase);
        HistoryDBHelper.createHistoryTable(sqLiteDatabase);
        TopSitesDBHelper.createTable(sqLiteDatabase);
        TabsDBHelper.createTabsTable(sqLiteDatabase);
        SessionDBHelper.createSessionTable(sqLiteDatabase);
        BookmarksDBHelper.createBookmarksTable(sqLiteDatabase);
        ImagesDBHelper.createImagesTable(sqLiteDatabase);
        WebPermissionsDBHelper.createTable(sqLiteDatabase);

        //Default Data
        topSitesHelper.loadTopSites(sqLiteDatabase, imagesHelper).subscribe();
    }

    /**
     * Blocks are cumulative, each applying one schema step newer than oldVersion, so a database at
     * version 4 runs the version 5 through 9 steps and skips the version 2 and 3 steps. Legacy
     * builders are used because later blocks extend what they create; for example, web permissions
     * are created without a domain key before version 6, and the version 8 step adds it.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

        Logger.debug("Upgrade DB oldVersion:" + oldVersion + ", newVersion:" + newVersion, "DB");

        // Installs last tracked as 3.4.10 - 3.4.15 are upgraded as from schema version 5
        String trackedVersion = preferences.getLastTrackedVersion();
        // Forcing oldVersion to 5 skips the version 2, 3 and 5 steps for these installs. For
        // example, a tracked 3.4.12 with a reported oldVersion of 1 runs only the version 6
        // through 9 steps.
        if (TextUtils.equals(trackedVersion, "3.4.10") || TextUtils.equals(trackedVersion, "3.4.11")
                || TextUtils.equals(trackedVersion, "3.4.12") || TextUtils.equals(trackedVersion, "3.4.13")
                || TextUtils.equals(trackedVersion, "3.4.14") || TextUtils.equals(trackedVersion, "3.4.15")) {
            oldVersion = 5;
        }
        if (oldVersion < 2) {
            BookmarksDBHelper.createBookmarksTableLegacy(sqLiteDatabase);
        }
        // The images table and the image id column are added before the default top sites are
        // cleared and reloaded, because the reload runs against the altered schema.
        if (oldVersion < 5) {
            //Images table
            ImagesDBHelper.createImagesTableLegacy(sqLiteDatabase);
            //TopSites data legacy
            TopSitesDBHelper.addImageIdColumn(sqLiteDatabase);
            TopSitesDBHelper.clearDefaultTopSites(sqLiteDatabase);
            topSitesHelper.loadTopSites(sqLiteDatabase, imagesHelper).subscribe();
        }
        if (oldVersion < 6) {
            //Web permissions
            WebPermissionsDBHelper.createTableWithoutDomainKey(sqLiteDatabase);
        }
        if (oldVersion < 7) {
            TabsDBHelper.addParentIdColumn(sqLiteDatabase);
        }
        if (oldVersion < 8) {
            WebPermissionsDBHelper.addDomainKeyColumn(sqLiteDatabase);
        }

        if (oldVersion < 9) {
            TabsDBHelper.addOriginalUrlColumn(sqLiteDatabase);
        }
        // The version 3 tab url fix reads and writes parent_id and original_url, so it runs only
        // once the version 7 and 9 blocks have added them.
        if (oldVersion < 3) {
            TabsDBHelper.fixTabUrls(sqLiteDatabase);
        }
    }

    /**
     * getWritableDatabase runs when saveTopSites is called, not inside the deferred operation, so
     * any open, create or upgrade work happens on the calling thread; the save itself still runs
     * on the io scheduler.
     */
    @Override
    public final Observable<List<TopSiteItem>> saveTopSites(final List<TopSiteItem> topSites) {
        final SQLiteDatabase database = getWritableDatabase();
        return executeOperation(() ->
                TopSitesDBHelper.saveDefaultTopSites(database, topSites));
    }

    /**
     * Not wrapped in executeOperation, so scheduling and error handling are whatever loadTopSites
     * provides, and the database is opened on the calling thread.
     */
    @Override
    public final Observable<List<TopSiteItem>> loadDefaultTopSites() {
        return topSitesHelper.loadTopSites(getWritableDatabase(), imagesHelper);
    }


    /**
     * Matches the row by concatenating item.id into the where clause. Emits true when at least one
     * row changed, and false when no row has that id.
     */
    @Override
    public final Observable<Boolean> updateDomainData(final DomainDataItem item) {
        return executeOperation(() -> getWritableDatabase()
                .update("browsing_history_domains", TopSitesDBHelper.createDomainValues(item.domain, item.url,
                        item.frequency, item.type, item.displayableType, item.imageId),
                "_id = " + item.id, null) > 0);
    }


    @Override
    public final Observable<List<ComplexDomainDataItem>> getComplexDomainData() {
        // A negative limit selects all rows
        return executeOperation(() -> selectTopDomains(-1));
    }

    /**
     * Joins each domain row to its image so the image uri travels with it; the left join keeps
     * domains without an image, leaving their uri column NULL. Only rows with displayable_type 0
     * are kept, highest frequency first, so frequencies 9, 5 and 2 come back in that order.
     */
    private List<ComplexDomainDataItem> selectTopDomains(int limit) {
        SQLiteDatabase database = getReadableDatabase();
        String limitClause = " LIMIT " + limit;
        Cursor cursor = database.rawQuery("SELECT browsing_history_domains._id, browsing_history_domains.domain, browsing_history_domains.url, browsing_history_domains.frequency, browsing_history_domains.type, browsing_history_domains.displayable_type, browsing_history_domains.image_id, images.uri FROM browsing_history_domains LEFT JOIN images ON browsing_history_domains.image_id = images._id WHERE displayable_type=0 ORDER BY frequency DESC"
                + limitClause, null);
        List<ComplexDomainDataItem> items;
        // A null cursor yields an empty list rather than null, so the caller always gets a list.
        if (cursor != null) {
            items = new ArrayList<>(cursor.getCount());
            if (cursor.moveToFirst()) {
                do {
                    DomainDataItem item = TopSitesDBHelper.domainFromCursor(cursor);
                    // domainFromCursor reads the domain columns, and the image uri is read
                    // separately by name because it comes from the joined images table.
                    items.add(new ComplexDomainDataItem(item, cursor.getString(cursor.getColumnIndex("uri"))));
                } while (cursor.moveToNext());
            }
            cursor.close();
        } else {
            items = new ArrayList<>();
        }
        return items;
    }

    @Override
    public final Observable<TabDataItem> insertTab(final TabDataItem item) {
        return executeOperation(() -> {
            // A failed insert returns -1, and the returned item then carries -1 as its id.
            long id = getWritableDatabase().insert("browsing_tabs", null, TabsDBHelper.tabToValues(item));
            // The new item copies every field from the input except the id, which is the row id
            // from the insert; the url comes from item.urlParser.url.
            return new TabDataItem(id, item.parentId, item.sessionId, item.urlParser.url, item.originalUrl, item.title,
                    item.createTime, item.updateTime);
        });
    }

    @Override
    public final Observable<Boolean> increaseDomainFrequency(final String url) {
        return executeOperation(() -> {
            boolean increased = TopSitesDBHelper.updateDomain(url, getWritableDatabase());
            // The debug line is logged whether or not a row was updated; the emitted flag is the
            // result of updateDomain.
            Logger.debug("Increase frequency of domain url:" + url, "DB", Logger.Level.DETAILS);
            return increased;
        });
    }

    /**
     * Matches by id and emits the number of rows changed, which is 0 when no tab has that id.
     */
    @Override
    public final Observable<Integer> updateTab(final TabDataItem tabDataItem) {
        return executeOperation(() -> getWritableDatabase()
                .update("browsing_tabs", TabsDBHelper.tabToValues(tabDataItem), "_id = " + tabDataItem.id, null));
    }

    @Override
    public final Observable<Integer> deleteTabById(final long id) {
        return executeOperation(() -> TabsDBHelper.deleteTab(getWritableDatabase(), id));
    }

    @Override
    public final Observable<Integer> deleteAllTabs() {
        return executeOperation(() -> TabsDBHelper.deleteAllTabs(getWritableDatabase()));
    }

    @Override
    public final Observable<Integer> deleteTabsBySessionIds(final String[] sessionIds) {
        return executeOperation(() -> TabsDBHelper.deleteTabsBySessionIds(getWritableDatabase(), sessionIds));
    }

    /**
     * The session id array is passed unchanged to TabsDBHelper, whose string array is emitted.
     */
    @Override
    public final Observable<String[]> getTabIdsBySessionIds(final String[] sessionIds) {
        return executeOperation(() ->
                TabsDBHelper.getTabIdsBySessionIds(getReadableDatabase(), sessionIds));
    }

    /**
     * Clears images, url history, query history and domain rows, then emits true; bookmarks, tabs,
     * sessions and permissions are left alone. If any delete throws, executeOperation logs it and
     * nothing is emitted.
     */
    @Override
    public final Observable<Boolean> clearHistory() {
        return executeOperation(() -> {
            SQLiteDatabase database = getWritableDatabase();
            ImagesDBHelper.clearImages(database);
            UrlHistoryDBHelper.deleteAll(database);
            HistoryDBHelper.deleteAllHistory(database);
            TopSitesDBHelper.deleteAllDomains(database);
            return true;
        });
    }

    /**
     * The -1 limit becomes the string "-1" in the query's LIMIT clause, which SQLite treats as no
     * limit.
     */
    @Override
    public final Observable<List<UrlHistoryItem>> getUrlHistory(final String searchText) {
        return executeOperation(() -> selectUrlHistory(searchText, -1));
    }

    /**
     * Matches searchText anywhere in the url and lists shorter urls first, with the most recent
     * visit first among equal lengths. A search for "ex" therefore puts ex.com (6 characters)
     * ahead of example.org (11).
     */
    private List<UrlHistoryItem> selectUrlHistory(String searchText, int limit) {
        return UrlHistoryDBHelper.readHistoryItems(getReadableDatabase()
                .query("browsing_history_urls", null, "url LIKE ?", new String[]{"%" + searchText + "%"}, null, null,
                " LENGTH(url) ASC, time_visited DESC", String.valueOf(limit)));
    }

    @Override
    public final Observable<Integer> getUrlHistoryCount() {
        return executeOperation(() -> UrlHistoryDBHelper.getCount(getReadableDatabase(), "browsing_history_urls"));
    }

    /**
     * Trims the browsing_history table by its time column; how limit is applied is decided inside
     * trim.
     */
    @Override
    public final Observable<Integer> trimHistory(final int limit) {
        return executeOperation(() -> UrlHistoryDBHelper.trim(getWritableDatabase(), limit, "browsing_history", "time"));
    }

    /**
     * Update-or-insert: the item is first updated through HistoryDBHelper, and only when no row
     * matched is it inserted, the result then carrying the new row id. When the update hit a row,
     * the input item is emitted unchanged.
     */
    @Override
    public final Observable<HistoryItem> updateHistoryItem(final HistoryItem historyItem) {
        return executeOperation(() -> {
            SQLiteDatabase database = getWritableDatabase();
            HistoryItem result;
            if (HistoryDBHelper.updateHistoryItem(database, historyItem) == 0) {
                long id = database.insert("browsing_history", null, HistoryDBHelper.historyItemToValues(historyItem));
                result = new HistoryItem(id, historyItem.query, historyItem.time);
            } else {
                result = historyItem;
            }
            return result;
        });
    }

    /**
     * Same update-or-insert as updateHistoryItem, but the row is matched by url, so a second visit
     * to the same url updates its row instead of adding another.
     */
    @Override
    public final Observable<UrlHistoryItem> updateUrlHistoryItem(final UrlHistoryItem urlHistoryItem) {
        return executeOperation(() -> {
            SQLiteDatabase database = getWritableDatabase();
            UrlHistoryItem result;
            if (database.update("browsing_history_urls", UrlHistoryDBHelper.toContentValues(urlHistoryItem), "url = ?",
                    new String[]{urlHistoryItem.url}) == 0) {
                long id = database.insert("browsing_history_urls", null, UrlHistoryDBHelper.toContentValues(urlHistoryItem));
                result = new UrlHistoryItem(id, urlHistoryItem.title, urlHistoryItem.url, urlHistoryItem.time);
            } else {
                result = urlHistoryItem;
            }
            return result;
        });
    }

    @Override
    public final Observable<List<HistoryItem>> searchHistory(final String searchText) {
        return executeOperation(() -> selectHistory(searchText, -1));
    }

    /**
     * Matches searchText anywhere in the pattern column, newest first; -1 again means no limit.
     */
    private List<HistoryItem> selectHistory(String searchText, int limit) {
        return HistoryDBHelper.readHistoryItems(getReadableDatabase()
                .query("browsing_history", null, "pattern LIKE ?", new String[]{"%" + searchText + "%"}, null, null, "time DESC",
                String.valueOf(limit)));
    }

    @Override
    public final Observable<Integer> getHistoryCount() {
        return executeOperation(() -> HistoryDBHelper.getCount(getReadableDatabase(), "browsing_history"));
    }

    /**
     * Trims the browsing_history_urls table by its time_visited column.
     */
    @Override
    public final Observable<Integer> trimUrlHistory(final int limit) {
        return executeOperation(() -> HistoryDBHelper.trim(getWritableDatabase(), limit, "browsing_history_urls", "time_visited"));
    }

    /**
     * Unlike updateHistoryItem this never inserts; it emits the number of rows the update changed,
     * 0 when nothing matched.
     */
    @Override
    public final Observable<Integer> updateExistingHistoryItem(final HistoryItem historyItem) {
        return executeOperation(() -> HistoryDBHelper.updateHistoryItem(getWritableDatabase(), historyItem));
    }

    @Override
    public final Observable<Session> mergeSession(final long id) {
        return executeOperation(() -> sessionHelper.mergeSession(getReadableDatabase(), id));
    }

    /**
     * The emitted session keeps the input's tabs and create time and takes the new row id, -1 if
     * the insert failed.
     */
    @Override
    public final Observable<Session> insertSession(final Session session) {
        return executeOperation(() -> {
            long id = getWritableDatabase().insert("browsing_session", null, SessionDBHelper.sessionToValues(session));
            return new Session(id, session.tabs, session.createTime);
        });
    }

    @Override
    public final Observable<List<Bookmark>> getBookmarks() {
        return executeOperation(() -> selectBookmarks(null, -1));
    }

    /**
     * An empty or null searchText drops the where clause and its arguments, and a negative limit
     * becomes a null LIMIT. So selectBookmarks(null, -1) returns every bookmark, with no ordering
     * applied.
     */
    private List<Bookmark> selectBookmarks(String searchText, int limit) {
        return BookmarksDBHelper.readBookmarks(getWritableDatabase()
                .query("browsing_bookmark", null, TextUtils.isEmpty(searchText) ? null : "bookmark_name LIKE ?",
                TextUtils.isEmpty(searchText) ? null : new String[]{"%" + searchText + "%"}, null, null, null,
                limit >= 0 ? String.valueOf(limit) : null));
    }

    /**
     * Matches bookmark_url exactly, so one url can yield several bookmarks.
     */
    @Override
    public final Observable<List<Bookmark>> getBookmarksByUrl(final String url) {
        return executeOperation(() -> BookmarksDBHelper.readBookmarks(getReadableDatabase()
                .query("browsing_bookmark", null, "bookmark_url =?", new String[]{url}, null, null, null)));
    }

    /**
     * The emitted bookmark copies name, url and create time and takes the new row id, -1 if the
     * insert failed.
     */
    @Override
    public final Observable<Bookmark> insertBookmark(final Bookmark bookmark) {
        return executeOperation(() -> {
            long id = getWritableDatabase().insert("browsing_bookmark", null, BookmarksDBHelper.bookmarkToValues(bookmark));
            return new Bookmark(id, bookmark.name, bookmark.url, bookmark.createTime);
        });
    }

    @Override
    public final Observable<Integer> deleteBookmark(final Bookmark bookmark) {
        return executeOperation(() -> BookmarksDBHelper.deleteBookmark(getWritableDatabase(), bookmark));
    }

    @Override
    public final Observable<Integer> updateBookmark(final Bookmark bookmark) {
        // The row is matched by bookmark.id; emits the number of rows changed.
        return executeOperation(() -> getWritableDatabase().update("browsing_bookmark",
                BookmarksDBHelper.bookmarkToValues(bookmark), "_id = ?", new String[]{String.valueOf(bookmark.id)}));
    }

    @Override
    public final Observable<Session> getCurrentSession() {
        return executeOperation(() -> sessionHelper.getLastSession(getReadableDatabase()));
    }

    @Override
    public final Observable<Integer> getSessionCount() {
        return executeOperation(() -> SessionDBHelper.getCount(getReadableDatabase(), "browsing_session"));
    }


    @Override
    public final Observable<Boolean> savePermissions(final String domain, final long domainKey, final int[] permissions, final int status) {

        return executeOperation(() -> WebPermissionsDBHelper.savePermissions(getWritableDatabase(),
                domain, domainKey, permissions, status));
    }

    @Override
    public final Observable<Boolean> removeOrphanSessions() {
        return executeOperation(() -> SessionDBHelper.deleteOrphanSessions(getWritableDatabase()));
    }

    @Override
    public final Observable<Boolean> clearPermissions() {
        return executeOperation(() -> WebPermissionsDBHelper.deleteAll(getWritableDatabase()));
    }

    /**
     * The limit is passed unchanged to removeOldSessions, whose string array is emitted.
     */
    @Override
    public final Observable<String[]> removeOldestSessions(final int limit) {
        return executeOperation(() -> SessionDBHelper.removeOldSessions(getWritableDatabase(), limit));
    }

    /**
     * Reads every web_permissions row, with no filter or ordering, into a fresh list that is
     * emitted even when empty.
     */
    @Override
    public final Observable<List<SitePermission>> getSitePermissions() {
        return executeOperation(() -> {
            SQLiteDatabase database = getWritableDatabase();
            ArrayList<SitePermission> permissions = new ArrayList<>();
            Cursor permissionCursor = database.query("web_permissions",
                    null, null, null,null,null,null);
            WebPermissionsDBHelper.readPermissions(permissionCursor, permissions);
            return permissions;
        });
    }

    /**
     * Persists the list only by updating domain keys through updateDomainKeys; no other write
     * happens here.
     */
    @Override
    public final Observable<Boolean> saveSitePermissions(final List<SitePermission> permissions) {
        return executeOperation(() ->
                WebPermissionsDBHelper.updateDomainKeys(getWritableDatabase(), permissions));
    }


    @Override
    public final Observable<Boolean> deletePermissions(final String domain, final int[] permissionIds) {
        // For this domain, this delegates to deletePermissions with the given permission
        // codes.
        return executeOperation(() -> WebPermissionsDBHelper.deletePermissions(getWritableDatabase(),
                domain, permissionIds));

    }
}
