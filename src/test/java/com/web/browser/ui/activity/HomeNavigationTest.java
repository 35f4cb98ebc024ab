/*
 * Robolectric tests of how the user moves around the home activity: speed-dial tiles, tile edit
 * mode, the chain of back presses, tabs opened by pages, links sent by other apps, and restoring
 * the last run's tabs. Each test launches HomeActivity with the Home.Engine web view shadow. It
 * then checks the tabs manager, database storage, snackbars, toasts and activities started for
 * result. The tile helpers read the grid both from the recycler view on screen and from storage,
 * so a stored removal and a redrawn grid are checked separately. Session tests seed earlier runs
 * with Screens.previousSession before launch, since the restore offer is decided while the
 * activity starts.
 */
package com.web.browser.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.web.browser.App;
import com.web.browser.TestHost;
import com.web.browser.ui.adapters.HomeViewRecyclerAdapter;
import com.web.browser.ui.fragments.Screens;
import com.web.browser.ui.widgets.AddressSearchViewContainer;
import com.web.browser.ui.models.ComplexDomainDataItem;
import com.web.browser.ui.widgets.CustomHistoryWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import iron.web.jalepano.browser.R;

import static com.web.browser.utils.MigrationHelperTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Home.Engine.class)
public class HomeNavigationTest {

    @Test
    public void aSpeedDialTileOpensItsSite() {
        HomeActivity home = Home.launch();
        // The adapter's first item is expected to be wikipedia.org, so this test depends on the
        // order of the default tiles.
        ComplexDomainDataItem wikipedia = tiles(home).get(0);
        assertEquals("wikipedia.org", wikipedia.domain.domain);

        // The tile is found by its title among the rows laid out on screen, and tile throws if
        // none matches.
        tile(home, "wikipedia.org").performClick();
        Screens.until("the tile's page", () -> Home.page(home) != null);
        assertEquals(wikipedia.domain.url, Home.loaded(home));
        // Once a page shows, the home grid becomes INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, home.findViewById(R.id.home_view).getVisibility());
    }

    @Test
    public void editModeRemovesATileForGoodAndBackLeavesIt() {
        HomeActivity home = Home.launch();
        // A long click puts the grid into edit mode. The remove button is looked up again after
        // settling because the rows are rebound.
        tile(home, "youtube.com").performLongClick();
        TestHost.settle();
        View remove = tile(home, "youtube.com").findViewById(R.id.home_view_item_remove);
        assertEquals(View.VISIBLE, remove.getVisibility());
        // A tap on a tile in edit mode opens nothing.
        tile(home, "ebay.com").performClick();
        TestHost.settle();
        assertNull(Home.page(home));

        remove.performClick();
        // The test waits for both the stored list and the drawn grid, since a removal from storage
        // alone would leave a stale tile on screen.
        Screens.until("the tile removed for good", () -> !stored(home).contains("youtube.com"));
        Screens.until("the grid redrawn", () -> TestHost.tiles(home).size() == 7);
        assertFalse(TestHost.tiles(home).contains("youtube.com"));

        // In edit mode, back only leaves edit mode: the activity keeps running and no "press again
        // to exit" toast is shown.
        home.onBackPressed();
        TestHost.settle();
        assertEquals(HomeViewRecyclerAdapter.Mode.DEFAULT_MODE, adapter(home).mode);
        assertEquals(View.GONE, tile(home, "ebay.com").findViewById(R.id.home_view_item_remove).getVisibility());
        assertFalse(home.isFinishing());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void backClosesFindThenGoesBackInThePageThenAsksTwiceToExit() {
        HomeActivity home = Home.launch();
        CustomHistoryWebView page = Home.open(home, "example.com");
        Home.load(page, "http://example.com/", "Example");
        Home.load(Home.open(home, "example.org"), "http://example.org/", "Example Org");
        // While typing, back (caught before the keyboard) puts the page back in the bar.
        Home.type(home, "typing");
        TestHost.settle();
        // Back is sent through dispatchKeyEventPreIme, the path a back key takes before the
        // keyboard consumes it. It must leave edit mode and show the page title again.
        Home.bar(home).dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        TestHost.settle();
        assertEquals(AddressSearchViewContainer.Mode.NORMAL_MODE, home.addressBarContainer.mode);
        assertEquals("Example Org", Home.bar(home).getText().toString());
        Home.pick(home, Screens.text(R.string.menu_find_in_page));

        // The first back only closes the find bar, so the page has not yet been asked to go back.
        home.onBackPressed();
        assertFalse(home.addressBarContainer.isFindTextMode());
        assertEquals(0, shadowOf(page).getGoBackInvocations());

        home.onBackPressed();
        assertEquals(1, shadowOf(page).getGoBackInvocations());

        // This back press doesn't exit: it only shows the warning toast, and the activity goes on.
        home.onBackPressed();
        assertEquals(Screens.text(R.string.press_again_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        // More than five seconds after the first press (the app reads the wall clock), a press asks again.
        ReflectionHelpers.setField(home, "lastBackPressTime", System.currentTimeMillis() - 5100);
        int toasts = ShadowToast.shownToastCount();
        home.onBackPressed();
        assertFalse(home.isFinishing());
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        Screens.later(1000);
        // This press comes a second after the previous warning, inside the window, so the activity
        // finishes.
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void backClosesATabThePageOpenedAndUndoBringsItBack() {
        HomeActivity home = Home.launch();
        CustomHistoryWebView parent = Home.open(home, "example.com");
        Home.load(parent, "http://example.com/", "Example");
        WebView child = popup(home, parent);

        // Back on a tab that its opener page created closes that tab and returns to the opener,
        // with an undo snackbar and a count of 1.
        home.onBackPressed();
        TestHost.settle();
        assertTrue(Home.page(home) == parent);
        assertEquals(Screens.text(R.string.tab_closed_snackbar), Screens.snackbar(home));
        assertEquals("1", home.addressBarContainer.getTabsCountBtn().getText().toString());

        // Undo puts the child tab back as the current one. After the pause, both the tabs manager
        // and the stored session hold two tabs.
        Screens.snackbarAction(home);
        assertTrue(Home.page(home) == child);
        Screens.later(3000);
        assertEquals(2, home.tabsManager.getTabs().size());
        assertEquals(2, home.dbStorage.getCurrentSession().toBlocking().first().tabs.size());
    }

    @Test
    public void backOnATabWhoseOpenerIsClosedKeepsIt() {
        HomeActivity home = Home.launch();
        CustomHistoryWebView parent = Home.open(home, "example.com");
        Home.load(parent, "http://example.com/", "Example");
        WebView child = popup(home, parent);
        // The opener is closed first, so back on the child can't return to it. The child stays,
        // and back falls through to the exit warning.
        home.tabsManager.closeTab(parent.getTabId(), () -> { });

        home.onBackPressed();
        TestHost.settle();
        assertTrue(Home.page(home) == child);
        assertEquals(1, home.tabsManager.getTabs().size());
        assertEquals(Screens.text(R.string.press_again_exit), ShadowToast.getTextOfLatestToast());
    }

    /** The user taps a link of the page that opens a new window; returns the window's page. */
    private static WebView popup(HomeActivity home, CustomHistoryWebView opener) {
        Home.tap(opener);
        // Tapping the opener makes the page open a new window, and its first web view is the
        // child. onPageStarted on the child is what makes the home activity switch to the new tab.
        WebView child = Home.window(opener)[0];
        shadowOf(child).getWebViewClient().onPageStarted(child, "http://child.example/", null);
        Screens.until("the child tab", () -> Home.page(home) == child);
        assertEquals("2", home.addressBarContainer.getTabsCountBtn().getText().toString());
        return child;
    }

    @Test
    public void backAfterANewTabFromTheTabsScreenReturnsThere() {
        HomeActivity home = Home.launch();
        Home.load(Home.open(home, "example.com"), "http://example.com/", "Example");
        home.findViewById(R.id.toolbar_tabs_icon).performClick();
        // The tabs icon starts TabsActivity for a result. A result with new_tab set leaves the
        // activity on the home grid with no page.
        ShadowActivity.IntentForResult tabs = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(TabsActivity.class.getName(), tabs.intent.getComponent().getClassName());
        shadowOf(home).receiveResult(tabs.intent, Activity.RESULT_OK, new Intent().putExtra("new_tab", true));
        TestHost.settle();
        assertNull(Home.page(home));

        // Back after a new tab from the tabs screen reopens TabsActivity for a result, with
        // request code 222, instead of warning about exit.
        home.onBackPressed();
        ShadowActivity.IntentForResult again = shadowOf(home).getNextStartedActivityForResult();
        assertNotNull(again);
        assertEquals(TabsActivity.class.getName(), again.intent.getComponent().getClassName());
        assertEquals(222, again.requestCode);
        assertFalse(home.isFinishing());
    }

    @Test
    public void aLinkSentByAnotherAppOpensInANewTab() {
        // Screens.home starts the activity with the given URL, and that page must open in a tab of
        // its own.
        HomeActivity home = Screens.home("http://example.net/page").get();
        Screens.until("the sent page", () -> Home.page(home) != null);
        assertEquals("http://example.net/page", Home.loaded(home));
        assertEquals("1", home.addressBarContainer.getTabsCountBtn().getText().toString());
    }

    @Test
    public void aLinkSentAgainGoesToItsTabAndANewOneToANewTab() {
        ActivityController<HomeActivity> controller = Screens.home("http://example.net/page");
        HomeActivity home = controller.get();
        Screens.until("the sent page", () -> Home.page(home) != null);
        CustomHistoryWebView first = Home.page(home);

        Screens.later(1000);
        // A second, different URL opens a second tab and makes it current.
        controller.newIntent(view("http://example.net/other"));
        Screens.until("the second page", () -> Home.page(home) != first);
        assertEquals("http://example.net/other", Home.loaded(home));
        assertEquals(2, home.tabsManager.getTabs().size());

        Screens.later(1000);
        // Sending the first URL again switches back to its existing tab, so the tab count stays at
        // 2.
        controller.newIntent(view("http://example.net/page"));
        Screens.until("the first tab", () -> Home.page(home) == first);
        assertEquals(2, home.tabsManager.getTabs().size());
    }

    @Test
    public void lastRunsTabsAreOfferedAndRestoredFromTheSnackbar() {
        // One earlier run left no tabs; the one before this start left two.
        Screens.previousSession();
        Screens.previousSession("http://one.example/", "http://two.example/");
        HomeActivity home = Home.launch();
        Screens.until("the restore offer", () -> Screens.snackbar(home) != null);
        assertEquals(home.getResources().getQuantityString(R.plurals.you_have_x_tabs_from_last_session, 2, 2), Screens.snackbar(home));
        assertNull(Home.page(home));

        // The snackbar's action view is found through the window's decor view, because it isn't
        // inside the activity's content layout.
        TextView restore = home.getWindow().getDecorView().findViewById(R.id.snackbar_action);
        assertEquals("RESTORE", restore.getText().toString());
        restore.performClick();
        Screens.until("the restored tabs", () -> Home.page(home) != null);
        // The last restored tab becomes current, and the restore also opens TabsActivity for a
        // result.
        assertEquals("http://two.example/", Home.loaded(home));
        assertEquals("2", home.addressBarContainer.getTabsCountBtn().getText().toString());
        assertEquals(home.getResources().getQuantityString(R.plurals.restored_x_tabs, 2, 2), Screens.snackbar(home));
        assertEquals(TabsActivity.class.getName(),
                shadowOf(home).getNextStartedActivityForResult().intent.getComponent().getClassName());
        // The tabs joined this run's session; the sessions of the earlier runs are gone.
        File db = home.getDatabasePath("WEB_BROWSER.db");
        String current = String.valueOf(home.sessionManager.getSession().id);
        // Storage is read directly: only this run's session row is left, and both restored tab
        // rows point to it.
        assertEquals(Arrays.asList(current), rows(db, "SELECT _id FROM browsing_session"));
        assertEquals(Arrays.asList(current, current), rows(db, "SELECT session_id FROM browsing_tabs"));
        assertFalse(home.sessionManager.hasTabsInLastSession());
    }

    @Test
    public void anIgnoredRestoreOfferLeavesAHint() {
        Screens.previousSession("http://one.example/");
        HomeActivity home = Home.launch();
        Screens.until("the restore offer", () -> Screens.snackbar(home) != null);
        // The offer is left alone for six seconds. It then disappears with a toast pointing to the
        // menu, and no tabs are restored.
        Screens.later(6000);
        Screens.until("the hint", () -> Screens.text(R.string.restore_available_from_menu).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(Screens.snackbar(home));
        assertNull(Home.page(home));
    }

    @Test
    public void lastRunsTabsComeBackByThemselvesWhenTabsAreAlwaysRestored() {
        Screens.previousSession("http://one.example/", "http://two.example/");
        // With the session lifetime set to never expire, the last run's tabs are restored at
        // launch, with no offer snackbar.
        App.getInstance().getSharedPreferences("browser_preferences", 0).edit()
                .putString("key_session_lifetime", Screens.text(R.string.session_lifetime_never_expires_value)).apply();
        HomeActivity home = Home.launch();
        Screens.until("the restored tabs", () -> Home.page(home) != null);
        assertEquals("http://two.example/", Home.loaded(home));
        assertEquals("2", home.addressBarContainer.getTabsCountBtn().getText().toString());
        assertNull(Screens.snackbar(home));
    }

    private static Intent view(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

    private static HomeViewRecyclerAdapter adapter(HomeActivity home) {
        return (HomeViewRecyclerAdapter) ((RecyclerView) home.findViewById(R.id.home_view)).getAdapter();
    }

    private static List<ComplexDomainDataItem> tiles(HomeActivity home) {
        return adapter(home).getItems();
    }

    private static List<String> stored(HomeActivity home) {
        List<String> stored = new ArrayList<>();
        // The stored tiles are read synchronously with a blocking first(), so the list reflects
        // storage at the moment of the call.
        for (ComplexDomainDataItem item : home.dbStorage.getComplexDomainData().toBlocking().first()) {
            stored.add(item.domain.domain);
        }
        return stored;
    }

    /** The tile of the grid on screen showing this domain. */
    private static View tile(HomeActivity home, String domain) {
        RecyclerView grid = home.findViewById(R.id.home_view);
        // Only rows laid out on screen are searched, so a tile scrolled out of view counts as
        // missing.
        for (int i = 0; i < grid.getChildCount(); i++) {
            View tile = grid.getChildAt(i);
            if (domain.equals(((TextView) tile.findViewById(R.id.home_view_item_title)).getText().toString())) {
                return tile;
            }
        }
        throw new AssertionError("no tile " + domain);
    }
}
