/*
 * Checks when the app offers an update, going by the app section of the remote config:
 * latestVerCode against the running version, the updateFromVer and mandatoryFromVer bounds, and a
 * prompt counter and last-prompt time kept in preferences. The first test serves an edited config
 * from the local backend, waits for it to load and opens the tabs screen, where the prompt shows.
 * The second feeds configs straight to sessionManager and asks updateTaskManager.isUpdateRequired,
 * which both answers and advances the counter.
 */
package com.web.browser.ui.activity;

import android.app.AlertDialog;
import android.content.*;
import android.content.pm.*;
import com.web.browser.*;
import com.web.browser.managers.Preferences;
import com.web.browser.utils.IntentUtils;
import java.nio.file.Path;
import java.util.Arrays;
import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import server.Server;

import static com.web.browser.TestHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The app-update prompt: offered after a config with a newer version loads, by its timing rules. */
@RunWith(RobolectricTestRunner.class)
public class UpdatePromptTest {
    private Server server;

    @After
    public void tearDown() throws Exception {
        if (server != null) server.stop();
    }

    @Test
    public void newerVersionInTheLoadedConfigIsOfferedOnceOnTheTabsScreen() throws Exception {
        Path data = TestHost.backendData();
        JSONObject config = readJson(data, "config.json");
        // A version code above the running one marks an update; the name is what the prompt title
        // shows.
        config.getJSONObject("app").put("latestVerCode", 306020).put("latestVerName", "3.7.0");
        write(data, "config.json", config.toString());
        server = TestHost.startBackend(data);
        // A fake store app resolves the market intent for this package, so the prompt's positive
        // button has an activity to start.
        Intent market = IntentUtils.createMarketIntent("iron.web.jalepano.browser");
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.android.vending";
        store.activityInfo.name = "Store";
        shadowOf(App.getInstance().getPackageManager()).addResolveInfoForIntent(market, store);
        // Prompted three times for an older offer: the new config starts the count over.
        Preferences prefs = App.getInstance().preferences;
        prefs.setLastUpdateDialogCounter(3);
        prefs.setLastUpdateDialogTime(System.currentTimeMillis());

        HomeActivity home = TestHost.start(HomeActivity.class, launcher());
        await(() -> prefs.getRemoteConfigSuccessUpdateCount() == 1);
        // Loading a config with a newer offer sets the counter back to 0 despite the three earlier
        // prompts.
        assertEquals(0, prefs.getLastUpdateDialogCounter());

        TabsActivity tabs = openTabs(home);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        assertEquals("Update to version 3.7.0", shadowOf(prompt).getTitle().toString());
        // Showing the prompt counts it.
        assertEquals(1, prefs.getLastUpdateDialogCounter());
        // optional (this version is below mandatoryFromVer): "Not now" and back both dismiss it
        assertEquals("Not now", prompt.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        assertTrue(shadowOf(prompt).isCancelable());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestHost.settle();
        // Positive opens the store page the market intent names.
        assertEquals(market.getData(), shadowOf(tabs).getNextStartedActivity().getData());

        // The same day the tabs screen asks nothing.
        int shown = ShadowDialog.getShownDialogs().size();
        openTabs(home);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void promptRules() {
        HomeActivity home = TestHost.start(HomeActivity.class, launcher());
        Preferences prefs = App.getInstance().preferences;
        // One day in milliseconds.
        long day = 86400_000L;
        // latestVerCode, updateFromVer, mandatoryFromVer, counter, days since the last prompt
        //   -> prompt?, counter after
        long[][] cases = {
                {306013, 0, 306014, 0, 0, 0, 0},   // no newer version
                {306020, 0, 306014, 0, 0, 1, 1},   // first prompt
                {306020, 0, 306014, 1, 0, 0, 1},   // not again the same day
                {306020, 0, 306014, 1, 2, 1, 2},   // a day after the first
                {306020, 0, 306014, 2, 6, 0, 2},   // then weekly
                {306020, 0, 306014, 2, 8, 1, 3},
                {306020, 0, 306014, 3, 8, 1, 3},   // the counter stops at 3
                {306020, 306014, 306014, 0, 0, 0, 0},   // this version is below updateFromVer
                {306020, 306014, 306013, 3, 0, 1, 3},   // mandatory: every time
        };
        // Each row replaces the app section of the config, sets the counter and last prompt time,
        // then checks the answer and the counter it left.
        for (long[] c : cases) {
            home.sessionManager.updateRemoteConfig("{\"app\":{\"latestVerCode\":" + c[0] + ",\"updateFromVer\":" + c[1]
                    + ",\"mandatoryFromVer\":" + c[2] + "}}");
            prefs.setLastUpdateDialogCounter((int) c[3]);
            // The last prompt is set one minute short of c[4] days ago: for 2 that is now minus 2
            // * 86400000 plus 60000, 47h59m ago, and for 0 a minute ahead of now.
            prefs.setLastUpdateDialogTime(System.currentTimeMillis() - c[4] * day + 60_000L);
            // The row is the failure message, so a failing case names itself.
            assertEquals(Arrays.toString(c), c[5] == 1, home.updateTaskManager.isUpdateRequired());
            assertEquals(Arrays.toString(c), c[6], prefs.getLastUpdateDialogCounter());
        }
    }

    /**
     * Clicks the tabs button, checks it starts TabsActivity, builds that activity from the intent
     * and settles so any update prompt is showing before return.
     */
    private static TabsActivity openTabs(HomeActivity home) {
        home.addressBarContainer.getTabsCountBtn().performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(TabsActivity.class.getName(), intent.getComponent().getClassName());
        TabsActivity tabs = Robolectric.buildActivity(TabsActivity.class, intent).setup().get();
        TestHost.settle();
        return tabs;
    }
}
