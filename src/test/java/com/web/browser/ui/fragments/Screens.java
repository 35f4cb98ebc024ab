/*
 * Drives the app in tests the way a user would: it starts HomeActivity from the launcher or from
 * VIEW intents, taps popup menu entries, list rows, dialog buttons and snackbar actions, and reads
 * back what is on screen. Screens started for a result are built by follow from the intent the
 * caller started, and their result goes back through giveBack, so a test runs the same
 * request-and-result round trip the system would. Nearly every step ends with TestHost.settle so
 * that queued work on the looper runs before the next check, and later moves the main looper's
 * clock for delayed work such as snackbar timeouts.
 */
package com.web.browser.ui.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.web.browser.TestHost;
import com.web.browser.components.UrlParser;
import com.web.browser.db.DBStorage;
import com.web.browser.managers.TabsManager;
import com.web.browser.ui.activity.HomeActivity;
import com.web.browser.ui.models.Session;
import com.web.browser.ui.models.TabDataItem;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import iron.web.jalepano.browser.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** What the screen tests share: driving the app the way a user does (Home adds the browser page's part). */
public final class Screens {

    /**
     * Only static helpers; no instances.
     */
    private Screens() {
    }

    /**
     * The launcher's screen, its window focused; each url arrives as a VIEW intent from another app
     * (one tab each). The support library's LocalBroadcastManager keeps an instance bound to the
     * first test's app; it is dropped so that this app gets its own.
     */
    public static ActivityController<HomeActivity> home(String... urls) {
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        // With no urls the activity starts like a launcher tap; otherwise the first url is the
        // starting VIEW intent. setup() runs the activity through create, start and resume.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, urls.length == 0
                ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER) : view(urls[0])).setup();
        // The window is also given focus, as it would be on a device.
        home.windowFocusChanged(true);
        TestHost.settle();
        // Each further url arrives as a new intent to the running activity, after the clock has
        // moved 1000 ms, so the urls arrive at increasing times; for ("a", "b", "c"), b comes 1 s
        // after a and c 1 s after b.
        for (int i = 1; i < urls.length; i++) {
            later(1000);
            home.newIntent(view(urls[i]));
            TestHost.settle();
        }
        return home;
    }

    static Intent view(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

    /** The app's tab manager (a singleton of its component). */
    static TabsManager tabs() {
        // Looked up in TestHost by the provider's name; the tests share this one instance with the
        // app.
        return TestHost.provided("provideTabsManagerProvider");
    }

    /** What an earlier run of the app left behind, an hour ago: a stored session with these tabs. */
    public static void previousSession(String... urls) {
        DBStorage storage = tabs().storage;
        // 3,600,000 ms is one hour. Each tab is one second later than the one before, so two urls
        // get the times now - 3,599,000 and now - 3,598,000.
        long time = System.currentTimeMillis() - 3_600_000L;
        Session previous = storage.insertSession(new Session(time)).toBlocking().first();
        for (String url : urls) {
            time += 1000;
            // Each insert is blocked on, so the session's tabs are stored before the app starts.
            storage.insertTab(new TabDataItem(-1L, previous.id, new UrlParser(url), url, "", time, time)).toBlocking().first();
        }
    }

    /** The screen the activity started for a result, started as the system would start it. */
    static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> screen, int requestCode) {
        // Takes the next activity the caller started for a result, and fails at once if there is
        // none.
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertNotNull("nothing started", started);
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        // Only the low 16 bits are compared: the support library's FragmentActivity uses the high
        // bits to mark a request made from a fragment, so this matches whether the activity or one
        // of its fragments made the request.
        assertEquals(requestCode, started.requestCode & 0xffff);
        // The target is built from the exact intent that was started, so extras put on it by the
        // caller reach the new screen.
        ActivityController<T> controller = Robolectric.buildActivity(screen, started.intent).setup();
        TestHost.settle();
        return controller;
    }

    /** Hands the finished screen's result back to the activity that started it. */
    static Intent giveBack(Activity caller, Activity finished) {
        Intent result = shadowOf(finished).getResultIntent();
        // The caller gets back its own request's intent, the finished screen's result code and its
        // data. Settling then lets onActivityResult's work run before the test checks it.
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), result);
        TestHost.settle();
        return result;
    }

    /** Runs the main looper until the condition holds (background work may take a while). */
    public static void until(String what, BooleanSupplier condition) {
        // Checks before every round, so a condition that already holds costs no settling; it gives
        // up after 100 rounds.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            TestHost.settle();
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out waiting for " + what);
        }
    }

    /** Lets time pass on the main looper (delayed messages run, the clock moves). */
    public static void later(long ms) {
        // idleFor moves the shadow looper's clock and runs every message due within that time;
        // settle then runs what those messages queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        TestHost.settle();
    }

    /** Taps the entry with this label in the popup submenu now on screen. */
    public static void pickMenu(String label) {
        pick(menu(), label);
    }

    /** Taps the entry with this label in the submenu's list. */
    public static void pick(ListView list, String label) {
        // The first entry with an equal label wins if labels repeat.
        int i = labels(list).indexOf(label);
        if (i < 0) {
            throw new AssertionError("no menu entry " + label);
        }
        // The row view is built from the adapter, as the list would show it, and the click passes
        // the position as both position and id.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        TestHost.settle();
    }

    /** The labels of the popup submenu now on screen. */
    public static List<String> menuLabels() {
        return labels(menu());
    }

    private static List<String> labels(ListView list) {
        assertNotNull("no menu on screen", list);
        List<String> labels = new ArrayList<>();
        // Labels are the adapter items' String.valueOf, so they must match what the menu shows.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            labels.add(String.valueOf(list.getAdapter().getItem(i)));
        }
        return labels;
    }

    /** The list of the popup submenu now on screen, or null. */
    public static ListView menu() {
        TestHost.settle();
        // Every view the shadow window manager holds as a window is searched, from the last one
        // added to the first, so the newest shown submenu is found when older popups are still
        // attached.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(RuntimeEnvironment.getApplication()
                .getSystemService(Context.WINDOW_SERVICE))).getViews();
        for (int w = windows.size() - 1; w >= 0; w--) {
            ListView list = windows.get(w).findViewById(R.id.submenu_list);
            if (list != null && list.isShown()) {
                return list;
            }
        }
        return null;
    }

    /**
     * Formats the app's string resource with any arguments, so tests compare against what the app
     * shows in any locale.
     */
    public static String text(int resId, Object... args) {
        return RuntimeEnvironment.getApplication().getString(resId, args);
    }

    public static AlertDialog alert() {
        // The latest dialog shown through ShadowDialog, cast to the platform AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    public static void press(AlertDialog dialog, int which) {
        // Settling after the click lets the button's handler and what it queues finish.
        dialog.getButton(which).performClick();
        TestHost.settle();
    }

    /** The shown view whose text is exactly this, or null. */
    static View find(View root, CharSequence text) {
        // Searches depth first in child order and returns the first match; only shown TextViews
        // (buttons included) whose whole text equals the given text count.
        if (root.isShown() && root instanceof TextView && text.toString().equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The row of the list that shows this text. */
    static View row(View list, CharSequence text) {
        View view = find(list, text);
        // Climbs from the matched text view to its ancestor that is a direct child of the list,
        // which is the row; if nothing matched, the assert fails and names the text.
        while (view != null && view.getParent() != list) {
            view = (View) view.getParent();
        }
        assertNotNull("no row " + text, view);
        return view;
    }

    /** The text of the snackbar on the screen, or null. */
    public static String snackbar(Activity activity) {
        TestHost.settle();
        // The snackbar is looked up in the whole decor view; null if it is absent or hidden.
        View bar = activity.getWindow().getDecorView().findViewById(R.id.snackbar_text);
        return bar != null && bar.isShown() ? ((TextView) bar).getText().toString() : null;
    }

    /** Taps the action of the snackbar on the screen (undo, restore, switch). */
    public static void snackbarAction(Activity activity) {
        // Settling lets the action's handler (such as an undo that restores a row) run before the
        // test checks.
        activity.getWindow().getDecorView().findViewById(R.id.snackbar_action).performClick();
        TestHost.settle();
    }
}
