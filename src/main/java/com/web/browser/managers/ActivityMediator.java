/*
 * Starts the tabs, bookmarks, settings and report activities, from either an Activity or a support
 * Fragment.
 */
package com.web.browser.managers;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.web.browser.ui.activity.BookmarksActivity;
import com.web.browser.ui.activity.ReportActivity;
import com.web.browser.ui.activity.SettingsActivity;
import com.web.browser.ui.activity.TabsActivity;

/**
 * Opens the app's secondary screens. The tabs, bookmarks and settings screens are started for a
 * result under the request codes 222, 224 and 226, which the callers' onActivityResult match.
 */
public class ActivityMediator {

    public static void openTabsScreen(Activity activity, boolean isCurrentEmpty) {
        Intent intent = new Intent(activity, TabsActivity.class);
        // Handed back with a removed tab, so the caller knows whether its current page was
        // already empty when the screen opened.
        intent.putExtra("tab_data_items", isCurrentEmpty ? 1 : 0);
        // The caller must handle request code 222 in onActivityResult to receive what the tabs
        // screen sends back.
        activity.startActivityForResult(intent, 222);
    }

    public static void openBookmarks(Activity activity) {
        activity.startActivityForResult(new Intent(activity, BookmarksActivity.class), 224);
    }

    public static void openBookmarks(Fragment fragment) {
        // Starting from the fragment delivers the result to the fragment's own onActivityResult.
        // getActivity() must be non-null, so call this only while the fragment is attached.
        fragment.startActivityForResult(new Intent(fragment.getActivity(), BookmarksActivity.class), 224);
    }

    public static void openSettings(Activity activity) {
        activity.startActivityForResult(new Intent(activity, SettingsActivity.class), 226);
    }

    public static void openSettings(Fragment fragment) {
        fragment.startActivityForResult(new Intent(fragment.getActivity(), SettingsActivity.class), 226);
    }

    /**
     * @param url the page the report is about, or null
     */
    public static void openReport(Activity activity, String url) {
        Intent intent = new Intent(activity, ReportActivity.class);
        // A null url is put as a null extra, so ReportActivity reads null for it.
        intent.putExtra("url", url);
        // Started without a request code, so no result comes back to the caller.
        activity.startActivity(intent);
    }
}
