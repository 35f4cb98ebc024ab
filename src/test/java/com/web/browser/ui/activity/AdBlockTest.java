/*
 * Robolectric tests of ad blocking in HomeActivity: the list download offered from the main menu,
 * request blocking in the page's WebViewClient, per-site rules kept in the browser database, and
 * the dialogs the menu entry and repeated refreshes open. No page actually loads. pageStarted()
 * calls the shadow client's page callbacks, and intercept() asks that client about a sub-resource,
 * where a non-null response means blocked. The list file under stubs is what the backend serves
 * and what installList() copies in, and its SHA-256 hex is the signature kept in preferences.
 * Tests without a started backend have their list download fail.
 */
package com.web.browser.ui.activity;

import android.app.Dialog;
import android.content.*;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.*;
import android.view.*;
import android.webkit.*;
import android.widget.*;
import com.web.browser.*;
import com.web.browser.managers.Preferences;
import com.web.browser.ui.dialogs.*;
import com.web.browser.ui.fragments.Screens;
import com.web.browser.ui.models.*;
import com.web.browser.utils.FileUtils;
import iron.web.jalepano.browser.R;
import java.io.File;
import java.nio.file.*;
import java.security.MessageDigest;
import java.util.Map;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import server.Server;

import static com.web.browser.TestHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Ad blocking: the list download from the menu, blocking in the page, per-site rules, the dialogs. */
@RunWith(RobolectricTestRunner.class)
public class AdBlockTest {
    /**
     * Resolved against the working directory of the test run.
     */
    private static final Path LIST = Paths.get("stubs/server/files/adblock.txt");
    private Server server;
    private HomeActivity home;

    /**
     * Only some tests start the backend, hence the null check.
     */
    @After
    public void tearDown() throws Exception {
        if (server != null) server.stop();
    }

    @Test
    public void menuDownloadsTheListAndBlockingStartsForThePage() throws Exception {
        server = TestHost.startBackend(TestHost.backendData());
        openPage("http://news.example/");
        // Before any list is installed, nothing is blocked.
        assertNull(intercept("http://ads.example.com/banner.js"));

        // The entry is unticked while there is no list, and the tap offers the download instead of
        // toggling.
        assertFalse(pickAdBlocker());
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer instanceof DownloadAdBlockDataBottomDialog && offer.isShowing());
        offer.findViewById(R.id.download_adblock_ok).performClick();
        Preferences prefs = App.getInstance().preferences;
        await(prefs::isAdblockEnabled);

        assertTrue(prefs.isAdblockEnabled());
        // The kept signature is the lowercase SHA-256 hex of exactly the bytes served.
        assertEquals(sha256(Files.readAllBytes(LIST)), prefs.getAdblockDataSignature());
        assertTrue(recorded().getJSONArray("downloads").toString().contains("adblock.txt"));
        // The list is stored as adblock.db in the app's files, byte for byte the same as the
        // served file.
        byte[] stored = Files.readAllBytes(new File(FileUtils.getAppFilesBase(), "adblock.db").toPath());
        assertEquals(new String(Files.readAllBytes(LIST)), new String(stored));

        // Blocking takes effect only at the next page start, after the list has been loaded.
        pageStarted("http://news.example/");
        WebResourceResponse blocked = intercept("http://ads.example.com/banner.js");
        // A blocked request gets an empty text/plain body, and a first read() of -1 means zero
        // bytes.
        assertEquals("text/plain", blocked.getMimeType());
        assertEquals(-1, blocked.getData().read());
        assertNotNull(intercept("http://www.ads.example.com/x.js"));
        assertNull(intercept("http://news.example/style.css"));
        assertNull(intercept("http://sub.ads.example.com/x.js"));
    }

    @Test
    public void failedListDownloadCountsAndOffersAgain() throws Exception {
        // Asked for by the user, the list is fetched even off wi-fi with "wi-fi only" set.
        App.getInstance().getSharedPreferences("browser_preferences", 0).edit()
                .putBoolean(App.getInstance().getString(R.string.key_update_on_wi_fi_only), true).commit();
        // A connected mobile network, not wi-fi, shows that a fetch the user asks for ignores the
        // wi-fi only setting.
        shadowOf((ConnectivityManager) App.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, true));
        openPage("http://news.example/");
        pickAdBlocker();
        ShadowDialog.getLatestDialog().findViewById(R.id.download_adblock_ok).performClick();
        Preferences prefs = App.getInstance().preferences;
        // No backend runs in this test, so the fetch fails and the error counter goes to 1.
        await(() -> prefs.getAdblockErrorCounter() == 1);
        assertFalse(prefs.isAdblockEnabled());
        // String.valueOf turns a null signature into "null", so both null and "" become "" here.
        assertEquals("", String.valueOf(prefs.getAdblockDataSignature()).replace("null", ""));
        pickAdBlocker();
        assertTrue(ShadowDialog.getLatestDialog() instanceof DownloadAdBlockDataBottomDialog);
    }

    @Test
    public void listInUseIsFetchedAgainAtStartWhenTheConfigNamesAnother() throws Exception {
        installList(true);
        // A signature that differs from the one the config names makes the start fetch the list
        // again.
        App.getInstance().preferences.setAdblockDataSignature("0123");
        server = TestHost.startBackend(TestHost.backendData());
        openPage("http://news.example/");
        String current = sha256(Files.readAllBytes(LIST));
        await(() -> current.equals(App.getInstance().preferences.getAdblockDataSignature()));
        assertTrue(recorded().getJSONArray("downloads").toString().contains("adblock.txt"));
        assertNotNull(intercept("http://ads.example.com/a.js"));
    }

    @Test
    public void siteRulesFromTheAskAlwaysDialogAreKeptAndApplied() throws Exception {
        installList(true);
        openPage("http://news.example/");
        // A non-null response means the ad request is blocked on this site.
        assertNotNull(intercept("http://ads.example.com/a.js"));

        // Enabled: "only this site" white-lists the site.
        assertTrue(pickAdBlocker());
        // The list is on and the entry is left at its default choice, so the tap opens the config
        // dialog.
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask instanceof AdBlockerConfigBottomDialog);
        ask.findViewById(R.id.adblock_config_this_site).performClick();
        pageStarted("http://news.example/");
        assertNull(intercept("http://ads.example.com/a.js"));
        // Rule 1 white-lists a domain and turns blocking off for that site alone.
        assertEquals("news.example=1", rules());

        // A listed site flips straight back, without a dialog.
        pickAdBlocker();
        // The latest dialog is still the earlier one, which shows no new dialog opened.
        assertEquals(ask, ShadowDialog.getLatestDialog());
        // Flipping back deletes the domain's row rather than storing another rule.
        assertEquals("", rules());
        pageStarted("http://news.example/");
        assertNotNull(intercept("http://ads.example.com/a.js"));

        // "All sites" turns blocking off and stores it.
        pickAdBlocker();
        Dialog allSites = ShadowDialog.getLatestDialog();
        allSites.findViewById(R.id.adblock_config_all_sites).performClick();
        // "All sites" switches the global flag off.
        assertFalse(App.getInstance().preferences.isAdblockEnabled());
        pageStarted("http://news.example/");
        assertNull(intercept("http://ads.example.com/a.js"));
        // Set to change for all sites, the entry does so without asking, and back.
        adBlockerEntry(R.string.adblock_from_bottom_change_for_all_sites_value);
        // Reloads are counted before the tap, because a toggle made without a dialog reloads the
        // page exactly once.
        int reloads = shadowOf(webView()).getReloadInvocations();
        pickAdBlocker();
        assertEquals(allSites, ShadowDialog.getLatestDialog());
        assertTrue(App.getInstance().preferences.isAdblockEnabled());
        assertEquals(reloads + 1, shadowOf(webView()).getReloadInvocations());
        pickAdBlocker();
        assertFalse(App.getInstance().preferences.isAdblockEnabled());
        adBlockerEntry(R.string.adblock_from_bottom_ask_always_value);
        // Off, "only this site" black-lists the site.
        pickAdBlocker();
        ShadowDialog.getLatestDialog().findViewById(R.id.adblock_config_this_site).performClick();
        pageStarted("http://news.example/");
        // With global blocking off, rule 2 black-lists the domain, so its ads are blocked there
        // while other sites load them.
        assertNotNull(intercept("http://ads.example.com/a.js"));
        assertEquals("news.example=2", rules());
        pageStarted("http://other.example/");
        assertNull(intercept("http://ads.example.com/a.js"));
    }

    /**
     * Home.Engine shadows the engine so the test can set page progress and drive the refresh
     * controls.
     */
    @Test
    @org.robolectric.annotation.Config(shadows = Home.Engine.class)
    public void thirdRefreshWithinHalfAMinuteOffersToTurnBlockingOff() throws Exception {
        installList(true);
        openPage("http://news.example/");
        // The user reloads twice with the address bar's button, then with the menu's refresh.
        Home.progress(webView(), 100);
        home.addressBarContainer.getLoadStateButton().performClick();
        home.addressBarContainer.getLoadStateButton().performClick();
        // Two refreshes are not enough to open the offer.
        assertFalse(ShadowDialog.getLatestDialog() instanceof AdBlockerDisableBottomDialog);
        // The menu list may not be laid out yet. With no children, the adapter builds its first
        // row view, where the refresh button sits.
        ListView menu = Home.menu(home);
        (menu.getChildCount() > 0 ? menu.getChildAt(0) : menu.getAdapter().getView(0, null, menu))
                .findViewById(R.id.submenu_navigation_refresh).performClick();
        // Lets the refresh and the dialog it opens run on the looper.
        idle(100);
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer instanceof AdBlockerDisableBottomDialog && offer.isShowing());
        offer.findViewById(R.id.adblock_disable_ok).performClick();
        assertFalse(App.getInstance().preferences.isAdblockEnabled());
        pageStarted("http://news.example/");
        assertNull(intercept("http://ads.example.com/a.js"));
    }

    // ---- helpers ----

    /** An install that already has the list (the signature the config names) and blocking on. */
    private static void installList(boolean enabled) throws Exception {
        byte[] list = Files.readAllBytes(LIST);
        // Writes the same file name and bytes a download would leave, so the app finds a current
        // list at start.
        Files.write(new File(FileUtils.getAppFilesBase(), "adblock.db").toPath(), list);
        App.getInstance().preferences.setAdblockDataSignature(sha256(list));
        App.getInstance().preferences.setAdblockEnabled(enabled);
    }

    private void openPage(String url) throws Exception {
        // An ACTION_VIEW intent with the URL opens it in the current tab.
        home = TestHost.start(HomeActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        pageStarted(url);
    }

    private WebView webView() {
        return home.tabsManager.currentTab.getWebView();
    }

    private void pageStarted(String url) throws Exception {
        WebViewClient client = shadowOf(webView()).getWebViewClient();
        // Calls start, then finish, as a real load would, then idles 100 ms so work posted by
        // those callbacks runs.
        client.onPageStarted(webView(), url, null);
        client.onPageFinished(webView(), url);
        idle(100);
    }

    private WebResourceResponse intercept(String url) {
        // A bare sub-resource GET, not for the main frame, with no headers, is enough for the
        // client's blocking check.
        return shadowOf(webView()).getWebViewClient().shouldInterceptRequest(webView(), new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return new java.util.HashMap<>(); }
        });
    }

    /** Taps the ad blocker entry of the main menu; returns whether it showed a tick. */
    private boolean pickAdBlocker() {
        String label = Screens.text(R.string.adblock);
        ListView menu = Home.menu(home);
        // The tick is read before the tap, since the tap can change it.
        boolean ticked = Home.checked(menu, label);
        Screens.pick(menu, label);
        return ticked;
    }

    /** What the ad blocker menu entry does on a site of neither list (a settings choice). */
    private static void adBlockerEntry(int value) {
        // The setting stores the choice as the resource string, under a key that is itself a
        // resource string.
        App.getInstance().getSharedPreferences("browser_preferences", 0).edit()
                .putString(Screens.text(R.string.key_adblock_from_bottom), Screens.text(value)).commit();
    }

    /** The stored per-site rules, "domain=rule" joined by ",". */
    private static String rules() throws Exception {
        // Gives the asynchronous database write time to finish before the read.
        idle(300);
        StringBuilder out = new StringBuilder();
        // Reads the browser database directly and read-only; rows come in the order the table
        // returns them.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(App.getInstance().getDatabasePath("WEB_BROWSER.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor c = db.rawQuery("SELECT * FROM adblock_domains", null)) {
            while (c.moveToNext()) {
                out.append(out.length() > 0 ? "," : "").append(c.getString(c.getColumnIndex("adblock_domain")))
                        .append('=').append(c.getInt(c.getColumnIndex("rule")));
            }
        }
        return out.toString();
    }

    static String sha256(byte[] bytes) throws Exception {
        StringBuilder hex = new StringBuilder();
        // The Formatter treats a byte as unsigned for %x, so -1 gives "ff" and 10 gives "0a". The
        // 32 digest bytes make 64 characters.
        for (byte b : MessageDigest.getInstance("SHA-256").digest(bytes)) hex.append(String.format("%02x", b));
        return hex.toString();
    }
}
