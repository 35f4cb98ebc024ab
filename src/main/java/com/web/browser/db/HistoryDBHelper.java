/*
 * Static helpers for the browsing_history table. They hold its schema, an update keyed on the
 * query text, a delete of every row, and conversions between rows and HistoryItem objects.
 * historyItemToValues builds the values that updateHistoryItem writes, and readHistoryItems turns
 * a cursor into a list.
 */
package com.web.browser.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;

import com.web.browser.managers.LogException;
import com.web.browser.managers.Logger;
import com.web.browser.ui.models.HistoryItem;

import java.util.ArrayList;
import java.util.List;

public class HistoryDBHelper extends BaseTableHelper {

    public static void createHistoryTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE browsing_history (_id INTEGER PRIMARY KEY," +
                "pattern TEXT," +
                "subtitle TEXT," +
                "time LONG )");
    }

    public static int updateHistoryItem(SQLiteDatabase db, HistoryItem item) {
        // Rows are matched on the pattern column by item.query, not by _id, so every row with that
        // text receives the new values. It returns the number of rows changed, 0 when the text is
        // not stored.
        return db.update("browsing_history", historyItemToValues(item), "pattern = ?", new String[]{item.query});
    }

    public static int deleteAllHistory(SQLiteDatabase db) {
        return db.delete("browsing_history", null, null);
    }

    /**
     * Never returns null; a null or empty cursor gives an empty list. An exception while reading
     * is logged and the rows read so far are returned, and the finally block closes the cursor on
     * every path.
     */
    @NonNull
    static List<HistoryItem> readHistoryItems(Cursor cursor) {
        List<HistoryItem> itemsList = new ArrayList<>();
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        HistoryItem item = new HistoryItem(
                                cursor.getLong(cursor.getColumnIndex("_id")),
                                cursor.getString(cursor.getColumnIndex("pattern")),
                                cursor.getLong(cursor.getColumnIndex("time")));
                        itemsList.add(item);
                    } while (cursor.moveToNext());
                }
            } catch (Exception exception) {
                Logger.error(new LogException("Problem with HistoryDBHelper getHistoryItems",
                        exception));
            } finally {
                cursor.close();
            }
        }
        return itemsList;
    }

    /**
     * Only pattern and time are set. An update keeps the row's _id and subtitle, and an insert
     * gets a new _id and a null subtitle.
     */
    public static ContentValues historyItemToValues(HistoryItem historyItem) {
        ContentValues values = new ContentValues();
        values.put("pattern", historyItem.query);
        values.put("time", historyItem.time);
        return values;
    }
}
