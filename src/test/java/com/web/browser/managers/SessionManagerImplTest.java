/*
 * Writes the database a previous run left, through earlierRuns, and the preferences before
 * LaterStart.begin runs App's start, then asks SessionManager directly or checks the database and
 * files. The restore test reuses one running app and rewrites two preferences per case; the trim
 * test only begins the app, since trimming runs at its start; the affiliate test pins the default
 * time zone while it runs.
 */
package com.web.browser.managers;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.web.browser.TestHost;
import com.web.browser.db.AdBlockDBHelper;
import com.web.browser.db.BookmarksDBHelper;
import com.web.browser.db.HistoryDBHelper;
import com.web.browser.db.ImagesDBHelper;
import com.web.browser.db.SessionDBHelper;
import com.web.browser.db.TabsDBHelper;
import com.web.browser.db.TopSitesDBHelper;
import com.web.browser.db.UrlHistoryDBHelper;
import com.web.browser.db.WebPermissionsDBHelper;
import com.web.browser.TestHost.LaterStart;
import com.web.browser.ui.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import iron.web.jalepano.browser.R;

import static com.web.browser.TestHost.provided;
import static com.web.browser.TestHost.await;
import static com.web.browser.utils.MigrationHelperTest.rows;
import static org.junit.Assert.assertEquals;

/** Sessions: whether the previous session's tabs come back, old sessions trimmed, the affiliate id. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LaterStart.class)
public class SessionManagerImplTest {

    private final LaterStart app = (LaterStart) RuntimeEnvironment.getApplication();
    private final File db = app.getDatabasePath("WEB_BROWSER.db");
    /**
     * One hour in milliseconds.
     */
    private final long hour = 3600000L;

    @Test
    public void restoreAtStartFollowsTheSessionLifetime() throws IOException {
        long now = System.currentTimeMillis();
        // One session begun two hours ago, with one tab, so there is something a restore could
        // bring back.
        earlierRuns("INSERT INTO browsing_session VALUES (1, " + (now - 2 * hour) + ")",
                "INSERT INTO browsing_tabs VALUES (11, -1, 1, 'One', 'https://one.example/', null, 1, 1)");
        app.begin();
        TestHost.start(HomeActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        SessionManager sessions = provided("provideSessionManagerProvider");
        // The lifetime setting's key, read from resources as the app reads it.
        String key = app.getString(R.string.key_session_lifetime);

        // Until the app dies never restores, even a minute after close; never expiring restores
        // even with no close time; a one-hour lifetime restores after 30 minutes but not after two
        // hours or with no close time; an unparsable value never restores.
        String[][] cases = {
                // lifetime, closed how long ago (0: no close time), restored
                {app.getString(R.string.session_lifetime_until_application_dies_value), "60000", "false"},
                {app.getString(R.string.session_lifetime_never_expires_value), "0", "true"},
                {"3600000", "1800000", "true"},
                {"3600000", "7200000", "false"},
                {"3600000", "0", "false"},
                {"soon", "60000", "false"},
        };
        for (String[] c : cases) {
            long closedAgo = Long.parseLong(c[1]);
            // commit() writes synchronously, so shouldRestoreSession sees the new values; a
            // closedAgo of 0 stores a close time of 0.
            app.getSharedPreferences("browser_preferences", 0).edit().putString(key, c[0])
                    .putLong("key_app_close_time", closedAgo == 0 ? 0 : System.currentTimeMillis() - closedAgo).commit();
            assertEquals(Arrays.toString(c), Boolean.parseBoolean(c[2]), sessions.shouldRestoreSession());
        }
    }

    @Test
    public void moreThanFourteenSessionsAreTrimmedToTenWithTheirTabFiles() throws Exception {
        long now = System.currentTimeMillis();
        String[] rows = new String[32];
        for (int i = 1; i <= 16; i++) {
            // Session i began (20 - i) hours ago: session 1 is the oldest at 19 hours, session 16
            // the newest at 4.
            rows[2 * i - 2] = "INSERT INTO browsing_session VALUES (" + i + ", " + (now - (20 - i) * hour) + ")";
            rows[2 * i - 1] = "INSERT INTO browsing_tabs VALUES (" + (100 + i) + ", -1, " + i + ", 'T', 'https://t.example/', null, 1, 1)";
            // Each tab gets a file named after its id, 100 + i.
            Files.write(new File(app.getFilesDir(), "browser.webview." + (100 + i)).toPath(), new byte[]{1});
        }
        earlierRuns(rows);

        app.begin();
        // Sixteen sessions are over the limit, so the 6 oldest go and 10 remain; this waits for
        // tab 106's file to go, then settles so that the rest of the trim finishes.
        await(() -> !new File(app.getFilesDir(), "browser.webview.106").exists());
        TestHost.settle();

        List<String> left = rows(db, "SELECT _id FROM browsing_session ORDER BY _id");
        assertEquals(Arrays.asList("7", "8", "9", "10", "11", "12", "13", "14", "15", "16"), left);
        assertEquals(Arrays.asList("107", "108", "109", "110", "111", "112", "113", "114", "115", "116"),
                rows(db, "SELECT _id FROM browsing_tabs ORDER BY _id"));
        for (int i = 1; i <= 16; i++) {
            // The files of tabs 101 to 106 are deleted with their sessions, and the other ten
            // stay.
            assertEquals("tab " + (100 + i), i > 6, new File(app.getFilesDir(), "browser.webview." + (100 + i)).exists());
        }
    }

    @Test
    public void affiliateIdCarriesTheIsoYearAndWeekOfTheServerTime() {
        TimeZone zone = TimeZone.getDefault();
        // Pinned so that the test's conversion to milliseconds and the app's calendar use the same
        // zone; the finally block restores it for later tests.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        try {
            app.begin();
            SessionManager sessions = provided("provideSessionManagerProvider");
            // The expected ids hold the last two digits of the ISO week-based year and the
            // two-digit ISO week, so a day at a year's edge can carry the neighbouring year's
            // digits with week 01 or 53.
            String[][] cases = {
                    {"2021-01-01", "Browser_org_20_53"},
                    {"2024-12-30", "Browser_org_25_01"},
                    {"2023-07-15", "Browser_org_23_28"},
                    {"2027-01-03", "Browser_org_26_53"},
            };
            for (String[] c : cases) {
                // Noon of each day in that zone, far enough from midnight that the day cannot
                // shift.
                long serverTime = LocalDate.parse(c[0]).atTime(12, 0).atZone(ZoneId.of("Europe/Berlin")).toInstant().toEpochMilli();
                // key_aflt is removed so that each case computes the id afresh from the new server
                // time.
                app.getSharedPreferences("browser_preferences", 0).edit().remove("key_aflt").putLong("key_server_time", serverTime).commit();
                assertEquals(c[0], c[1], sessions.getAffiliateId());
            }
            // Computed once, then kept.
            app.getSharedPreferences("browser_preferences", 0).edit().putLong("key_server_time", 0).commit();
            // The last case's id, still cached under key_aflt, is returned even though the server
            // time is now 0.
            assertEquals("Browser_org_26_53", sessions.getAffiliateId());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /** The database earlier runs of the current version left, with the given rows. */
    private void earlierRuns(String... rows) {
        // openOrCreateDatabase does not create the databases directory.
        db.getParentFile().mkdirs();
        SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(db, null);
        // The tables come from the app's own helpers, so their schema matches what the app reads.
        UrlHistoryDBHelper.createTable(database);
        HistoryDBHelper.createHistoryTable(database);
        TopSitesDBHelper.createTable(database);
        TabsDBHelper.createTabsTable(database);
        SessionDBHelper.createSessionTable(database);
        BookmarksDBHelper.createBookmarksTable(database);
        ImagesDBHelper.createImagesTable(database);
        WebPermissionsDBHelper.createTable(database);
        AdBlockDBHelper.createTable(database);
        for (String row : rows) {
            database.execSQL(row);
        }
        // A non-zero version makes the app's open helper treat the file as an existing database
        // instead of creating it.
        database.setVersion(9);
        // Closed so that the app opens the file itself.
        database.close();
    }
}
