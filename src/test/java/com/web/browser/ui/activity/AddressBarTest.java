/*
 * Drives the browser's home screen through its address bar under Robolectric, with Home.Engine
 * shadowing every WebView so that page progress and titles can be faked. Each test launches
 * HomeActivity through the Home helpers and types, submits or pastes text. It then checks what the
 * web view was asked to load, the bar's mode and text, the tab count, and what the app stored:
 * session tabs, search history and URL history. Tests that need suggestions start a local backend,
 * which also records the suggestion queries it received; stopBackend shuts it down after each
 * test. Preferences are written to the app's preferences file before the behaviour they change is
 * exercised.
 */
package com.web.browser.ui.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.web.browser.App;
import com.web.browser.TestHost;
import com.web.browser.ui.fragments.Screens;
import com.web.browser.ui.models.HistoryItem;
import com.web.browser.ui.models.TabDataItem;
import com.web.browser.ui.widgets.AddressSearchView;
import com.web.browser.ui.widgets.AddressSearchViewContainer;
import com.web.browser.ui.widgets.CustomHistoryWebView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import iron.web.jalepano.browser.R;
import server.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Home.Engine.class)
public class AddressBarTest {

    /**
     * Set only by the suggestion tests, so it stays null in the others.
     */
    private Server backend;

    @After
    public void stopBackend() {
        // Most tests never start a backend, hence the null check; stopping after every test frees
        // the local port for the next test.
        if (backend != null) {
            backend.stop();
        }
    }

    @Test
    public void aTypedAddressOpensInANewTabWithOnePressOfEnter() {
        HomeActivity home = Home.launch();
        Home.type(home, "example.com");
        // Enter is sent as a down and an up event. A tab count of "1" and a single stored tab show
        // that the pair submitted the address only once.
        Home.bar(home).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        Home.bar(home).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        // Lets the work the submit posted run before anything is asserted.
        TestHost.settle();

        assertEquals("http://example.com", Home.loaded(home));
        assertEquals(AddressSearchViewContainer.Mode.NORMAL_MODE, home.addressBarContainer.mode);
        assertEquals("http://example.com", Home.bar(home).getText().toString());
        // Once a page shows, the home view is hidden rather than removed.
        assertEquals(View.INVISIBLE, home.findViewById(R.id.home_view).getVisibility());
        assertEquals("1", home.addressBarContainer.getTabsCountBtn().getText().toString());
        // storedTabs reads the current session back from the database, so this checks that the tab
        // was persisted and not only displayed.
        assertEquals("[http://example.com]", storedTabs(home).toString());
    }

    @Test
    public void aSecondAddressLoadsInTheSameTabAndGoSubmitsToo() {
        HomeActivity home = Home.launch();
        CustomHistoryWebView page = Home.open(home, "example.com");

        Home.type(home, "example.org/a");
        home.findViewById(R.id.go_image_button).performClick();
        TestHost.settle();

        // Identity comparison: the second address must reuse the same web view instance instead of
        // opening another tab.
        assertTrue(page == Home.page(home));
        assertEquals("http://example.org/a", Home.loaded(home));
        assertEquals("1", home.addressBarContainer.getTabsCountBtn().getText().toString());
        // Blank input opens nothing.
        Home.submit(home, "   ");
        // Three spaces left the last requested URL unchanged.
        assertEquals("http://example.org/a", Home.loaded(home));
    }

    @Test
    public void aSearchFromTheBarOpensTheProviderAndIsRemembered() {
        HomeActivity home = Home.launch();
        Home.open(home, "cute cats");

        // Text containing a space is treated as a search, and its spaces become + in the query
        // string.
        assertEquals("https://duckduckgo.com/?q=cute+cats", Home.loaded(home));
        // Search history is written in the background, so the test polls until exactly one entry
        // matches the prefix "cute c" before reading it.
        Screens.until("the search remembered", () -> home.dbStorage.searchHistory("cute c").toBlocking().first().size() == 1);
        List<HistoryItem> searches = home.dbStorage.searchHistory("cute c").toBlocking().first();
        assertEquals("cute cats", searches.get(0).getFillText());
    }

    @Test
    public void searchesAreNotRememberedWithBrowsingHistoryOff() {
        HomeActivity home = Home.launch();
        // Written after launch but before the search, so the setting is already in place when the
        // app decides whether to store the search.
        prefs().edit().putBoolean("key_no_browsing_history", true).apply();
        Home.open(home, "cute cats");

        assertEquals("https://duckduckgo.com/?q=cute+cats", Home.loaded(home));
        assertEquals(0, home.dbStorage.searchHistory("cat").toBlocking().first().size());
    }

    @Test
    public void suggestionsWhileTypingAndPickingOne() throws Exception {
        // The local backend answers suggestion queries and records each one for suggestQueries.
        backend = TestHost.startBackend(TestHost.backendData());
        HomeActivity home = Home.launch();
        // One search and one plain address are loaded first, so that history holds both kinds of
        // entry for the typed prefix.
        Home.load(Home.open(home, "wiki loves monuments"), "https://duckduckgo.com/?q=wiki+loves+monuments", "Results");
        Home.load(Home.open(home, "wikipedia.org"), "https://www.wikipedia.org/", "Wikipedia");

        AddressSearchView bar = Home.type(home, "wiki");
        List<String> shown = Home.suggestions(bar);
        // Rows appear in this order: the past search, the remote suggestion, then the URL history
        // entries. Each row is rendered as simple class name, colon, fill text, as
        // Home.suggestions builds them.
        assertEquals("[HistoryItem:wiki loves monuments, SuggestionItem:wikipedia,"
                + " UrlHistoryItem:https://www.wikipedia.org/, UrlHistoryItem:https://duckduckgo.com/?q=wiki+loves+monuments]",
                shown.toString());
        // Only what the user typed went to the suggestion server, not the addresses of the pages.
        List<String> asked = suggestQueries();
        assertTrue(asked.toString(), asked.contains("wiki"));
        // containsAll rejects any query that is not one of the three typed texts, such as the full
        // address of a loaded page.
        assertTrue(asked.toString(), Arrays.asList("wiki loves monuments", "wikipedia.org", "wiki").containsAll(asked));

        // indexOf finds the row by content, so the test does not depend on its position; false
        // taps the row itself rather than its arrow.
        Home.tapSuggestion(shown.indexOf("SuggestionItem:wikipedia"), false);
        // A picked remote suggestion is run as a search.
        assertEquals("https://duckduckgo.com/?q=wikipedia", Home.loaded(home));
        assertEquals(AddressSearchViewContainer.Mode.NORMAL_MODE, home.addressBarContainer.mode);
    }

    @Test
    public void suggestionRowsFillOrOpenAndRemoteOnesFollowTheSetting() throws Exception {
        backend = TestHost.startBackend(TestHost.backendData());
        // Remote suggestions are switched off before launch, so no suggestion query should reach
        // the backend.
        prefs().edit().putBoolean("key_search_suggestions", false).apply();
        HomeActivity home = Home.launch();
        Home.load(Home.open(home, "example.com"), "http://example.com/", "Example");
        // The first visit time is kept so the later tap can be shown to refresh it.
        long visited = home.dbStorage.getUrlHistory("example").toBlocking().first().get(0).time;
        Home.load(Home.open(home, "wiki"), "https://duckduckgo.com/?q=wiki", "Results");

        AddressSearchView bar = Home.type(home, "exam");
        // "exam" matches only the visited address: the past search "wiki" does not match, and
        // remote suggestions are off.
        assertEquals("[UrlHistoryItem:http://example.com/]", Home.suggestions(bar).toString());
        // The row's arrow only fills the bar.
        Home.tapSuggestion(0, true);
        assertEquals("http://example.com/", bar.getText().toString());
        // The bar stays in EDIT_MODE and the last loaded page is still the search, so the arrow
        // only fills the text and does not navigate.
        assertEquals(AddressSearchViewContainer.Mode.EDIT_MODE, home.addressBarContainer.mode);
        assertEquals("https://duckduckgo.com/?q=wiki", Home.loaded(home));

        Home.tapSuggestion(0, false);
        assertEquals("http://example.com/", Home.loaded(home));
        // Opening an address from history rewrites its visit time; the write is asynchronous, so
        // the test polls for it.
        Screens.until("the visit time updated", () -> home.dbStorage.getUrlHistory("example").toBlocking().first().get(0).time > visited);
        // With remote suggestions off, nothing was asked of the server.
        assertEquals(0, suggestQueries().size());
    }

    @Test
    public void longPressOnTheBarPastesAndGoesOrPastes() {
        HomeActivity home = Home.launch();
        clipboard("example.org");
        Home.bar(home).performLongClick();
        ShadowAlertDialog menu = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // Item 0 of the long-press menu pastes and opens; item 1, used below, only pastes.
        assertEquals("Paste and go", menu.getItems()[0].toString());
        menu.clickOnItem(0);
        // The page is created asynchronously after the menu click, so the test waits for it before
        // reading what it loaded.
        Screens.until("the pasted page", () -> Home.page(home) != null);
        assertEquals("http://example.org", Home.loaded(home));

        clipboard("some words");
        Home.bar(home).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        TestHost.settle();
        assertEquals("some words", Home.bar(home).getText().toString());
        // Pasting alone left the loaded page where it was.
        assertEquals("http://example.org", Home.loaded(home));
    }

    @Test
    public void progressBarStopAndReload() {
        HomeActivity home = Home.launch();
        CustomHistoryWebView page = Home.open(home, "example.com");
        View progressBar = home.findViewById(R.id.progress_bar);

        // Sets the shadow engine's progress and reports it through the app's chrome client, as a
        // loading page would.
        Home.progress(page, 30);
        TestHost.settle();
        assertEquals(View.VISIBLE, progressBar.getVisibility());
        // The bar's width is a share of the container's width in integer arithmetic: with a
        // container 1000 px wide, 30 gives 1000 * 30 / 100 = 300.
        assertEquals(home.addressBarContainer.getWidth() * 30 / 100, progressBar.getLayoutParams().width);
        // While a page loads, the load-state button shows the stop icon.
        assertEquals(R.drawable.ic_stop_x, icon(home));

        // Clicking during a load stops the page, hides the bar and swaps the icon to refresh.
        home.addressBarContainer.loadStateButton.performClick();
        assertTrue(page.isStopped());
        assertEquals(View.INVISIBLE, progressBar.getVisibility());
        assertEquals(R.drawable.ic_refresh, icon(home));

        // A full load to 100 leaves the bar hidden and the refresh icon shown, so the next click
        // reloads instead of stopping.
        Home.load(page, "http://example.com/", "Example");
        assertEquals(View.INVISIBLE, progressBar.getVisibility());
        assertEquals(R.drawable.ic_refresh, icon(home));
        home.addressBarContainer.loadStateButton.performClick();
        // The shadow counts reload calls; exactly one is expected from the single click.
        assertEquals(1, shadowOf(page).getReloadInvocations());
    }

    @Test
    public void scrollingThePageHidesAndShowsTheBar() {
        HomeActivity home = Home.launch();
        CustomHistoryWebView page = Home.open(home, "example.com");
        Home.load(page, "http://example.com/", "Example");

        // The finger moves up 20 px and the page scrolls to 20, so the bar's top margin follows to
        // -20.
        scroll(page, 300, 280, 20);
        assertEquals(-20, topMargin(home));
        // Another 30 px up brings the total to 50, and the margin to -50.
        scroll(page, 280, 250, 50);
        assertEquals(-50, topMargin(home));
        // Released past half its height, the bar slides out of sight.
        touch(page, MotionEvent.ACTION_UP, 250);
        // Advances the clock so the slide animation can finish.
        Screens.later(500);
        // Fully hidden means the top margin is minus the container's own height.
        assertEquals(-home.addressBarContainer.getHeight(), topMargin(home));

        // Back at the top of the page it slides in again.
        scroll(page, 250, 300, 0);
        // Released with the page back at scroll 0.
        touch(page, MotionEvent.ACTION_UP, 300);
        Screens.later(500);
        // Back in full view, with a margin of 0.
        assertEquals(0, topMargin(home));
    }

    @Test
    public void theBarStaysWhenHidingIsOffOrOnSearchResults() {
        HomeActivity home = Home.launch();
        CustomHistoryWebView page = Home.open(home, "cute cats");
        Home.load(page, "https://duckduckgo.com/?q=cute+cats", "Results");
        // On a search results page, a 50 px scroll leaves the bar's margin at 0.
        scroll(page, 300, 250, 50);
        assertEquals(0, topMargin(home));

        // With full screen off, the bar stays even on an ordinary page.
        prefs().edit().putBoolean("key_full_screen", false).apply();
        // A fresh page is opened after the setting changed, so the app sees the new value.
        page = Home.open(home, "example.com");
        Home.load(page, "http://example.com/", "Example");
        scroll(page, 300, 250, 100);
        assertEquals(0, topMargin(home));
    }

    private static int topMargin(HomeActivity home) {
        // The bar is slid by its top margin; the cast holds because its layout params are
        // LinearLayout ones.
        return ((LinearLayout.LayoutParams) home.addressBarContainer.getLayoutParams()).topMargin;
    }

    /** A finger moves on the page from one height to another and the page scrolls to scrollY. */
    private static void scroll(View page, float fromY, float toY, int scrollY) {
        // The down and move events give the app the finger's travel. scrollTo then sets the page
        // offset directly, so the app also sees a scroll position.
        touch(page, MotionEvent.ACTION_DOWN, fromY);
        touch(page, MotionEvent.ACTION_MOVE, toY);
        page.scrollTo(0, scrollY);
        TestHost.settle();
    }

    private static int icon(HomeActivity home) {
        // Compares icons by the drawable resource they were created from, so tests can assert
        // R.drawable ids.
        return shadowOf(home.addressBarContainer.loadStateButton.getDrawable()).getCreatedFromResId();
    }

    private static void touch(View view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        // Only y matters to the bar, so x is fixed at 100 and no meta keys are held.
        MotionEvent event = MotionEvent.obtain(now, now, action, 100, y, 0);
        view.dispatchTouchEvent(event);
        // The event goes back to the pool once dispatch has returned.
        event.recycle();
        TestHost.settle();
    }

    private static List<String> storedTabs(HomeActivity home) {
        List<String> urls = new ArrayList<>();
        // Blocks for the first emission of the current session and lists its tabs' URLs in order.
        for (TabDataItem tab : home.dbStorage.getCurrentSession().toBlocking().first().tabs) {
            urls.add(tab.urlParser.url);
        }
        return urls;
    }

    /**
     * Puts plain text on the system clipboard for the paste items of the long-press menu.
     */
    private static void clipboard(String text) {
        ((ClipboardManager) App.getInstance().getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("test", text));
    }

    private static SharedPreferences prefs() {
        // The file the preference-driven tests write to, so that their settings take effect in the
        // app.
        return App.getInstance().getSharedPreferences("browser_preferences", Context.MODE_PRIVATE);
    }

    /** The texts the suggestion server was asked about. */
    private static List<String> suggestQueries() throws Exception {
        // The backend's record of what it received; with no port in the URL, it goes to port 80.
        try (InputStream in = new URL("http://127.0.0.1/recorded").openStream()) {
            // A Scanner delimited by \A reads the whole stream as one token; the suggestQueries
            // array holds the texts in the order they arrived.
            JSONArray asked = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getJSONArray("suggestQueries");
            List<String> texts = new ArrayList<>();
            for (int i = 0; i < asked.length(); i++) {
                texts.add(asked.getString(i));
            }
            return texts;
        }
    }
}
