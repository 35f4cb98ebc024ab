/*
 * Opens the browser database and adds the ad-block domain table to it, serving DBAdBlockStorage.
 * Each storage call is wrapped as a lambda and passed to executeOperation, and the Observable it
 * gives back is returned. Insert and update build their row with AdBlockDBHelper.domainToValues,
 * while remove, read and clear hand a writable or readable database to AdBlockDBHelper's static
 * methods. Schema work follows the base class: onCreate builds the table for new installs, and
 * onUpgrade adds it for older ones.
 */
package com.web.browser.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.web.browser.db.models.AdBlockDomainItem;
import com.web.browser.managers.Preferences;

import java.util.List;

import rx.Observable;

public class BrowsingDBHelper extends BaseDBHelper implements DBAdBlockStorage {

    private AdBlockDBHelper adBlockDBHelper;

    public BrowsingDBHelper(Context context, Preferences preferences) {
        super(context, preferences);
        adBlockDBHelper = new AdBlockDBHelper();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The base tables are created first, then the ad-block table is added to the same
        // database.
        super.onCreate(db);
        AdBlockDBHelper.createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        super.onUpgrade(db, oldVersion, newVersion);

        // Databases from before version 4 lack adblock_domains. New installs get it in onCreate,
        // so it is only created here for older versions; installs tracked as 3.4.10 - 3.4.15
        // report an older version but have it already, which the create statement allows.
        if (oldVersion < 4) {
            AdBlockDBHelper.createTable(db);
        }
    }

    @Override
    public final Observable<Long> insertDomain(final AdBlockDomainItem item) {
        // Emits the new row id, or -1 when SQLiteDatabase.insert fails.
        return executeOperation(() -> getWritableDatabase()
                .insert("adblock_domains", null, AdBlockDBHelper.domainToValues(item)));
    }

    @Override
    public final Observable<Integer> updateDomain(final AdBlockDomainItem item) {
        // Rows are matched by the domain string, not by an id, so every row holding that domain is
        // rewritten. It emits the count of updated rows, 0 when the domain is not stored.
        return executeOperation(() -> getWritableDatabase()
                .update("adblock_domains", AdBlockDBHelper.domainToValues(item), "adblock_domain = ?",
                        new String[]{item.domain}));
    }

    @Override
    public final Observable<Integer> removeDomain(final String domain, final int rule) {
        return executeOperation(() -> AdBlockDBHelper.removeDomain(getWritableDatabase(), domain, rule));
    }

    @Override
    public final Observable<List<AdBlockDomainItem>> getDomains() {
        return executeOperation(() -> AdBlockDBHelper.getDomains(getReadableDatabase()));
    }

    @Override
    public final Observable<Integer> clearDomains() {
        return executeOperation(() -> AdBlockDBHelper.clearDomains(getWritableDatabase()));
    }
}
