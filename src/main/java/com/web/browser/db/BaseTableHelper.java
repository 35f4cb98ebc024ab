/*
 * Static SQL utilities that the table helpers extend; each takes an open database and works on the
 * table named by the caller.
 */
package com.web.browser.db;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

/**
 * Operations shared by the per-table helpers: counting rows, trimming the oldest rows of a table
 * and giving the space of deleted rows back.
 */
public class BaseTableHelper {

    public static int getCount(SQLiteDatabase db, String table) {
        // queryNumEntries returns a long, which is narrowed to int here.
        return (int) DatabaseUtils.queryNumEntries(db, table);
    }

    /**
     * Deletes the given number of rows with the smallest orderColumn values, so the oldest rows
     * go first, and returns how many were deleted.
     */
    public static int trim(SQLiteDatabase db, int count, String table, String orderColumn) {
        // table and orderColumn go into the SQL text as they are, so they must be plain names;
        // only count is bound. trim(db, 10, t, "time") removes the 10 rows with the smallest time,
        // and a count of 0 deletes nothing.
        return db.delete(table, "_id IN (SELECT _id FROM " + table + " ORDER BY " + orderColumn + " ASC LIMIT ?)",
                new String[]{String.valueOf(count)});
    }

    /**
     * Rebuilds the database file without the free pages left by deleted rows. VACUUM cannot run
     * inside a transaction, so it is skipped there.
     */
    public static void cleanUp(SQLiteDatabase db) {
        if (!db.inTransaction()) {
            db.execSQL("VACUUM");
        }
    }
}
