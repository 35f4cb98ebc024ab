/*
 * Drives the push SDK's token registration by hand under Robolectric: after HomeActivity is
 * launched, runSdkStart runs the MainActivity service intent the app started and then the
 * RegistrationIntentService it hands to, as the system would. Results are read from the default
 * shared preferences and from what the local backend recorded. setUp clears the Reaction and
 * InstanceID singletons so no state passes between tests, tearDown stops whichever server a test
 * started, and awaitRetry moves the main looper's clock forward until the SDK starts its next
 * attempt.
 */
package com.zendalix.sdk.gcm;

import android.content.*;
import android.os.Looper;
import android.preference.PreferenceManager;
import com.google.android.gms.iid.InstanceID;
import com.web.browser.*;
import com.web.browser.ui.activity.HomeActivity;
import com.zendalix.sdk.Reaction;
import com.zendalix.sdk.activities.MainActivity;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.*;
import okhttp3.mockwebserver.*;
import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.util.ReflectionHelpers;
import server.Server;

import static com.web.browser.TestHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Push token registration: started by the SDK at the app's first event, sent to the SDK server. */
@RunWith(RobolectricTestRunner.class)
public class PushRegistrationTest {
    /**
     * Either field may stay null; tearDown stops only the ones a test started.
     */
    private Server server;
    private MockWebServer mock;

    @Before
    public void setUp() throws Exception {
        ReflectionHelpers.setStaticField(Reaction.class, "instance", null);
        ReflectionHelpers.setStaticField(InstanceID.class, "instance", null);
    }

    @After
    public void tearDown() throws Exception {
        if (server != null) server.stop();
        if (mock != null) mock.shutdown();
    }

    @Test
    public void appStartRegistersTheTokenAndARefreshSendsTheOldOne() throws Exception {
        // The backend is up before launch so the first registration can reach it.
        server = TestHost.startBackend(TestHost.backendData());
        TestHost.start(HomeActivity.class, launcher());
        runSdkStart(startedService(MainActivity.class));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getInstance());
        await(() -> !prefs.getString("com.zendalix.sdk.token", "").isEmpty());

        String token = prefs.getString("com.zendalix.sdk.token", "");
        // The backup copy must equal the registered token.
        assertEquals(token, prefs.getString("com.zendalix.sdk.backup_token", ""));
        // onlyUser also asserts that exactly one user was recorded.
        JSONObject user = onlyUser();
        assertEquals(token, user.getString("token"));
        assertEquals("local-browser-app-key", user.getString("app_key"));
        assertEquals(App.getInstance().getPackageName(), user.getString("package"));
        // token-registered: the SDK reports the user
        await(() -> recorded().getJSONArray("events").toString().contains("\"new_user\":true"));

        // Play services asks the app's listener for a new token.
        Intent refresh = new Intent("com.google.android.gms.iid.InstanceID").setPackage(App.getInstance().getPackageName());
        // The listener's class name comes from the manifest by resolving the InstanceID action
        // within this package, so the test follows whichever service the app declares.
        String listener = App.getInstance().getPackageManager().resolveService(refresh, 0).serviceInfo.name;
        Robolectric.buildService(Class.forName(listener).asSubclass(android.app.Service.class), refresh).create().startCommand(0, 1);
        // The refresh hands over to the registration service, run here with start id 2; the user
        // record must then carry the first token as old_token.
        Robolectric.buildService(RegistrationIntentService.class, startedService(RegistrationIntentService.class))
                .create().startCommand(0, 2);
        await(() -> onlyUser().optString("old_token").equals(token));
        // A fresh install is no returning user.
        assertFalse(recorded().getJSONArray("events").toString().contains("NewUser"));
    }

    @Test
    public void failedRegistrationIsReportedAndRetriedThreeTimes() throws Exception {
        // First without any server, then with one that answers 500.
        TestHost.start(HomeActivity.class, launcher());
        // No server is running, so this first registration fails and the SDK schedules the retry
        // that awaitRetry collects.
        runSdkStart(startedService(MainActivity.class));
        Intent retry = awaitRetry();

        List<String> errors = new CopyOnWriteArrayList<>();
        mock = new MockWebServer();
        mock.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Only bodies that are error reports are kept; addUser answers 500 so every
                // registration fails, and every other path answers 200.
                String body = request.getBody().readUtf8();
                if (body.contains("ironlabs.gcm.errors")) errors.add(body);
                return new MockResponse().setResponseCode(request.getPath().equals("/sdk/user/addUser") ? 500 : 200);
            }
        });
        mock.start(java.net.InetAddress.getByName("127.0.0.1"), 80);
        // Each retry must add exactly one error report, titled Registration failed with 500 as
        // description; failures is a final copy of attempt for the lambda.
        for (int attempt = 1; attempt <= 3; attempt++) {
            runSdkStart(retry);
            final int failures = attempt;
            await(() -> errors.size() == failures);
            assertTrue(errors.get(attempt - 1).contains("\"title\":\"Registration failed\""));
            assertTrue(errors.get(attempt - 1).contains("\"description\":\"500\""));
            // No retry is awaited after the third failure.
            retry = attempt < 3 ? awaitRetry() : null;
        }
        // After queued work settles and another 60 s of looper time, no fourth start has been made
        // and no token was stored.
        TestHost.settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertNull(startedService(MainActivity.class));
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(App.getInstance()).getString("com.zendalix.sdk.token", ""));
    }

    @Test
    public void noTokenFromPlayServicesIsAFailureAndNothingIsRegistered() throws Exception {
        server = TestHost.startBackend(TestHost.backendData());
        TestHost.start(HomeActivity.class, launcher());
        // Play services answers each request with its messenger instead of a token.
        InstanceID.getInstance(App.getInstance());
        InstanceID.rpc = new InstanceID.Rpc() {
            @Override
            public Intent sendRequest(android.os.Bundle parameters, java.security.KeyPair keyPair) {
                // A reply with only google.messenger carries no token, which the SDK must treat as
                // a failure.
                return new Intent().putExtra("google.messenger", "messenger");
            }
        };
        runSdkStart(startedService(MainActivity.class));
        // The failure still leads to a retry, yet nothing is stored and no user reaches the
        // backend.
        awaitRetry();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getInstance());
        assertEquals("", prefs.getString("com.zendalix.sdk.backup_token", ""));
        assertEquals("", prefs.getString("com.zendalix.sdk.token", ""));
        assertEquals(0, recorded().getJSONObject("users").length());
    }

    /** The SDK asks again TOKEN_REQUEST_DELAY (30 s) after a "token-failed". */
    private static Intent awaitRetry() throws Exception {
        // Up to 400 rounds, each sleeping 20 ms of real time for background work and then moving
        // the main looper 30 s ahead, about 8 s in all before giving up.
        for (int i = 0; i < 400; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
            Intent retry = startedService(MainActivity.class);
            if (retry != null) return retry;
        }
        throw new AssertionError("no retry");
    }

    /** Runs the SDK's start service and the registration it hands over to, as the system would. */
    private static Intent runSdkStart(Intent start) {
        // Both services run with start id 1; the registration intent the first one started is
        // returned.
        Robolectric.buildService(MainActivity.class, start).create().startCommand(0, 1);
        Intent registration = startedService(RegistrationIntentService.class);
        Robolectric.buildService(RegistrationIntentService.class, registration).create().startCommand(0, 1);
        return registration;
    }

    private static JSONObject onlyUser() throws Exception {
        JSONObject users = recorded().getJSONObject("users");
        assertEquals(1, users.length());
        // Returns the single user's object under whatever key it was stored.
        return users.getJSONObject(users.keys().next());
    }

}
