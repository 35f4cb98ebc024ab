/*
 * Keeps the browsing_history_domains table, where each row is a domain with a url, a visit
 * frequency and a type. Type 1 rows are default top sites and may point at a row in the images
 * table. Defaults arrive through loadTopSites, which decodes a stored file and hands the list to
 * saveDefaultTopSites to swap out the old defaults and their images in one transaction. Visits go
 * through updateDomain, which bumps a matching row or adds a type 0 row. Both write paths build
 * rows with createDomainValues.
 */
package com.web.browser.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.web.browser.managers.LogException;
import com.web.browser.managers.Logger;
import com.web.browser.network.models.TopSiteItem;
import com.web.browser.network.models.TopSitesConfig;
import com.web.browser.ui.models.DomainDataItem;
import com.web.browser.utils.FileUtils;
import com.web.browser.utils.SecureUtils;
import com.web.browser.utils.TimeUtils;
import com.web.browser.utils.UrlUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

public class TopSitesDBHelper extends BaseTableHelper {

    /**
     * Schema for fresh databases; it already holds image_id, so addImageIdColumn is only for
     * tables made without it.
     */
    public static void createTable(SQLiteDatabase db) {
        String createTableQuery = "CREATE TABLE browsing_history_domains (_id INTEGER PRIMARY KEY,domain TEXT,url TEXT,frequency INTEGER,type INTEGER,displayable_type INTEGER,image_id LONG )";

        db.execSQL(createTableQuery);
    }

    /**
     * A null text is dropped by the filter, so nothing is emitted rather than null reaching
     * decrypt. Otherwise the decrypted JSON is parsed and saved, and what is emitted is the return
     * value of saveDefaultTopSites, an empty list if the write failed.
     */
    public final Observable<List<TopSiteItem>> loadTopSites(SQLiteDatabase db, ImagesDBHelper imagesDb) {
        return FileUtils.readTextAsync("top_sites.enc")
                .filter(json -> json != null)
                .map(SecureUtils::decrypt)
                .map(json -> new TopSitesConfig(json).getTopSites())
                .map(topSiteItems -> saveDefaultTopSites(db, topSiteItems))
                .doOnNext(items -> Logger.debug("Insert default tops sites to DB", "DB", Logger.Level.DETAILS));
    }

    /**
     * If any step throws, setTransactionSuccessful is never reached, so endTransaction in finally
     * rolls back every delete and insert and the old defaults stay.
     */
    public static List<TopSiteItem> saveDefaultTopSites(SQLiteDatabase db, List<TopSiteItem> topSitesFromServer) {
        try {
            db.beginTransaction();

            List<DomainDataItem> currentDefaultTopSites = new ArrayList<>();

            // type 1 marks the default top sites
            Cursor cursor = db.query("browsing_history_domains", null, "type = ?", new String[]{"1"}, null, null, "frequency DESC");

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        DomainDataItem domainDataItem = domainFromCursor(cursor);
                        currentDefaultTopSites.add(domainDataItem);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }

            List<Long> idsDefaultTopSitesIds = new ArrayList<>();
            List<Long> imagesIdsForDelete = new ArrayList<>();

            // An image id of 0 counts as no image, so no images row is deleted for it.
            for (DomainDataItem item : currentDefaultTopSites) {
                idsDefaultTopSitesIds.add(item.id);
                if (item.imageId != 0L) {
                    imagesIdsForDelete.add(item.imageId);
                }
            }

            if (!idsDefaultTopSitesIds.isEmpty()) {
                // Ids are numbers from the table joined straight into the SQL, e.g. ids 4 and 9
                // give _id IN (4, 9); the emptiness checks skip the delete when there is nothing
                // to remove.
                db.delete("browsing_history_domains", String.format("%s IN (%s)", "_id", TextUtils.join(", ", idsDefaultTopSitesIds)), null);
            }

            if (!imagesIdsForDelete.isEmpty()) {
                db.delete("images", String.format("%s IN (%s)", "_id", TextUtils.join(", ", imagesIdsForDelete)), null);
            }

            // The images row goes in first because the domain row stores its id; db.insert returns
            // -1 on failure, and that -1 would be saved as image_id. Defaults get frequency 30,
            // type 1 and displayable_type 0.
            for (TopSiteItem item : topSitesFromServer) {
                long now = TimeUtils.getCurrentTime();
                ContentValues cv = new ContentValues();
                cv.put("create_time", now);
                cv.put("update_time", now);
                cv.put("uri", item.imageUri);

                long idImage = db.insert("images", null, cv);

                db.insert("browsing_history_domains", null, createDomainValues(item.domain, item.url, 30, 1, 0, idImage));
            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.error(new LogException("problems with update default top sites", e), "DB");
            return new ArrayList<>();
        } finally {
            db.endTransaction();
        }

        return topSitesFromServer;

    }

    /**
     * Removes only the default domain rows; their images rows and the type 0 rows stay.
     */
    public static void clearDefaultTopSites(SQLiteDatabase db) {
        String where = "type = ?";
        String[] whereArgs = {"1"};

        db.delete("browsing_history_domains", where, whereArgs);
    }

    /**
     * Upgrade step for older tables; SQLite rejects adding a column that already exists, so this
     * throws on a table from createTable.
     */
    public static void addImageIdColumn(SQLiteDatabase db) {
        String addColumnQuery = "ALTER TABLE browsing_history_domains ADD COLUMN image_id LONG";
        db.execSQL(addColumnQuery);
    }

    /**
     * Returns true when a row was bumped or added, false when the url has no host or any step
     * threw.
     */
    public static boolean updateDomain(String url, SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            String domain = UrlUtils.getHost(url);

            if (TextUtils.isEmpty(domain)) {
                return false;
            }

            String domainWithoutExt = UrlUtils.stripExtension(domain);

            // The transaction starts after the host check, so the early return never leaves one
            // open.
            db.beginTransaction();

            try {
                String[] columns = {"_id", "domain", "url", "frequency"};
                String[] selectionArgs = {domain, "1", "%" + domain + "%", domainWithoutExt};

                cursor = db.query("browsing_history_domains", columns, "domain =?  OR (type =? AND (( url LIKE ?) OR (domain LIKE ? )))", selectionArgs, null, null, null);


                if (cursor != null && cursor.moveToFirst()) {
                    Logger.debug("Inserting new url to existing domain and updating inc frequency url:" + url, "DB", Logger.Level.DETAILS);

                    // A match keeps the row's type, so visiting a default site raises the
                    // frequency on its type 1 row.
                    int frequency = cursor.getInt(cursor.getColumnIndex("frequency"));
                    String existedUrl = cursor.getString(cursor.getColumnIndex("url"));
                    String newUrl = UrlUtils.choosePreferredUrl(existedUrl, url);

                    ContentValues cv = new ContentValues();
                    cv.put("url", newUrl);
                    cv.put("frequency", frequency + 1);
                    // Only the first matching row, the one read above, gets its frequency plus one
                    // and the chosen url.
                    db.update("browsing_history_domains", cv, "_id =?", new String[]{cursor.getString(cursor.getColumnIndex("_id"))});
                } else {
                    Logger.debug("Inserting new domain url:" + url, "DB", Logger.Level.DETAILS);

                    // A first visit starts at frequency 1, type 0, displayable_type 0 and image_id
                    // -1.
                    db.insert("browsing_history_domains", null, createDomainValues(domain, url, 1, 0, 0, -1L));
                }

                db.setTransactionSuccessful();
            } finally {
                // Runs even when a step throws; without the success mark the write is rolled back
                // before the outer catch logs it.
                db.endTransaction();
            }

            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            return true;
        } catch (Exception e) {
            Logger.error(new LogException("Error update domain, with url:" + url, e), "DB");
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            return false;
        }
    }

    /**
     * Needs a cursor on a row whose projection has all seven columns, like the null projection in
     * saveDefaultTopSites.
     */
    static DomainDataItem domainFromCursor(Cursor cursor) {
        return new DomainDataItem(
                cursor.getLong(cursor.getColumnIndex("_id")),
                cursor.getString(cursor.getColumnIndex("domain")),
                cursor.getString(cursor.getColumnIndex("url")),
                cursor.getInt(cursor.getColumnIndex("frequency")),
                cursor.getInt(cursor.getColumnIndex("type")),
                cursor.getInt(cursor.getColumnIndex("displayable_type")),
                cursor.getLong(cursor.getColumnIndex("image_id"))
        );
    }

    /**
     * Removes every domain row, defaults and visited alike; the images table is left as is.
     */
    public static int deleteAllDomains(SQLiteDatabase db) {
        return db.delete("browsing_history_domains", null, null);
    }

    /**
     * Leaves out _id so SQLite assigns a new row id on insert.
     */
    @NonNull
    static ContentValues createDomainValues(String domain, String url, int frequency, int type, int displayableType, long imageId) {
        ContentValues cv = new ContentValues();
        cv.put("domain", domain);
        cv.put("url", url);
        cv.put("frequency", frequency);
        cv.put("type", type);
        cv.put("displayable_type", displayableType);
        cv.put("image_id", imageId);
        return cv;
    }
}
