/*
 * Robolectric tests of the tab list screen, started for a result with request code 222 from the
 * browser's tabs icon. Each test starts HomeActivity with one or two urls (one tab each), works
 * the tab list, then hands its result back with giveBack and checks what the browser did with it
 * through the shared tab manager and the toolbar. urls() reads the rows on screen and stored()
 * reads the current session from storage; a closed tab leaves the screen at once but storage only
 * once the undo snackbar's 3000 ms have passed.
 */
package com.web.browser.ui.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.web.browser.TestHost;
import com.web.browser.ui.activity.BookmarksActivity;
import com.web.browser.ui.activity.HomeActivity;
import com.web.browser.ui.activity.ReportActivity;
import com.web.browser.ui.activity.TabsActivity;
import com.web.browser.ui.models.Bookmark;
import com.web.browser.ui.models.TabDataItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import iron.web.jalepano.browser.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TabsFragmentTest {

    @Test
    public void tabsScreenListsNewestFirstAndSwitchesToTheTappedTab() {
        HomeActivity home = Screens.home("http://one.example/", "http://two.example/").get();
        home.findViewById(R.id.toolbar_tabs_icon).performClick();
        Activity tabs = Screens.follow(home, TabsActivity.class, 222).get();
        assertEquals(0, tabs.getIntent().getIntExtra("tab_data_items", -1));

        // Two arrived after one, and the list shows the newest first.
        assertEquals(Arrays.asList("http://two.example/", "http://one.example/"), urls(tabs));
        Screens.row(tabs.findViewById(R.id.recycler_view), "http://one.example/").performClick();

        assertTrue(tabs.isFinishing());
        Intent result = Screens.giveBack(home, tabs);
        // The result code is RESULT_OK and the result carries the tab's id under "tab_id"; the
        // browser's current tab becomes the one tapped.
        assertEquals(Activity.RESULT_OK, shadowOf(tabs).getResultCode());
        assertEquals("http://one.example/", Screens.tabs().currentItem.urlParser.url);
        assertEquals(Screens.tabs().currentItem.id, result.getLongExtra("tab_id", -1));
    }

    @Test
    public void closingATabOffersUndoAndDeletesItOnlyWhenTheSnackbarTimesOut() {
        HomeActivity home = Screens.home("http://one.example/", "http://two.example/").get();
        home.findViewById(R.id.toolbar_tabs_icon).performClick();
        Activity tabs = Screens.follow(home, TabsActivity.class, 222).get();

        // Closing removes the row and shows the undo snackbar; undo brings the row back in its old
        // place, and both tabs stay in the manager.
        close(tabs, "http://two.example/");
        assertEquals(Arrays.asList("http://one.example/"), urls(tabs));
        assertEquals(Screens.text(R.string.tab_removed_snackbar), Screens.snackbar(tabs));
        Screens.snackbarAction(tabs);
        assertEquals(Arrays.asList("http://two.example/", "http://one.example/"), urls(tabs));
        assertEquals(2, Screens.tabs().getTabs().size());
        // After 3000 ms the snackbar is gone and, since it was undone, both tabs are still stored.
        Screens.later(3000);
        assertEquals(Arrays.asList("http://two.example/", "http://one.example/"), stored());

        close(tabs, "http://two.example/");
        // Without undo the same wait deletes the tab from storage, and the screen stays open.
        Screens.later(3000);
        assertEquals(Arrays.asList("http://one.example/"), stored());
        assertFalse(tabs.isFinishing());
        // The screen's result makes the browser leave the closed (current) tab for the one left.
        Intent result = Screens.giveBack(home, tabs);
        // The result counts the closed tab under "remove_tab"; the browser switches to the tab
        // left, and the tabs icon shows the count 1.
        assertEquals(1, result.getIntExtra("remove_tab", 0));
        assertEquals("http://one.example/", Screens.tabs().currentItem.urlParser.url);
        assertEquals("1", ((TextView) home.findViewById(R.id.toolbar_tabs_icon)).getText().toString());
    }

    @Test
    public void closingTheLastTabShowsTheEmptyListAndTheBrowserHomeView() {
        HomeActivity home = Screens.home("http://one.example/").get();
        home.findViewById(R.id.toolbar_tabs_icon).performClick();
        Activity tabs = Screens.follow(home, TabsActivity.class, 222).get();

        close(tabs, "http://one.example/");
        // With no tabs left the empty view shows; after the result the manager has no current tab
        // and the browser shows its home view.
        assertTrue(tabs.findViewById(R.id.tabs_empty).isShown());
        Screens.giveBack(home, tabs);
        assertNull(Screens.tabs().currentItem);
        assertTrue(home.findViewById(R.id.home_view).isShown());
    }

    @Test
    public void newTabShowsTheHomeViewAndCloseAllEmptiesTheSessionAfterConfirming() {
        HomeActivity home = Screens.home("http://one.example/", "http://two.example/").get();
        home.findViewById(R.id.toolbar_tabs_icon).performClick();
        Activity tabs = Screens.follow(home, TabsActivity.class, 222).get();
        // The new tab button finishes the screen with "new_tab" set to 1; the browser then has no
        // current tab and shows its home view.
        tabs.findViewById(R.id.tabs_add_new_tab_btn).performClick();
        assertTrue(tabs.isFinishing());
        assertEquals(1, Screens.giveBack(home, tabs).getIntExtra("new_tab", 0));
        assertNull(Screens.tabs().currentItem);
        assertTrue(home.findViewById(R.id.home_view).isShown());

        home.findViewById(R.id.toolbar_tabs_icon).performClick();
        tabs = Screens.follow(home, TabsActivity.class, 222).get();
        openMenu(tabs);
        Screens.pickMenu(Screens.text(R.string.menu_close_all_tabs));
        // Cancelling close all keeps both tabs stored and the screen open.
        Screens.press(Screens.alert(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, stored().size());
        assertFalse(tabs.isFinishing());
        openMenu(tabs);
        Screens.pickMenu(Screens.text(R.string.menu_close_all_tabs));
        // Confirming finishes the screen, empties the session and reports "close_all" as 1; the
        // tabs icon then shows no count.
        Screens.press(Screens.alert(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(tabs.isFinishing());
        assertEquals(Collections.emptyList(), stored());
        assertEquals(1, Screens.giveBack(home, tabs).getIntExtra("close_all", 0));
        assertEquals("", ((TextView) home.findViewById(R.id.toolbar_tabs_icon)).getText().toString());
    }

    @Test
    public void restoringThePreviousSessionFromTheMenuMergesItsTabsOnce() {
        // Two old tabs plus the one opened now give three rows and three stored tabs; the
        // snackbar's plural counts the two restored.
        Screens.previousSession("http://old1.example/", "http://old2.example/");
        HomeActivity home = Screens.home("http://one.example/").get();
        home.findViewById(R.id.toolbar_tabs_icon).performClick();
        Activity tabs = Screens.follow(home, TabsActivity.class, 222).get();

        openMenu(tabs);
        Screens.pickMenu(Screens.text(R.string.menu_restore_previous_session));
        assertEquals(3, urls(tabs).size());
        assertEquals(tabs.getResources().getQuantityString(R.plurals.restored_x_tabs, 2, 2), Screens.snackbar(tabs));
        assertFalse(tabs.isFinishing());
        assertEquals(3, stored().size());
        openMenu(tabs);
        // Once restored, the menu no longer offers the restore entry.
        assertFalse(Screens.menuLabels().contains(Screens.text(R.string.menu_restore_previous_session)));
        Screens.pickMenu(Screens.text(R.string.menu_about));
        assertEquals(Screens.text(R.string.version_name, "3.6.13"), shadowOf(Screens.alert()).getMessage().toString());
        // The result reports "restore_tabs" as 1, and the tabs icon shows all three tabs.
        assertEquals(1, Screens.giveBack(home, tabs).getIntExtra("restore_tabs", 0));
        assertEquals("3", ((TextView) home.findViewById(R.id.toolbar_tabs_icon)).getText().toString());
    }

    @Test
    public void menuOpensBookmarksWhosePickOpensInTheBrowserAndTheReportAboutTheCurrentPage() {
        // Stored before the browser starts, so the bookmarks screen lists it when opened.
        Screens.tabs().storage.insertBookmark(new Bookmark("Saved", "http://saved.example/", 1L)).toBlocking().first();
        HomeActivity home = Screens.home("http://one.example/").get();
        home.findViewById(R.id.toolbar_tabs_icon).performClick();
        Activity tabs = Screens.follow(home, TabsActivity.class, 222).get();

        openMenu(tabs);
        Screens.pickMenu(Screens.text(R.string.report_problem));
        // The report screen is started plainly, not for a result, with the current page's url in
        // the "url" extra.
        Intent report = shadowOf(tabs).getNextStartedActivity();
        assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
        assertEquals("http://one.example/", report.getStringExtra("url"));

        openMenu(tabs);
        Screens.pickMenu(Screens.text(R.string.bookmarks));
        Activity bookmarks = Screens.follow(tabs, BookmarksActivity.class, 224).get();
        Screens.row(bookmarks.findViewById(R.id.bookmark_list), "Saved").performClick();
        // Picking the bookmark finishes both the bookmarks screen and the tab list; handed back in
        // turn, they make the browser open the bookmark next to the existing tab, for two tabs in
        // all.
        Screens.giveBack(tabs, bookmarks);
        assertTrue(tabs.isFinishing());
        Screens.giveBack(home, tabs);
        assertEquals("http://saved.example/", Screens.tabs().currentItem.urlParser.url);
        assertEquals(2, Screens.tabs().getTabs().size());
    }

    /** Taps the toolbar's menu button, a moment after any earlier menu closed. */
    static void openMenu(Activity tabs) {
        // Waits 300 ms so that a popup closed by an earlier pick is gone, then taps the
        // TabsFragment's menu button.
        Screens.later(300);
        ((TabsFragment) ((FragmentActivity) tabs).getSupportFragmentManager().getFragments().get(0)).menuButton.performClick();
    }

    private static void close(Activity tabs, String url) {
        // Taps the close button inside the row showing this url, then settles so that the removal
        // and snackbar appear.
        Screens.row(tabs.findViewById(R.id.recycler_view), url).findViewById(R.id.tab_item_close).performClick();
        TestHost.settle();
    }

    /** The urls of the tabs stored in the current session, newest first. */
    private static List<String> stored() {
        List<String> urls = new ArrayList<>();
        // Blocks on reading the current session and takes its tabs' urls in the order storage
        // returns them.
        for (TabDataItem tab : Screens.tabs().storage.getCurrentSession().toBlocking().first().tabs) {
            urls.add(tab.urlParser.url);
        }
        return urls;
    }

    /**
     * Reads only the rows the RecyclerView has laid out as children, in screen order;
     * SettingsFragmentTest uses it too.
     */
    static List<String> urls(Activity tabs) {
        RecyclerView list = tabs.findViewById(R.id.recycler_view);
        List<String> urls = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            urls.add(((TextView) list.getChildAt(i).findViewById(R.id.tab_item_url)).getText().toString());
        }
        return urls;
    }
}
