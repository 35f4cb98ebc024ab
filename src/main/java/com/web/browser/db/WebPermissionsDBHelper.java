/*
 * Stores per-site permission decisions in web_permissions, one row per domain and permission code,
 * with a status and a numeric domain key. A table is built with the key column directly, or built
 * without it and given the column later by addDomainKeyColumn, after which updateDomainKeys can
 * write keys for rows loaded through readPermissions. savePermissions and deletePermissions change
 * decisions for one domain, matching rows on domain and permission_id.
 */
package com.web.browser.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.web.browser.managers.LogException;
import com.web.browser.managers.Logger;
import com.web.browser.utils.StringUtils;

import java.util.List;

public class WebPermissionsDBHelper extends BaseTableHelper {

    public static void createTable(SQLiteDatabase db) {
        String createTableQuery = "CREATE TABLE web_permissions (_id INTEGER PRIMARY KEY,domain TEXT,permission_id INTEGER,domain_key LONG,status INTEGER )";

        db.execSQL(createTableQuery);
    }

    /**
     * Same columns as createTable minus domain_key; addDomainKeyColumn appends it afterwards,
     * giving the same set.
     */
    public static void createTableWithoutDomainKey(SQLiteDatabase db) {
        String createTableQuery = "CREATE TABLE  web_permissions (_id  INTEGER PRIMARY KEY, domain TEXT, permission_id INTEGER, status INTEGER )";

        db.execSQL(createTableQuery);
    }

    public static void addDomainKeyColumn(SQLiteDatabase db) {
        String addColumnQuery = " ALTER TABLE web_permissions ADD COLUMN domain_key LONG";
        db.execSQL(addColumnQuery);
    }

    /**
     * Rewrites domain, key, permission and status of each row matched by id, all in one
     * transaction. An id with no row updates nothing and is not an error; any exception rolls back
     * every update and returns false, and an empty list returns true.
     */
    public static boolean updateDomainKeys(SQLiteDatabase db, List<SitePermission> listSitePermissions) {
        db.beginTransaction();

        try {
            for (SitePermission sp : listSitePermissions) {
                String whereClause = "_id=?";
                String[] whereArgs = {String.valueOf(sp.id)};
                ContentValues cv = createValues(sp.domain, sp.domainKey, sp.permissionId, sp.status);
                db.update("web_permissions", cv, whereClause, whereArgs);
            }

            db.setTransactionSuccessful();
        } catch (Exception e){
            Logger.error(new LogException("Error update keys of permissions", e));
            return false;
        } finally {
            db.endTransaction();
        }

        return true;
    }

    /**
     * Appends to the caller's list instead of returning a new one, and closes the cursor even when
     * a read throws, so the caller must not reuse it. The cursor must include all five columns.
     */
    static void readPermissions(Cursor cursor, List<SitePermission> sitePermissionList) {
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        sitePermissionList.add(new SitePermission(
                                cursor.getLong(cursor.getColumnIndex("_id")),
                                cursor.getString(cursor.getColumnIndex("domain")),
                                cursor.getInt(cursor.getColumnIndex("permission_id")),
                                cursor.getLong(cursor.getColumnIndex("domain_key")),
                                cursor.getInt(cursor.getColumnIndex("status"))
                        ));
                    } while (cursor.moveToNext());
                }
            } finally {
                cursor.close();
            }
        }
    }

    // updates each permission of the domain, inserting it when no row exists yet
    public static boolean savePermissions(SQLiteDatabase db, String domain, long domainKey, int[] permissionIds, int status) {

         db.beginTransaction();

         try {
             for (int permissionId : permissionIds) {
                 ContentValues values = createValues(domain, domainKey, permissionId, status);

                 // Matching ignores domain_key, so an existing row also gets the new key and
                 // status. Zero updated rows means none exists and one is inserted; with codes {1,
                 // 2} and neither stored, two rows are added.
                 int updateCount = db.update("web_permissions", values,
                         "domain =? AND permission_id =? ",
                         new String[]{domain, String.valueOf(permissionId)});

                 if (updateCount == 0) {
                     db.insert("web_permissions", null, values);
                 }
             }

             // One transaction for all codes, so a failure part way rolls back the rows already
             // written and returns false.
             db.setTransactionSuccessful();
         } catch (Exception e) {
             Logger.error(new LogException("Error write permission like allow permissions:"+ TextUtils.join(", ", StringUtils.intArrayToStrings(permissionIds)), e));
             return false;
         } finally {
             db.endTransaction();
         }

         return true;
    }

    public static boolean deleteAll(SQLiteDatabase db) {

        // True only when at least one row was removed, so an already empty table also gives false.
        int deleteRow = db.delete("web_permissions", null, null);

        return deleteRow > 0;
    }

    // deletes only the given permissions of the domain that have status 1
      public static boolean deletePermissions(SQLiteDatabase db,String domain, int[] permissionIds){
          String[] whereArgs = {domain, "1"};

          // Codes are ints joined into the SQL itself while domain and status stay bound; codes
          // {1, 4} give permission_id IN (1, 4). False means no row matched.
          String inClause = String.format("%s IN (%s)", "permission_id", TextUtils.join(", ", StringUtils.intArrayToStrings(permissionIds)));

          String whereClause = "domain=? AND status=? AND " + inClause;

          int deleteRow = db.delete("web_permissions", whereClause, whereArgs);

          return deleteRow > 0;
      }

    /**
     * Leaves out _id, so inserts get a new id and updates keep the row's id.
     */
    private static ContentValues createValues(String domain, long domainKey, int permissionId, int status) {
        ContentValues cv = new ContentValues();

        cv.put("domain", domain);
        cv.put("permission_id", permissionId);
        cv.put("domain_key", domainKey);
        cv.put("status", status);
        return cv;
    }

}
