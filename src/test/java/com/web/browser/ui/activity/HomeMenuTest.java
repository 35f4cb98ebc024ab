/*
 * Robolectric tests that drive the home activity's overflow menu from end to end. Each test
 * launches the activity and loads pages through Home. It then picks a menu entry by its label from
 * resources and checks the outcome through shadows of the web view, toasts, dialogs, started
 * intents and the database storage. Work that finishes later, such as bookmark writes, history
 * deletion and snackbars, is awaited with Screens.until, because asserting at once would read
 * stale state. navigationRow and navigation reach the row of buttons at the top of the menu list,
 * which carries no label of its own.
 */
package com.web.browser.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.web.browser.TestHost;
import com.web.browser.ui.dialogs.ConfirmationBottomDialog;
import com.web.browser.ui.fragments.Screens;
import com.web.browser.ui.models.Bookmark;
import com.web.browser.ui.widgets.AddressSearchViewContainer;
import com.web.browser.ui.widgets.CustomHistoryWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import iron.web.jalepano.browser.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Home.Engine is installed as the WebView shadow for every test, which is what lets
 * Home.engine(page) expose the find listener and the recorded finds used below.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Home.Engine.class)
public class HomeMenuTest {

    @Test
    public void navigationRowGoesBackForwardRefreshesAndStars() {
        HomeActivity home = Home.launch();
        CustomHistoryWebView page = Home.open(home, "example.com");
        // Two loads happen before the row is used, so the page has entries to go back and forward
        // through.
        Home.load(page, "http://example.com/", "Example");
        Home.load(Home.open(home, "example.org"), "http://example.org/", "Example Org");

        navigation(home, R.id.submenu_navigation_back);
        // Each row button must reach the page's shadow exactly once, so a double dispatch would
        // make these counts 2.
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        navigation(home, R.id.submenu_navigation_forward);
        assertEquals(1, shadowOf(page).getGoForwardInvocations());
        navigation(home, R.id.submenu_navigation_refresh);
        assertEquals(1, shadowOf(page).getReloadInvocations());

        navigation(home, R.id.submenu_navigation_bookmark);
        // The bookmark is written asynchronously, so the test waits for the confirming toast
        // before it reads storage.
        Screens.until("the bookmark added", () -> Screens.text(R.string.bookmark_added).equals(ShadowToast.getTextOfLatestToast()));
        // The stored bookmark carries the URL and title of the last load ("Example Org"), not the
        // first, which shows the star acts on what is shown now.
        List<Bookmark> stored = home.dbStorage.getBookmarksByUrl("http://example.org/").toBlocking().first();
        assertEquals(1, stored.size());
        assertEquals("Example Org", stored.get(0).name);
        // The star shows the page as bookmarked; a second tap deletes the bookmark.
        ImageView star = navigationRow(home).findViewById(R.id.submenu_navigation_bookmark);
        // getCreatedFromResId tells which resource the drawable came from, and the "on" star means
        // the page is known to be bookmarked.
        assertEquals(android.R.drawable.btn_star_big_on, shadowOf(star.getDrawable()).getCreatedFromResId());
        star.performClick();
        Screens.until("the bookmark deleted", () -> Screens.text(R.string.bookmark_deleted).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, home.dbStorage.getBookmarksByUrl("http://example.org/").toBlocking().first().size());
    }

    @Test
    public void menuEntriesDependOnThePageShown() {
        HomeActivity home = Home.launch();
        ListView menu = Home.menu(home);
        // With no page loaded only the entries that don't depend on a page appear, and the whole
        // ordered list is compared, so adding or reordering an entry breaks this assertion.
        assertEquals("[Bookmarks, Clear private data, Report a problem, Settings, About]", Screens.menuLabels().toString());
        // The menu is closed first so the next Home.menu call opens a fresh list built for the
        // loaded page.
        Home.back(menu);

        Home.load(Home.open(home, "example.com"), "http://example.com/", "Example");
        Home.menu(home);
        // The leading empty label is position 0, the navigation row that navigationRow reads.
        // Share, Find in page, desktop site and ad blocker appear only once a page is loaded.
        assertEquals("[, New tab, Bookmarks, Share this, Find in page, Request desktop site, Ad blocker,"
                + " Clear private data, Report a problem, Settings, About]", Screens.menuLabels().toString());
    }

    @Test
    public void newTabShowsTheHomeView() {
        HomeActivity home = Home.launch();
        Home.load(Home.open(home, "example.com"), "http://example.com/", "Example");

        Home.pick(home, Screens.text(R.string.menu_new_tab));
        assertEquals(View.VISIBLE, home.findViewById(R.id.home_view).getVisibility());
        // After New tab no web view is current, and the address bar is emptied instead of keeping
        // the old URL.
        assertNull(Home.page(home));
        assertEquals("", Home.bar(home).getText().toString());
        assertEquals("1", home.addressBarContainer.getTabsCountBtn().getText().toString());
    }

    @Test
    public void shareSendsThePageAddress() {
        HomeActivity home = Home.launch();
        Home.load(Home.open(home, "example.com"), "http://example.com/", "Example");

        Home.pick(home, Screens.text(R.string.menu_share_this));
        // Share doesn't send directly: it starts a chooser that wraps the ACTION_SEND intent, so
        // the send intent is unwrapped from EXTRA_INTENT.
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text is the page URL exactly as it was loaded, trailing slash included.
        assertEquals("http://example.com/", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void findInPageSearchesCountsAndAPageTapCloses() {
        HomeActivity home = Home.launch();
        CustomHistoryWebView page = Home.open(home, "example.com");
        Home.load(page, "http://example.com/", "Example");

        Home.pick(home, Screens.text(R.string.menu_find_in_page));
        assertTrue(home.addressBarContainer.isFindTextMode());
        assertEquals(View.VISIBLE, home.findViewById(R.id.address_bar_find_container).getVisibility());
        ((android.widget.EditText) home.findViewById(R.id.address_bar_find_text)).setText("domain");
        // The engine reports a zero-based active match of 2 out of 7, and the counter must read
        // "3/7", so the shown position is the index plus one.
        Home.engine(page).findListener.onFindResultReceived(2, 7, true);
        assertEquals("3/7", ((android.widget.TextView) home.findViewById(R.id.address_bar_find_counter)).getText().toString());
        // Down and then up must reach the engine as "next" and then "previous", in that order, as
        // the finds list below checks.
        home.findViewById(R.id.address_bar_find_down).performClick();
        home.findViewById(R.id.address_bar_find_up).performClick();

        // A tap on the page closes the find bar.
        Home.tap(page);
        // Setting the text searched for "domain", and closing the bar by tapping the page added
        // "clear" as the last call.
        assertEquals("[domain, next, previous, clear]", Home.engine(page).finds.toString());
        assertEquals(AddressSearchViewContainer.Mode.NORMAL_MODE, home.addressBarContainer.mode);
        assertEquals(View.GONE, home.findViewById(R.id.address_bar_find_container).getVisibility());
        assertEquals("http://example.com", Home.loaded(home));
    }

    @Test
    public void clearPrivateDataAsksFirst() {
        HomeActivity home = Home.launch();
        CustomHistoryWebView page = Home.open(home, "cute cats");
        Home.load(page, "https://duckduckgo.com/?q=cute+cats", "Results");

        // The search must be saved in history before clearing, or the zero counts below would
        // prove nothing; the write is asynchronous, so the test waits for it.
        Screens.until("the search remembered", () -> home.dbStorage.searchHistory("cute").toBlocking().first().size() == 1);
        Home.pick(home, Screens.text(R.string.menu_clear_private_data));
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask instanceof ConfirmationBottomDialog);
        ask.findViewById(R.id.confirmation_cancel).performClick();
        // Settling runs any pending work, so that an unintended deletion after Cancel would show
        // up in the next checks.
        TestHost.settle();
        assertEquals(1, home.dbStorage.searchHistory("cute").toBlocking().first().size());
        // Cancel must leave both the stored search history and the web view's own history
        // untouched.
        assertTrue(!shadowOf(page).wasClearHistoryCalled());

        Home.pick(home, Screens.text(R.string.menu_clear_private_data));
        ShadowDialog.getLatestDialog().findViewById(R.id.confirmation_ok).performClick();
        // After OK the test waits for the confirming snackbar, then expects stored search and URL
        // history gone and clearHistory called on the open page.
        Screens.until("history cleared", () -> Screens.text(R.string.browsing_history_and_related_data_deleted).equals(Screens.snackbar(home)));
        assertEquals(0, home.dbStorage.searchHistory("cute").toBlocking().first().size());
        assertEquals(0, home.dbStorage.getUrlHistory("duckduckgo").toBlocking().first().size());
        assertTrue(shadowOf(page).wasClearHistoryCalled());
    }

    @Test
    public void aboutShowsTheVersion() {
        HomeActivity home = Home.launch();
        Home.pick(home, Screens.text(R.string.menu_about));
        // About needs no loaded page. Its alert dialog's message must equal the version_name
        // string formatted with the literal given here.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(Screens.text(R.string.version_name, "3.6.13"),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void restorePreviousSessionAddsTheLastRunsTabs() {
        // A previous run with two tabs is seeded before launch, so the menu offers Restore
        // previous session.
        Screens.previousSession("http://one.example/", "http://two.example/");
        HomeActivity home = Home.launch();
        // One page is open before restoring, so the tab count becomes 1 + 2 = 3.
        Home.load(Home.open(home, "example.com"), "http://example.com/", "Example");

        Home.pick(home, Screens.text(R.string.menu_restore_previous_session));
        Screens.until("the restore message", () -> Screens.snackbar(home) != null && Screens.snackbar(home).startsWith("Restored"));
        // The plural form is picked with quantity 2, and the same 2 fills the number in the
        // message.
        assertEquals(home.getResources().getQuantityString(R.plurals.restored_x_tabs, 2, 2), Screens.snackbar(home));
        assertEquals("3", home.addressBarContainer.getTabsCountBtn().getText().toString());
        assertEquals(3, home.tabsManager.getTabs().size());
        // Once restored, the menu no longer offers it.
        ListView menu = Home.menu(home);
        assertTrue(!Screens.menuLabels().contains(Screens.text(R.string.menu_restore_previous_session)));
        Home.back(menu);
    }

    @Test
    public void setAsDefaultAsksTheSystemWhenNoBrowserIsDefault() {
        // Another browser is installed and none is the default, so the system would ask.
        android.content.ComponentName other = new android.content.ComponentName("org.other.browser", "org.other.browser.Main");
        // Another activity is registered for http and https VIEW intents, and the chooser flag is
        // set, so no single browser resolves as the default.
        org.robolectric.shadows.ShadowPackageManager packages = shadowOf(com.web.browser.App.getInstance().getPackageManager());
        packages.addActivityIfNotPresent(other);
        android.content.IntentFilter filter = new android.content.IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addDataScheme("http");
        filter.addDataScheme("https");
        packages.addIntentFilterForActivity(other, filter);
        packages.setShouldShowActivityChooser(true);
        HomeActivity home = Home.launch();

        Home.pick(home, Screens.text(R.string.menu_set_as_default_browser));
        // The intent is started through the application context, so it is read from the
        // application's shadow, not the activity's.
        Intent asked = shadowOf(home.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, asked.getAction());
        assertEquals("http://", asked.getDataString());
        assertTrue(asked.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertTrue(ShadowToast.getTextOfLatestToast().contains(Screens.text(R.string.app_name)));
    }

    /** The navigation row of the open menu, as drawn. */
    private static View navigationRow(HomeActivity home) {
        ListView list = Home.menu(home);
        // If the list has not laid out any rows yet, position 0 is built straight from the
        // adapter, so callers still get the row's buttons.
        return list.getChildCount() > 0 ? list.getChildAt(0) : list.getAdapter().getView(0, null, list);
    }

    private static void navigation(HomeActivity home, int button) {
        navigationRow(home).findViewById(button).performClick();
        // The pause runs before the caller asserts, so work that the click posts with a delay is
        // done by then.
        Screens.later(500);
    }
}
