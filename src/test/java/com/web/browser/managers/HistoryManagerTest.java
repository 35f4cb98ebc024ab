/*
 * Seeds the app's WEB_BROWSER.db through its own storage and helper objects, drives history and
 * clearing through the observables and callbacks they return, and checks the outcome with raw SQL
 * through rows(), which reads the file directly. No custom application is configured, so App's
 * start has already run when each test begins, and provided() works with or without a started
 * screen.
 */
package com.web.browser.managers;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.webkit.CookieManager;
import android.webkit.WebViewDatabase;
import android.widget.EditText;

import com.web.browser.App;
import com.web.browser.TestHost;
import com.web.browser.db.BaseDBHelper;
import com.web.browser.db.DBStorage;
import com.web.browser.db.WebPermissions;
import com.web.browser.ui.activity.HomeActivity;
import com.web.browser.ui.models.Bookmark;
import com.web.browser.ui.models.HistoryItem;
import com.web.browser.ui.models.SearchItem;
import com.web.browser.ui.models.UrlHistoryItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebViewDatabase;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import static com.web.browser.TestHost.await;
import static com.web.browser.TestHost.provided;
import static com.web.browser.utils.MigrationHelperTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Clearing browsing data, and the histories of searches and visited pages. */
@RunWith(RobolectricTestRunner.class)
public class HistoryManagerTest {

    private final App app = (App) RuntimeEnvironment.getApplication();
    /**
     * The file rows() opens, separately from the app's own helper.
     */
    private final File db = app.getDatabasePath("WEB_BROWSER.db");

    @Test
    public void clearBrowsingDataKeepsBookmarksAndTheDefaultTopSites() throws Exception {
        HomeActivity home = TestHost.start(HomeActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        HistoryManager history = provided("provideHistoryManagerProvider");
        WebPermissionManager permissions = provided("provideSiteSettingsManagerProvider");
        DBStorage storage = history.storage;
        CookieManager.getInstance().setCookie("https://example.com/", "a=b");
        File historyDir = new File(app.getFilesDir(), "history");
        // The history directory must already exist here, since Files.write creates no parent
        // directories.
        Files.write(new File(historyDir, "tab_screenshot_1.png").toPath(), new byte[]{1});
        Files.write(new File(historyDir, "favicon_large_example.com").toPath(), new byte[]{1});
        await(storage.updateHistoryItem(new HistoryItem("cats", 1)));
        await(storage.updateUrlHistoryItem(new UrlHistoryItem("Example", "https://example.com/", 1)));
        await(storage.increaseDomainFrequency("https://visited.org/page"));
        await(storage.insertBookmark(new Bookmark("Example", "https://example.com/", 1)));
        // Gives one default top site displayable_type 1, so the check below shows that clearing
        // keeps the row but resets that column to 0.
        execSQL("UPDATE browsing_history_domains SET displayable_type = 1 WHERE domain = 'wikipedia.org'");
        permissions.allowPermissions("https://www.example.com/", new int[]{WebPermissions.CAMERA.code});
        // The permission is written asynchronously; waiting for its row keeps the clear from
        // running before the insert lands.
        await(() -> rows(db, "SELECT * FROM web_permissions").size() == 1);

        AtomicBoolean done = new AtomicBoolean();
        // clearAll reports completion through the callback, and await keeps running the main
        // looper until it has fired.
        history.clearAll(() -> done.set(true));
        await(done::get);

        assertNull(CookieManager.getInstance().getCookie("https://example.com/"));
        assertTrue(((ShadowWebViewDatabase) Shadow.extract(WebViewDatabase.getInstance(app))).wasClearFormDataCalled());
        // Both the tab screenshot and the favicon file are gone, so the whole directory is
        // emptied, not only one kind of file.
        assertEquals(0, historyDir.list().length);
        for (String table : new String[]{"browsing_history", "browsing_history_urls", "web_permissions"}) {
            assertEquals(table, 0, rows(db, "SELECT * FROM " + table).size());
        }
        assertFalse(permissions.hasPermission("https://example.com/", WebPermissions.CAMERA));
        List<String> sites = rows(db, "SELECT domain, type, displayable_type, frequency FROM browsing_history_domains"
                + " JOIN images ON image_id = images._id");
        // Exactly eight top-site rows remain, each joined to its image; the domain added through
        // increaseDomainFrequency is removed, and the edited site reads type 1, displayable 0,
        // frequency 30.
        assertEquals(8, sites.size());
        assertTrue(sites.toString(), sites.contains("wikipedia.org|1|0|30") && !sites.toString().contains("visited.org"));
        assertEquals(8, rows(db, "SELECT * FROM images").size());
        // Bookmarks survive the clear.
        assertEquals(Arrays.asList("Example"), rows(db, "SELECT bookmark_name FROM browsing_bookmark"));
        home.finish();
    }

    @Test
    public void aSearchFromTheBarIsKeptOnceAndFoundByAnyPart() throws Exception {
        HomeActivity home = TestHost.start(HomeActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        HistoryManager history = provided("provideHistoryManagerProvider");
        EditText bar = home.addressBarContainer.getAddressSearchView();
        for (String query : new String[]{"red cats", "blue dogs", "green frogs", "red cats"}) {
            bar.setText(query);
            // Sending the search editor action submits the text the way the keyboard's search key
            // does.
            bar.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            TestHost.settle();
            // idleFor moves the main looper's clock forward a second, running messages posted with
            // a delay after each submit.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }

        // An empty query lists every search, newest first; the repeated "red cats" is stored once
        // and moves to the front.
        assertEquals(Arrays.asList("red cats", "green frogs", "blue dogs"), texts(await(history.storage.searchHistory(""))));
        // "UE D" only matches across the space inside "blue dogs", so matching is a
        // case-insensitive substring search over the whole text.
        assertEquals(Arrays.asList("blue dogs"), texts(await(history.storage.searchHistory("UE D"))));
    }

    @Test
    public void aVisitedUrlIsKeptOnceAndShorterUrlsComeFirst() throws Exception {
        DBStorage storage = ((HistoryManager) provided("provideHistoryManagerProvider")).storage;
        // Times 1 to 6 are passed in, so the order of the result comes from them and from URL
        // length, not from the real clock.
        await(storage.updateUrlHistoryItem(new UrlHistoryItem("Old", "https://example.com/a/long/page", 1)));
        await(storage.updateUrlHistoryItem(new UrlHistoryItem("Home", "https://example.com/", 2)));
        await(storage.updateUrlHistoryItem(new UrlHistoryItem("Page", "https://example.com/b", 3)));
        await(storage.updateUrlHistoryItem(new UrlHistoryItem("Also", "https://example.com/c", 4)));
        // Re-adding the first URL updates its row: one entry, with the new title and time 5.
        await(storage.updateUrlHistoryItem(new UrlHistoryItem("New title", "https://example.com/a/long/page", 5)));
        await(storage.updateUrlHistoryItem(new UrlHistoryItem("Other", "https://other.org/", 6)));

        List<UrlHistoryItem> found = await(storage.getUrlHistory("EXAMPLE.com/"));
        List<String> urls = new ArrayList<>();
        for (UrlHistoryItem item : found) {
            urls.add(item.title + " " + item.url + " " + item.time);
        }
        // Shortest URL first; the two URLs of equal length come newer first (c at 4 before b at
        // 3); the entry from the other domain does not match, and matching ignores case.
        assertEquals(Arrays.asList("Home https://example.com/ 2", "Also https://example.com/c 4",
                "Page https://example.com/b 3", "New title https://example.com/a/long/page 5"), urls);
    }

    @Test
    public void overAHundredEntriesAreTrimmedToSeventyAtStart() throws Exception {
        SQLiteDatabase database = ((BaseDBHelper) provided("provideDBStorageProvider")).getWritableDatabase();
        // 101 searches get times 1001 to 1101 and 150 URLs get times 999 down to 850, so u1 is the
        // newest visit; both tables pass a hundred entries.
        for (int i = 1; i <= 150; i++) {
            if (i <= 101) {
                database.execSQL("INSERT INTO browsing_history (pattern, time) VALUES (?, ?)", new Object[]{"q" + i, 1000 + i});
            }
            database.execSQL("INSERT INTO browsing_history_urls (url, time_visited) VALUES (?, ?)", new Object[]{"u" + i, 1000 - i});
        }

        // Trimming runs after these rows are in; the two waits below let it finish.
        TestHost.start(HomeActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        await(() -> rows(db, "SELECT * FROM browsing_history_urls").size() == 70);
        await(() -> rows(db, "SELECT * FROM browsing_history").size() == 70);

        // The newest stay.
        assertEquals(Arrays.asList("32|101"), rows(db, "SELECT MIN(time) - 1000, MAX(time) - 1000 FROM browsing_history"));
        // Thirty-one searches go, leaving times 1032 to 1101; of the URLs, the 70 newest, u1 (999)
        // to u70 (930), stay and u71 to u150 are removed.
        assertEquals(Arrays.asList("u1|u70"), rows(db, "SELECT (SELECT url FROM browsing_history_urls ORDER BY time_visited DESC LIMIT 1),"
                + " (SELECT url FROM browsing_history_urls ORDER BY time_visited LIMIT 1)"));
    }

    private void execSQL(String sql) {
        ((BaseDBHelper) provided("provideDBStorageProvider")).getWritableDatabase().execSQL(sql);
    }

    /**
     * Maps the results to their fill texts so that lists compare as plain strings.
     */
    private static List<String> texts(List<? extends SearchItem> items) {
        List<String> texts = new ArrayList<>();
        for (SearchItem item : items) {
            texts.add(item.getFillText());
        }
        return texts;
    }
}
