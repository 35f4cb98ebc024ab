package com.web.browser.ui.activity;

import android.Manifest;
import android.app.*;
import android.content.*;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.CookieManager;
import com.web.browser.*;
import com.web.browser.network.models.DownloadData;
import com.web.browser.services.DownloadService;
import com.web.browser.utils.FileUtils;
import java.io.File;
import java.nio.file.*;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import okhttp3.mockwebserver.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;
import server.Server;

import static com.web.browser.TestHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Downloads from a page: DownloadService fetches the file, reports it and registers it. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    private Server server;
    /**
     * At most one of server and mock runs in a test, and tearDown stops whichever was started.
     */
    private MockWebServer mock;
    /**
     * A copy-on-write list, because the receiver adds entries while await reads the list from the
     * test.
     */
    private final List<String> broadcasts = new CopyOnWriteArrayList<>();
    /**
     * Set by openPage and used by runDownload to reach the current tab's web view.
     */
    private HomeActivity home;

    @After
    public void tearDown() throws Exception {
        if (server != null) server.stop();
        if (mock != null) mock.shutdown();
    }

    @Test
    public void pageDownloadIsSavedNotifiedAndRegistered() throws Exception {
        server = TestHost.startBackend(TestHost.backendData());
        openPage();
        // The file comes from the backend's files folder; the page's Content-Disposition names it
        // sample.txt.
        runDownload("http://127.0.0.1/files/sample.txt", "attachment; filename=\"sample.txt\"");

        await(() -> broadcasts.contains("completed:sample.txt"));
        // The start broadcast comes before any progress or completion.
        assertEquals("start:sample.txt", broadcasts.get(0));
        assertTrue(broadcasts.contains("progress:sample.txt:100"));
        assertEquals("Download started", ShadowToast.getTextOfLatestToast());
        File saved = new File(FileUtils.getDownloadsDir(), "sample.txt");
        // The saved bytes must equal the stub the backend served.
        assertEquals(new String(Files.readAllBytes(Paths.get("stubs/server/files/sample.txt"))),
                new String(Files.readAllBytes(saved.toPath())));
        // The backend recorded the download as registered.
        assertTrue(recorded().getJSONArray("downloads").toString().contains("sample.txt"));

        Notification done = notification("Download complete");
        assertEquals("sample.txt", done.extras.getString(Notification.EXTRA_TEXT));
        // Tapping the completion notification opens the saved file's URI.
        Intent open = shadowOf(done.contentIntent).getSavedIntent();
        assertEquals(Uri.fromFile(saved), open.getData());
        DownloadManager downloads = (DownloadManager) App.getInstance().getSystemService(Context.DOWNLOAD_SERVICE);
        // The finished file is also registered once with the system DownloadManager.
        assertEquals(1, shadowOf(downloads).getCompletedDownloadsCount());
    }

    @Test
    public void serverNameAndCookiesAreUsedAndAFailureCleansUp() throws Exception {
        List<String> cookies = new CopyOnWriteArrayList<>();
        mock = new MockWebServer();
        mock.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // /cut sends 20000 x characters and drops the connection partway through the body,
                // after the headers have already named partial.txt.
                if (request.getPath().equals("/cut")) return new MockResponse().setBody(new String(new char[20000]).replace('\0', 'x'))
                        .setHeader("Content-Disposition", "attachment; filename=\"partial.txt\"")
                        .setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY);
                // Every other path except /get?id=7 gets a 404, which includes /gone.txt and the
                // opened /page.
                if (!request.getPath().equals("/get?id=7")) return new MockResponse().setResponseCode(404);
                cookies.add(request.getHeader("Cookie"));
                // The server's name, "../monthly%20report.txt", wins over the page's asked.txt: it
                // is saved as "monthly report.txt" in the downloads folder, with the escape
                // decoded and the directory part dropped.
                return new MockResponse().setBody("report")
                        .setHeader("Content-Disposition", "attachment; filename=\"../monthly%20report.txt\"; size=6");
            }
        });
        mock.start(java.net.InetAddress.getByName("127.0.0.1"), 80);
        // The cookie set for the host must be sent with the download request, and the dispatcher
        // records the Cookie header it receives.
        CookieManager.getInstance().setCookie("http://127.0.0.1/", "session=abc");
        openPage();

        runDownload("http://127.0.0.1/get?id=7", "attachment; filename=\"asked.txt\"");
        await(() -> broadcasts.contains("completed:monthly report.txt"));
        assertEquals("report", new String(Files.readAllBytes(new File(FileUtils.getDownloadsDir(), "monthly report.txt").toPath())));
        // Exactly one request reached /get?id=7, and it carried the page's cookie.
        assertEquals("[session=abc]", cookies.toString());

        runDownload("http://127.0.0.1/gone.txt", "attachment; filename=\"gone.txt\"");
        await(() -> broadcasts.contains("error:gone.txt"));
        // A 404 leaves no file behind, and it raises a notification titled with the file name and
        // texted as a failure.
        assertFalse(new File(FileUtils.getDownloadsDir(), "gone.txt").exists());
        Notification failed = notification("gone.txt");
        assertEquals("Download failed", failed.extras.getString(Notification.EXTRA_TEXT));

        // Cut off after the server named the file: its part goes, the user's file of the asked name stays.
        File mine = new File(FileUtils.getDownloadsDir(), "mine.txt");
        Files.write(mine.toPath(), "mine".getBytes());
        runDownload("http://127.0.0.1/cut", "attachment; filename=\"mine.txt\"");
        // The error broadcast uses the name the server gave, not the one the page asked for.
        await(() -> broadcasts.contains("error:partial.txt"));
        assertFalse(new File(FileUtils.getDownloadsDir(), "partial.txt").exists());
        assertTrue(mine.exists());
    }

    private void openPage() {
        shadowOf(App.getInstance()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A VIEW intent with the URL opens the page in a tab on launch.
        home = TestHost.start(HomeActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1/page")));
        // registered after the start, beside the app's own receiver
        LocalBroadcastManager.getInstance(App.getInstance()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                DownloadData data = intent.getParcelableExtra("download_data");
                // "download_progress_action" becomes "progress", so entries read like
                // "start:sample.txt" or "progress:sample.txt:100"; only progress entries add the
                // percentage.
                broadcasts.add(intent.getAction().replace("download_", "").replace("_action", "")
                        + ":" + data.fileName + (intent.getAction().contains("progress") ? ":" + data.progress : ""));
            }
        }, filter("download_start_action", "download_progress_action", "download_completed_action", "download_error_action"));
    }

    /** The page asks for a download; the app starts its service, which the test runs as the system would. */
    private void runDownload(String url, String contentDisposition) {
        // Calls the listener the app set on the web view, with a fixed user agent, a text/plain
        // type and a content length of 6.
        shadowOf(home.tabsManager.currentTab.getWebView()).getDownloadListener()
                .onDownloadStart(url, "UA", contentDisposition, "text/plain", 6);
        // Runs the service with the intent the app tried to start, through create and one
        // startCommand with flags 0 and start id 1.
        Robolectric.buildService(DownloadService.class, startedService(DownloadService.class)).create().startCommand(0, 1);
    }

    private static Notification notification(String title) {
        NotificationManager manager = (NotificationManager) App.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            // Matches on the title extra and returns the first notification that has it.
            if (title.equals(n.extras.getString(Notification.EXTRA_TITLE))) return n;
        }
        throw new AssertionError("no notification " + title);
    }

    private static IntentFilter filter(String... actions) {
        IntentFilter filter = new IntentFilter();
        // One filter that accepts every action given.
        for (String action : actions) filter.addAction(action);
        return filter;
    }
}
