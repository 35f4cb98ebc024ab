/*
 * Defines the browsing_history_urls table of visited pages, each with a title, url and visit time,
 * and converts between its rows and UrlHistoryItem objects.
 */
package com.web.browser.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;

import com.web.browser.managers.LogException;
import com.web.browser.managers.Logger;
import com.web.browser.ui.models.UrlHistoryItem;

import java.util.ArrayList;
import java.util.List;

public class UrlHistoryDBHelper extends BaseTableHelper {

    public static void createTable(SQLiteDatabase db) {
        String createTableQuery = "CREATE TABLE browsing_history_urls (_id INTEGER PRIMARY KEY,title TEXT,url TEXT,time_visited LONG )";
        db.execSQL(createTableQuery);
    }

    /**
     * Passes no where clause, so every history row is removed.
     */
    public static int deleteAll(SQLiteDatabase db) {
        return db.delete("browsing_history_urls", null, null);
    }

    @NonNull
    static List<UrlHistoryItem> readHistoryItems(Cursor cursor) {
        List<UrlHistoryItem> items = new ArrayList<>();

        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        items.add(new UrlHistoryItem(
                                cursor.getLong(cursor.getColumnIndex("_id")),
                                cursor.getString(cursor.getColumnIndex("title")),
                                cursor.getString(cursor.getColumnIndex("url")),
                                cursor.getLong(cursor.getColumnIndex("time_visited"))
                        ));
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                Logger.error(new LogException("Problem with UrlHistoryDBHelper getHistoryItems", e));
            } finally {
                cursor.close();
            }
        }
        return items;
    }

    /**
     * Leaves out _id, so an insert gets a fresh row id and an update keeps the existing one.
     */
    static ContentValues toContentValues(UrlHistoryItem item) {
        ContentValues values = new ContentValues();
        values.put("title", item.title);
        values.put("url", item.url);
        values.put("time_visited", item.time);
        return values;
    }
}
