/*
 * Static helpers over the adblock_domains table: createTable makes it, domainToValues turns an
 * AdBlockDomainItem into a row, getDomains reads every row back, and removeDomain and clearDomains
 * delete rows. No method opens or closes the database; callers pass an open one. Row counting,
 * trimming and VACUUM come from BaseTableHelper.
 */
package com.web.browser.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.web.browser.db.models.AdBlockDomainItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper for adblock_domains, one row per domain with its ad-block rule and the time it was set.
 */
public class AdBlockDBHelper extends BaseTableHelper {

    public static void createTable(SQLiteDatabase db) {
        // IF NOT EXISTS makes a repeated call do nothing. adblock_domain has no UNIQUE constraint,
        // so one domain may be stored in several rows.
        db.execSQL("CREATE TABLE IF NOT EXISTS adblock_domains (_id INTEGER PRIMARY KEY," +
                "adblock_domain TEXT," +
                "rule INTEGER," +
                "time LONG )");
    }

    /**
     * _id is left out, so an insert lets SQLite assign it.
     */
    static ContentValues domainToValues(AdBlockDomainItem item) {
        ContentValues values = new ContentValues();
        values.put("adblock_domain", item.domain);
        values.put("rule", item.rule);
        values.put("time", item.time);
        return values;
    }

    /**
     * Deletes the domain's row only while it holds the given rule, and returns the deleted count.
     */
    public static int removeDomain(SQLiteDatabase db, String domain, int rule) {
        // For example, removeDomain(db, d, 1) leaves a row of d that holds rule 2 and returns 0.
        return db.delete("adblock_domains", "adblock_domain = ? AND rule = ?",
                new String[]{domain, String.valueOf(rule)});
    }

    public static List<AdBlockDomainItem> getDomains(SQLiteDatabase db) {
        List<AdBlockDomainItem> items = new ArrayList<>();
        // No selection and no ORDER BY: every row comes back in whatever order SQLite returns.
        Cursor cursor = db.query("adblock_domains", null, null, null, null, null, null);
        if (cursor != null) {
            try {
                // moveToFirst is false on an empty table, which gives an empty list.
                if (cursor.moveToFirst()) {
                    do {
                        // The constructor takes domain, time, rule, which is not the column order,
                        // so the arguments are matched by column name.
                        items.add(new AdBlockDomainItem(
                                cursor.getString(cursor.getColumnIndex("adblock_domain")),
                                cursor.getLong(cursor.getColumnIndex("time")),
                                cursor.getInt(cursor.getColumnIndex("rule"))));
                    } while (cursor.moveToNext());
                }
            } finally {
                // The finally closes the cursor even if a getter throws partway through.
                cursor.close();
            }
        }
        return items;
    }

    public static int clearDomains(SQLiteDatabase db) {
        // A null where clause deletes every row; the return value is how many rows that was.
        return db.delete("adblock_domains", null, null);
    }
}
