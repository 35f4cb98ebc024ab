package com.web.browser.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.web.browser.TestHost;
import com.web.browser.ui.dialogs.ConfirmationBottomDialog;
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

import java.util.ArrayList;
import java.util.List;

import iron.web.jalepano.browser.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Home.Engine.class)
public class HomeMenuTest {

    private server.Server backend;

    @org.junit.After
    public void stopBackend() {
        if (backend != null) {
            backend.stop();
        }
    }

    @Test
    public void navigationRowGoesBackForwardRefreshesAndStars() {
        HomeActivity home = Home.launch();
        CustomHistoryWebView page = Home.open(home, "example.com");
        Home.load(page, "http://example.com/", "Example");
        Home.load(Home.open(home, "example.org"), "http://example.org/", "Example Org");

        navigation(home, R.id.submenu_navigation_back);
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        navigation(home, R.id.submenu_navigation_forward);
        assertEquals(1, shadowOf(page).getGoForwardInvocations());
        navigation(home, R.id.submenu_navigation_refresh);
        assertEquals(1, shadowOf(page).getReloadInvocations());

        navigation(home, R.id.submenu_navigation_bookmark);
        Home.until("the bookmark added", () -> Home.text(R.string.bookmark_added).equals(ShadowToast.getTextOfLatestToast()));
        List<Bookmark> stored = home.dbStorage.getBookmarksByUrl("http://example.org/").toBlocking().first();
        assertEquals(1, stored.size());
        assertEquals("Example Org", stored.get(0).name);
        // The star shows the page as bookmarked; a second tap deletes the bookmark.
        ImageView star = navigationRow(home).findViewById(R.id.submenu_navigation_bookmark);
        assertEquals(android.R.drawable.btn_star_big_on, shadowOf(star.getDrawable()).getCreatedFromResId());
        star.performClick();
        Home.until("the bookmark deleted", () -> Home.text(R.string.bookmark_deleted).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, home.dbStorage.getBookmarksByUrl("http://example.org/").toBlocking().first().size());
    }

    @Test
    public void menuEntriesDependOnThePageShown() {
        HomeActivity home = Home.launch();
        ListView menu = Home.menu(home);
        assertEquals("[Bookmarks, Clear private data, Report a problem, Settings, About]", labels(menu));
        Home.back(menu);

        Home.load(Home.open(home, "example.com"), "http://example.com/", "Example");
        assertEquals("[, New tab, Bookmarks, Share this, Find in page, Request desktop site, Ad blocker,"
                + " Clear private data, Report a problem, Settings, About]", labels(Home.menu(home)));
    }

    @Test
    public void newTabShowsTheHomeView() {
        HomeActivity home = Home.launch();
        Home.load(Home.open(home, "example.com"), "http://example.com/", "Example");

        Home.pick(home, Home.text(R.string.menu_new_tab));
        assertEquals(View.VISIBLE, home.findViewById(R.id.home_view).getVisibility());
        assertNull(Home.page(home));
        assertEquals("", Home.bar(home).getText().toString());
        assertEquals("1", home.addressBarContainer.getTabsCountBtn().getText().toString());
    }

    @Test
    public void shareSendsThePageAddress() {
        HomeActivity home = Home.launch();
        Home.load(Home.open(home, "example.com"), "http://example.com/", "Example");

        Home.pick(home, Home.text(R.string.menu_share_this));
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("http://example.com/", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void findInPageSearchesCountsAndAPageTapCloses() {
        HomeActivity home = Home.launch();
        CustomHistoryWebView page = Home.open(home, "example.com");
        Home.load(page, "http://example.com/", "Example");

        Home.pick(home, Home.text(R.string.menu_find_in_page));
        assertTrue(home.addressBarContainer.isFindTextMode());
        assertEquals(View.VISIBLE, home.findViewById(R.id.address_bar_find_container).getVisibility());
        ((android.widget.EditText) home.findViewById(R.id.address_bar_find_text)).setText("domain");
        Home.engine(page).findListener.onFindResultReceived(2, 7, true);
        assertEquals("3/7", ((android.widget.TextView) home.findViewById(R.id.address_bar_find_counter)).getText().toString());
        home.findViewById(R.id.address_bar_find_down).performClick();
        home.findViewById(R.id.address_bar_find_up).performClick();

        // A tap on the page closes the find bar.
        Home.tap(page);
        assertEquals("[domain, next, previous, clear]", Home.engine(page).finds.toString());
        assertEquals(AddressSearchViewContainer.Mode.NORMAL_MODE, home.addressBarContainer.mode);
        assertEquals(View.GONE, home.findViewById(R.id.address_bar_find_container).getVisibility());
        assertEquals("http://example.com", Home.loaded(home));
    }

    @Test
    public void desktopSiteSwitchesTheUserAgentBackAndForth() {
        HomeActivity home = Home.launch();
        CustomHistoryWebView page = Home.open(home, "example.com");
        Home.load(page, "http://example.com/", "Example");
        String mobile = page.getSettings().getUserAgentString();

        Home.pick(home, Home.text(R.string.menu_request_desktop));
        String desktop = home.sessionManager.getRemoteConfig().getString("settings/desktopUserAgent", "");
        assertEquals(desktop, page.getSettings().getUserAgentString());
        ListView menu = Home.menu(home);
        assertTrue(checked(menu, Home.text(R.string.menu_request_desktop)));
        Home.back(menu);

        Home.pick(home, Home.text(R.string.menu_request_desktop));
        assertEquals(mobile, page.getSettings().getUserAgentString());
        assertEquals("http://example.com/", Home.loaded(home));
    }

    @Test
    public void adBlockerSetToSwitchForAllSitesDoesSoWithoutAsking() throws Exception {
        backend = TestHost.startBackend(TestHost.backendData());
        HomeActivity home = Home.launch();
        CustomHistoryWebView page = Home.open(home, "example.com");
        Home.load(page, "http://example.com/", "Example");
        Home.pick(home, Home.text(R.string.adblock));
        ShadowDialog.getLatestDialog().findViewById(R.id.download_adblock_ok).performClick();
        Home.until("the list", () -> Home.text(R.string.adblock_database_ready).equals(ShadowToast.getTextOfLatestToast()));
        ListView menu = Home.menu(home);
        assertTrue(checked(menu, Home.text(R.string.adblock)));
        Home.back(menu);
        Dialog offer = ShadowDialog.getLatestDialog();

        com.web.browser.App.getInstance().getSharedPreferences("browser_preferences", 0).edit()
                .putString("key_adblock_from_bottom", Home.text(R.string.adblock_from_bottom_change_for_all_sites_value)).apply();
        int reloads = shadowOf(page).getReloadInvocations();
        Home.pick(home, Home.text(R.string.adblock));
        assertTrue(ShadowDialog.getLatestDialog() == offer);
        assertEquals(reloads + 1, shadowOf(page).getReloadInvocations());
        menu = Home.menu(home);
        assertTrue(!checked(menu, Home.text(R.string.adblock)));
        Home.back(menu);
    }

    @Test
    public void clearPrivateDataAsksFirst() {
        HomeActivity home = Home.launch();
        CustomHistoryWebView page = Home.open(home, "cute cats");
        Home.load(page, "https://duckduckgo.com/?q=cute+cats", "Results");

        Home.until("the search remembered", () -> home.dbStorage.searchHistory("cute").toBlocking().first().size() == 1);
        Home.pick(home, Home.text(R.string.menu_clear_private_data));
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask instanceof ConfirmationBottomDialog);
        ask.findViewById(R.id.confirmation_cancel).performClick();
        TestHost.settle();
        assertEquals(1, home.dbStorage.searchHistory("cute").toBlocking().first().size());
        assertTrue(!shadowOf(page).wasClearHistoryCalled());

        Home.pick(home, Home.text(R.string.menu_clear_private_data));
        ShadowDialog.getLatestDialog().findViewById(R.id.confirmation_ok).performClick();
        Home.until("history cleared", () -> Home.text(R.string.browsing_history_and_related_data_deleted).equals(snackbar(home)));
        assertEquals(0, home.dbStorage.searchHistory("cute").toBlocking().first().size());
        assertEquals(0, home.dbStorage.getUrlHistory("duckduckgo").toBlocking().first().size());
        assertTrue(shadowOf(page).wasClearHistoryCalled());
    }

    @Test
    public void reportSettingsAndAboutOpenTheirScreens() {
        HomeActivity home = Home.launch();
        Home.load(Home.open(home, "example.com"), "http://example.com/", "Example");

        Home.pick(home, Home.text(R.string.report_problem));
        Intent report = shadowOf(home).getNextStartedActivity();
        assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
        assertEquals("http://example.com/", report.getStringExtra("url"));

        Home.pick(home, Home.text(R.string.menu_settings));
        org.robolectric.shadows.ShadowActivity.IntentForResult settings = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(SettingsActivity.class.getName(), settings.intent.getComponent().getClassName());
        assertEquals(226, settings.requestCode);

        Home.pick(home, Home.text(R.string.menu_about));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(Home.text(R.string.version_name, "3.6.13"),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void restorePreviousSessionAddsTheLastRunsTabs() {
        Home.previousSession("http://one.example/", "http://two.example/");
        HomeActivity home = Home.launch();
        Home.load(Home.open(home, "example.com"), "http://example.com/", "Example");

        Home.pick(home, Home.text(R.string.menu_restore_previous_session));
        Home.until("the restore message", () -> snackbar(home) != null && snackbar(home).startsWith("Restored"));
        assertEquals(home.getResources().getQuantityString(R.plurals.restored_x_tabs, 2, 2), snackbar(home));
        assertEquals("3", home.addressBarContainer.getTabsCountBtn().getText().toString());
        assertEquals(3, home.tabsManager.getTabs().size());
        // Once restored, the menu no longer offers it.
        ListView menu = Home.menu(home);
        assertTrue(!labels(menu).contains(Home.text(R.string.menu_restore_previous_session)));
        Home.back(menu);
    }

    @Test
    public void setAsDefaultAsksTheSystemWhenNoBrowserIsDefault() {
        // Another browser is installed and none is the default, so the system would ask.
        android.content.ComponentName other = new android.content.ComponentName("org.other.browser", "org.other.browser.Main");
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

        Home.pick(home, Home.text(R.string.menu_set_as_default_browser));
        Intent asked = shadowOf(home.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, asked.getAction());
        assertEquals("http://", asked.getDataString());
        assertTrue(asked.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertTrue(ShadowToast.getTextOfLatestToast().contains(Home.text(R.string.app_name)));
    }

    private static String snackbar(HomeActivity home) {
        View bar = home.getWindow().getDecorView().findViewById(R.id.snackbar_text);
        return bar != null && bar.isShown() ? ((android.widget.TextView) bar).getText().toString() : null;
    }

    private static boolean checked(ListView list, String label) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (label.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                return ((android.widget.Checkable) list.getAdapter().getView(i, null, list)).isChecked();
            }
        }
        throw new AssertionError("no menu entry " + label);
    }

    private static String labels(ListView list) {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            labels.add(String.valueOf(list.getAdapter().getItem(i)));
        }
        return labels.toString();
    }

    /** The navigation row of the open menu, as drawn. */
    private static View navigationRow(HomeActivity home) {
        ListView list = Home.menu(home);
        return list.getChildCount() > 0 ? list.getChildAt(0) : list.getAdapter().getView(0, null, list);
    }

    private static void navigation(HomeActivity home, int button) {
        navigationRow(home).findViewById(button).performClick();
        TestHost.settle();
        Home.later(500);
    }
}
