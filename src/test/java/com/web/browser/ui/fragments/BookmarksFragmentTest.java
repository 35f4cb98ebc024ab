/*
 * Robolectric tests of the bookmarks screen, each reached from the browser's menu. Each test
 * starts from two stored bookmarks and opens the screen through Screens.home, the menu and
 * Screens.follow. It then checks the list on screen with names() and the database with stored().
 * Deleting is only written to storage once the undo snackbar's time has passed, so the tests move
 * the main looper's clock with Screens.later before reading storage.
 */
package com.web.browser.ui.fragments;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import com.web.browser.TestHost;
import com.web.browser.db.DBStorage;
import com.web.browser.ui.activity.BookmarksActivity;
import com.web.browser.ui.activity.HomeActivity;
import com.web.browser.ui.models.Bookmark;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import iron.web.jalepano.browser.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BookmarksFragmentTest {

    /**
     * The app's own DBStorage, taken from the tab manager in the setup step; stored() reads the
     * bookmarks back through it.
     */
    private DBStorage storage;

    /**
     * Each insert is blocked on so that both rows exist before any screen loads its list. They go
     * in as First (1L) then Second (2L), and the tests expect the list in that order.
     */
    @Before
    public void storeTwoBookmarks() {
        storage = Screens.tabs().storage;
        storage.insertBookmark(new Bookmark("First", "http://first.example/", 1L)).toBlocking().first();
        storage.insertBookmark(new Bookmark("Second", "http://second.example/", 2L)).toBlocking().first();
    }

    @Test
    public void bookmarksFromTheBrowserMenuOpenThePickedOneInANewTab() {
        HomeActivity home = Screens.home().get();
        Activity bookmarks = open(home).get();
        assertEquals(Arrays.asList("First", "Second"), names(bookmarks));

        // Tapping a row finishes the bookmarks screen; its result only reaches the browser once
        // giveBack hands it to HomeActivity, which then loads the picked url in the current tab.
        Screens.row(bookmarks.findViewById(R.id.bookmark_list), "Second").performClick();
        assertTrue(bookmarks.isFinishing());
        Screens.giveBack(home, bookmarks);
        assertEquals("http://second.example/", Screens.tabs().currentItem.urlParser.url);
    }

    @Test
    public void editingStoresTheNewAddressAndAnEmptiedNameShowsTheAddress() {
        Activity bookmarks = open(Screens.home().get()).get();
        // A long click opens the edit dialog; settling the looper lets it show, so that alert()
        // returns it.
        Screens.row(bookmarks.findViewById(R.id.bookmark_list), "First").performLongClick();
        TestHost.settle();
        android.app.AlertDialog dialog = Screens.alert();
        ((EditText) dialog.findViewById(R.id.edit_bookmark_name)).setText("");
        ((EditText) dialog.findViewById(R.id.edit_bookmark_url)).setText("http://edited.example/");
        Screens.press(dialog, DialogInterface.BUTTON_POSITIVE);

        assertEquals(Arrays.asList("http://edited.example/", "Second"), names(bookmarks));
        assertEquals(Arrays.asList("http://edited.example/ http://edited.example/", "Second http://second.example/"), stored());
    }

    @Test
    public void deletingCanBeUndoneAndIsStoredWhenTheSnackbarGoesAndCopyLinkFillsTheClipboard() {
        ActivityController<BookmarksActivity> screen = open(Screens.home().get());
        Activity bookmarks = screen.get();
        rowMenu(bookmarks, "First", R.string.delete);
        // The row leaves the list at once, but storage still holds it while the snackbar offers
        // undo.
        assertEquals(Arrays.asList("Second"), names(bookmarks));
        assertEquals(Screens.text(R.string.bookmark_deleted), Screens.snackbar(bookmarks));
        Screens.snackbarAction(bookmarks);
        assertEquals(Arrays.asList("First", "Second"), names(bookmarks));
        // After undo, letting 4000 ms pass runs out the snackbar; both rows must still be stored.
        Screens.later(4000);
        assertEquals(2, stored().size());

        rowMenu(bookmarks, "First", R.string.delete);
        // Without undo, the same wait writes the deletion: only Second is left in storage.
        Screens.later(4000);
        assertEquals(Arrays.asList("Second http://second.example/"), stored());

        rowMenu(bookmarks, "Second", R.string.long_click_copy_link);
        ClipboardManager clipboard = (ClipboardManager) bookmarks.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://second.example/", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(Screens.text(R.string.copied_to_clipboard), ShadowToast.getTextOfLatestToast());

        // Leaving the screen while the snackbar still offers undo keeps the deletion.
        rowMenu(bookmarks, "Second", R.string.delete);
        // The screen is backed out of and destroyed while the snackbar is still up; the deletion
        // is still written, leaving storage empty.
        bookmarks.onBackPressed();
        screen.pause().stop().destroy();
        TestHost.settle();
        Screens.later(4000);
        assertEquals(java.util.Collections.emptyList(), stored());
    }

    /** Opens the bookmarks screen from the browser's menu. */
    static ActivityController<BookmarksActivity> open(HomeActivity home) {
        // Taps the browser's menu button and picks the Bookmarks entry, then builds the activity
        // that was started for result with request code 224.
        home.findViewById(R.id.home_menu_button).performClick();
        Screens.pickMenu(Screens.text(R.string.bookmarks));
        return Screens.follow(home, BookmarksActivity.class, 224);
    }

    private static void rowMenu(Activity bookmarks, String name, int entry) {
        // Waits 300 ms so that a popup closed by an earlier pick is gone before this row's menu
        // opens; pickMenu then taps the entry with the label of the string resource entry.
        Screens.later(300);
        Screens.row(bookmarks.findViewById(R.id.bookmark_list), name).findViewById(R.id.bookmark_item_menu).performClick();
        Screens.pickMenu(Screens.text(entry));
    }

    /**
     * Reads only the rows the list has laid out as children, in screen order, by their name view.
     */
    private static List<String> names(Activity bookmarks) {
        android.view.ViewGroup list = bookmarks.findViewById(R.id.bookmark_list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.bookmark_item_name)).getText().toString());
        }
        return names;
    }

    /**
     * Each stored bookmark becomes "name url", in the order getBookmarks returns them, so one list
     * compares both fields.
     */
    private List<String> stored() {
        List<String> rows = new ArrayList<>();
        for (Bookmark bookmark : storage.getBookmarks().toBlocking().first()) {
            rows.add(bookmark.name + " " + bookmark.url);
        }
        return rows;
    }
}
