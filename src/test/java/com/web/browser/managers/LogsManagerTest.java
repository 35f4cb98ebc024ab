/*
 * Each test chooses when App's start runs, through LaterStart.begin after writing any saved state,
 * and then checks what LogsHolder keeps and counts. Logger holds its holder statically, so the
 * holder is cleared before each test, and a replacement server started by a test is stopped after
 * it so that the port is free for the next.
 */
package com.web.browser.managers;

import android.content.Intent;

import com.web.browser.App;
import com.web.browser.TestHost;
import com.web.browser.ui.activity.HomeActivity;
import com.web.browser.utils.SecureUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import javax.inject.Provider;

import server.Server;

import static com.web.browser.TestHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Logs for problem reports: what the app keeps, drops and counts, and when it keeps any. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestHost.LaterStart.class)
public class LogsManagerTest {

    private final LaterStart app = (LaterStart) RuntimeEnvironment.getApplication();
    /**
     * Set only by tests that serve config; stopBackend checks it for null.
     */
    private Server backend;

    @Before
    public void noHolderLeftByAnEarlierApp() {
        // Without this, the static holder would still point at an earlier test's LogsHolder.
        Logger.setHolder(null);
    }

    @After
    public void stopBackend() {
        if (backend != null) {
            backend.stop();
        }
    }

    @Test
    public void firstStartKeepsTheAppLogsAndReportsTheirCounts() throws Exception {
        app.begin();
        TestHost.start(HomeActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        LogsHolder logs = provided("provideLogManagerProvider");

        // A DETAILS-level entry is not kept on a first start, so detailed logging starts off.
        Logger.info("only with detailed logging", "TEST", Logger.Level.DETAILS);
        List<String> kept = logs.getLogs();
        assertFalse(kept.toString().contains("only with detailed logging"));
        // Fields are tab-separated: timestamp with milliseconds, priority letter, tag, thread
        // name, category, message.
        assertTrue(kept.toString(), kept.stream().anyMatch(entry ->
                entry.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3}\tI\tHomeActivity\t[^\t]+\tSESSION\tStart loading session")));
        ReportManager reportManager = provided("provideReportManagerProvider");
        Map<String, String> report = await(reportManager.sendReport(null));
        int reported = Integer.parseInt(report.get("logCnt"));
        // Bounds rather than equality, because the app keeps logging while the report is built.
        assertTrue(reported + " of " + kept.size(), reported >= kept.size() && reported <= logs.getTotalCount());
        assertTrue(Integer.parseInt(report.get("logWarnCnt")) <= logs.getWarnCount());
        assertTrue(Integer.parseInt(report.get("logErrCnt")) <= logs.getErrorCount());
    }

    @Test
    public void keepsTheLastThousandEntriesAndCountsEveryOne() {
        app.begin();
        LogsHolder logs = provided("provideLogManagerProvider");
        // Entries go straight in from here: the threads of earlier tests' apps still log.
        Logger.setHolder(null);
        // Baselines, since the app's own start has already logged.
        int total = logs.getTotalCount();
        int entries = logs.getLogs().size();
        int warnings = logs.getWarnCount();
        int errors = logs.getErrorCount();

        // Two warnings, one of them with a cause and no category, and one error with no message;
        // all three count, whichever fields are null.
        logs.append(null, "LogsManagerTest", "2024-01-01 00:00:00.000", LogPriority.W, "TEST", "a warning");
        logs.append(new RuntimeException("cause"), "LogsManagerTest", "2024-01-01 00:00:00.000", LogPriority.W, null, "another");
        logs.append(new LogException("an error"), "LogsManagerTest", "2024-01-01 00:00:00.000", LogPriority.E, "TEST", null);
        // 1,100 debug entries push the list past its thousand-entry limit.
        for (int i = 0; i < 1100; i++) {
            logs.append(null, "LogsManagerTest", "2024-01-01 00:00:00.000", LogPriority.D, "TEST", "entry " + i);
        }

        assertEquals(total + 1103, logs.getTotalCount());
        assertEquals(warnings + 2, logs.getWarnCount());
        assertEquals(errors + 1, logs.getErrorCount());
        List<String> kept = logs.getLogs();
        // getLogs starts with a marker line, hence the size minus one. With 0 earlier entries, a
        // drop of 150 leaves 953 kept entries, which is inside the range and a multiple of 50, and
        // the oldest kept line is then entry 147.
        int dropped = entries + 1103 - (kept.size() - 1);
        assertTrue(entries + " " + kept.size(), kept.size() - 1 > 950 && kept.size() - 1 <= 1000 && dropped % 50 == 0);
        assertEquals("---------------------------------- First " + dropped
                + " log entries were excluded -----------------------------", kept.get(0));
        // The newest entry comes last, written on the test's thread.
        assertEquals("2024-01-01 00:00:00.000\tD\tLogsManagerTest\t" + Thread.currentThread().getName()
                + "\tTEST\tentry 1099", kept.get(kept.size() - 1));
        // The oldest entries went first.
        assertTrue(kept.get(1).endsWith("\tTEST\tentry " + (dropped - entries - 3)));

        // Entries leave with clear (Logger.release); the counts stay.
        logs.clear();
        // Only the leading line is left after clear.
        assertEquals(0, logs.getLogs().size() - 1);
        assertEquals(total + 1103, logs.getTotalCount());
    }

    @Test
    public void savedConfigWithoutProblemReportsKeepsNoLogs() throws Exception {
        Path data = TestHost.backendData();
        // The config is edited in the copy, so the server serves the changed settings.
        JSONObject config = new JSONObject(new String(Files.readAllBytes(data.resolve("config.json")), StandardCharsets.UTF_8));
        config.getJSONObject("settings").put("allowReportProblem", false);
        Files.write(data.resolve("config.json"), config.toString().getBytes(StandardCharsets.UTF_8));
        // The same config goes into preferences, passed through SecureUtils.encrypt, as the last
        // update result, so the app starts from a saved config that already disallows problem
        // reports.
        app.getSharedPreferences("browser_preferences", 0).edit()
                .putString("key_last_update_result", SecureUtils.encrypt(config.toString())).commit();
        // The server must be up before begin, so that the app's config load reaches it.
        backend = TestHost.startBackend(data);

        app.begin();
        TestHost.start(HomeActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        Preferences preferences = provided("providePreferencesProvider");
        // Waits until a load has either succeeded or failed.
        TestHost.await(() -> preferences.getRemoteConfigSuccessUpdateCount() + preferences.getRemoteConfigFailUpdateCount() > 0);

        // The config loaded and counts as loaded, though it asks for no logs (and no holder is set).
        assertEquals(1, preferences.getRemoteConfigSuccessUpdateCount());
        assertEquals(0, preferences.getRemoteConfigFailUpdateCount());
        LogsHolder logs = provided("provideLogManagerProvider");
        Logger.warn("not kept", "TEST");
        // A warning logged after that leaves both the count and the list empty.
        assertEquals(0, logs.getTotalCount());
        assertEquals(0, logs.getLogs().size());
    }
}
