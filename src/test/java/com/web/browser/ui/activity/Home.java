package com.web.browser.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.ListView;

import com.web.browser.TestHost;
import com.web.browser.ui.widgets.AddressSearchView;
import com.web.browser.ui.widgets.CustomHistoryWebView;

import android.support.v4.content.LocalBroadcastManager;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;

import iron.web.jalepano.browser.R;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the browser-screen tests share: the launcher's screen driven the way a user and a page do. */
final class Home {

    private Home() {
    }

    static ActivityController<HomeActivity> launch(Intent intent) {
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, intent).setup();
        home.windowFocusChanged(true);
        TestHost.settle();
        return home;
    }

    static HomeActivity launch() {
        return launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).get();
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
        until("suggestions", () -> bar.getAdapter().getCount() > 0);
        bar.showDropDown();
        List<String> shown = new java.util.ArrayList<>();
        for (int i = 0; i < bar.getAdapter().getCount(); i++) {
            com.web.browser.ui.models.SearchItem item = (com.web.browser.ui.models.SearchItem) bar.getAdapter().getItem(i);
            shown.add(item.getClass().getSimpleName() + ":" + item.getFillText());
        }
        return shown;
    }

    /** Taps a row of the bar's drop-down. */
    static void tapSuggestion(AddressSearchView bar, int position) {
        ListView list = null;
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(RuntimeEnvironment.getApplication()
                .getSystemService(Context.WINDOW_SERVICE))).getViews();
        for (int w = windows.size() - 1; w >= 0 && list == null; w--) {
            list = find(windows.get(w), ListView.class);
        }
        assertNotNull("no drop-down on screen", list);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        TestHost.settle();
    }

    /** Taps the arrow of a row of the bar's drop-down. */
    static void tapSuggestionArrow(AddressSearchView bar, int position) {
        ListView list = null;
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(RuntimeEnvironment.getApplication()
                .getSystemService(Context.WINDOW_SERVICE))).getViews();
        for (int w = windows.size() - 1; w >= 0 && list == null; w--) {
            list = find(windows.get(w), ListView.class);
        }
        assertNotNull("no drop-down on screen", list);
        View row = list.getChildCount() > position ? list.getChildAt(position) : list.getAdapter().getView(position, null, list);
        row.findViewById(R.id.suggestion_fill).performClick();
        TestHost.settle();
    }

    static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the address bar and types the text. */
    static AddressSearchView type(HomeActivity home, String text) {
        AddressSearchView bar = bar(home);
        bar.requestFocus();
        bar.setText(text);
        TestHost.settle();
        return bar;
    }

    /** Types the text and presses the keyboard's Go key. */
    static void submit(HomeActivity home, String text) {
        type(home, text).onEditorAction(EditorInfo.IME_ACTION_GO);
        TestHost.settle();
    }

    /** Submits the text and waits until the page on screen has loaded something new; returns the page. */
    static CustomHistoryWebView open(HomeActivity home, String text) {
        String before = page(home) == null ? null : loaded(home);
        submit(home, text);
        until("a page for " + text, () -> page(home) != null && !java.util.Objects.equals(before, loaded(home)));
        return page(home);
    }

    /** The web view on screen, or null when the home view shows. */
    static CustomHistoryWebView page(HomeActivity home) {
        ViewGroup tabs = home.findViewById(R.id.tab_container);
        return tabs.getChildCount() == 0 ? null : (CustomHistoryWebView) tabs.getChildAt(0);
    }

    static String loaded(HomeActivity home) {
        return shadowOf(page(home)).getLastLoadedUrl();
    }

    /** The page on screen reports progress, as the engine does while it loads. */
    static void progress(WebView page, int progress) {
        engine(page).progress = progress;
        shadowOf(page).getWebChromeClient().onProgressChanged(page, progress);
        TestHost.settle();
    }

    /** The engine loads url in the page: start, progress up to 100, title, finish. */
    static void load(WebView page, String url, String title) {
        shadowOf(page).getWebViewClient().onPageStarted(page, url, null);
        progress(page, 50);
        engine(page).title = title;
        shadowOf(page).getWebChromeClient().onReceivedTitle(page, title);
        progress(page, 100);
        shadowOf(page).getWebViewClient().onPageFinished(page, url);
        shadowOf(page).pushEntryToHistory(url);
        later(500);
    }

    /** A finger taps the view. */
    static void tap(View view) {
        long now = android.os.SystemClock.uptimeMillis();
        android.view.MotionEvent down = android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 50, 50, 0);
        android.view.MotionEvent up = android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, 50, 50, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
        TestHost.settle();
    }

    /** Runs the main looper until the condition holds (background work may take a while). */
    static void until(String what, java.util.function.BooleanSupplier condition) {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            TestHost.settle();
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out waiting for " + what);
        }
    }

    /** Lets time pass on the main looper. */
    static void later(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        TestHost.settle();
    }

    /** Opens the main menu with the ⋮ button; returns its list once on screen. */
    static ListView menu(HomeActivity home) {
        later(300);
        home.findViewById(R.id.home_menu_button).performClick();
        TestHost.settle();
        return popupList(R.id.submenu_list);
    }

    /** Leaves the open menu with the back key. */
    static void back(ListView menu) {
        View root = menu.getRootView();
        root.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        root.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
        TestHost.settle();
        assertTrue("menu still open", popupList(R.id.submenu_list) == null);
    }

    /** The list of the topmost popup window that has one with this id, or null. */
    static ListView popupList(int id) {
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(RuntimeEnvironment.getApplication()
                .getSystemService(Context.WINDOW_SERVICE))).getViews();
        for (int w = windows.size() - 1; w >= 0; w--) {
            ListView list = windows.get(w).findViewById(id);
            if (list != null && list.isShown()) {
                return list;
            }
        }
        return null;
    }

    /** Taps the entry with this label in the main menu. */
    static void pick(HomeActivity home, String label) {
        ListView list = menu(home);
        assertNotNull("no menu on screen", list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (label.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                TestHost.settle();
                return;
            }
        }
        throw new AssertionError("no menu entry " + label);
    }

    /**
     * Tabs left by an earlier run of the app: a stored session with these pages, as the app's own
     * storage keeps them (the app of this test starts after).
     */
    static void previousSession(String... urls) {
        HomeActivity holder = new HomeActivity();
        com.web.browser.App.getInstance().appComponent.inject(holder);
        long time = System.currentTimeMillis() - 3_600_000L;
        com.web.browser.ui.models.Session session = holder.dbStorage
                .insertSession(new com.web.browser.ui.models.Session(time)).toBlocking().first();
        for (String url : urls) {
            time += 1000;
            holder.dbStorage.insertTab(new com.web.browser.ui.models.TabDataItem(-1L, session.id,
                    new com.web.browser.components.UrlParser(url), url, "", time, time)).toBlocking().first();
        }
    }

    static String text(int resId, Object... args) {
        return RuntimeEnvironment.getApplication().getString(resId, args);
    }

    /** The engine's own load progress and find-in-page, which the host's WebView does not keep. */
    @Implements(WebView.class)
    public static class Engine extends ShadowWebView {
        int progress;
        String title;
        WebView.FindListener findListener;
        final List<String> finds = new java.util.ArrayList<>();

        @Implementation
        protected int getProgress() {
            return progress;
        }

        @Implementation
        protected String getTitle() {
            return title != null ? title : super.getTitle();
        }

        @Implementation
        protected void setFindListener(WebView.FindListener listener) {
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
        return (Engine) Shadow.extract(page);
    }
}
