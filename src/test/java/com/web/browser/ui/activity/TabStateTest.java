/*
 * Checks what the browser keeps for each tab, driving home screens under Robolectric. It covers
 * the saved WebView state that brings history back after an app restart or after eviction from the
 * view cache. It covers the screenshot thumbnails written when a tab is left or a background tab's
 * page ends, and the desktop user agent remembered per host in the site permissions table. Tests
 * share the controller and activity set by start(), which must run first in each test and again
 * after a simulated process restart. Home.Engine is installed as a shadow for every test.
 */
package com.web.browser.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ListView;

import com.web.browser.TestHost;
import com.web.browser.db.SitePermission;
import com.web.browser.ui.fragments.Screens;
import com.web.browser.ui.widgets.CustomHistoryWebView;
import com.web.browser.utils.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.List;

import iron.web.jalepano.browser.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What a tab keeps: its thumbnail, its history across restarts, its user agent per host. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Home.Engine.class)
public class TabStateTest {

    /**
     * The controller drives lifecycle calls such as pause, stop and destroy; home is the activity
     * it made.
     */
    private ActivityController<HomeActivity> screen;
    private HomeActivity home;

    private void start() {
        screen = Screens.home();
        home = screen.get();
    }

    @Test
    public void tabHistoryComesBackAfterTheAppRestarts() {
        start();
        CustomHistoryWebView first = Home.visit(home, "http://example.com/");
        Home.visit(home, "http://example.com/second");
        long id = home.tabsManager.currentItem.id;
        // Destroying the screen must destroy the tab's WebView and leave its state in the file
        // kept for that tab id.
        screen.pause().stop().destroy();
        TestHost.settle();
        assertTrue(shadowOf(first).wasDestroyCalled());
        assertTrue(FileUtils.getWebViewFile(id).isFile());

        // a new process: the app builds its objects again; the database and files stay
        RuntimeEnvironment.getApplication().onCreate();
        start();
        // The earlier session is offered through a snackbar; taking its action brings the saved
        // tab back.
        Screens.snackbarAction(home);
        CustomHistoryWebView restored = Home.page(home);
        assertEquals(id, home.tabsManager.currentItem.id);
        // A new WebView rebuilt from the saved file, not the one destroyed earlier, yet with both
        // history entries.
        assertNotSame(first, restored);
        assertEquals(2, restored.customHistory.size());
        assertEquals("http://example.com/second", restored.customHistory.getCurrentUrl());
        assertEquals("http://example.com/second", home.addressBarContainer.getAddressSearchView().getText().toString());
    }

    @Test
    public void onlyTenTabViewsStayAliveAndAnEvictedTabComesBackFromItsState() {
        start();
        CustomHistoryWebView first = Home.visit(home, "http://one.example.com/");
        Home.visit(home, "http://one.example.com/deeper");
        long firstId = home.tabsManager.currentItem.id;
        // Ten more tabs, tab2 to tab11, for eleven in all; resetHomeView before each visit so the
        // visit opens a new tab, as the count of 11 shows.
        for (int i = 2; i <= 11; i++) {
            home.resetHomeView();
            Home.visit(home, "http://tab" + i + ".example.com/");
        }
        assertEquals(11, home.tabsManager.getTabs().size());
        // The view cache holds ten, so the first and oldest tab lost its WebView.
        assertEquals(10, home.tabsManager.tabsCache.size());
        assertTrue(shadowOf(first).wasDestroyCalled());

        home.addressBarContainer.getTabsCountBtn().performClick();
        Intent tabsScreen = shadowOf(home).getNextStartedActivityForResult().intent;
        // Answers the tabs screen as if the user picked the first tab by its id.
        shadowOf(home).receiveResult(tabsScreen, android.app.Activity.RESULT_OK, new Intent().putExtra("tab_id", firstId));
        TestHost.settle();
        CustomHistoryWebView back = Home.page(home);
        assertEquals(firstId, home.tabsManager.currentItem.id);
        // The evicted tab is rebuilt from its saved state with both entries and the deeper page
        // current.
        assertEquals(2, back.customHistory.size());
        assertEquals("http://one.example.com/deeper", back.customHistory.getCurrentUrl());
        // Bringing the first tab back evicts another, so the cache stays at ten.
        assertEquals(10, home.tabsManager.tabsCache.size());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void thumbnailsOfTheTabShownOnLeavingAndOfABackgroundTabWhenItsPageEnds() {
        start();
        CustomHistoryWebView page = framed(Home.visit(home, "http://example.com/"));
        long first = home.tabsManager.currentItem.id;
        // Thumbnail files are named by tab id and URL, so each page of a tab gets its own file.
        File thumbnail = FileUtils.getTabScreenshotFile(first, "http://example.com/");
        assertFalse(thumbnail.exists());
        // Pausing the screen writes the thumbnail of the tab shown.
        screen.pause();
        TestHost.settle();
        assertTrue(thumbnail.length() > 0);

        // Left for a new tab, and for another tab.
        screen.resume();
        // Deleted so the wait below proves a fresh write when the tab is left for a new one.
        thumbnail.delete();
        Home.pick(home, Screens.text(R.string.menu_new_tab));
        Screens.until("the thumbnail on leaving", thumbnail::exists);
        framed(Home.visit(home, "http://example.net/"));
        File second = FileUtils.getTabScreenshotFile(home.tabsManager.currentItem.id, "http://example.net/");
        home.addressBarContainer.getTabsCountBtn().performClick();
        Intent tabsScreen = shadowOf(home).getNextStartedActivityForResult().intent;
        shadowOf(home).receiveResult(tabsScreen, android.app.Activity.RESULT_OK, new Intent().putExtra("tab_id", first));
        // Picking the first tab leaves the second, which writes the second tab's thumbnail.
        Screens.until("the thumbnail of the other tab", second::exists);

        // With the home view back, the first tab is in the background; its page ending writes a
        // thumbnail under the new URL.
        home.resetHomeView();
        Home.load(page, "http://example.org/", "Example");
        File later = FileUtils.getTabScreenshotFile(first, "http://example.org/");
        Screens.until("the thumbnail", later::exists);
        assertTrue(later.length() > 0);
    }

    /** The page shows content in the frame the container gives it, as on a device. */
    private CustomHistoryWebView framed(CustomHistoryWebView page) {
        // A 20 by 20 red child gives the snapshot something to draw.
        View content = new View(home);
        content.setBackgroundColor(Color.RED);
        page.addView(content, new AbsoluteLayout.LayoutParams(20, 20, 0, 0));
        // the device's WebView provider takes the frame the container gives it; the host's does not
        View container = home.findViewById(R.id.tab_container);
        // Sizing the page to the container as layout would: mRight and mBottom equal the
        // container's width and height, with the left and top at zero.
        ReflectionHelpers.setField(page, "mRight", container.getWidth());
        ReflectionHelpers.setField(page, "mBottom", container.getHeight());
        // Runs 100 ms of main looper time so pending layout and draw work completes before the
        // caller goes on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return page;
    }

    /**
     * Toggles desktop mode for the current page's host through the menu; a second call on the same
     * host turns it off.
     */
    private void desktopSite() {
        Home.pick(home, Screens.text(R.string.menu_request_desktop));
    }

    @Test
    public void desktopSiteIsKeptPerHost() {
        start();
        CustomHistoryWebView view = Home.visit(home, "http://www.example.com/");
        String mobile = view.getSettings().getUserAgentString();
        desktopSite();
        String desktop = view.getSettings().getUserAgentString();
        assertNotEquals(mobile, desktop);
        // The desktop agent is the string the remote config gives under settings/desktopUserAgent.
        assertEquals(home.sessionManager.getRemoteConfig().getString("settings/desktopUserAgent", ""), desktop);
        ListView menu = Home.menu(home);
        assertTrue(Home.checked(menu, Screens.text(R.string.menu_request_desktop)));
        Home.back(menu);
        List<SitePermission> rows = home.tabsManager.storage.getSitePermissions().toBlocking().first();
        assertEquals("example.com", rows.get(0).domain);

        // Another host gets the mobile agent back, the remembered host gets desktop again, and a
        // search is not that host, so mobile.
        Home.visit(home, "http://other.example.org/");
        assertEquals(mobile, view.getSettings().getUserAgentString());
        Home.visit(home, "http://example.com/page");
        assertEquals(desktop, view.getSettings().getUserAgentString());
        Home.visit(home, "desktop search words");
        assertEquals(mobile, view.getSettings().getUserAgentString());

        Home.visit(home, "http://www.example.com/again");
        desktopSite();
        assertEquals(mobile, view.getSettings().getUserAgentString());
        assertTrue(home.tabsManager.storage.getSitePermissions().toBlocking().first().isEmpty());
        Home.visit(home, "http://example.com/page");
        assertEquals(mobile, view.getSettings().getUserAgentString());
    }

    @Test
    public void leavingDesktopSiteKeepsTheOtherAnswersRememberedForTheSite() {
        start();
        CustomHistoryWebView view = Home.visit(home, "http://example.com/");
        // Opens a new window from the page, then answers the prompt it raises before the popup
        // loads.
        WebView[] first = Home.window(view);
        Home.answer(true, true);
        Home.load(first[0], "http://example.com/popup", "Popup");
        // The popup becomes the current tab's view until its close call, after which the page's
        // own view comes back.
        assertSame(first[0], home.tabsManager.currentTab.getWebView());
        shadowOf(first[0]).getWebChromeClient().onCloseWindow(first[0]);
        TestHost.settle();
        assertSame(view, home.tabsManager.currentTab.getWebView());

        // Desktop on and then off for the same host; a second window opening with no new dialog
        // shows the earlier answer survived the row being removed.
        desktopSite();
        desktopSite();
        int shown = ShadowDialog.getShownDialogs().size();
        assertNotNull(Home.window(view)[0]);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }
}
