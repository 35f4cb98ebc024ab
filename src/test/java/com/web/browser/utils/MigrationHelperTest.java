/*
 * Lays out an older install's database, tab state files, cached images and preference file on
 * disk, then calls app.begin() and launches HomeActivity so the app's own start migrates them, and
 * checks the result by reading files and the database directly. Old names and keys come from
 * nameWithHash, so they carry the hash codes the start looks for. oldDatabase writes a schema,
 * rows and a user_version, and rows reads any query back as strings of columns joined by '|'. Each
 * test depends on that order: everything must be on disk before app.begin(), or the start finds
 * nothing to move.
 */
package com.web.browser.utils;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.web.browser.TestHost;
import com.web.browser.db.WebPermissions;
import com.web.browser.TestHost.LaterStart;
import com.web.browser.managers.LogsHolder;
import com.web.browser.managers.WebPermissionManager;
import com.web.browser.ui.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.CRC32;

import static com.web.browser.TestHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * An older install's files are laid out before the app starts; the app's own start moves them.
 * The old names are known only by their String.hashCode(), as the code knows them: the test makes
 * names with those hash codes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LaterStart.class)
public class MigrationHelperTest {

    private final LaterStart app = (LaterStart) RuntimeEnvironment.getApplication();

    // Tables of a version 6 database: bookmarks (2), adblock (4), images and image_id (5),
    // permissions without domain_key (6); tabs without parent_id (7) and original_url (9).
    private static final String[] V6 = {
            "CREATE TABLE browsing_history_urls (_id INTEGER PRIMARY KEY,title TEXT,url TEXT,time_visited LONG)",
            "CREATE TABLE browsing_history (_id INTEGER PRIMARY KEY,pattern TEXT,subtitle TEXT,time LONG)",
            "CREATE TABLE browsing_history_domains (_id INTEGER PRIMARY KEY,domain TEXT,url TEXT,frequency INTEGER,type INTEGER,displayable_type INTEGER,image_id LONG)",
            "CREATE TABLE browsing_tabs (_id INTEGER PRIMARY KEY,session_id LONG,title TEXT,url TEXT,create_time LONG,update_time LONG)",
            "CREATE TABLE browsing_session (_id INTEGER PRIMARY KEY,create_time LONG)",
            "CREATE TABLE browsing_bookmark (_id INTEGER PRIMARY KEY,bookmark_name TEXT,bookmark_url TEXT,bookmark_create_time LONG)",
            "CREATE TABLE images (_id INTEGER PRIMARY KEY,create_time LONG,update_time LONG,uri TEXT)",
            "CREATE TABLE web_permissions (_id INTEGER PRIMARY KEY,domain TEXT,permission_id INTEGER,status INTEGER)",
            "CREATE TABLE adblock_domains (_id INTEGER PRIMARY KEY,adblock_domain TEXT,rule INTEGER,time LONG)",
    };

    @Test
    public void olderInstallIsMovedToTheCurrentNames() throws Exception {
        // getDatabasePath("x") only serves to find the databases folder; no file named x is made.
        File databases = app.getDatabasePath("x").getParentFile();
        // The old database's file name is made to carry the given hash code; the checks below
        // expect this file gone and its rows in WEB_BROWSER.db.
        File oldDb = new File(databases, nameWithHash("browser_db_", 1060364539));
        // Version 6 with one row each in bookmarks, permissions (the first WebPermissions code,
        // status 1), sessions and tabs; the tab's id 7 links it to the state file and screenshot
        // written next.
        oldDatabase(oldDb, 6, V6,
                "INSERT INTO browsing_bookmark VALUES (1, 'Example', 'https://example.com/', 5)",
                "INSERT INTO web_permissions VALUES (1, 'example.com', " + WebPermissions.values()[0].code + ", 1)",
                "INSERT INTO browsing_session VALUES (1, 10)",
                "INSERT INTO browsing_tabs VALUES (7, 1, 'Example', 'https://example.com/', 10, 10)");
        // Old tab state files are this prefix followed by the tab id; the check below expects tab
        // 7's file renamed to browser.webview.7 with its content unchanged.
        String tabCachePrefix = nameWithHash("old_webview_", -167174656);
        write(new File(app.getFilesDir(), tabCachePrefix + "7"), "state of tab 7");
        // The screenshot and favicon must move to files/history, while other.tmp, matching neither
        // name, must stay in the cache.
        write(new File(app.getCacheDir(), "tab_screenshot_7.png"), "png");
        write(new File(app.getCacheDir(), "favicon_large_example.com"), "png");
        write(new File(app.getCacheDir(), "other.tmp"), "tmp");
        File prefsDir = new File(app.getApplicationInfo().dataDir, "shared_prefs");
        // The config is read from stubs/server/config.json relative to the working folder and
        // stored encrypted, and the check expects getLastUpdateResult() to return this same
        // encrypted string.
        String savedConfig = SecureUtils.encrypt(read(new File("stubs/server/config.json")));
        // Old preference file with five hashed keys: after the start k1 (int 2) reads as
        // key_restore_session_reminder, k2 (1234) as key_last_update_dialog_time, k3 as the last
        // update result and k4 as adblock enabled, k5 is the kept install date behind the log
        // check at the end, and the key named unknown is copied as it is.
        write(new File(prefsDir, nameWithHash("old_prefs", 423954366) + ".xml"),
                "<?xml version='1.0' encoding='utf-8' standalone='yes' ?>\n<map>\n"
                        + "<int name=\"" + nameWithHash("k1", 453990216) + "\" value=\"2\" />\n"
                        + "<long name=\"" + nameWithHash("k2", 1108775931) + "\" value=\"1234\" />\n"
                        + "<string name=\"" + nameWithHash("k3", -1197470426) + "\">" + savedConfig + "</string>\n"
                        + "<boolean name=\"" + nameWithHash("k4", 594253371) + "\" value=\"true\" />\n"
                        + "<long name=\"" + nameWithHash("k5", 252101835) + "\" value=\"1400000000000\" />\n"
                        + "<string name=\"unknown\">kept</string>\n</map>\n");

        // Only now does the app start, with every old file already in place.
        app.begin();
        TestHost.start(HomeActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));

        // The database under its current name, upgraded to version 9, with the old rows.
        assertFalse(oldDb.exists());
        File db = app.getDatabasePath("WEB_BROWSER.db");
        assertEquals("9", rows(db, "PRAGMA user_version").get(0));
        assertEquals(Arrays.asList("Example|https://example.com/"),
                rows(db, "SELECT bookmark_name, bookmark_url FROM browsing_bookmark"));
        // The tab table gained parent_id and original_url; the old row gets -1 and NULL, and
        // rows() turns NULL into the text null because StringBuilder.append of a null String
        // appends null.
        assertEquals(Arrays.asList("7|-1|null"), rows(db, "SELECT _id, parent_id, original_url FROM browsing_tabs WHERE _id = 7"));
        // The permission row gets its domain key at start, and the site keeps its permission.
        CRC32 crc = new CRC32();
        crc.update("example.com".getBytes(StandardCharsets.UTF_8));
        await(() -> rows(db, "SELECT domain_key FROM web_permissions").equals(Arrays.asList(String.valueOf(crc.getValue()))));
        WebPermissionManager permissions = TestHost.provided("provideSiteSettingsManagerProvider");
        assertTrue(permissions.hasPermission("https://www.example.com/", WebPermissions.values()[0]));
        // The old adblock table was empty and must stay empty after the upgrade.
        assertEquals(0, rows(db, "SELECT * FROM adblock_domains").size());

        // Tab state, screenshots and favicons.
        assertFalse(new File(app.getFilesDir(), tabCachePrefix + "7").exists());
        assertEquals("state of tab 7", read(new File(app.getFilesDir(), "browser.webview.7")));
        File history = new File(app.getFilesDir(), "history");
        // Both cached images land in files/history under their old names; only the screenshot's
        // absence from the cache is checked, so moving rather than copying is asserted for it
        // alone.
        assertTrue(new File(history, "tab_screenshot_7.png").exists());
        assertTrue(new File(history, "favicon_large_example.com").exists());
        assertFalse(new File(app.getCacheDir(), "tab_screenshot_7.png").exists());
        assertTrue(new File(app.getCacheDir(), "other.tmp").exists());

        // The preferences under the current file name and keys.
        assertEquals(2, app.getSharedPreferences("browser_preferences", 0).getInt("key_restore_session_reminder", 0));
        assertEquals(1234L, app.getSharedPreferences("browser_preferences", 0).getLong("key_last_update_dialog_time", 0));
        assertEquals(savedConfig, app.preferences.getLastUpdateResult());
        assertTrue(app.preferences.isAdblockEnabled());
        assertEquals("kept", app.getSharedPreferences("browser_preferences", 0).getString("unknown", null));
        // Nothing starting with old_prefs is left, so the old file, whose name keeps that prefix,
        // was removed rather than copied.
        assertEquals(0, prefsDir.list((dir, name) -> name.startsWith("old_prefs")).length);
        // The install date it kept marks an update from a version 2 install.
        LogsHolder logs = TestHost.provided("provideLogManagerProvider");
        // This log entry is the only sign checked that the kept install date was read.
        assertTrue(logs.getLogs().toString().contains("install.update_v2.x"));
    }

    @Test
    public void versionOneDatabaseGetsEveryLaterTableAndFreshDefaultSites() throws Exception {
        File db = app.getDatabasePath("WEB_BROWSER.db");
        // Version 1 has no bookmark, image, permission or adblock tables and no image_id on
        // domains; it holds one history query, a visited domain (type 0), an old default (type 1),
        // and three tabs: a search on the old host, a plain page and a mailto address on that
        // host.
        oldDatabase(db, 1, new String[]{V6[0], V6[1],
                        "CREATE TABLE browsing_history_domains (_id INTEGER PRIMARY KEY,domain TEXT,url TEXT,frequency INTEGER,type INTEGER,displayable_type INTEGER)",
                        V6[3], V6[4]},
                "INSERT INTO browsing_history VALUES (1, 'old query', '', 5)",
                "INSERT INTO browsing_history_domains VALUES (1, 'visited.org', 'https://visited.org/', 4, 0, 0)",
                "INSERT INTO browsing_history_domains VALUES (2, 'olddefault.com', 'https://olddefault.com/', 30, 1, 0)",
                "INSERT INTO browsing_session VALUES (1, 10)",
                "INSERT INTO browsing_tabs VALUES (3, 1, 'Search', 'https://search.example/search?q=cats', 10, 10)",
                "INSERT INTO browsing_tabs VALUES (4, 1, 'Page', 'https://example.com/', 10, 10)",
                "INSERT INTO browsing_tabs VALUES (5, 1, 'Mail', 'mailto:help@search.example', 10, 10)");
        // Saved state for tabs 3 and 4 only; the search tab's file must go and the plain tab's
        // must stay.
        write(new File(app.getFilesDir(), "browser.webview.3"), "state of tab 3");
        write(new File(app.getFilesDir(), "browser.webview.4"), "state of tab 4");

        app.begin();
        TestHost.start(HomeActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));

        assertEquals("9", rows(db, "PRAGMA user_version").get(0));
        assertEquals(Arrays.asList("old query"), rows(db, "SELECT pattern FROM browsing_history"));
        for (String table : new String[]{"browsing_bookmark", "web_permissions", "adblock_domains"}) {
            // Tables added after version 1 exist but start empty; the table name is the failure
            // message.
            assertEquals(table, 0, rows(db, "SELECT * FROM " + table).size());
        }
        // Visited domains stay; the old default sites give way to the current ones, with images.
        assertEquals(Arrays.asList("visited.org|4"), rows(db, "SELECT domain, frequency FROM browsing_history_domains WHERE type = 0"));
        // The current default sites, type 1, are written asynchronously, so the test polls until
        // there are 8 of them.
        await(() -> rows(db, "SELECT * FROM browsing_history_domains WHERE type = 1").size() == 8);
        // The LEFT JOIN keeps a default that has no image, giving 0 in the second column, so
        // wikipedia.org|1 means that site has an image row with a uri.
        List<String> defaults = rows(db, "SELECT domain, images.uri IS NOT NULL FROM browsing_history_domains"
                + " LEFT JOIN images ON image_id = images._id WHERE type = 1");
        assertEquals(8, defaults.size());
        assertTrue(defaults.contains("wikipedia.org|1"));
        // A tab of the old search host now holds the query's search on the current provider,
        // and its saved state is dropped; other tabs are kept as they were.
        String searchTab = rows(db, "SELECT url FROM browsing_tabs WHERE _id = 3").get(0);
        // The failure message shows the url; the check only asks that the query survive and the
        // old host be gone, not which provider's address is used.
        assertTrue(searchTab, searchTab.contains("q=cats") && !searchTab.contains("search.example"));
        assertFalse(new File(app.getFilesDir(), "browser.webview.3").exists());
        // Tab 4 is off the old host, so its url stays and it gets the new parent_id default of -1.
        assertEquals(Arrays.asList("https://example.com/|-1"), rows(db, "SELECT url, parent_id FROM browsing_tabs WHERE _id = 4"));
        assertTrue(new File(app.getFilesDir(), "browser.webview.4").exists());
        // An address of the old host with no query to read keeps its url.
        assertEquals(Arrays.asList("mailto:help@search.example"), rows(db, "SELECT url FROM browsing_tabs WHERE _id = 5"));
    }

    @Test
    public void installTrackedAsAffectedVersionUpgradesAsFromVersionFive() throws Exception {
        // 3.4.10 - 3.4.15 wrote schema 5 (bookmarks, adblock, images) under an older version number.
        File db = app.getDatabasePath("WEB_BROWSER.db");
        // Schema 5 is V6 without web_permissions: entries 0 to 6 plus adblock_domains at index 8.
        List<String> v5 = new ArrayList<>(Arrays.asList(V6).subList(0, 7));
        v5.add(V6[8]);
        // Stamped version 3 although its tables are those of schema 5; the image, the default
        // domain pointing at it and the bookmark must all survive.
        oldDatabase(db, 3, v5.toArray(new String[0]),
                "INSERT INTO images VALUES (1, 1, 1, 'file:///thumb.png')",
                "INSERT INTO browsing_history_domains VALUES (1, 'mysite.com', 'https://mysite.com/', 30, 1, 0, 1)",
                "INSERT INTO browsing_bookmark VALUES (1, 'Kept', 'https://kept.com/', 5)");
        // commit() writes synchronously, so the tracked version 3.4.13 is on disk before the app
        // starts.
        app.getSharedPreferences("browser_preferences", 0).edit()
                .putString("key_last_tracked_version", "3.4.13").commit();

        app.begin();
        TestHost.start(HomeActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));

        assertEquals("9", rows(db, "PRAGMA user_version").get(0));
        assertEquals(Arrays.asList("Kept"), rows(db, "SELECT bookmark_name FROM browsing_bookmark"));
        assertEquals(Arrays.asList("mysite.com|file:///thumb.png"), rows(db, "SELECT domain, uri FROM browsing_history_domains"
                + " JOIN images ON image_id = images._id WHERE type = 1"));
        // web_permissions is created by the upgrade but holds no rows, so there is no domain key
        // to compute.
        assertEquals(0, rows(db, "SELECT domain_key FROM web_permissions").size());
    }

    /**
     * A name that starts with prefix and whose String.hashCode() is hash: seven characters of
     * 'A'..'_' (31 values, one base-31 digit each) after the prefix settle the hash.
     */
    static String nameWithHash(String prefix, int hash) {
        // After the loop pow is 31^7 wrapped to 32 bits, as int products are, and fill is the hash
        // of AAAAAAA, that is 'A' times (1 + 31 + ... + 31^6).
        int pow = 1;
        int fill = 0;
        for (int i = 0; i < 7; i++) {
            fill += 'A' * pow;
            pow *= 31;
        }
        // The hash of prefix + tail is prefix.hashCode() * 31^7 + hash(tail) modulo 2^32, and
        // hash(tail) is fill plus digits d0..d6 (each char minus 'A') weighted 31^6 down to 1; so
        // rest is what the digits must add up to, masked into 0..2^32-1, and since 31^7 is about
        // 27.5 billion, more than 2^32, seven digits always cover it. Example: an empty prefix
        // with hash equal to fill gives rest 0 and tail AAAAAAA.
        long rest = (hash - prefix.hashCode() * pow - fill) & 0xffffffffL;
        char[] tail = new char[7];
        // Fills from the last char, which has weight 1, so each step takes the lowest base-31
        // digit; digit 30 gives '_', the top of 'A'..'_'.
        for (int i = 6; i >= 0; i--) {
            tail[i] = (char) ('A' + rest % 31);
            rest /= 31;
        }
        String name = prefix + new String(tail);
        // Guards the arithmetic: the name must really hash to the requested value.
        assertEquals(hash, name.hashCode());
        return name;
    }

    /**
     * Creates the folder if needed, runs the schema and then the rows, and sets user_version last
     * so the file carries the old version the start is expected to upgrade from.
     */
    private static void oldDatabase(File file, int version, String[] schema, String... rows) {
        file.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        for (String sql : schema) {
            db.execSQL(sql);
        }
        for (String sql : rows) {
            db.execSQL(sql);
        }
        db.setVersion(version);
        db.close();
    }

    /**
     * Opens the file read-only for each query and closes it in finally; each result row becomes
     * one string of its columns as text joined by '|', for example 7|-1|null.
     */
    public static List<String> rows(File file, String sql) {
        List<String> rows = new ArrayList<>();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor cursor = db.rawQuery(sql, null)) {
            while (cursor.moveToNext()) {
                StringBuilder row = new StringBuilder();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    row.append(i > 0 ? "|" : "").append(cursor.getString(i));
                }
                rows.add(row.toString());
            }
        } finally {
            db.close();
        }
        return rows;
    }

    private static void write(File file, String text) throws IOException {
        // Missing parent folders are made first, since shared_prefs may not exist yet on a fresh
        // test install.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
