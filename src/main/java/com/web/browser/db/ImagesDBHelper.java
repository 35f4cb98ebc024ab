/*
 * Static helpers for the images table: two create statements that differ only in spacing, and
 * deletes that clear every row of images or of browsing_history_urls, each returning the number of
 * rows removed.
 */
package com.web.browser.db;

import android.database.sqlite.SQLiteDatabase;

public class ImagesDBHelper extends BaseTableHelper {

    public static void createImagesTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY," +
                "create_time LONG," +
                "update_time LONG," +
                "uri TEXT )");
    }

    public static void createImagesTableLegacy(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, " +
                "create_time LONG, " +
                "update_time LONG, " +
                "uri TEXT)");
    }

    public static int clearHistoryUrls(SQLiteDatabase db) {
        return db.delete("browsing_history_urls", null, null);
    }

    public static int clearImages(SQLiteDatabase db) {
        return db.delete("images", null, null);
    }
}
