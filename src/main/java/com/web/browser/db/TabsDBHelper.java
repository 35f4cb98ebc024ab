/*
 * Static helpers for the browsing_tabs table. They cover its schema, two upgrade steps that add
 * columns to older tables, and deletes by tab id, by session ids or of every row. They also look
 * up tab ids for given sessions and convert a tab to column values. fixTabUrls rewrites the url of
 * matching tabs inside a single transaction and saves each tab through tabToValues. Only after
 * that transaction completes does it delete each rewritten tab's file from the app files
 * directory.
 */
package com.web.browser.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.web.browser.App;
import com.web.browser.ui.models.TabDataItem;
import com.web.browser.utils.FileUtils;
import com.web.browser.utils.UrlUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;

public class TabsDBHelper extends BaseTableHelper {

    /**
     * Already includes parent_id and original_url, so a table made here must not go through
     * addParentIdColumn or addOriginalUrlColumn; SQLite rejects adding a column that already
     * exists.
     */
    public static void createTabsTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE browsing_tabs (_id INTEGER PRIMARY KEY," +
                "parent_id LONG," +
                "session_id LONG," +
                "title TEXT," +
                "url TEXT," +
                "original_url TEXT," +
                "create_time LONG," +
                "update_time LONG )");
    }

    public static int deleteTab(SQLiteDatabase db, long id) {
        // Returns the number of rows deleted, 0 when no tab has that id.
        return db.delete("browsing_tabs",
                "_id = " + id, null);
    }

    /**
     * Session ids are joined into an IN list; for example, {"4", "9"} gives session_id IN (4, 9).
     * It returns the number of tabs removed.
     */
    public static Integer deleteTabsBySessionIds(SQLiteDatabase db, String[] sessionIds) {
        return db.delete("browsing_tabs",
                String.format("%s IN (%s)",
                        "session_id",
                        TextUtils.join(", ", sessionIds)), null);
    }

    public static int deleteAllTabs(SQLiteDatabase db) {
        return db.delete("browsing_tabs", null, null);
    }

    /**
     * Returns one string id per matching tab in cursor order, an empty array when no tab matches,
     * and null only if the query returns a null cursor.
     */
    public static String[] getTabIdsBySessionIds(SQLiteDatabase db, String[] sessionIds) {
        String[] items = null;
        String itemsString = TextUtils.join(", ", sessionIds);
        Cursor cursor = db.query("browsing_tabs", new String[]{"_id"},
                String.format("%s IN (%s)",
                        "session_id",
                        itemsString), null, null, null, null);
        if (cursor != null) {
            items = new String[cursor.getCount()];
            if (cursor.moveToFirst()) {
                do {
                    items[cursor.getPosition()] = String.valueOf(cursor.getLong(cursor.getColumnIndex("_id")));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return items;
    }

    /**
     * No _id is written, so the same values serve inserts and updates keyed by _id. The url is
     * taken from urlParser.url, the same field that fixTabUrls reads and changes through
     * updateUrl.
     */
    static ContentValues tabToValues(TabDataItem tab) {
        ContentValues values = new ContentValues();
        values.put("session_id", tab.sessionId);
        values.put("parent_id", tab.parentId);
        values.put("title", tab.title);
        values.put("url", tab.urlParser.url);
        values.put("original_url", tab.originalUrl);
        values.put("create_time", tab.createTime);
        values.put("update_time", tab.updateTime);
        return values;
    }

    /**
     * Creates column to contain the parent_id field of the Tab
     *
     * @param database from upgrading
     */
    public static void addParentIdColumn(SQLiteDatabase database) {
        // The format yields ALTER TABLE browsing_tabs ADD COLUMN parent_id LONG DEFAULT -1, so
        // rows that already exist receive -1 as parent_id.
        database.execSQL(String.format("ALTER TABLE %s " +
                        "ADD COLUMN %s %s DEFAULT %s",
                "browsing_tabs",
                "parent_id", " LONG", -1));
    }

    /**
     * Creates column to contain the original_url field of the Tab
     *
     * @param database from upgrading
     */
    public static void addOriginalUrlColumn(SQLiteDatabase database) {
        // There is no DEFAULT clause, so rows that already exist get NULL in original_url.
        database.execSQL(String.format("ALTER TABLE %s " +
                        "ADD COLUMN %s %s",
                "browsing_tabs",
                "original_url", " TEXT"));
    }

    /**
     * Goes through the TabDataItems whose url matches the search host pattern
     * and replaces the url with its "q" query parameter
     */
    public static void fixTabUrls(SQLiteDatabase db) {
        // The read and every update share one transaction. An exception skips
        // setTransactionSuccessful, so endTransaction rolls all of them back and no url changes.
        db.beginTransaction();
        List<TabDataItem> tabs = null;
        try {
            // The % on both sides matches the text anywhere in the url, and SQLite's LIKE ignores
            // ASCII letter case.
            Cursor cursor = db.query("browsing_tabs", null, "url LIKE ?",
                    new String[]{"%search.example%"}, null, null, null);
            if (cursor != null) {
                tabs = new ArrayList<>(cursor.getCount());
                if (cursor.moveToFirst()) {
                    do {
                        tabs.add(new TabDataItem(
                                cursor.getLong(cursor.getColumnIndex("_id")),
                                cursor.getLong(cursor.getColumnIndex("parent_id")),
                                cursor.getLong(cursor.getColumnIndex("session_id")),
                                cursor.getString(cursor.getColumnIndex("url")),
                                cursor.getString(cursor.getColumnIndex("original_url")),
                                cursor.getString(cursor.getColumnIndex("title")),
                                cursor.getLong(cursor.getColumnIndex("create_time")),
                                cursor.getLong(cursor.getColumnIndex("update_time"))));
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }

            // fix the tab urls
            if (tabs != null) {
                for (final TabDataItem tab : tabs) {
                    String query = UrlUtils.getQueryParam(tab.urlParser.url, "q");

                    // When the url has no q parameter or it is empty, the tab keeps its current
                    // url. It is still saved below, and its file is still deleted afterwards.
                    if (TextUtils.isEmpty(query)) {
                        query = tab.urlParser.url;
                    }
                    // updating the url
                    tab.updateUrl(query);

                    // saving the tab to database
                    db.update("browsing_tabs", tabToValues(tab),
                            "_id =? ",
                            new String[]{String.valueOf(tab.id)});
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        // delete the stored files of the fixed tabs
        if (tabs != null) {
            // Each tab id becomes a file name from FileUtils.buildWebViewFileName, resolved under
            // the app files directory. With no scheduler set, subscribe() runs the deletions on
            // the calling thread before returning.
            Observable.from(tabs)
                    .map(tab -> FileUtils.buildWebViewFileName(tab.id))
                    .map(fileName -> FileUtils.deleteRegularFile(new File(App.getInstance().getFilesDir(), fileName)))
                    .subscribe();
        }
    }
}
