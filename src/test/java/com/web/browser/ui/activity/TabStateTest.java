package com.web.browser.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.CheckBox;
import android.widget.ListView;

import com.web.browser.TestHost;
import com.web.browser.db.SitePermission;
import com.web.browser.ui.adapters.HomeSubMenuAdapter;
import com.web.browser.ui.models.BaseAdapterLabelItem;
import com.web.browser.ui.widgets.CustomHistoryWebView;
import com.web.browser.utils.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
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
public class TabStateTest {

    private ActivityController<HomeActivity> screen;

    @Before
    public void freshLocalBroadcasts() {
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
    }
    private HomeActivity home;

    private void start() {
        screen = Robolectric.buildActivity(HomeActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        home = screen.get();
        TestHost.settle();
    }

    private CustomHistoryWebView type(String url) {
        home.addressBarContainer.setTextWithoutFilter(url);
        home.onClickGo(null);
        TestHost.settle();
        CustomHistoryWebView view = home.tabsManager.currentTab.getWebView();
        load(view, url);
        return view;
    }

    private static void load(WebView view, String url) {
        shadowOf(view).pushEntryToHistory(url);
        WebViewClient client = shadowOf(view).getWebViewClient();
        client.onPageStarted(view, url, null);
        shadowOf(view).getWebChromeClient().onProgressChanged(view, 100);
        client.onPageFinished(view, url);
        TestHost.settle();
    }

    private CustomHistoryWebView shown() {
        return (CustomHistoryWebView) ((ViewGroup) home.findViewById(R.id.tab_container)).getChildAt(0);
    }

    @Test
    public void tabHistoryComesBackAfterTheAppRestarts() {
        start();
        CustomHistoryWebView first = type("http://example.com/");
        type("http://example.com/second");
        long id = home.tabsManager.currentItem.id;
        screen.pause().stop().destroy();
        TestHost.settle();
        assertTrue(shadowOf(first).wasDestroyCalled());
        assertTrue(FileUtils.getWebViewFile(id).isFile());

        // a new process: the app builds its objects again; the database and files stay
        RuntimeEnvironment.getApplication().onCreate();
        start();
        View snackbar = find(home.getWindow().getDecorView(), android.support.design.R.id.snackbar_action);
        snackbar.performClick();
        TestHost.settle();
        CustomHistoryWebView restored = shown();
        assertEquals(id, home.tabsManager.currentItem.id);
        assertNotSame(first, restored);
        assertEquals(2, restored.customHistory.size());
        assertEquals("http://example.com/second", restored.customHistory.getCurrentUrl());
        assertEquals("http://example.com/second", home.addressBarContainer.getAddressSearchView().getText().toString());
    }

    private static View find(View view, int id) {
        if (view.getId() == id) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void onlyTenTabViewsStayAliveAndAnEvictedTabComesBackFromItsState() {
        start();
        CustomHistoryWebView first = type("http://one.example.com/");
        type("http://one.example.com/deeper");
        long firstId = home.tabsManager.currentItem.id;
        for (int i = 2; i <= 11; i++) {
            home.resetHomeView();
            type("http://tab" + i + ".example.com/");
        }
        assertEquals(11, home.tabsManager.getTabs().size());
        assertEquals(10, home.tabsManager.tabsCache.size());
        assertTrue(shadowOf(first).wasDestroyCalled());

        home.addressBarContainer.getTabsCountBtn().performClick();
        Intent tabsScreen = shadowOf(home).getNextStartedActivityForResult().intent;
        shadowOf(home).receiveResult(tabsScreen, android.app.Activity.RESULT_OK, new Intent().putExtra("tab_id", firstId));
        TestHost.settle();
        CustomHistoryWebView back = shown();
        assertEquals(firstId, home.tabsManager.currentItem.id);
        assertEquals(2, back.customHistory.size());
        assertEquals("http://one.example.com/deeper", back.customHistory.getCurrentUrl());
        assertEquals(10, home.tabsManager.tabsCache.size());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void thumbnailsOfTheTabShownOnLeavingAndOfABackgroundTabWhenItsPageEnds() {
        start();
        CustomHistoryWebView page = type("http://example.com/");
        View content = new View(home);
        content.setBackgroundColor(Color.RED);
        page.addView(content, new AbsoluteLayout.LayoutParams(20, 20, 0, 0));
        // the device's WebView provider takes the frame the container gives it; the host's does not
        View container = home.findViewById(R.id.tab_container);
        ReflectionHelpers.setField(page, "mRight", container.getWidth());
        ReflectionHelpers.setField(page, "mBottom", container.getHeight());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        File thumbnail = FileUtils.getTabScreenshotFile(home.tabsManager.currentItem.id, "http://example.com/");
        assertFalse(thumbnail.exists());
        screen.pause();
        TestHost.settle();
        assertTrue(thumbnail.length() > 0);

        screen.resume();
        home.resetHomeView();
        load(page, "http://example.org/");
        File later = FileUtils.getTabScreenshotFile(home.tabsManager.getTabs().get(0).id, "http://example.org/");
        for (int i = 0; i < 100 && !later.exists(); i++) {
            TestHost.settle();
        }
        assertTrue(later.length() > 0);
    }

    private void menu(HomeSubMenuAdapter.Type type) {
        home.addressBarContainer.getMenuBtn().performClick();
        TestHost.settle();
        ListView list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.submenu_list);
        for (int i = 0; i < list.getCount(); i++) {
            if (((BaseAdapterLabelItem) list.getItemAtPosition(i)).value == type) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        TestHost.settle();
    }

    @Test
    public void desktopSiteIsKeptPerHost() {
        start();
        CustomHistoryWebView view = type("http://www.example.com/");
        String mobile = view.getSettings().getUserAgentString();
        menu(HomeSubMenuAdapter.Type.DESKTOP_MODE);
        String desktop = view.getSettings().getUserAgentString();
        assertNotEquals(mobile, desktop);
        assertEquals(home.sessionManager.getRemoteConfig().getString("settings/desktopUserAgent", ""), desktop);
        List<SitePermission> rows = home.tabsManager.storage.getSitePermissions().toBlocking().first();
        assertEquals("example.com", rows.get(0).domain);

        type("http://other.example.org/");
        assertEquals(mobile, view.getSettings().getUserAgentString());
        type("http://example.com/page");
        assertEquals(desktop, view.getSettings().getUserAgentString());
        type("desktop search words");
        assertEquals(mobile, view.getSettings().getUserAgentString());

        type("http://www.example.com/again");
        menu(HomeSubMenuAdapter.Type.DESKTOP_MODE);
        assertEquals(mobile, view.getSettings().getUserAgentString());
        assertTrue(home.tabsManager.storage.getSitePermissions().toBlocking().first().isEmpty());
        type("http://example.com/page");
        assertEquals(mobile, view.getSettings().getUserAgentString());
    }

    /** window.open without a tap, as WebView asks for it; returns the new window's view. */
    private WebView[] popup(WebView opener) {
        WebView[] created = new WebView[1];
        WebView.WebViewTransport transport = opener.new WebViewTransport();
        Message msg = Message.obtain(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message m) {
                created[0] = ((WebView.WebViewTransport) m.obj).getWebView();
            }
        }, 0, transport);
        shadowOf(opener).getWebChromeClient().onCreateWindow(opener, false, false, msg);
        TestHost.settle();
        return created;
    }

    @Test
    public void leavingDesktopSiteKeepsTheOtherAnswersRememberedForTheSite() {
        start();
        CustomHistoryWebView view = type("http://example.com/");
        WebView[] first = popup(view);
        Dialog ask = ShadowDialog.getLatestDialog();
        ((CheckBox) ask.findViewById(R.id.confirm_permission_dont_ask)).setChecked(true);
        ((AlertDialog) ask).getButton(Dialog.BUTTON_POSITIVE).performClick();
        TestHost.settle();
        load(first[0], "http://example.com/popup");
        assertSame(first[0], home.tabsManager.currentTab.getWebView());
        shadowOf(first[0]).getWebChromeClient().onCloseWindow(first[0]);
        TestHost.settle();
        assertSame(view, home.tabsManager.currentTab.getWebView());

        menu(HomeSubMenuAdapter.Type.DESKTOP_MODE);
        menu(HomeSubMenuAdapter.Type.DESKTOP_MODE);
        int shown = ShadowDialog.getShownDialogs().size();
        assertNotNull(popup(view)[0]);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }
}
