package com.web.browser.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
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
public class PageWindowsTest {

    private HomeActivity home;

    private CustomHistoryWebView open(String url) {
        home = TestHost.start(HomeActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        home.addressBarContainer.setTextWithoutFilter(url);
        home.onClickGo(null);
        TestHost.settle();
        CustomHistoryWebView view = home.tabsManager.currentTab.getWebView();
        load(view, url);
        return view;
    }

    /** What WebView does while it loads a page. */
    private static void load(WebView view, String url) {
        shadowOf(view).pushEntryToHistory(url);
        WebViewClient client = shadowOf(view).getWebViewClient();
        client.onPageStarted(view, url, null);
        shadowOf(view).getWebChromeClient().onProgressChanged(view, 100);
        client.onPageFinished(view, url);
        TestHost.settle();
    }

    private static void tap(WebView view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    /** window.open: WebView asks the chrome client and hands its message to the new view. */
    private static WebView[] createWindow(WebView opener) {
        WebView[] created = new WebView[1];
        WebView.WebViewTransport transport = opener.new WebViewTransport();
        Message msg = Message.obtain(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message m) {
                created[0] = ((WebView.WebViewTransport) m.obj).getWebView();
            }
        }, 0, transport);
        shadowOf(opener).getWebChromeClient().onCreateWindow(opener, false, true, msg);
        TestHost.settle();
        return created;
    }

    @Test
    public void popupAfterTapOpensChildTabAndWindowCloseReturns() {
        CustomHistoryWebView opener = open("http://example.com/");
        long openerId = home.tabsManager.currentItem.id;
        tap(opener);
        WebView popup = createWindow(opener)[0];
        assertNotNull(popup);
        load(popup, "http://popup.example.com/");
        assertSame(popup, home.tabsManager.currentTab.getWebView());
        assertEquals(openerId, home.tabsManager.currentItem.parentId);
        assertEquals(2, home.tabsManager.getTabs().size());
        assertEquals("2", home.addressBarContainer.getTabsCountBtn().getText().toString());

        shadowOf(popup).getWebChromeClient().onCloseWindow(popup);
        TestHost.settle();
        assertSame(opener, home.tabsManager.currentTab.getWebView());
        assertEquals(1, home.tabsManager.getTabs().size());
        assertSame(opener, ((android.view.ViewGroup) home.findViewById(R.id.tab_container)).getChildAt(0));
    }

    @Test
    public void windowCloseOfAPopupWhoseOpenerWasClosedClosesIt() {
        CustomHistoryWebView opener = open("http://example.com/");
        tap(opener);
        WebView popup = createWindow(opener)[0];
        load(popup, "http://popup.example.com/");
        // the opener is closed on the tabs screen
        home.tabsManager.scheduleTabRemoval(home.tabsManager.getTabItem(home.tabsManager.currentItem.parentId), 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        shadowOf(popup).getWebChromeClient().onCloseWindow(popup);
        TestHost.settle();
        assertTrue(home.tabsManager.getTabs().isEmpty());
        assertEquals(View.VISIBLE, home.findViewById(R.id.home_view).getVisibility());
    }

    private int dialogs() {
        return ShadowDialog.getShownDialogs().size();
    }

    private static void answer(boolean allow, boolean remember) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((CheckBox) dialog.findViewById(R.id.confirm_permission_dont_ask)).setChecked(remember);
        ((AlertDialog) dialog).getButton(allow ? Dialog.BUTTON_POSITIVE : Dialog.BUTTON_NEGATIVE).performClick();
        TestHost.settle();
    }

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
        WebView[] popup = createWindow(opener);
        assertNull(popup[0]);
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.confirm_permission_message))
                .getText().toString().contains("ads.example.com"));
        answer(true, true);
        assertNotNull(popup[0]);
        assertEquals(Arrays.asList("ads.example.com:POPUP_WINDOW"), stored(1));
        int shown = dialogs();
        assertNotNull(createWindow(opener)[0]);
        assertEquals(shown, dialogs());

        load(opener, "http://www.spam.example.org/");
        assertNull(createWindow(opener)[0]);
        answer(false, true);
        assertEquals(Arrays.asList("spam.example.org:POPUP_WINDOW"), stored(2));
        shown = dialogs();
        assertNull(createWindow(opener)[0]);
        assertEquals(shown, dialogs());
    }

    @Test
    public void fullScreenVideoTakesTheScreenAndGivesItBack() {
        CustomHistoryWebView page = open("http://video.example.com/");
        FrameLayout video = new FrameLayout(home);
        boolean[] hidden = new boolean[1];
        WebChromeClient chrome = shadowOf(page).getWebChromeClient();
        chrome.onShowCustomView(video, () -> hidden[0] = true);
        ViewGroup full = home.findViewById(R.id.full_screen_video_container);
        assertEquals(View.VISIBLE, full.getVisibility());
        assertSame(video, full.getChildAt(0));
        assertEquals(View.INVISIBLE, home.findViewById(R.id.main_content).getVisibility());
        assertTrue((home.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertTrue((home.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);

        chrome.onHideCustomView();
        assertTrue(hidden[0]);
        assertEquals(0, full.getChildCount());
        assertEquals(View.VISIBLE, home.findViewById(R.id.main_content).getVisibility());
        assertTrue((home.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) == 0);
        assertEquals(0, home.getWindow().getDecorView().getSystemUiVisibility());

        FrameLayout withPlayer = new FrameLayout(home);
        VideoView player = new VideoView(home);
        player.setFocusable(true);
        withPlayer.addView(player);
        player.requestFocus();
        chrome.onShowCustomView(withPlayer, () -> { });
        assertSame(withPlayer, full.getChildAt(0));
        shadowOf(player).getOnCompletionListener().onCompletion(null);
        assertEquals(0, full.getChildCount());
        assertEquals(View.VISIBLE, home.findViewById(R.id.main_content).getVisibility());
    }

    @Test
    public void fileChooserGetsThePickedFileOrNothing() {
        CustomHistoryWebView page = open("http://upload.example.com/");
        WebChromeClient chrome = shadowOf(page).getWebChromeClient();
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
        shadowOf(home).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[]{picked}, (Uri[]) got[0]);

        assertTrue(chrome.onShowFileChooser(page, value -> got[0] = value, params));
        picker = shadowOf(home).getNextStartedActivityForResult();
        shadowOf(home).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
        assertNull(got[0]);
    }

    /** A page asking for camera and microphone, as WebView hands it to the chrome client. */
    private static class Request extends PermissionRequest {
        String[] granted;
        boolean denied;

        public Uri getOrigin() { return Uri.parse("https://meet.example.com/"); }
        public String[] getResources() { return new String[]{RESOURCE_VIDEO_CAPTURE, RESOURCE_AUDIO_CAPTURE}; }
        public void grant(String[] resources) { granted = resources; }
        public void deny() { denied = true; }
    }

    @Test
    public void webPermissionsAskTheUserAndTheSystemAndRememberTheAnswer() {
        CustomHistoryWebView page = open("https://meet.example.com/");
        WebChromeClient chrome = shadowOf(page).getWebChromeClient();
        Request first = new Request();
        chrome.onPermissionRequest(first);
        answer(true, true);
        String[] system = {android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO};
        assertArrayEquals(system, shadowOf(home).getLastRequestedPermission().requestedPermissions);
        shadowOf(home.getApplication()).grantPermissions(system);
        home.onRequestPermissionsResult(223, system, new int[]{0, 0});
        TestHost.settle();
        assertArrayEquals(first.getResources(), first.granted);
        assertEquals(Arrays.asList("meet.example.com:CAMERA", "meet.example.com:MICROPHONE"), stored(1));
        int shown = dialogs();
        Request again = new Request();
        chrome.onPermissionRequest(again);
        assertArrayEquals(again.getResources(), again.granted);
        assertEquals(shown, dialogs());

        boolean[] location = {true, true};
        chrome.onGeolocationPermissionsShowPrompt("https://meet.example.com", (origin, allow, retain) -> location[0] = allow);
        answer(false, true);
        assertFalse(location[0]);
        assertEquals(Arrays.asList("meet.example.com:LOCATION"), stored(2));
        shown = dialogs();
        chrome.onGeolocationPermissionsShowPrompt("https://meet.example.com", (origin, allow, retain) -> location[1] = allow);
        assertFalse(location[1]);
        assertEquals(shown, dialogs());
    }
}
