/*
 * Robolectric tests of what a page asks of its window: opening pop-ups, closing them, going full
 * screen, picking files and using devices. Each test launches HomeActivity through Home and calls
 * the chrome client callbacks as WebView would. It then checks tabs, views, window flags and
 * stored SitePermission rows. Home.window returns a one-element array that is filled once a pop-up
 * WebView exists, so a pop-up waiting on a dialog can still fill it later. The assertions show
 * that Home.answer's first flag allows and its second remembers, and that a remembered answer
 * suppresses any later dialog.
 */
package com.web.browser.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.web.browser.TestHost;
import com.web.browser.db.SitePermission;
import com.web.browser.db.WebPermissions;
import com.web.browser.ui.widgets.CustomHistoryWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import iron.web.jalepano.browser.R;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What a page asks of its window: pop-ups, window.close, full screen, file upload, permissions. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Home.Engine.class)
public class PageWindowsTest {

    /**
     * Set by open to the activity the current test launched.
     */
    private HomeActivity home;

    private CustomHistoryWebView open(String url) {
        home = Home.launch();
        return Home.visit(home, url);
    }

    @Test
    public void popupAfterTapOpensChildTabAndWindowCloseReturns() {
        CustomHistoryWebView opener = open("http://example.com/");
        long openerId = home.tabsManager.currentItem.id;
        // The tap gives the page a user gesture, so the pop-up opens at once without a dialog.
        Home.tap(opener);
        WebView popup = Home.window(opener)[0];
        assertNotNull(popup);
        // Once loaded, the pop-up is the current tab and a child of the opener through parentId,
        // and the tab counter reads 2.
        Home.load(popup, "http://popup.example.com/", "Popup");
        assertSame(popup, home.tabsManager.currentTab.getWebView());
        assertEquals(openerId, home.tabsManager.currentItem.parentId);
        assertEquals(2, home.tabsManager.getTabs().size());
        assertEquals("2", home.addressBarContainer.getTabsCountBtn().getText().toString());

        // window.close from the pop-up removes its tab and returns to the opener, whose WebView
        // must again be the first child of tab_container.
        shadowOf(popup).getWebChromeClient().onCloseWindow(popup);
        TestHost.settle();
        assertSame(opener, home.tabsManager.currentTab.getWebView());
        assertEquals(1, home.tabsManager.getTabs().size());
        assertSame(opener, ((android.view.ViewGroup) home.findViewById(R.id.tab_container)).getChildAt(0));
    }

    @Test
    public void windowCloseOfAPopupWhoseOpenerWasClosedClosesIt() {
        CustomHistoryWebView opener = open("http://example.com/");
        Home.tap(opener);
        WebView popup = Home.window(opener)[0];
        Home.load(popup, "http://popup.example.com/", "Popup");
        // the opener is closed on the tabs screen
        home.tabsManager.scheduleTabRemoval(home.tabsManager.getTabItem(home.tabsManager.currentItem.parentId), 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // With no opener to return to, closing the last tab leaves no tabs and shows home_view.
        shadowOf(popup).getWebChromeClient().onCloseWindow(popup);
        TestHost.settle();
        assertTrue(home.tabsManager.getTabs().isEmpty());
        assertEquals(View.VISIBLE, home.findViewById(R.id.home_view).getVisibility());
    }

    /**
     * Counts the dialogs shown so far; comparing the count before and after a request shows that a
     * remembered answer skipped the dialog.
     */
    private int dialogs() {
        return ShadowDialog.getShownDialogs().size();
    }

    /**
     * Lists the stored permissions that have the given status, as domain:permission name; in these
     * tests 1 is a remembered allow and 2 a remembered deny.
     */
    private List<String> stored(int status) {
        List<String> rows = new ArrayList<>();
        for (SitePermission row : home.tabsManager.storage.getSitePermissions().toBlocking().first()) {
            if (row.status == status) {
                rows.add(row.domain + ":" + WebPermissions.fromCode(row.permissionId));
            }
        }
        return rows;
    }

    @Test
    public void popupWithoutTapAsksAndRemembersTheAnswer() {
        CustomHistoryWebView opener = open("http://ads.example.com/");
        // Without a tap the pop-up waits, and the array stays empty until the dialog naming the
        // domain is answered.
        WebView[] popup = Home.window(opener);
        assertNull(popup[0]);
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.confirm_permission_message))
                .getText().toString().contains("ads.example.com"));
        Home.answer(true, true);
        assertNotNull(popup[0]);
        // Allowing and remembering stores a single POPUP_WINDOW row with status 1, so the next
        // pop-up opens with no new dialog.
        assertEquals(Arrays.asList("ads.example.com:POPUP_WINDOW"), stored(1));
        int shown = dialogs();
        assertNotNull(Home.window(opener)[0]);
        assertEquals(shown, dialogs());

        Home.load(opener, "http://www.spam.example.org/", "Spam");
        assertNull(Home.window(opener)[0]);
        Home.answer(false, true);
        assertEquals(Arrays.asList("spam.example.org:POPUP_WINDOW"), stored(2));
        shown = dialogs();
        // A remembered denial also refuses later pop-ups without asking.
        assertNull(Home.window(opener)[0]);
        assertEquals(shown, dialogs());
    }

    @Test
    public void fullScreenVideoTakesTheScreenAndGivesItBack() {
        CustomHistoryWebView page = open("http://video.example.com/");
        FrameLayout video = new FrameLayout(home);
        // Records whether the browser called the custom view callback that tells WebView the view
        // was hidden.
        boolean[] hidden = new boolean[1];
        WebChromeClient chrome = shadowOf(page).getWebChromeClient();
        chrome.onShowCustomView(video, () -> hidden[0] = true);
        ViewGroup full = home.findViewById(R.id.full_screen_video_container);
        assertEquals(View.VISIBLE, full.getVisibility());
        assertSame(video, full.getChildAt(0));
        // Full screen makes the main content INVISIBLE, keeps the screen on and hides the system
        // UI; onHideCustomView must undo all three, leaving the UI visibility flags at 0.
        assertEquals(View.INVISIBLE, home.findViewById(R.id.main_content).getVisibility());
        assertTrue((home.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertTrue((home.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);

        chrome.onHideCustomView();
        assertTrue(hidden[0]);
        assertEquals(0, full.getChildCount());
        assertEquals(View.VISIBLE, home.findViewById(R.id.main_content).getVisibility());
        assertTrue((home.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) == 0);
        assertEquals(0, home.getWindow().getDecorView().getSystemUiVisibility());

        // A focused VideoView inside the custom view lets the browser leave full screen when
        // playback completes, with no onHideCustomView call.
        FrameLayout withPlayer = new FrameLayout(home);
        VideoView player = new VideoView(home);
        player.setFocusable(true);
        withPlayer.addView(player);
        player.requestFocus();
        chrome.onShowCustomView(withPlayer, () -> { });
        assertSame(withPlayer, full.getChildAt(0));
        // Fires the completion listener the browser set on the player, passing null as the player
        // argument.
        shadowOf(player).getOnCompletionListener().onCompletion(null);
        assertEquals(0, full.getChildCount());
        assertEquals(View.VISIBLE, home.findViewById(R.id.main_content).getVisibility());
    }

    @Test
    public void fileChooserGetsThePickedFileOrNothing() {
        CustomHistoryWebView page = open("http://upload.example.com/");
        WebChromeClient chrome = shadowOf(page).getWebChromeClient();
        // Starts as a non-null marker, so the cancel case can prove the callback really ran with
        // null.
        Object[] got = {"none"};
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"); }
        };
        assertTrue(chrome.onShowFileChooser(page, value -> got[0] = value, params));
        ShadowActivity.IntentForResult picker = shadowOf(home).getNextStartedActivityForResult();
        assertEquals("image/*", picker.intent.getType());
        Uri picked = Uri.parse("content://media/external/images/7");
        // A RESULT_OK reply with one data URI reaches the page as a one-element Uri array.
        shadowOf(home).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[]{picked}, (Uri[]) got[0]);

        assertTrue(chrome.onShowFileChooser(page, value -> got[0] = value, params));
        picker = shadowOf(home).getNextStartedActivityForResult();
        // A cancelled pick must still answer the page, with null.
        shadowOf(home).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
        assertNull(got[0]);
    }

    /** A page asking for camera and microphone, as WebView hands it to the chrome client. */
    private static class Request extends PermissionRequest {
        /**
         * The resources passed to grant; null while nothing has been granted.
         */
        String[] granted;
        /**
         * Set once deny is called.
         */
        boolean denied;

        public Uri getOrigin() { return Uri.parse("https://meet.example.com/"); }
        /**
         * Asks for both video and audio capture, so granting needs both the camera and microphone
         * system permissions.
         */
        public String[] getResources() { return new String[]{RESOURCE_VIDEO_CAPTURE, RESOURCE_AUDIO_CAPTURE}; }
        public void grant(String[] resources) { granted = resources; }
        public void deny() { denied = true; }
    }

    @Test
    public void aPageGetsNothingWhenTheSystemDeniesOneOfItsDevices() {
        CustomHistoryWebView page = open("https://meet.example.com/");
        Request request = new Request();
        shadowOf(page).getWebChromeClient().onPermissionRequest(request);
        // The user allows without remembering; the system then grants the camera and reports the
        // microphone as denied.
        Home.answer(true, false);
        shadowOf(home.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        // Result codes 0 and -1 are PERMISSION_GRANTED and PERMISSION_DENIED.
        home.onRequestPermissionsResult(223, new String[]{android.Manifest.permission.CAMERA,
                android.Manifest.permission.RECORD_AUDIO}, new int[]{0, -1});
        TestHost.settle();
        // A partial system grant denies the whole request instead of granting only the camera.
        assertNull(request.granted);
        assertTrue(request.denied);
    }

    @Test
    public void webPermissionsAskTheUserAndTheSystemAndRememberTheAnswer() {
        CustomHistoryWebView page = open("https://meet.example.com/");
        WebChromeClient chrome = shadowOf(page).getWebChromeClient();
        Request first = new Request();
        chrome.onPermissionRequest(first);
        Home.answer(true, true);
        String[] system = {android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO};
        // After the user allows, the browser asks the system for exactly CAMERA and RECORD_AUDIO,
        // in that order.
        assertArrayEquals(system, shadowOf(home).getLastRequestedPermission().requestedPermissions);
        shadowOf(home.getApplication()).grantPermissions(system);
        home.onRequestPermissionsResult(223, system, new int[]{0, 0});
        TestHost.settle();
        assertArrayEquals(first.getResources(), first.granted);
        // When both system grants succeed, every requested resource is granted and CAMERA and
        // MICROPHONE rows are stored with status 1.
        assertEquals(Arrays.asList("meet.example.com:CAMERA", "meet.example.com:MICROPHONE"), stored(1));
        int shown = dialogs();
        Request again = new Request();
        // A second request from the same origin is granted from the stored rows without a dialog.
        chrome.onPermissionRequest(again);
        assertArrayEquals(again.getResources(), again.granted);
        assertEquals(shown, dialogs());

        // Both slots start true, so only an explicit false from the callback passes the asserts.
        boolean[] location = {true, true};
        chrome.onGeolocationPermissionsShowPrompt("https://meet.example.com", (origin, allow, retain) -> location[0] = allow);
        // Denying and remembering stores LOCATION with status 2, so the next prompt from this
        // origin is refused at once without a dialog.
        Home.answer(false, true);
        assertFalse(location[0]);
        assertEquals(Arrays.asList("meet.example.com:LOCATION"), stored(2));
        shown = dialogs();
        chrome.onGeolocationPermissionsShowPrompt("https://meet.example.com", (origin, allow, retain) -> location[1] = allow);
        assertFalse(location[1]);
        assertEquals(shown, dialogs());
    }
}
