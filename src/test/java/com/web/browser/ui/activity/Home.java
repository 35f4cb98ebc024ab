/*
 * Shared helpers that drive HomeActivity as a user and a page engine would. Text reaches the
 * address bar through focus, setText and the Go action. Engine events reach the app through the
 * shadow's stored web view and chrome clients, and drop-downs, dialogs and menus are found on the
 * host's window manager. Most helpers settle or idle the main looper after acting, so callers can
 * assert straight away. The nested Engine shadow keeps progress, title and find calls, which the
 * tests read back through engine(page).
 */
package com.web.browser.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebHistoryItem;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.ListView;

import com.web.browser.TestHost;
import com.web.browser.ui.fragments.Screens;
import com.web.browser.ui.models.SearchItem;
import com.web.browser.ui.widgets.AddressSearchView;
import com.web.browser.ui.widgets.CustomHistoryWebView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import iron.web.jalepano.browser.R;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the browser-screen tests share: the launcher's screen driven the way a user and a page do
 * (the page's engine events come through the app's own clients, as on a device).
 */
final class Home {

    /**
     * Static helpers only, so the class is never instantiated.
     */
    private Home() {
    }

    static HomeActivity launch() {
        return Screens.home().get();
    }

    static AddressSearchView bar(HomeActivity home) {
        return home.findViewById(R.id.home_address_search);
    }

    /**
     * The suggestions the bar's drop-down lists once the app's filter has answered. The host's
     * windows report GONE visibility, so AutoCompleteTextView never opens its drop-down by itself:
     * it is opened here as the framework would on a device.
     */
    static List<String> suggestions(AddressSearchView bar) {
        // Filtering runs in the background, so the helper polls until the adapter has at least one
        // row.
        Screens.until("suggestions", () -> bar.getAdapter().getCount() > 0);
        bar.showDropDown();
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < bar.getAdapter().getCount(); i++) {
            SearchItem item = (SearchItem) bar.getAdapter().getItem(i);
            shown.add(item.getClass().getSimpleName() + ":" + item.getFillText());
        }
        return shown;
    }

    /** Taps a row of the bar's drop-down, or the row's arrow. */
    static void tapSuggestion(int position, boolean arrow) {
        ListView list = null;
        // Searches the windows from the most recently added one, so the drop-down popup is found
        // before the activity's own window.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(RuntimeEnvironment.getApplication()
                .getSystemService(Context.WINDOW_SERVICE))).getViews();
        for (int w = windows.size() - 1; w >= 0 && list == null; w--) {
            list = find(windows.get(w));
        }
        assertNotNull("no drop-down on screen", list);
        if (arrow) {
            // A row that is laid out is used as it is; otherwise the adapter builds it. Either
            // way, the row's suggestion_fill view is clicked.
            View row = list.getChildCount() > position ? list.getChildAt(position) : list.getAdapter().getView(position, null, list);
            row.findViewById(R.id.suggestion_fill).performClick();
        } else {
            // Clicks the row with a view built from the adapter, passing the position as the id
            // too.
            list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        }
        TestHost.settle();
    }

    private static ListView find(View view) {
        // A depth-first search that returns the first ListView it meets, including the view passed
        // in.
        if (view instanceof ListView) {
            return (ListView) view;
        }
        // The instanceof check in the condition ends the loop at once for views that are not
        // groups.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the address bar and types the text (the app's filter answers in the background). */
    static AddressSearchView type(HomeActivity home, String text) {
        AddressSearchView bar = bar(home);
        // The bar is focused before its text is set, as a tap would do, so the typed text is
        // handled as editing.
        bar.requestFocus();
        bar.setText(text);
        return bar;
    }

    /** Types the text and presses the keyboard's Go key. */
    static void submit(HomeActivity home, String text) {
        // Sends the Go editor action, the same path the keyboard's Go key takes.
        type(home, text).onEditorAction(EditorInfo.IME_ACTION_GO);
        TestHost.settle();
    }

    /** Submits the text and waits until the page on screen has loaded something new; returns the page. */
    static CustomHistoryWebView open(HomeActivity home, String text) {
        // loaded needs a page, so before stays null while the home view shows.
        String before = page(home) == null ? null : loaded(home);
        submit(home, text);
        // Polls until a page exists and its last requested URL differs from before, so the text
        // must lead to a new URL or the wait fails.
        Screens.until("a page for " + text, () -> page(home) != null && !Objects.equals(before, loaded(home)));
        return page(home);
    }

    /** Opens the text and lets the engine load what the app asked for. */
    static CustomHistoryWebView visit(HomeActivity home, String text) {
        CustomHistoryWebView page = open(home, text);
        // Loads whatever URL the app requested, using the typed text as the page title.
        load(page, loaded(home), text);
        return page;
    }

    /** The web view on screen, or null when the home view shows. */
    static CustomHistoryWebView page(HomeActivity home) {
        ViewGroup tabs = home.findViewById(R.id.tab_container);
        // The tab container holds at most one web view, the current tab's, at index 0.
        return tabs.getChildCount() == 0 ? null : (CustomHistoryWebView) tabs.getChildAt(0);
    }

    static String loaded(HomeActivity home) {
        return shadowOf(page(home)).getLastLoadedUrl();
    }

    /** The page reports progress, as the engine does while it loads. */
    static void progress(WebView page, int progress) {
        // The engine's progress is set first, so getProgress agrees with what the client is told.
        engine(page).progress = progress;
        shadowOf(page).getWebChromeClient().onProgressChanged(page, progress);
        // Runs the UI work the client posted before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The engine loads url in the page: a history entry (none again for a reload), start,
     * progress up to 100, title, finish.
     */
    static void load(WebView page, String url, String title) {
        WebHistoryItem current = page.copyBackForwardList().getCurrentItem();
        // An entry is pushed only when the URL differs from the current one, so a reload adds no
        // duplicate history entry.
        if (current == null || !url.equals(current.getUrl())) {
            shadowOf(page).pushEntryToHistory(url);
        }
        shadowOf(page).getWebViewClient().onPageStarted(page, url, null);
        shadowOf(Looper.getMainLooper()).idle();
        progress(page, 50);
        // The title is stored on the shadow before the client is told, so getTitle returns it
        // during the callback.
        engine(page).title = title;
        shadowOf(page).getWebChromeClient().onReceivedTitle(page, title);
        progress(page, 100);
        shadowOf(page).getWebViewClient().onPageFinished(page, url);
        // Advances time 500 ms so that work the app delays after a page finishes can run.
        Screens.later(500);
    }

    /** A finger taps the view. */
    static void tap(View view) {
        long now = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 50, 0));
        // The up comes 50 ms after the down at the same point, which reads as a tap.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 50, 50, 0));
        TestHost.settle();
    }

    /**
     * The page opens a window (window.open): WebView asks the chrome client and hands its message
     * to the new window's page. Holds that page once the app has sent the message.
     */
    static WebView[] window(WebView opener) {
        WebView[] created = new WebView[1];
        // The message carries a transport for the opener. When the app sends it, the handler takes
        // the web view the app placed in the transport.
        Message message = Message.obtain(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message m) {
                created[0] = ((WebView.WebViewTransport) m.obj).getWebView();
            }
        }, 0, opener.new WebViewTransport());
        // Not a dialog, and started by a user gesture.
        shadowOf(opener).getWebChromeClient().onCreateWindow(opener, false, true, message);
        TestHost.settle();
        // The array is returned so the caller can read the page later; created[0] stays null if
        // the app never sends the message.
        return created;
    }

    /** Answers the permission dialog on screen, with or without "don't ask again". */
    static void answer(boolean allow, boolean remember) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails unless the latest dialog is actually showing.
        assertTrue(dialog.isShowing());
        ((CheckBox) dialog.findViewById(R.id.confirm_permission_dont_ask)).setChecked(remember);
        ((AlertDialog) dialog).getButton(allow ? Dialog.BUTTON_POSITIVE : Dialog.BUTTON_NEGATIVE).performClick();
        TestHost.settle();
    }

    /** Opens the main menu with the ⋮ button, a moment after any earlier menu closed; returns its list. */
    static ListView menu(HomeActivity home) {
        // Lets 300 ms pass, so a menu closed just before has finished closing before the button is
        // pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        home.findViewById(R.id.home_menu_button).performClick();
        ListView list = Screens.menu();
        assertNotNull("no menu on screen", list);
        return list;
    }

    /** Leaves the open menu with the back key. */
    static void back(ListView menu) {
        View root = menu.getRootView();
        root.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        root.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
        // After the back key, Screens.menu must find no menu on screen.
        assertNull("menu still open", Screens.menu());
    }

    /** Taps the entry with this label in the main menu. */
    static void pick(HomeActivity home, String label) {
        Screens.pick(menu(home), label);
    }

    /** Whether the menu entry with this label shows a tick. */
    static boolean checked(ListView menu, String label) {
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (label.equals(String.valueOf(menu.getAdapter().getItem(i)))) {
                // Each entry's label is compared through String.valueOf; the entry's view is built
                // fresh from the adapter and read as Checkable.
                return ((Checkable) menu.getAdapter().getView(i, null, menu)).isChecked();
            }
        }
        throw new AssertionError("no menu entry " + label);
    }

    /** The engine's own load progress, title and find-in-page, which the host's WebView does not keep. */
    @Implements(WebView.class)
    public static class Engine extends ShadowWebView {
        /**
         * Package-private, so the helpers above can set progress and title directly before telling
         * the app's clients.
         */
        int progress;
        String title;
        WebView.FindListener findListener;
        /**
         * Records find calls in order: the query text, "next" or "previous", and "clear".
         */
        final List<String> finds = new ArrayList<>();

        @Implementation
        protected int getProgress() {
            return progress;
        }

        @Implementation
        protected String getTitle() {
            // Falls back to the base shadow's title until a load has set one.
            return title != null ? title : super.getTitle();
        }

        @Implementation
        protected void setFindListener(WebView.FindListener listener) {
            // Kept so a test can answer find results through the app's own listener.
            findListener = listener;
        }

        @Implementation
        protected void findAllAsync(String find) {
            finds.add(find);
        }

        @Implementation
        protected void findNext(boolean forward) {
            finds.add(forward ? "next" : "previous");
        }

        @Implementation
        protected void clearMatches() {
            finds.add("clear");
        }
    }

    static Engine engine(WebView page) {
        // Valid only for web views created while Engine is the installed shadow, as in tests that
        // list it in @Config.
        return (Engine) Shadow.extract(page);
    }
}
