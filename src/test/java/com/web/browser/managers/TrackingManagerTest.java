/*
 * Robolectric tests of install tracking: the store's INSTALL_REFERRER broadcast stores the
 * referrer, the tracking rules of a loaded config are matched against it, and a postback goes to
 * the URL of the matching rule. The first test takes its rules from the full test backend. The
 * others write a config into preferences as if an earlier run had loaded it, and catch postbacks
 * with a MockWebServer on the loopback address. TrackingManager keeps a static instance, so each
 * test clears it first, and referrer() uses reflection to wait until the manager's previous
 * subscription ends before it sends the next broadcast. The dispatcher pushes each postback path
 * into a blocking queue and serves scripted answers, so tests can set response codes and count
 * attempts.
 */
package com.web.browser.managers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;

import com.web.browser.TestHost;
import com.web.browser.TestHost.LaterStart;
import com.web.browser.ui.activity.HomeActivity;
import com.web.browser.utils.SecureUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Queue;
import java.util.Scanner;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.CRC32;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import rx.Subscription;
import server.Server;

import static com.web.browser.TestHost.provided;
import static com.web.browser.TestHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The store's install referrer, the tracking rule it matches and the postback to the rule's URL. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LaterStart.class)
public class TrackingManagerTest {

    /**
     * Tests call begin() only after their backend or saved config is in place, so the app starts
     * against that state.
     */
    private final LaterStart app = (LaterStart) RuntimeEnvironment.getApplication();
    private Server backend;
    private MockWebServer postbacks;
    /** Answers to the postbacks, in turn (200 when none is left), and the paths they went to. */
    private final Queue<MockResponse> answers = new ConcurrentLinkedQueue<>();
    /**
     * The dispatcher thread fills this queue and the test thread drains it, so a poll with a
     * timeout can wait for a postback that arrives late.
     */
    private final BlockingQueue<String> posted = new LinkedBlockingQueue<>();

    @Before
    public void noTrackerOfAnEarlierApp() throws ReflectiveOperationException {
        // Clearing the static singleton makes this test's app build a new TrackingManager instead
        // of reusing the one an earlier test's app created.
        Field instance = TrackingManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * The postback server binds the fixed port 80, so it must be shut down after every test or the
     * next test's start fails to bind.
     */
    @After
    public void stopServers() throws Exception {
        if (backend != null) {
            backend.stop();
        }
        if (postbacks != null) {
            postbacks.shutdown();
        }
    }

    /**
     * The referrer is stored exactly as the broadcast carries it, still URL-encoded, and the
     * report goes out only after HomeActivity launches and the backend config has been fetched.
     */
    @Test
    public void storeReferrerIsPostedBackWithTheUserMacrosOnceTheConfigLoads() throws Exception {
        backend = TestHost.startBackend(TestHost.backendData());
        app.begin();
        referrer("utm_source%3Dlocal%26utm_medium%3Dbanner");
        Preferences preferences = provided("providePreferencesProvider");
        assertEquals("utm_source%3Dlocal%26utm_medium%3Dbanner", preferences.getReferrer());

        TestHost.start(HomeActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        await(() -> preferences.isInstallReportSent());

        // The backend records every postback it receives, so exactly one entry means one referrer
        // led to one report.
        JSONArray sent = new JSONObject(get("http://127.0.0.1/recorded")).getJSONArray("postbacks");
        assertEquals(1, sent.length());
        JSONObject postback = sent.getJSONObject(0);
        assertEquals("/postback/install", postback.getString("path"));
        assertEquals("local", postback.getString("rule"));
        assertEquals("local", postback.getString("src"));
        assertEquals(app.getPackageName(), postback.getString("pkg"));
        assertEquals("browser", postback.getString("brw"));
        assertEquals(String.valueOf(Build.VERSION.SDK_INT), postback.getString("os"));
        assertEquals(Build.MODEL, postback.getString("model"));
        // The rule's aflt key takes the place of "org" in the affiliate id.
        assertTrue(postback.getString("aflt"), postback.getString("aflt").matches("Browser_loc_\\d\\d_\\d\\d"));
        assertEquals(preferences.getAflt(), postback.getString("aflt"));
        // The user id: the device's data, signed with the CRC32 of the rest.
        String ud = postback.getString("ud");
        // Everything before the last "&c=" is the signed text and everything after it is the
        // checksum, e.g. "uid=U&...&ins_guid=G&c=0A1B2C3D" splits into "uid=U&...&ins_guid=G" and
        // "0A1B2C3D".
        String signed = ud.substring(0, ud.lastIndexOf("&c="));
        CRC32 crc = new CRC32();
        crc.update(signed.getBytes(StandardCharsets.UTF_8));
        // %08X pads the CRC32 to eight upper-case hex digits, so a value of 0x1F must appear as
        // 0000001F.
        assertEquals(String.format("%08X", crc.getValue()), ud.substring(ud.lastIndexOf("&c=") + 3));
        assertTrue(postback.getString("gaid").matches("[0-9a-f-]{36}"));
        // The keys come in a fixed order. phone_model and ulng may be empty or vary with the
        // device, so they match [^&]*.
        assertTrue(ud, signed.matches("uid=" + postback.getString("gaid") + "&phone_model=[^&]*&os_ver=" + Build.VERSION.RELEASE
                + "&bv=3\\.6\\.13&inst_time=\\d+&elng=en&ulng=[^&]*&ins_guid=" + preferences.getUuidDevice()));
        // The id of the matching rule and its encoding mode are persisted along with the sent
        // flag.
        assertEquals("local", preferences.getTrackingId());
        assertEquals("url_encode", preferences.getReferrerEncodeMode());
    }

    @Test
    public void theFirstRuleWhoseTokenIsInTheDecodedReferrerWinsElseTheDefault() throws Exception {
        // Rules are tried in order. b64's chain undoes base64 and then URL encoding before the
        // token search. Its template shows a known referrer key filled in, an unknown macro
        // dropped, and a macro with a space kept as it is.
        savedConfig(rule("b64", "url_encode->base64", "campaign=spring", "http://127.0.0.1/pb?r=b64&c={referrer.campaign}&x={unknown}{bad key}"),
                rule("plain", "", "utm_source=Plain", "http://127.0.0.1/pb?r=plain&lang={lang}"),
                rule("supersonic", "", "utm_source=ss", ""),
                rule("fallback", "none", "$DEFAULT$", "http://127.0.0.1/pb?r=default&ref={referrer.utm_source}"));
        app.begin();
        Preferences preferences = provided("providePreferencesProvider");
        AtomicInteger prompts = new AtomicInteger();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                prompts.incrementAndGet();
            }
        }, new IntentFilter("show_set_default_browser"));

        // URL-encoding "campaign=spring&src=a b" gives "campaign%3Dspring%26src%3Da+b", and
        // NO_WRAP base64 of that has no line breaks. The b64 rule must reverse both steps to find
        // "campaign=spring".
        String encoded = Base64.encodeToString(URLEncoder.encode("campaign=spring&src=a b", "UTF-8").getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        String[][] cases = {
                // referrer, rule, request (null: none)
                {encoded, "b64", "/pb?r=b64&c=spring&x={bad%20key}"},
                {"utm_source=PLAIN", "plain", "/pb?r=plain&lang=en"},
                {"utm_source=other", "fallback", "/pb?r=default&ref=other"},
                {"utm_source=ss", "supersonic", null},
        };
        for (String[] c : cases) {
            // Resetting the sent flag lets each case report again. commit() writes synchronously,
            // so the next run already sees false.
            app.getSharedPreferences("browser_preferences", 0).edit().putBoolean("key_install_report_sent", false).commit();
            referrer(c[0]);
            await(preferences::isInstallReportSent);
            assertEquals(c[1], preferences.getTrackingId());
            // The token match ignores case ("utm_source=PLAIN" hits the plain rule). supersonic
            // has no URL, so a zero-timeout poll must return null, while the other cases wait up
            // to five seconds for their path.
            assertEquals(c[2], posted.poll(c[2] == null ? 0 : 5, TimeUnit.SECONDS));
        }
        // Across all four runs, the set-default-browser prompt is broadcast exactly once.
        await(() -> prompts.get() == 1);
        assertTrue(preferences.hasShowSetDefaultBrowser());
    }

    @Test
    public void onlyA200CountsAsSentAndTenFailuresEndTheTries() throws Exception {
        savedConfig(rule("plain", "", "utm_source=plain", "http://127.0.0.1/pb"));
        app.begin();
        Preferences preferences = provided("providePreferencesProvider");

        // Only 200 marks the report sent. 500 and 204 each count as a failed attempt.
        int[] codes = {500, 204, 200};
        for (int i = 0; i < codes.length; i++) {
            answers.add(new MockResponse().setResponseCode(codes[i]));
            referrer("utm_source=plain");
            int attempts = i + 1;
            // Traced: 500 gives count 1, not sent; 204 gives count 2, not sent; 200 leaves the
            // count at 2 and marks it sent. The count tracks failures only, hence min(attempts,
            // 2).
            await(() -> preferences.getInstallReportCount() == Math.min(attempts, 2) && preferences.isInstallReportSent() == (attempts == 3));
        }
        // An HTTP error answer is not retried within a run, so three runs post three requests.
        assertEquals(3, posted.size());

        // The tenth failed attempt ends the tries.
        app.getSharedPreferences("browser_preferences", 0).edit().putBoolean("key_install_report_sent", false)
                .putInt("key_install_report_count", 9).commit();
        // With the count preset to 9, this 503 brings it to 10, and the flag is set to stop
        // further tries even though the report failed.
        answers.add(new MockResponse().setResponseCode(503));
        referrer("utm_source=plain");
        await(() -> preferences.isInstallReportSent());
        assertEquals(10, preferences.getInstallReportCount());
        assertEquals(4, posted.size());
    }

    /**
     * A dropped connection, unlike an error status, is retried within the run: three requests for
     * a single failure count.
     */
    @Test
    public void aRunTriesThreeTimesWhenTheServerCannotBeReached() throws Exception {
        savedConfig(rule("plain", "", "utm_source=plain", "http://127.0.0.1/pb"));
        app.begin();
        Preferences preferences = provided("providePreferencesProvider");
        for (int i = 0; i < 6; i++) {
            // Six disconnects are queued, more than one run uses, so no retry falls through to the
            // default 200.
            answers.add(new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST));
        }

        referrer("utm_source=plain");
        await(() -> preferences.getInstallReportCount() == 1);

        assertFalse(preferences.isInstallReportSent());
        assertEquals(3, posted.size());
    }

    /** The INSTALL_REFERRER broadcast of the store. */
    private void referrer(String referrer) throws Exception {
        // The app skips a referrer that comes while its previous run is still going.
        await(TrackingManagerTest::runEnded);
        // setPackage limits the broadcast to this app's receivers. Idling the main looper delivers
        // it before the method returns.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
                .putExtra("referrer", referrer));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * True when no manager exists yet, or when its Rx subscription is null or already
     * unsubscribed, meaning the previous run has finished.
     */
    private static boolean runEnded() throws ReflectiveOperationException {
        Field instance = TrackingManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        Object manager = instance.get(null);
        if (manager == null) {
            return true;
        }
        Field subscription = TrackingManager.class.getDeclaredField("subscription");
        subscription.setAccessible(true);
        Subscription run = (Subscription) subscription.get(manager);
        return run == null || run.isUnsubscribed();
    }

    /** A config an earlier run loaded, with these tracking rules, and the postback server. */
    private void savedConfig(JSONObject... rules) throws Exception {
        // The config is stored encrypted under the keys the app reads on start, with the update
        // time set to now.
        JSONObject config = new JSONObject().put("tracking", new JSONObject().put("rules", new JSONArray(java.util.Arrays.asList(rules))));
        app.getSharedPreferences("browser_preferences", 0).edit()
                .putString("key_last_update_result", SecureUtils.encrypt(config.toString()))
                .putLong("key_last_update_time", System.currentTimeMillis()).commit();
        postbacks = new MockWebServer();
        postbacks.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Only the postbacks; the apps of earlier tests may still send their events here.
                if (!request.getPath().startsWith("/pb")) {
                    // Other requests get a status body and are not recorded, so posted holds
                    // postback paths only.
                    return new MockResponse().setBody("{\"status\":\"1\"}");
                }
                posted.add(request.getPath());
                MockResponse answer = answers.poll();
                // Once the scripted answers run out, an empty MockResponse answers with 200.
                return answer != null ? answer : new MockResponse();
            }
        });
        // Port 80 lets rule URLs without a port reach this server.
        postbacks.start(InetAddress.getByName("127.0.0.1"), 80);
    }

    private static JSONObject rule(String id, String encoding, String token, String postBackUrl) throws Exception {
        // analyticsKey and afltKey are empty in every rule these tests build.
        return new JSONObject().put("id", id).put("encoding", encoding).put("referrerToken", token)
                .put("postBackUrl", postBackUrl).put("analyticsKey", "").put("afltKey", "");
    }

    private static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            // The \A delimiter makes next() return the whole stream as one token.
            return scanner.useDelimiter("\\A").next();
        }
    }
}
