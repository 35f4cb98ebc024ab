/*
 * Robolectric tests of the settings screen, reached either from the browser's menu or started
 * directly. open() takes the SettingsFragment out of the activity, and tap() and choose() work its
 * preference rows the way a user does. The checks then read what the app itself reads back: the
 * fragment's preferences, CookieManager, the ad blocker, the search and session managers, and the
 * history in DBStorage. Some settings also travel to the calling screen as result extras, which
 * giveBack delivers.
 */
package com.web.browser.ui.fragments;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.webkit.CookieManager;
import android.widget.ListView;

import com.web.browser.TestHost;
import com.web.browser.managers.ExternalAppConfig;
import com.web.browser.ui.activity.HomeActivity;
import com.web.browser.ui.activity.SettingsActivity;
import com.web.browser.ui.activity.TabsActivity;
import com.web.browser.ui.models.HistoryItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.security.Permission;
import java.util.Arrays;

import server.Server;

import iron.web.jalepano.browser.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A tall screen, so that every preference row of the list is laid out. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class SettingsFragmentTest {

    /**
     * The fragment of the screen most recently passed to open(); tap, choose, history and stored
     * all act on it.
     */
    private SettingsFragment settings;
    /**
     * Only set by the test that starts a backend; stopBackend stops it after that test.
     */
    private Server backend;

    @After
    public void stopBackend() {
        if (backend != null) {
            backend.stop();
        }
    }

    @Test
    public void settingsFromTheBrowserMenuAreWhatTheAppReadsBack() throws Exception {
        backend = TestHost.startBackend(TestHost.backendData());
        HomeActivity home = Screens.home("http://one.example/").get();
        home.findViewById(R.id.home_menu_button).performClick();
        Screens.pickMenu(Screens.text(R.string.menu_settings));
        // The settings screen is started for a result with request code 226 from the browser, then
        // its fragment is taken by open().
        open(Screens.follow(home, SettingsActivity.class, 226).get());

        // Each preference gets one tap. The checks below show the first five (full screen through
        // third-party cookies) end up off and the last four on.
        for (int title : new int[]{R.string.full_screen, R.string.search_history, R.string.search_suggestions,
                R.string.cookies, R.string.allow_third_party_cookies, R.string.enable_adblock,
                R.string.update_on_wi_fi_only, R.string.notify_on_update, R.string.show_message_on_external_app}) {
            tap(title);
        }
        choose(R.string.allow_opening_external_apps, Screens.text(R.string.allow_opening_external_apps_negative));
        choose(R.string.adblock_from_bottom, Screens.text(R.string.adblock_from_bottom_change_for_all_sites));

        assertFalse(settings.preferences.isFullScreen());
        assertFalse(settings.preferences.isSearchHistory());
        assertFalse(settings.preferences.isSearchSuggestions());
        assertFalse(settings.preferences.isCookies());
        // The cookie settings are checked in CookieManager as well, so the change must reach
        // WebView's cookie state and not only the stored preference.
        assertFalse(CookieManager.getInstance().acceptCookie());
        assertFalse(settings.preferences.isAllowThirdPartyCookies());
        assertFalse(CookieManager.getInstance().acceptThirdPartyCookies(
                settings.tabsManager.getWebView(settings.tabsManager.currentItem)));
        assertTrue(settings.preferences.isAdblockEnabled());
        assertTrue(settings.adBlocker.isEnabled());
        // Turned on with no list yet: the list is downloaded.
        Screens.until("the ad block list", settings.adBlocker::hasDataSource);
        assertTrue(settings.preferences.isUpdateOnWifiOnly());
        assertTrue(settings.preferences.isNotifyOnUpdate());
        assertTrue(settings.preferences.isShowMessageOnExternalApp());
        assertEquals(ExternalAppConfig.BLOCK, settings.preferences.getExternalAppConfig());
        assertEquals(Screens.text(R.string.adblock_from_bottom_change_for_all_sites_value), settings.preferences.getAdblockFromBottom());
    }

    @Test
    public void searchEngineAndTabsOrderBothReachTheCallerWhichResortsItsTabs() {
        HomeActivity home = Screens.home("http://one.example/", "http://two.example/").get();
        home.findViewById(R.id.toolbar_tabs_icon).performClick();
        Activity tabs = Screens.follow(home, TabsActivity.class, 222).get();
        // Switching to the first tab before reopening the tab list makes it the first row, one
        // then two, so the tabs-order change below has an order to undo.
        Screens.row(tabs.findViewById(R.id.recycler_view), "http://one.example/").performClick();
        Screens.giveBack(home, tabs);
        home.findViewById(R.id.toolbar_tabs_icon).performClick();
        tabs = Screens.follow(home, TabsActivity.class, 222).get();
        assertEquals(Arrays.asList("http://one.example/", "http://two.example/"), TabsFragmentTest.urls(tabs));

        TabsFragmentTest.openMenu(tabs);
        Screens.pickMenu(Screens.text(R.string.menu_settings));
        Activity screen = open(Screens.follow(tabs, SettingsActivity.class, 226).get());
        // Bing is picked from the search engine dialog's entries; the provider stored for it has
        // the id "bing".
        choose(R.string.search_engine, "Bing");
        tap(R.string.tabs_order);
        // Finishing the screen sends its result; giveBack delivers it to the tab list, which
        // resorts its rows back to two, one.
        screen.finish();
        Intent result = Screens.giveBack(tabs, screen);

        assertTrue(result.getBooleanExtra("change_tabs_order", false));
        assertTrue(result.getBooleanExtra("clean_suggestion_list", false));
        assertEquals("bing", settings.searchManager.getCurrentSearchProvider().id);
        assertFalse(settings.preferences.isTabsOrder());
        assertEquals(Arrays.asList("http://two.example/", "http://one.example/"), TabsFragmentTest.urls(tabs));
    }

    @Test
    public void sessionLifetimeDecidesWhetherThePreviousTabsComeBack() {
        // A session stored an hour ago, with one tab. With the default lifetime the session
        // manager does not restore it; with never expires (stored as "-1") it does.
        Screens.previousSession("http://old.example/");
        Screens.home();
        open(startSettings());
        assertFalse(settings.sessionManager.shouldRestoreSession());
        choose(R.string.session_lifetime, Screens.text(R.string.session_lifetime_never_expires));
        assertEquals("-1", settings.preferences.getSessionLifetime());
        assertTrue(settings.sessionManager.shouldRestoreSession());
    }

    @Test
    public void languageIsStoredAndTheAppRestartedOnlyWhenTheUserAgrees() {
        Screens.home();
        open(startSettings());
        // Cancelling the confirm dialog must leave the stored language as it was.
        String language = settings.preferences.getLanguage();
        choose(R.string.language, "Deutsch");
        assertEquals(Screens.text(R.string.change_language), shadowOf(ShadowDialog.getLatestDialog()).getTitle());
        Screens.press(Screens.alert(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(language, settings.preferences.getLanguage());

        choose(R.string.language, "Deutsch");
        SecurityManager before = System.getSecurityManager();
        // checkPermission allows everything, so setting the manager back and all other checks go
        // through; checkExit throws, so a System.exit from the confirm button comes back as a
        // SecurityException and the test's JVM keeps running.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("the process exits here");
            }
        });
        try {
            Screens.press(Screens.alert(), DialogInterface.BUTTON_POSITIVE);
        } catch (SecurityException exit) {
            // The device ends the process here; the alarm set just before starts the app again.
        } finally {
            // The earlier manager is always put back, also when something other than the exit is
            // thrown.
            System.setSecurityManager(before);
        }
        assertEquals("de", settings.preferences.getLanguage());
        AlarmManager alarms = (AlarmManager) settings.getActivity().getSystemService(Context.ALARM_SERVICE);
        // The alarm's PendingIntent holds the intent that restarts the app; starting HomeActivity
        // with it must give the German locale.
        Intent restart = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(HomeActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals("de", TestHost.start(HomeActivity.class, restart).getResources().getConfiguration().locale.getLanguage());
    }

    @Test
    public void clearingBrowsingDataAndNoHistoryAskFirst() {
        Screens.home();
        Activity screen = open(startSettings());
        // One stored search entry; cancelling the clear dialog keeps it, confirming deletes it and
        // shows a snackbar.
        history("kittens");
        tap(R.string.clear_browsing_history);
        Screens.press(Screens.alert(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, stored());
        tap(R.string.clear_browsing_history);
        Screens.press(Screens.alert(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, stored());
        assertEquals(Screens.text(R.string.browsing_history_and_related_data_deleted), Screens.snackbar(screen));

        history("puppies");
        // Turning on no browsing history asks first. The positive button turns it on and keeps the
        // stored entry; turning it off needs no dialog; the neutral button turns it on and also
        // deletes the history, with its own snackbar text.
        tap(R.string.no_browsing_history);
        Screens.press(Screens.alert(), DialogInterface.BUTTON_NEGATIVE);
        assertFalse(settings.preferences.isNoBrowsingHistory());
        tap(R.string.no_browsing_history);
        Screens.press(Screens.alert(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(settings.preferences.isNoBrowsingHistory());
        assertEquals(1, stored());
        tap(R.string.no_browsing_history);
        assertFalse(settings.preferences.isNoBrowsingHistory());
        tap(R.string.no_browsing_history);
        Screens.press(Screens.alert(), DialogInterface.BUTTON_NEUTRAL);
        assertTrue(settings.preferences.isNoBrowsingHistory());
        assertEquals(0, stored());
        assertEquals(Screens.text(R.string.browsing_history_deleted), Screens.snackbar(screen));

        // Leaving the screen before the clearing ends.
        history("otters");
        // A second settings screen is started directly, the clear is confirmed without settling,
        // and the screen is destroyed before the queued work runs; the entry must still be deleted
        // once the looper settles.
        ActivityController<SettingsActivity> left = Robolectric.buildActivity(SettingsActivity.class, new Intent()).setup();
        open(left.get());
        tap(R.string.clear_browsing_history);
        Screens.alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        left.pause().stop().destroy();
        TestHost.settle();
        assertEquals(0, stored());
    }

    @Test
    public void aboutShowsTheVersion() {
        Screens.home();
        open(startSettings());
        tap(R.string.menu_about);
        // The About dialog's message is the version_name string formatted with "3.6.13".
        assertEquals(Screens.text(R.string.version_name, "3.6.13"), shadowOf(Screens.alert()).getMessage().toString());
    }

    private Activity startSettings() {
        // Started with an empty intent, like the system would start it on its own, with no caller
        // waiting for a result.
        return TestHost.start(SettingsActivity.class, new Intent());
    }

    private Activity open(Activity screen) {
        // The screen's first support fragment is taken as the SettingsFragment; every later helper
        // uses it.
        settings = (SettingsFragment) ((FragmentActivity) screen).getSupportFragmentManager().getFragments().get(0);
        return screen;
    }

    private void tap(int title) {
        // The preference row is found in the fragment's list by its title text; the tall screen
        // from @Config keeps every row laid out, so find can reach it.
        Screens.row(settings.getListView(), Screens.text(title)).performClick();
        TestHost.settle();
    }

    private void choose(int title, String entry) {
        tap(title);
        // A list preference's dialog is a support-library AlertDialog; its list entries are
        // matched by their String.valueOf, and a missing entry fails the test.
        ListView list = ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (entry.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                TestHost.settle();
                return;
            }
        }
        throw new AssertionError("no entry " + entry);
    }

    private void history(String query) {
        // Blocks until the query is stored, so the count that follows sees it.
        settings.dbStorage.updateHistoryItem(new HistoryItem(query, 1000L)).toBlocking().first();
    }

    private int stored() {
        // Counts the rows searchHistory returns for the query used here; the tests compare it with
        // 0 and 1.
        return settings.dbStorage.searchHistory("").toBlocking().first().size();
    }
}
