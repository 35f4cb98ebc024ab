/*
 * Robolectric tests of push handling: deliver() puts string extras on a RECEIVE intent, runs
 * GcmHandleService on it and lets the app settle. A backend started for each test records
 * analytics events, and events() reads them to check tracking. The messaging SDK keeps
 * process-wide statics (Foreground, Reaction, MessageManager.foreground), which setUp resets so no
 * earlier app's foreground state carries over. Tests then check the activities started, the
 * notifications posted and the SDK preference keys changed, in the default shared preferences.
 */
package com.web.browser.services;

import android.app.*;
import android.content.*;
import android.os.*;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import com.web.browser.*;
import com.web.browser.ui.activity.HomeActivity;
import com.web.browser.ui.fragments.Screens;
import com.zendalix.sdk.*;
import com.zendalix.sdk.activities.*;
import com.zendalix.sdk.utils.DateUtils;
import java.util.*;
import org.json.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import server.Server;

import static com.web.browser.TestHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Push messages delivered to GcmHandleService, with the app launched by the user, or not yet. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {
    private Server server;
    private ActivityController<HomeActivity> home;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        // The SDK and its foreground watch are process-wide: this app gets its own.
        ReflectionHelpers.setStaticField(Foreground.class, "instance", null);
        // The started-activity count is zeroed together with the instance, so this app begins with
        // nothing counted as open.
        ReflectionHelpers.setStaticField(Foreground.class, "startedActivities", 0);
        ReflectionHelpers.setStaticField(Reaction.class, "instance", null);
        MessageManager.foreground = null;
        server = TestHost.startBackend(TestHost.backendData());
        // The SDK writes its keys with a package prefix into the default preferences, which the
        // tests read directly.
        prefs = PreferenceManager.getDefaultSharedPreferences(App.getInstance());
    }

    /** The user launches the app. */
    private void launch() {
        home = Screens.home();
        // Drains the activities started by the launch itself, so later getNextStartedActivity
        // calls see only what messages start.
        while (shadowOf(App.getInstance()).getNextStartedActivity() != null) {
            // only what the messages start is looked at
        }
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Receiving the message both shows it and records receive and open events carrying its
     * variant_id. The content intent reopens HomeActivity and logs a click, and the delete intent
     * logs a dismiss.
     */
    @Test
    public void messageIsNotifiedAndItsOpenClickAndDismissAreTracked() throws Exception {
        launch();
        deliver("type", "message", "title", "Hello", "msg", "News for you", "id", "m1", "variant_id", "v2");

        // get(0) is the only notification posted in this test.
        Notification shown = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals("Hello", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("News for you", shown.extras.getString(Notification.EXTRA_TEXT));
        await(() -> events().contains("push_notif_receive_system") && events().contains("push_notif_open")
                && events().contains("\"variant_id\":\"v2\""));

        // send() fires the PendingIntent, and settle() lets the resulting work run before the
        // events are checked.
        shown.contentIntent.send();
        TestHost.settle();
        await(() -> events().contains("push_notif_click"));
        assertEquals(HomeActivity.class.getName(), shadowOf(App.getInstance()).getNextStartedActivity().getComponent().getClassName());
        shown.deleteIntent.send();
        TestHost.settle();
        await(() -> events().contains("push_notif_dismiss"));
        // Handling the message records when the app was shown, which the day limits later compare
        // against.
        assertFalse(prefs.getString("com.zendalix.sdk.last_time_app_shown", "").isEmpty());
    }

    @Test
    public void eachMessageTypeIsHandled() throws Exception {
        launch();
        // custom-keys-event broadcasts carry the message's custom_keys as a bundle, plus the
        // message type.
        List<Intent> customKeys = new ArrayList<>();
        LocalBroadcastManager.getInstance(App.getInstance()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                customKeys.add(intent);
            }
        }, new IntentFilter("custom-keys-event"));

        // A url message starts an ACTION_VIEW on its URL, and each k/v pair of custom_keys becomes
        // a bundle entry, here promo=7.
        deliver("type", "url", "url", "http://example.org/offer", "custom_keys", "[{\"k\":\"promo\",\"v\":\"7\"}]");
        Intent view = shadowOf(App.getInstance()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://example.org/offer", view.getDataString());
        assertEquals("7", customKeys.get(0).getBundleExtra("customKeysBundle").getString("promo"));
        assertEquals("url", customKeys.get(0).getStringExtra("type"));

        deliver("type", "html", "html", "<b>Hi</b>");
        Intent html = shadowOf(App.getInstance()).getNextStartedActivity();
        assertEquals(HtmlActivity.class.getName(), html.getComponent().getClassName());
        assertEquals("<b>Hi</b>", html.getStringExtra("html"));

        // A pref message writes each k/v under the SDK prefix, so promo_code is read as the
        // prefixed key.
        deliver("type", "pref", "prefs", "[{\"k\":\"promo_code\",\"v\":\"X1\"}]");
        assertEquals("X1", prefs.getString("com.zendalix.sdk.promo_code", ""));

        deliver("type", "log", "msg", "diagnostics");
        // An internal message produces an event whose name is the msg with a leading underscore:
        // "_ping".
        deliver("internal", "1", "msg", "ping");
        prefs.edit().putString("com.zendalix.sdk.token", "current").putString("com.zendalix.sdk.backup_token", "backup").commit();
        // store_backup replaces the current token with the backup one.
        deliver("store_backup", "1");
        assertEquals("backup", prefs.getString("com.zendalix.sdk.token", ""));
        await(() -> events().contains("\"message\":\"diagnostics\"") && events().contains("\"event_name\":\"_ping\""));
    }

    @Test
    public void gatesDropOrKeepMessages() throws Exception {
        // A process the push started itself, with no launch: "even in the killed state".
        deliver("type", "url", "url", "http://example.org/0", "app_status", "3");
        // No launch has happened, so a status 3 message passes and its URL opens.
        assertEquals("http://example.org/0", shadowOf(App.getInstance()).getNextStartedActivity().getDataString());
        launch();
        // Foreground only / background only / only when the SDK is not running.
        deliver("type", "url", "url", "http://example.org/1", "app_status", "2");
        deliver("type", "url", "url", "http://example.org/2", "app_status", "3");
        deliver("type", "url", "url", "http://example.org/3", "app_status", "1");
        // In the foreground, status 2 and 3 are dropped and only status 1 opens its URL. The null
        // that follows shows nothing else was started.
        assertEquals("http://example.org/3", shadowOf(App.getInstance()).getNextStartedActivity().getDataString());
        assertNull(shadowOf(App.getInstance()).getNextStartedActivity());
        // Pausing and stopping the only activity puts the app in the background, where status 2
        // now passes.
        home.pause().stop();
        deliver("type", "url", "url", "http://example.org/4", "app_status", "2");
        assertEquals("http://example.org/4", shadowOf(App.getInstance()).getNextStartedActivity().getDataString());

        // Kept for later: at the next start (4) or for a placement (5).
        deliver("type", "pref", "prefs", "[{\"k\":\"replayed\",\"v\":\"yes\"}]", "app_status", "4");
        deliver("type", "url", "url", "http://example.org/6", "app_status", "5", "placement_id", "home");
        // Neither kept message acts at once: nothing starts and the pref stays unset.
        assertNull(shadowOf(App.getInstance()).getNextStartedActivity());
        assertEquals("", prefs.getString("com.zendalix.sdk.replayed", ""));
        // A placement message is stored as JSON under bundle_data_ followed by its placement_id,
        // here "home".
        assertEquals("http://example.org/6", new JSONObject(prefs.getString("com.zendalix.sdk.bundle_data_home", "{}")).optString("url"));
        // Initializing again counts as the next start and replays the status 4 message. Its stored
        // bundle is then cleared.
        MessageManager.initialize(App.getInstance());
        await(() -> prefs.getString("com.zendalix.sdk.replayed", "").equals("yes"));
        assertEquals("", prefs.getString("com.zendalix.sdk.bundle_data", ""));

        // Day limits: used within 1 day, not used for more than 1 day, last message over 1 day ago.
        deliver("type", "url", "url", "http://example.org/7", "app_not_used", "1");
        // The app was just used, so app_not_used=1 is dropped and app_used=1 passes.
        deliver("type", "url", "url", "http://example.org/8", "app_used", "1");
        assertEquals("http://example.org/8", shadowOf(App.getInstance()).getNextStartedActivity().getDataString());
        // A last shown time of now drops last_time_message=1. A time 3 * 86400000 ms (three days)
        // back lets the next one through.
        prefs.edit().putString("com.zendalix.sdk.last_time_app_shown", DateUtils.format(new Date())).commit();
        deliver("type", "url", "url", "http://example.org/9", "last_time_message", "1");
        prefs.edit().putString("com.zendalix.sdk.last_time_app_shown",
                DateUtils.format(new Date(System.currentTimeMillis() - 3 * 86400_000L))).commit();
        deliver("type", "url", "url", "http://example.org/10", "last_time_message", "1");
        assertEquals("http://example.org/10", shadowOf(App.getInstance()).getNextStartedActivity().getDataString());

        // A pref message can turn messages off.
        deliver("type", "pref", "prefs", "[{\"k\":\"enabled\",\"v\":\"false\"}]");
        // The previous pref set enabled=false, so this url message starts nothing.
        deliver("type", "url", "url", "http://example.org/11");
        assertNull(shadowOf(App.getInstance()).getNextStartedActivity());
    }

    /** A push message as Play services hands it to the app's listener service. */
    private static void deliver(String... keyValues) {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("from", "100000000001");
        // Even indexes are keys and each next index is its value, so callers must pass an even
        // number of strings.
        for (int i = 0; i < keyValues.length; i += 2) intent.putExtra(keyValues[i], keyValues[i + 1]);
        // create() and startCommand(0, 1) drive the service's lifecycle directly, without the
        // system starting it.
        Robolectric.buildService(GcmHandleService.class, intent).create().startCommand(0, 1);
        TestHost.settle();
    }

    private static NotificationManager notifications() {
        return (NotificationManager) App.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static String events() throws Exception {
        // Returns the events array as one JSON string, so checks are substring matches, e.g.
        // "variant_id":"v2" in any event.
        return recorded().getJSONArray("events").toString();
    }
}
