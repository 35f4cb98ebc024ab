/*
 * Stores browsing sessions and loads them together with their tabs from browsing_tabs.
 * queryLastSession reads the newest session by create_time. getLastSession wraps it in a
 * transaction, and mergeSession calls it again after folding the second-newest session's tabs into
 * the newest one. The static methods trim the table: removeOldSessions drops the oldest sessions,
 * and deleteOrphanSessions drops sessions that no tab refers to.
 */
package com.web.browser.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.web.browser.ui.models.Session;
import com.web.browser.ui.models.TabDataItem;

import java.util.ArrayList;

public class SessionDBHelper extends BaseTableHelper {

    /**
     * Newest first, so a query with limit 1 returns the latest session and one with limit 2 the
     * latest two; both instance queries use it.
     */
    private String sortOrder = "create_time DESC";

    public static void createSessionTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE browsing_session (_id INTEGER PRIMARY KEY," +
                "create_time LONG )");
    }

    /**
     * The LEFT JOIN keeps every session and fills NULL where no tab has its id, so the subquery
     * selects sessions without tabs. Returns true once execSQL returns, whether or not any row was
     * deleted.
     */
    public static boolean deleteOrphanSessions(SQLiteDatabase db) {
        //remove all orphan sessions
        db.execSQL("DELETE FROM browsing_session WHERE _id IN " +
                " (SELECT browsing_session._id FROM browsing_session " +
                "LEFT JOIN browsing_tabs ON " +
                "browsing_session._id = " +
                "browsing_tabs.session_id " +
                "WHERE browsing_tabs.session_id IS NULL)");
        return true;
    }

    /**
     * Merges only when the newest session is the selected one and the second-newest id is not 0.
     * For example, with sessions 7 (newest) and 5, selecting 7 moves 5's tabs to 7, deletes 5 and
     * returns session 7 with all its tabs. Selecting 5, or having fewer than two sessions, changes
     * nothing and returns null.
     */
    public final Session mergeSession(SQLiteDatabase db, long selectedSessionId) {
        db.beginTransaction();
        try {
            Session mergedSession = null;
            //merge two sessions
            Cursor cursor = db.query("browsing_session", new String[]{"_id"},
                    null, null, null, null, sortOrder, "2");
            // With fewer than two sessions there is nothing to merge, but the cursor is still
            // closed in the else branch.
            if (cursor != null && cursor.getCount() == 2) {
                if (cursor.moveToFirst()) {
                    long firstSessionId = cursor.getLong(cursor.getColumnIndex("_id"));
                    // The count check above guarantees a second row, so the result of moveToNext
                    // is not checked.
                    cursor.moveToNext();
                    long secondSessionId = cursor.getLong(cursor.getColumnIndex("_id"));
                    if (firstSessionId == selectedSessionId && secondSessionId != 0) {
                        ContentValues cv = new ContentValues();
                        cv.put("session_id", firstSessionId);
                        db.update("browsing_tabs", cv,
                                "session_id = ? ",
                                new String[]{String.valueOf(secondSessionId)});

                        db.delete("browsing_session",
                                "_id = " + secondSessionId, null);

                        // Read inside the same transaction, so the reloaded session already
                        // includes the tabs moved from the deleted one.
                        mergedSession = queryLastSession(db);
                    }
                }
                cursor.close();
            } else if (cursor != null) {
                cursor.close();
            }
            // Marked successful even when no merge took place, so endTransaction commits either
            // the merge or nothing.
            db.setTransactionSuccessful();

            return mergedSession;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Returns null when the session table is empty.
     */
    public final Session getLastSession(SQLiteDatabase db) {
        db.beginTransaction();
        try {
            Session session = queryLastSession(db);
            db.setTransactionSuccessful();
            return session;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Reads the newest session row, then its tabs ordered newest first by their own create_time.
     * Returns null when no session exists, and a session without tabs comes back with an empty
     * list. It starts no transaction itself; both callers run it inside one.
     */
    private Session queryLastSession(SQLiteDatabase db) {
        Session session = null;
        Cursor sessionCursor = db.query("browsing_session", null, null, null, null,
                null, sortOrder, "1");
        if (sessionCursor != null) {
            if (sessionCursor.moveToFirst()) {
                session = new Session(
                        sessionCursor.getLong(sessionCursor.getColumnIndex("_id")),
                        new ArrayList<>(),
                        sessionCursor.getLong(sessionCursor.getColumnIndex("create_time")));
                // The session cursor is closed before the tabs query, so only one cursor is open
                // at a time.
                sessionCursor.close();
            } else {
                sessionCursor.close();
                return null;
            }
            Cursor cursor = db.query("browsing_tabs", null,
                    "session_id = ?",
                    new String[]{String.valueOf(session.id)}, null, null,
                    "create_time DESC");
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        TabDataItem tabItem = new TabDataItem(
                                cursor.getLong(cursor.getColumnIndex("_id")),
                                cursor.getLong(cursor.getColumnIndex("parent_id")),
                                cursor.getLong(cursor.getColumnIndex("session_id")),
                                cursor.getString(cursor.getColumnIndex("url")),
                                cursor.getString(cursor.getColumnIndex("original_url")),
                                cursor.getString(cursor.getColumnIndex("title")),
                                cursor.getLong(cursor.getColumnIndex("create_time")),
                                cursor.getLong(cursor.getColumnIndex("update_time")));
                        session.tabs.add(tabItem);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        }
        return session;
    }

    /**
     * Removes up to count sessions, the oldest by create_time first. For
     * example, a limit of 3 with 5 sessions removes the 3 oldest. Returns their ids as strings and leaves
     * their tabs in place. Returns null, after cleanUp, only when no row is found.
     */
    public static String[] removeOldSessions(SQLiteDatabase db, int count) {
        String[] sessionsToDelete = null;
        // Sorted by ascending create_time, the reverse of sortOrder, so the limit takes the oldest
        // rows. A count of 0 gives LIMIT 0, which returns no rows and leads to the cleanUp path.
        Cursor cursor = db.query("browsing_session", new String[]{"_id"},
                null, null, null, null, "create_time", String.valueOf(count));
        if (cursor != null) {
            // The array is sized from the row count, and getPosition gives each row's index, so
            // every slot is filled in row order.
            sessionsToDelete = new String[cursor.getCount()];
            if (cursor.moveToFirst()) {
                do {
                    sessionsToDelete[cursor.getPosition()] = String.valueOf(cursor.getLong(cursor.getColumnIndex("_id")));
                } while (cursor.moveToNext());
                cursor.close();
                // The ids are joined into an IN list; for example, ids 3, 8 and 12 give _id IN (3,
                // 8, 12).
                db.delete("browsing_session",
                        String.format("_id IN (%s)",
                                TextUtils.join(", ", sessionsToDelete)), null);
                return sessionsToDelete;
            }
            cursor.close();
        }
        // Reached when the cursor is null or has no rows.
        cleanUp(db);
        return null;
    }

    /**
     * Only create_time is written. _id is left for SQLite to assign, and tabs are stored
     * separately in browsing_tabs.
     */
    static ContentValues sessionToValues(Session session) {
        ContentValues cv = new ContentValues();
        cv.put("create_time", session.createTime);
        return cv;
    }
}
