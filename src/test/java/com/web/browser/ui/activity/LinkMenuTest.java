/*
 * Robolectric tests of the context menu that a long press on a link or an image opens.
 * PressedWebView answers requestFocusNodeHref by copying a static Bundle into the reply, and
 * longPress sets that bundle and the hit-test result before it holds a finger on the page for a
 * second. The tests then press menu entries and check the clipboard, started intents, tabs, the
 * download service, files saved to the downloads folder and snackbars. Each press builds a new
 * bundle, so the data of one press never leaks into the next.
 */
package com.web.browser.ui.activity;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.web.browser.TestHost;
import com.web.browser.services.DownloadService;
import com.web.browser.ui.fragments.Screens;
import com.web.browser.utils.FileUtils;
import com.web.browser.ui.widgets.CustomHistoryWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.time.Duration;

import iron.web.jalepano.browser.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The menu of a long press on a link or an image of a page. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LinkMenuTest.PressedWebView.class)
public class LinkMenuTest {

    /** The device's WebView: fills a focus-node request with the link under the finger. */
    @Implements(WebView.class)
    public static class PressedWebView extends Home.Engine {
        /**
         * The field is static because the shadow is created by Robolectric; longPress replaces it
         * before each press.
         */
        static Bundle node = new Bundle();

        @Implementation
        protected void requestFocusNodeHref(Message msg) {
            // The reply uses the "url" and "title" keys that WebView fills for
            // requestFocusNodeHref, and sendToTarget hands it to the app's handler through the
            // looper.
            msg.getData().putAll(node);
            msg.sendToTarget();
        }
    }

    private HomeActivity home;

    private CustomHistoryWebView open(String url) {
        home = Home.launch();
        // open stores the activity in home, so the tests can read its tabs manager and snackbars
        // afterwards.
        return Home.visit(home, url);
    }

    /** A finger held on the page over a node; returns the menu that opens. */
    private static Dialog longPress(WebView view, int hitType, String extra, String url, String title) {
        PressedWebView.node = new Bundle();
        PressedWebView.node.putString("url", url);
        PressedWebView.node.putString("title", title);
        // The hit-test type and extra decide which entries the menu offers; the bundle only
        // supplies the focused node's link and title.
        shadowOf(view).setHitTestResult(ShadowWebView.createHitTestResult(hitType, extra));
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // One second of main-looper time passes while the finger is down, which is enough for the
        // long press to fire before the finger lifts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
        TestHost.settle();
        // The menu is taken as the latest dialog shown, so a press that opens no menu returns an
        // older one.
        return ShadowDialog.getLatestDialog();
    }

    private static void click(Dialog menu, int id) {
        View item = menu.findViewById(id);
        // An entry must be visible before it is clicked, so a hidden entry fails here instead of
        // silently doing nothing.
        assertEquals(View.VISIBLE, item.getVisibility());
        item.performClick();
        TestHost.settle();
    }

    private String clipboard() {
        return ((ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE))
                .getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void linkOpensInNewTabBehindAndSwitchShowsIt() {
        CustomHistoryWebView page = open("http://example.com/");
        Dialog menu = longPress(page, WebView.HitTestResult.SRC_ANCHOR_TYPE, "http://example.com/next", null, "Next");
        assertTrue(menu.isShowing());
        click(menu, R.id.context_menu_open_new_tab);
        // The link opens in a background tab: there are two tabs, but the pressed page stays
        // current.
        assertEquals(2, home.tabsManager.getTabs().size());
        assertSame(page, home.tabsManager.currentTab.getWebView());
        assertEquals(home.getString(R.string.new_tab_opened), Screens.snackbar(home));
        Screens.snackbarAction(home);
        CustomHistoryWebView shown = home.tabsManager.currentTab.getWebView();
        assertEquals("http://example.com/next", shadowOf(shown).getLastLoadedUrl());
        // After the snackbar action, the new tab's web view is the only child shown in
        // tab_container, and its parent id is the first tab's id.
        assertSame(shown, ((ViewGroup) home.findViewById(R.id.tab_container)).getChildAt(0));
        assertEquals(home.tabsManager.getTabs().get(0).id, home.tabsManager.currentItem.parentId);
    }

    @Test
    public void linkEntriesOpenShareAndCopy() {
        CustomHistoryWebView page = open("http://example.com/");
        int link = WebView.HitTestResult.SRC_ANCHOR_TYPE;
        click(longPress(page, link, "http://example.com/a", null, "A"), R.id.context_menu_copy_link);
        assertEquals("http://example.com/a", clipboard());
        assertEquals(home.getString(R.string.copied_to_clipboard), ShadowToast.getTextOfLatestToast());

        click(longPress(page, link, "http://example.com/a", null, "A"), R.id.context_menu_share);
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("http://example.com/a", share.getStringExtra(Intent.EXTRA_TEXT));

        click(longPress(page, link, "http://example.com/a", null, "A"), R.id.context_menu_open_another_app);
        Intent other = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, other.getAction());
        assertEquals("http://example.com/a", other.getDataString());

        int shown = ShadowDialog.getShownDialogs().size();
        // A node whose URL is a javascript: link opens no menu, so the count of shown dialogs is
        // unchanged.
        longPress(page, WebView.HitTestResult.UNKNOWN_TYPE, null, "javascript:void(0)", null);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        // With an UNKNOWN_TYPE hit, the link still comes from the focus node's URL, so the menu
        // opens and copies it.
        click(longPress(page, WebView.HitTestResult.UNKNOWN_TYPE, null, "http://example.com/b", "B"), R.id.context_menu_copy_link);
        assertEquals("http://example.com/b", clipboard());

        // Open loads the link into the same page, without a new tab.
        click(longPress(page, link, "http://example.com/a", null, "A"), R.id.context_menu_open);
        assertSame(page, home.tabsManager.currentTab.getWebView());
        assertEquals("http://example.com/a", shadowOf(page).getLastLoadedUrl());
        assertEquals(1, home.tabsManager.getTabs().size());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void imageEntriesCopyAndSave() {
        CustomHistoryWebView page = open("http://example.com/");
        // The storage permission is granted up front, so saving proceeds without a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Dialog menu = longPress(page, WebView.HitTestResult.IMAGE_TYPE, "http://example.com/cat.png", null, null);
        // For an image, the link-only Open entry is hidden.
        assertEquals(View.GONE, menu.findViewById(R.id.context_menu_open).getVisibility());
        click(menu, R.id.context_menu_copy_image_link);
        assertEquals("http://example.com/cat.png", clipboard());

        click(longPress(page, WebView.HitTestResult.IMAGE_TYPE, "http://example.com/cat.png", null, null), R.id.context_menu_save_image);
        // An http image is handed to DownloadService, with its address in the download_link extra.
        assertEquals("http://example.com/cat.png", TestHost.startedService(DownloadService.class).getStringExtra("download_link"));

        String png = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==";
        // A data: image is saved directly into the downloads folder, and the snackbar names the
        // saved file.
        click(longPress(page, WebView.HitTestResult.IMAGE_TYPE, "data:image/png;base64," + png, null, null),
                R.id.context_menu_save_image);
        File[] saved = FileUtils.getDownloadsDir().listFiles();
        assertEquals(1, saved.length);
        assertEquals(70, saved[0].length());
        assertEquals(home.getString(R.string.file_is_downloaded_format, saved[0].getName()), Screens.snackbar(home));

        // A long address keeps the sheet's header to two lines, so its entries stay on screen.
        String longImage = "data:image/png;base64," + new String(new char[8000]).replace('\0', 'A');
        TextView header = longPress(page, WebView.HitTestResult.IMAGE_TYPE, longImage, null, null).findViewById(R.id.context_menu_url);
        // The header is measured at an exact width of 720 with unspecified height, then its line
        // count is read.
        header.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        assertTrue(header.getLineCount() <= 2);
    }
}
