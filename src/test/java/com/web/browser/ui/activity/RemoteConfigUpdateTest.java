/*
 * Robolectric tests of the remote config load that HomeActivity starts when it launches, served by
 * a TestHost backend or a MockWebServer. They check four things: the served config is stored only
 * in encoded form and applied to the session; a load is due only after the configured interval; a
 * failure is retried and counted without marking the config as loaded; and a higher
 * topSitesVersion downloads the speed-dial sites. Loads are asynchronous, so the tests wait on
 * preference counters with await and read the running load through load. tearDown stops whichever
 * server the test started.
 */
package com.web.browser.ui.activity;

import android.content.*;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.text.TextUtils;
import android.view.*;
import com.web.browser.*;
import com.web.browser.managers.Preferences;
import com.web.browser.managers.SessionManager;
import com.web.browser.utils.*;
import iron.web.jalepano.browser.R;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import okhttp3.mockwebserver.*;
import org.json.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import rx.Subscription;
import server.Server;

import static com.web.browser.TestHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Remote config update, top-sites update and the app-update prompt, from HomeActivity's start. */
@RunWith(RobolectricTestRunner.class)
public class RemoteConfigUpdateTest {
    /**
     * Started by TestHost.startBackend; null in the test that uses the mock server.
     */
    private Server server;
    /**
     * Used only by the failure test; null otherwise.
     */
    private MockWebServer mock;

    @After
    public void tearDown() throws Exception {
        // Either may be null, since each test starts at most one of them.
        if (server != null) server.stop();
        if (mock != null) mock.shutdown();
    }

    @Test
    public void homeStartLoadsTheServedConfigOnceAndKeepsItEncoded() throws Exception {
        Path data = TestHost.backendData();
        JSONObject config = readJson(data, "config.json");
        // The changed latestVerName marks this config, so finding it later proves the stored and
        // applied config came from this server.
        config.getJSONObject("app").put("latestVerName", "served-9.9");
        write(data, "config.json", config.toString());
        server = TestHost.startBackend(data);
        // Truncated to whole seconds (12,345 ms becomes 12,000), so a server time given in whole
        // seconds still falls at or after the start.
        long before = System.currentTimeMillis() / 1000 * 1000;

        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, launcher()).setup();
        Preferences prefs = App.getInstance().preferences;
        // The load runs off the main thread, and a stored result means it has finished.
        await(() -> !TextUtils.isEmpty(prefs.getLastUpdateResult()));

        String stored = prefs.getLastUpdateResult();
        // No brace means the JSON is not kept as plain text; decrypting it gives back the served
        // config.
        assertFalse(stored.contains("{"));
        assertEquals("served-9.9", new JSONObject(SecureUtils.decrypt(stored)).getJSONObject("app").getString("latestVerName"));
        assertEquals("served-9.9", home.get().sessionManager.getRemoteConfig().getString("app/latestVerName", ""));
        assertTrue(prefs.getServerTime() >= before && prefs.getServerTime() <= System.currentTimeMillis());
        assertEquals(1, prefs.getRemoteConfigSuccessUpdateCount());
        JSONObject recorded = recorded();
        JSONObject query = recorded.getJSONObject("lastConfigQuery");
        assertEquals(App.getInstance().getPackageName(), query.getString("pkg"));
        assertEquals("3.6.13", query.getString("v"));
        assertFalse(query.getString("aflt").isEmpty());
        // The backend logged the last query and parameters; aflt must be non-empty and more than
        // five parameters must be sent.
        assertTrue(recorded.getJSONObject("lastParams").length() > 5);

        // Within the interval a resume asks nothing.
        home.pause().resume();
        assertNull(load(home.get()));
    }

    @Test
    public void intervalComesFromTheConfigAndFallsBackToADay() throws Exception {
        server = TestHost.startBackend(TestHost.backendData());
        HomeActivity home = TestHost.start(HomeActivity.class, launcher());
        await(() -> App.getInstance().preferences.getRemoteConfigSuccessUpdateCount() == 1);
        Preferences prefs = App.getInstance().preferences;
        long hour = 3600_000L;
        // interval hours, hours since the last load -> due?
        Object[][] cases = {{2, 3, true}, {4, 3, false}, {0, 23, false}, {0, 25, true}, {200, 25, true}, {200, 23, false}};
        // Counts successful loads, starting with the one made at launch.
        int loads = 1;
        for (Object[] c : cases) {
            // An interval of 0 falls back to a day, so 23 hours is not due and 25 is; an interval
            // of 200 behaves the same way in these cases.
            home.sessionManager.updateRemoteConfig("{\"settings\":{\"configUpdateInterval\":" + c[0] + "}}");
            // Backdates the last load by c[1] hours; in the first case 3 hours have passed against
            // a 2-hour interval, so a load is due.
            prefs.setLastUpdateTime(System.currentTimeMillis() - (int) c[1] * hour);
            home.updateTaskManager.updateRemoteConfig();
            // A due check starts a load and keeps its Subscription; a check that is not due leaves
            // it null.
            assertEquals(Arrays.toString(c), c[2], load(home) != null);
            if ((boolean) c[2]) {
                loads++;
                final int expected = loads;
                // Waits for this load to succeed before the next case, so the expected count stays
                // in step.
                await(() -> prefs.getRemoteConfigSuccessUpdateCount() == expected);
            }
        }
        // Offline: nothing is asked and nothing counts as failed.
        shadowOf((ConnectivityManager) App.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // A last update time of 0 makes the load due, so only the missing network can keep it from
        // asking.
        prefs.setLastUpdateTime(0);
        home.updateTaskManager.updateRemoteConfig();
        Subscription offline = load(home);
        // The started subscription ends without a request, and neither counter moves.
        await(offline::isUnsubscribed);
        assertEquals(loads, prefs.getRemoteConfigSuccessUpdateCount());
        assertEquals(0, prefs.getRemoteConfigFailUpdateCount());
    }

    @Test
    public void failedLoadIsRetriedThreeTimesCountedAndStaysDue() throws Exception {
        // Thread-safe because the dispatcher runs on the mock server's threads while the test
        // reads the list.
        List<String> configCalls = new java.util.concurrent.CopyOnWriteArrayList<>();
        mock = new MockWebServer();
        mock.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Only this app's: the loads of earlier tests' apps may still be running.
                String params = request.getRequestUrl().queryParameter("params");
                SessionManager sessions = TestHost.provided("provideSessionManagerProvider");
                // Wrapping both sides in & matches gaid only as a whole parameter, not as a prefix
                // of a longer value.
                if (params != null && ("&" + SecureUtils.decrypt(params) + "&").contains("&gaid=" + sessions.getAdvertisingId() + "&")) {
                    configCalls.add(request.getPath());
                }
                // Every request fails with 500, so every config load fails.
                return new MockResponse().setResponseCode(500);
            }
        });
        // Listens on loopback port 80, and the recorded calls show that the app's config requests
        // arrive here.
        mock.start(java.net.InetAddress.getByName("127.0.0.1"), 80);

        HomeActivity home = TestHost.start(HomeActivity.class, launcher());
        Preferences prefs = App.getInstance().preferences;
        await(() -> prefs.getRemoteConfigFailUpdateCount() == 1);

        // Four calls are the first try plus three retries; only then does the fail counter reach
        // 1.
        assertEquals(4, configCalls.size());
        // A failed load leaves the last update time at 0 and stores no result, so the config stays
        // due.
        assertEquals(0, prefs.getLastUpdateTime());
        assertTrue(TextUtils.isEmpty(prefs.getLastUpdateResult()));
        // Still due: the next call tries again.
        home.updateTaskManager.updateRemoteConfig();
        assertFalse(load(home).isUnsubscribed());
    }

    @Test
    public void risingTopSitesVersionDownloadsTheSitesForTheSpeedDial() throws Exception {
        Path data = TestHost.backendData();
        JSONObject config = readJson(data, "config.json");
        // A failed download keeps the old version, so the next load tries again.
        config.getJSONObject("homepage").put("topSitesVersion", 2).put("topSitesUrl", "http://127.0.0.1:81/top_sites");
        write(data, "config.json", config.toString());
        write(data, "top_sites.json", "[{\"id\":\"example.org\",\"description\":\"Example\",\"url\":\"http://example.org/\",\"monetized\":0,\"color\":\"#112233\"},"
                + "{\"id\":\"example.net\",\"description\":\"Net\",\"url\":\"http://example.net/\",\"monetized\":0,\"color\":\"#445566\"},"
                // a thumbnail that is not base64 leaves that site without a picture
                + "{\"id\":\"example.com\",\"description\":\"Com\",\"url\":\"http://example.com/\",\"monetized\":0,\"image\":{\"thumb\":\"data:image/png;base64,=\"}}]");
        server = TestHost.startBackend(data);

        ActivityController<HomeActivity> first = Robolectric.buildActivity(HomeActivity.class, launcher()).setup();
        Preferences prefs = App.getInstance().preferences;
        await(() -> prefs.getRemoteConfigSuccessUpdateCount() == 1);
        idle(500);
        // The download from the first URL fails, so topSitesVersion stays at 1 rather than the
        // served 2.
        assertEquals(1, prefs.getTopSitesVersion());
        // Pointing topSitesUrl at the backend and making the load due lets the next load fetch the
        // sites and raise the version to 2.
        config.getJSONObject("homepage").put("topSitesUrl", "http://127.0.0.1/top_sites");
        write(data, "config.json", config.toString());
        prefs.setLastUpdateTime(0);
        first.get().updateTaskManager.updateRemoteConfig();
        await(() -> prefs.getTopSitesVersion() == 2);
        // Destroying the first activity lets a fresh launch build its speed dial from the
        // downloaded sites.
        first.pause().stop().destroy();

        HomeActivity home = TestHost.start(HomeActivity.class, launcher());
        // The tiles keep the file's order, including the site whose thumbnail could not be
        // decoded.
        assertEquals(Arrays.asList("example.org", "example.net", "example.com"), tiles(home));
        // The same version again downloads nothing.
        write(data, "top_sites.json", "[{\"id\":\"other.com\",\"description\":\"O\",\"url\":\"http://other.com/\",\"monetized\":0,\"color\":\"#000000\"}]");
        prefs.setLastUpdateTime(0);
        home.updateTaskManager.updateRemoteConfig();
        await(() -> prefs.getRemoteConfigSuccessUpdateCount() == 2);
        idle(500);
        // example.org's file is still in app storage from the earlier download; other.com is never
        // downloaded because version 2 is already held.
        assertTrue(new java.io.File(FileUtils.getAppFilesDir(), "example.org").exists());
        assertFalse(new java.io.File(FileUtils.getAppFilesDir(), "other.com").exists());
    }

    // ---- helpers ----

    /** The config load the app has running (null when it started none since its last success). */
    static Subscription load(HomeActivity home) {
        // Reads the private configSubscription field by reflection; it is non-null once a load has
        // been started.
        return ReflectionHelpers.getField(home.updateTaskManager, "configSubscription");
    }
}
