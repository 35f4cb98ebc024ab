/*
 * Drives the home screen under Robolectric to check two ways text and links leave the browser.
 * Text submitted in the address bar becomes a search URL built from the provider list of the
 * config the local backend serves. Links whose scheme is not web are handed to other apps. The
 * config test edits the backend's config.json before starting the server, then waits on the
 * preferences' success counter so each assertion runs after a config load has finished. The scheme
 * test registers a local broadcast receiver for the external-app action and fakes installed apps
 * through the package manager shadow, so every handed-off link can be read back in order.
 */
package com.web.browser.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.*;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.WebView;
import com.web.browser.*;
import com.web.browser.managers.Preferences;
import iron.web.jalepano.browser.R;
import java.nio.file.Path;
import java.util.*;
import org.json.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowDialog;
import server.Server;

import static com.web.browser.TestHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The search engine from the loaded config makes the search URL; links of other schemes go to apps. */
@RunWith(RobolectricTestRunner.class)
public class SearchAndSchemeTest {
    /**
     * Set only by the config test, so tearDown checks for null before stopping it.
     */
    private Server server;

    @After
    public void tearDown() throws Exception {
        if (server != null) server.stop();
    }

    @Test
    public void loadedConfigKeepsAListedChoiceAndElseFallsBackToItsPrimaryEngine() throws Exception {
        Path data = TestHost.backendData();
        JSONObject config = readJson(data, "config.json");
        // Three providers: one complete, one with no url, and local with no name; searchProviderId
        // names local as the engine used when the stored choice is not in the list.
        config.getJSONObject("settings").put("searchProviderId", "local").put("searchProviders", new JSONArray()
                .put(new JSONObject().put("id", "bing").put("name", "Bing").put("url", "https://www.bing.com/search?q=%s"))
                .put(new JSONObject().put("id", "broken").put("name", "No url"))
                .put(new JSONObject().put("id", "local").put("url", "http://127.0.0.1/search?q=%s")));
        // Written before startBackend so the server serves the edited file.
        write(data, "config.json", config.toString());
        server = TestHost.startBackend(data);
        Preferences prefs = App.getInstance().preferences;

        // the stored choice (duckduckgo) is gone from the new config
        setSearchProvider("duckduckgo");
        HomeActivity home = TestHost.start(HomeActivity.class, launcher());
        // The counter rises once per successful config load; waiting for 1 ensures the search
        // below uses the new provider list rather than the default asset config.
        await(() -> prefs.getRemoteConfigSuccessUpdateCount() == 1);
        // duckduckgo is not listed, so the query goes to local; the space in "a b" is encoded as
        // +, giving q=a+b.
        assertEquals("http://127.0.0.1/search?q=a+b", search(home, "a b"));

        setSearchProvider("bing");
        // Clearing the last update time before asking for a fresh load; the counter reaching 2
        // shows the second load finished.
        prefs.setLastUpdateTime(0);
        home.updateTaskManager.updateRemoteConfig();
        await(() -> prefs.getRemoteConfigSuccessUpdateCount() == 2);
        // bing is listed with a url, so the stored choice is kept this time.
        assertEquals("https://www.bing.com/search?q=a+b", search(home, "a b"));
    }

    @Test
    public void pageLinksWithOtherSchemesGoToApps() {
        // Opened on a web page so the override checks run against a real tab's WebView and its
        // last loaded URL can be checked at the end.
        HomeActivity home = TestHost.start(HomeActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("http://news.example/")));
        List<Intent> sent = new ArrayList<>();
        // Each handed-off link arrives as a local broadcast wrapping the target intent in
        // EXTRA_INTENT; the list keeps arrival order for the indexed checks below.
        LocalBroadcastManager.getInstance(App.getInstance()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                sent.add(intent);
            }
        }, new IntentFilter("open_external_app_action"));
        // Each fake app takes VIEW with BROWSABLE and DEFAULT for one scheme, so resolving that
        // scheme finds it.
        installApp("com.dialer", "tel");
        installApp("com.torrent", "magnet");
        installApp("com.scanner", "zxing");
        WebView page = home.tabsManager.currentTab.getWebView();

        // A web link returns false so the WebView loads it itself; other schemes return true,
        // meaning the browser took them over.
        assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://news.example/next"));
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "tel:+123"));
        TestHost.settle();
        // The app asks first; yes opens the app that takes the link.
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        TestHost.settle();
        // The positive click starts the app from the application context with the tel intent
        // tagged external_app.
        Intent call = shadowOf(App.getInstance()).getNextStartedActivity();
        assertEquals("tel:+123", call.getDataString());
        assertTrue(call.getBooleanExtra("external_app", false));
        // magnet has an installed app too, but its broadcast below is flagged unknown_external_app
        // rather than external_app as tel is.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "magnet:?xt=urn:btih:1"));
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
                "intent://scan/#Intent;scheme=zxing;component=com.other/.Steal;end"));
        TestHost.settle();
        // Three links tried, three broadcasts, in the order the links were tried.
        assertEquals(3, sent.size());
        Intent tel = sent.get(0).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("tel:+123", tel.getDataString());
        assertTrue(tel.getBooleanExtra("external_app", false));
        // Read with a default of true, so false here proves the extra is present and set to false.
        assertFalse(sent.get(0).getBooleanExtra("silentMode", true));
        assertTrue(((Intent) sent.get(1).getParcelableExtra(Intent.EXTRA_INTENT)).getBooleanExtra("unknown_external_app", false));
        Intent scan = sent.get(2).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("zxing://scan/", scan.getDataString());
        assertNull(scan.getComponent());
        // typed in the address bar, the page stays
        search(home, "tel:123");
        // The typed link is the fourth broadcast, and the page's last loaded URL is still the one
        // it opened with.
        assertEquals("tel:123", ((Intent) sent.get(3).getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
        assertEquals("http://news.example/", shadowOf(page).getLastLoadedUrl());

        // A listed app that is not installed: offer to find it in the store.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "whatsapp://send?text=hi"));
        TestHost.settle();
        // No app takes this scheme, so no broadcast is added and a dialog is shown instead.
        assertEquals(4, sent.size());
        Dialog missing = ShadowDialog.getLatestDialog();
        assertTrue(missing.isShowing());
        missing.findViewById(R.id.url_action_positive).performClick();
        // The positive button opens a market search for the scheme's name.
        assertEquals("market://search?q=whatsapp", shadowOf(App.getInstance()).getNextStartedActivity().getDataString());
    }

    /**
     * Submits text as if typed in the address bar and returns the URL the home screen then loads.
     */
    private static String search(HomeActivity home, String text) {
        Home.submit(home, text);
        return Home.loaded(home);
    }

    /**
     * Writes the stored provider straight into the preferences file under the key resource; commit
     * is synchronous, so the value is stored before the activity reads it.
     */
    private static void setSearchProvider(String id) {
        App.getInstance().getSharedPreferences("browser_preferences", Context.MODE_PRIVATE).edit()
                .putString(App.getInstance().getString(R.string.key_search_provider), id).commit();
    }

    /**
     * Registers pkg.Main as an activity with a VIEW filter for one scheme; addActivityIfNotPresent
     * keeps a repeated call for the same package from adding a second activity.
     */
    private static void installApp(String pkg, String scheme) {
        ComponentName app = new ComponentName(pkg, pkg + ".Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        shadowOf(App.getInstance().getPackageManager()).addActivityIfNotPresent(app);
        shadowOf(App.getInstance().getPackageManager()).addIntentFilterForActivity(app, filter);
    }
}
