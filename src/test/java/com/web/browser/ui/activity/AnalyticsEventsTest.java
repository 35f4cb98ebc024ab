/*
 * Checks that the app's analytics events reach the local backend's recorded event stream through
 * the push SDK, and that the SDK service is started once with the configured keys. It also checks
 * that the remote config's reaction level filters what is sent, and that moving between the app's
 * own screens is not reported as a refocus while leaving and returning is. Each test first clears
 * the SDK's static instance and, when a backend was started, stops it afterwards. Events are found
 * again in the backend's recorded data by event name and string value.
 */
package com.web.browser.ui.activity;

import android.content.Intent;
import com.web.browser.*;
import com.web.browser.managers.Preferences;
import com.web.browser.utils.*;
import com.zendalix.sdk.Reaction;
import com.zendalix.sdk.activities.MainActivity;
import com.zendalix.sdk.utils.AtomUtils;
import java.nio.file.Path;
import org.json.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import server.Server;

import static com.web.browser.TestHost.*;
import static org.junit.Assert.*;

/** Analytics events go through the push SDK to its server's event sink, up to the config's level. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsEventsTest {
    private Server server;

    @Before
    public void setUp() throws Exception {
        // The SDK instance is static, so without this one test's SDK would carry over into the
        // next launch.
        resetSdk();
    }

    @After
    public void tearDown() throws Exception {
        if (server != null) server.stop();
    }

    @Test
    public void appEventsReachTheSdkSinkAndTheFirstOneStartsTheSdk() throws Exception {
        server = TestHost.startBackend(TestHost.backendData());
        TestHost.start(HomeActivity.class, launcher());
        // The event arrives asynchronously, so the test polls the backend's record until it is
        // there.
        await(() -> event("misc", "remote_config_loaded") != null);

        JSONObject data = event("misc", "remote_config_loaded");
        assertEquals("local-browser-app-key", data.getString("app_key"));
        // The event must carry the session id the SDK holds statically.
        assertEquals(AtomUtils.sessionId, data.getString("session_id"));
        assertEquals(App.getInstance().getPackageName(), data.getString("package"));
        Intent sdk = startedService(MainActivity.class);
        assertEquals("local-browser-app-key", sdk.getStringExtra("dev_key"));
        assertEquals("100000000001", sdk.getStringExtra("gcm_sender_id"));
        // A second lookup must find no further start of the SDK service.
        assertNull(startedService(MainActivity.class));
    }

    @Test
    public void onlyEventsUpToTheReactionLevelAreSent() throws Exception {
        TestHost.quiet();
        Path data = TestHost.backendData();
        JSONObject config = readJson(data, "config.json");
        // The served config's reaction level is lowered to 1 and written back before the backend
        // starts, so the app receives this level.
        config.getJSONObject("settings").put("reactionLevel", 1);
        write(data, "config.json", config.toString());
        server = TestHost.startBackend(data);
        HomeActivity home = TestHost.start(HomeActivity.class, launcher());
        Preferences prefs = App.getInstance().preferences;
        // Waits until the config with the new level has been applied exactly once.
        await(() -> prefs.getRemoteConfigSuccessUpdateCount() == 1);

        // Logged directly through the screen's analytics helper; at this level it is expected to
        // be sent.
        home.analytics.logEvent(AnalyticsEventKey.MISC, AnalyticsEventValue.REMOTE_CONFIG_FAILED);
        await(() -> event("misc", "remote_config_failed") != null);
        // Logged (argument count 2) right after the new level took effect, before the event above:
        // the SDK sends in order, so it would have arrived first.
        assertNull(event("misc", "remote_config_loaded"));
    }

    @Test
    public void goingToAnotherScreenAndBackIsNoRefocusButLeavingTheAppIs() throws Exception {
        server = TestHost.startBackend(TestHost.backendData());
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, launcher()).setup();
        await(() -> event("app_launch", "app_launch") != null);
        // Settings starts before the browser stops; the browser starts again before Settings stops.
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).create().start().resume();
        // Settings is running before the browser pauses and stops, so the app never leaves the
        // foreground.
        home.pause().stop();
        settings.pause();
        home.restart().resume();
        settings.stop().destroy();
        // This time no other screen of the app is started, so stopping leaves the app and the
        // restart below counts as a refocus.
        home.pause().stop();
        home.restart().resume();
        await(() -> event("app_launch", "app_refocus") != null);
        settle();
        // Counts every refocus in the record; exactly one is expected, from the second return
        // only.
        int refocus = 0;
        JSONArray events = recorded().getJSONArray("events");
        for (int i = 0; i < events.length(); i++) {
            if ("app_refocus".equals(events.getJSONObject(i).getJSONObject("data").optString("string_value"))) refocus++;
        }
        assertEquals(1, refocus);
    }

    /** Reaction and the foreground watch are process-wide: a new app gets a new SDK instance. */
    static void resetSdk() throws Exception {
        // Clears the SDK's static field "instance" by reflection, so the next launch builds a new
        // SDK.
        ReflectionHelpers.setStaticField(Reaction.class, "instance", null);
    }

    /** The data of the first analytics event with this name and value the server received, or null. */
    static JSONObject event(String name, String value) throws Exception {
        JSONArray events = recorded().getJSONArray("events");
        for (int i = 0; i < events.length(); i++) {
            JSONObject data = events.getJSONObject(i).getJSONObject("data");
            // Only events on the SDK's event stream count, matched by event_name and string_value
            // inside their data; the first match wins.
            if (events.getJSONObject(i).getString("stream").equals("ironlabs.gcm.events")
                    && name.equals(data.optString("event_name")) && value.equals(data.optString("string_value"))) {
                return data;
            }
        }
        return null;
    }
}
