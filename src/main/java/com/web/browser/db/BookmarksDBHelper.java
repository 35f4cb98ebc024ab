/*
 * Static helpers for the browsing_bookmark table. They hold its schema and a delete keyed on a
 * bookmark's id, and they convert between rows and Bookmark objects in both directions.
 * readBookmarks turns a query cursor into a list and closes it, and bookmarkToValues builds the
 * column values that inserts and updates write.
 */
package com.web.browser.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;

import com.web.browser.ui.models.Bookmark;

import java.util.ArrayList;
import java.util.List;

public class BookmarksDBHelper extends BaseTableHelper {

    public static void createBookmarksTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE browsing_bookmark (_id INTEGER PRIMARY KEY," +
                "bookmark_name TEXT," +
                "bookmark_url TEXT," +
                "bookmark_create_time LONG )");
    }

    /**
     * Produces the same four columns as createBookmarksTable; the two statements differ only in
     * spacing.
     */
    public static void createBookmarksTableLegacy(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE browsing_bookmark (_id INTEGER PRIMARY KEY, " +
                "bookmark_name TEXT, " +
                "bookmark_url TEXT, " +
                "bookmark_create_time LONG)");
    }

    /**
     * Only item.id is used to pick the row; the name and url play no part. The result is the
     * number of rows removed, 0 when no row has that id.
     */
    public static Integer deleteBookmark(SQLiteDatabase db, Bookmark item) {
        return db.delete("browsing_bookmark",
                "_id = " + item.id, null);
    }

    /**
     * Reads from the first row through the last; a null cursor or one with no rows gives an empty
     * list, never null. The cursor is closed here, so a caller must not read it afterwards.
     */
    @NonNull
    static List<Bookmark> readBookmarks(Cursor cursor) {
        List<Bookmark> itemsList = new ArrayList<>();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    Bookmark bookmark = new Bookmark(
                            cursor.getLong(cursor.getColumnIndex("_id")),
                            cursor.getString(cursor.getColumnIndex("bookmark_name")),
                            cursor.getString(cursor.getColumnIndex("bookmark_url")),
                            cursor.getLong(cursor.getColumnIndex("bookmark_create_time")));
                    itemsList.add(bookmark);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return itemsList;
    }

    /**
     * No _id is put, so an insert lets SQLite assign the INTEGER PRIMARY KEY, and an update leaves
     * the existing key alone.
     */
    static ContentValues bookmarkToValues(Bookmark bookmark) {
        ContentValues cv = new ContentValues();
        cv.put("bookmark_name", bookmark.name);
        cv.put("bookmark_url", bookmark.url);
        cv.put("bookmark_create_time", bookmark.createTime);
        return cv;
    }

}
