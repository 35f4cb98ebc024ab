/*
 * Implements BasePreferences on one Android SharedPreferences file, where each method reads or
 * writes a single key. The constructor first runs MigrationHelper with the table from
 * getKeyMigrationDescs, and only after that opens the file and reads from it. User-facing settings
 * take their key names, and several also their defaults, from string and bool resources through
 * App.getInstance(). Internal values use the constant keys below with literal defaults. A getter
 * never fails on a missing key and returns a fixed default instead, so the has* methods use
 * contains() to tell absence apart.
 */
package com.web.browser.managers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.web.browser.App;
import com.web.browser.utils.MigrationHelper;

import iron.web.jalepano.browser.R;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Every value is kept in the private "browser_preferences" file. Writes use apply(), which
 * returns before the disk write; only setLanguage uses commit(). Every accessor is final, so
 * subclasses can change only the migration table.
 */
public class BasePreferencesManager implements BasePreferences{

    /**
     * Key strings are the names stored on disk. Changing one leaves the value saved under the old
     * name unread, and existing users fall back to the default.
     */
    private static final String KEY_RESTORE_SESSION_REMINDER = "key_restore_session_reminder";
    /**
     * Cap for the restore-session reminder counter: shouldShowRestoreSessionReminder is true while
     * the stored count is 0, 1 or 2.
     */
    private static final int MAX_RESTORE_SESSION_REMINDER = 3;
    private static final String KEY_LAST_UPDATE_TIME = "key_last_update_time";
    private static final String KEY_LAST_UPDATE_DIALOG_TIME = "key_last_update_dialog_time";
    private static final String KEY_LAST_UPDATE_DIALOG_COUNTER = "key_last_update_dialog_counter";
    private static final String KEY_LAST_UPDATE_RESULT = "key_last_update_result";
    private static final String KEY_LAST_TRACKED_VERSION = "key_last_tracked_version";
    private static final String KEY_RANDOM_DEVICE_PERCENT = "key_random_device_percent";
    /**
     * A stored language equal to this is treated by getLanguage like an empty one and replaced
     * with the device locale's language.
     */
    private static final String LANGUAGE_ENG = "eng";
    private static final String KEY_UUID_DEVICE = "key_uuid_device";
    private static final String KEY_TOTAL_PAGES_COUNT = "key_total_pages_count";
    private static final String KEY_TOTAL_SESSIONS_COUNT = "key_total_sessions_count";
    private static final String KEY_TOTAL_SEARCH_COUNT = "key_total_search_count";
    private static final String KEY_TOP_SITES_VERSION = "key_top_sites_version";
    private static final String KEY_SERVER_TIME = "key_server_time";
    private static final String KEY_FIRST_LAUNCH_TIME = "key_first_launch_time";
    private static final String KEY_REMOTE_CONFIG_SUCCESS_UPDATE_COUNT = "key_remote_config_success_update_count";
    private static final String KEY_REMOTE_CONFIG_FAIL_UPDATE_COUNT = "key_remote_config_fail_update_count";
    private static final String KEY_APP_CLOSE_TIME = "key_app_close_time";
    private static final String KEY_REFERRER = "key_referrer";
    private static final String KEY_REFERRER_ENCODE_MODE = "key_referrer_encode_mode";
    private static final String KEY_AFLT = "key_aflt";
    private static final String KEY_AFLT_CHANGED_BY_REFERRER = "key_aflt_changed_by_referrer";
    private static final String KEY_INSTALL_REPORT_SENT = "key_install_report_sent";
    private static final String KEY_INSTALL_REPORT_COUNTER = "key_install_report_count";
    private static final String KEY_INSTALL_REFERRER_ANALYTICS = "key_install_referrer_analytics";
    private static final String TRACKING_ID = "tracking_id";
    private static final String KEY_SHOW_SET_DEFALUT_BROWSER = "show_set_default_browser";
    private static final String KEY_WAITING_FOR_DEFAULT_BROWSER_PROTOCOL = "key_waiting_for_default_browser_protocol";
    private static final String KEY_ALLOW_THIRD_PARTY_COOKIES = "key_allow_third_party_cookies";

    /**
     * Opened once in the constructor and read on every call; protected, so subclasses reach the
     * same file.
     */
    protected SharedPreferences preferences;

    public BasePreferencesManager(Context applicationContext) {
        // Migration runs before the file is opened and before any read. getKeyMigrationDescs can
        // be overridden and is called here from the constructor, so an override runs before its
        // own class's field initializers and sees those fields unset.
        MigrationHelper.migrateSharedPreferences(applicationContext, getKeyMigrationDescs());
        preferences = applicationContext.getSharedPreferences("browser_preferences", Context.MODE_PRIVATE);
    }

    @Override
    public final boolean hasInstallationDate() {
        // Both install keys use -1 as the absent marker. This class has no setter for either; both
        // are listed in getKeyMigrationDescs.
        long installationDateTime = preferences.getLong("key_installation_date_time", -1);
        // The day count is read with getInt and widened to long only for the comparison. A stored
        // -1 in either key looks the same as absence.
        long daysSinceInstall = preferences.getInt("key_num_of_days_since_install", -1);
        // Example: a stored date of 0 with no day count gives true, since only -1 counts as
        // missing.
        return installationDateTime != -1 || daysSinceInstall != -1;
    }

    @Override
    public final boolean shouldShowRestoreSessionReminder() {
        // A missing counter reads as 0, so a fresh install shows the reminder.
        int value = preferences.getInt(KEY_RESTORE_SESSION_REMINDER, 0);
        return value < MAX_RESTORE_SESSION_REMINDER;
    }

    @Override
    public final void incrementRestoreSessionReminder() {
        // Example: a stored 2 becomes 3, after which shouldShowRestoreSessionReminder returns
        // false. The count has no cap here, so further calls keep raising it and the reminder
        // stays off.
        int value = preferences.getInt(KEY_RESTORE_SESSION_REMINDER, 0) + 1;
        preferences.edit()
                .putInt(KEY_RESTORE_SESSION_REMINDER, value)
                .apply();
    }

    @Override
    public final void disableRestoreSessionReminder() {
        // Jumps straight to the cap, so the reminder turns off however many times it has been
        // shown; a later increment only moves the counter further past it.
        preferences.edit()
                .putInt(KEY_RESTORE_SESSION_REMINDER, MAX_RESTORE_SESSION_REMINDER)
                .apply();
    }

    @Override
    public final void setLastUpdateTime(long timestamp) {
        preferences.edit().putLong(KEY_LAST_UPDATE_TIME, timestamp).apply();
    }

    @Override
    public final long getLastUpdateTime() {
        return preferences.getLong(KEY_LAST_UPDATE_TIME, 0);
    }

    @Override
    public final void setLastUpdateDialogTime(long timestamp) {
        preferences.edit().putLong(KEY_LAST_UPDATE_DIALOG_TIME, timestamp).apply();
    }

    @Override
    public final long getLastUpdateDialogTime() {
        return preferences.getLong(KEY_LAST_UPDATE_DIALOG_TIME, 0);
    }

    @Override
    public final void setLastUpdateDialogCounter(int counter) {
        preferences.edit().putInt(KEY_LAST_UPDATE_DIALOG_COUNTER, counter).apply();
    }

    @Override
    public final int getLastUpdateDialogCounter() {
        return preferences.getInt(KEY_LAST_UPDATE_DIALOG_COUNTER, 0);
    }

    @Override
    public final void setLastUpdateResult(String result) {
        preferences.edit().putString(KEY_LAST_UPDATE_RESULT, result).apply();
    }

    @Override
    public final String getLastUpdateResult() {
        // Returns null, not an empty string, when nothing is stored.
        return preferences.getString(KEY_LAST_UPDATE_RESULT, null);
    }

    @Override
    public final String getLastTrackedVersion() {
        return preferences.getString(KEY_LAST_TRACKED_VERSION, null);
    }

    @Override
    public final void setLastTrackedVersion(String lastTrackedVersion) {
        preferences.edit().putString(KEY_LAST_TRACKED_VERSION, lastTrackedVersion).apply();
    }

    @Override
    public final int getRandomDevicePercent() {
        return preferences.getInt(KEY_RANDOM_DEVICE_PERCENT, 0);
    }

    @Override
    public final void setRandomDevicePercent(int randomDevicePercent) {
        preferences.edit().putInt(KEY_RANDOM_DEVICE_PERCENT, randomDevicePercent).apply();
    }

    @Override
    public final boolean isTabsOrder() {
        // Both the key name and the default come from resources, so this read depends on
        // App.getInstance() being available and changes if either resource changes.
        return preferences.getBoolean(App.getInstance().getString(R.string.key_tabs_order),
                App.getInstance().getResources().getBoolean(R.bool.tabs_order_default_value));
    }

    @Override
    public final boolean isFullScreen() {
        // Unlike the neighbouring settings, the default here is a literal true, not a resource
        // value.
        return preferences.getBoolean(App.getInstance().getString(R.string.key_full_screen), true);
    }

    @Override
    public final String getSearchProvider() {
        // An unset provider reads as an empty string, never null.
        return preferences.getString(App.getInstance().getString(R.string.key_search_provider), "");
    }

    @Override
    public final boolean isSearchSuggestions() {
        return preferences.getBoolean(App.getInstance().getString(R.string.key_search_suggestions),
                App.getInstance().getResources().getBoolean(R.bool.search_suggestions_default_value));
    }

    @Override
    public final boolean isSearchHistory() {
        return preferences.getBoolean(App.getInstance().getString(R.string.key_search_history),
                App.getInstance().getResources().getBoolean(R.bool.search_history_default_value));
    }

    @Override
    public final boolean isCookies() {
        return preferences.getBoolean(App.getInstance().getString(R.string.key_cookies),
                App.getInstance().getResources().getBoolean(R.bool.cookies_default_value));
    }

    @Override
    public final boolean isNoBrowsingHistory() {
        // This and isShowMessageOnExternalApp both default to false when the setting was never
        // saved.
        return preferences.getBoolean(App.getInstance().getString(R.string.key_no_browsing_history), false);
    }

    @Override
    public final boolean isShowMessageOnExternalApp() {
        return preferences.getBoolean(App.getInstance().getString(R.string.key_show_message_on_external_app), false);
    }

    @Override
    public final String getLanguage() {
        // Reads the literal key "language", which setLanguage writes.
        String language = preferences.getString("language", "");
        // Example: nothing stored, or "eng" stored, both return Locale.getDefault().getLanguage();
        // any other stored code, such as "de", is returned as is.
        if (TextUtils.isEmpty(language) || language.equals(LANGUAGE_ENG)) {
            language = Locale.getDefault().getLanguage();
        }
        return language;
    }

    @Override
    @SuppressLint("ApplySharedPref")
    public final void setLanguage(String languageCode) {
        // commit() writes synchronously on the calling thread and returns whether it succeeded;
        // that result is ignored here. The SuppressLint above silences the lint warning that
        // prefers apply().
        preferences.edit().putString("language", languageCode).commit();
    }

    @Override
    public final void setUuidDevice(String uuidDevice) {
        preferences.edit().putString(KEY_UUID_DEVICE, uuidDevice).apply();
    }

    @Override
    public final String getUuidDevice() {
        // Returns null until setUuidDevice stores a value.
        return preferences.getString(KEY_UUID_DEVICE, null);
    }

    @Override
    public final int getTotalPagesCount() {
        return preferences.getInt(KEY_TOTAL_PAGES_COUNT, 0);
    }

    @Override
    public final void setTotalPagesCount(int count) {
        preferences.edit().putInt(KEY_TOTAL_PAGES_COUNT, count).apply();
    }

    @Override
    public final int getTotalSessionsCount() {
        // This class has no setter for this key; when the key is absent the result is 0.
        return preferences.getInt(KEY_TOTAL_SESSIONS_COUNT, 0);
    }

    @Override
    public final int getTotalSearchCount() {
        return preferences.getInt(KEY_TOTAL_SEARCH_COUNT, 0);
    }

    @Override
    public final void setTotalSearchCount(int totalSearchCount) {
        preferences.edit().putInt(KEY_TOTAL_SEARCH_COUNT, totalSearchCount).apply();
    }

    @Override
    public final int getTopSitesVersion() {
        return preferences.getInt(KEY_TOP_SITES_VERSION, 0);
    }

    @Override
    public final boolean hasTopSitesVersion() {
        // contains() tells a stored 0 from no value, which getTopSitesVersion alone cannot do.
        return preferences.contains(KEY_TOP_SITES_VERSION);
    }

    @Override
    public final ExternalAppConfig getExternalAppConfig() {
        // The stored value is compared against four resource strings and is recognised only if it
        // equals one of them exactly.
        String key = App.getInstance().getString(R.string.key_allow_opening_external_apps);
        // Without the key, and for any stored value that matches none of the four, the method
        // falls through to ASK_WHEN_NO_APP_CHOOSER.
        if (preferences.contains(key)) {
            String value = preferences.getString(key, null);

            final String allow = App.getInstance().getString(R.string.allow_opening_external_apps_positive_value);
            final String block = App.getInstance().getString(R.string.allow_opening_external_apps_negative_value);
            final String askAlways = App.getInstance().getString(R.string.allow_opening_external_apps_ask_always_value);
            final String askWhenNoAppChooser = App.getInstance().getString(R.string.allow_opening_external_apps_ask_when_no_app_chooser_value);

            if (TextUtils.equals(value, allow)) {
                return ExternalAppConfig.ALLOW;
            } else if (TextUtils.equals(value, block)) {
                return ExternalAppConfig.BLOCK;
            } else if (TextUtils.equals(value, askAlways)) {
                return ExternalAppConfig.ASK_ALWAYS;
            } else if (TextUtils.equals(value, askWhenNoAppChooser)) {
                return ExternalAppConfig.ASK_WHEN_NO_APP_CHOOSER;
            }
        }
        return ExternalAppConfig.ASK_WHEN_NO_APP_CHOOSER;
    }

    @Override
    public final void setTopSitesVersion(int topSitesVersion) {
        preferences.edit().putInt(KEY_TOP_SITES_VERSION, topSitesVersion).apply();
    }

    @Override
    public final void setServerTime(long serverTime) {
        preferences.edit().putLong(KEY_SERVER_TIME, serverTime).apply();
    }

    @Override
    public final long getServerTime() {
        return preferences.getLong(KEY_SERVER_TIME, 0);
    }

    @Override
    public final boolean hasServerTime() {
        // contains() separates a stored 0 from an absent value, both of which getServerTime
        // returns as 0.
        return preferences.contains(KEY_SERVER_TIME);
    }

    @Override
    public final void setFirstLaunchTime(long firstLaunchTime) {
        preferences.edit().putLong(KEY_FIRST_LAUNCH_TIME, firstLaunchTime).apply();
    }

    @Override
    public final long getFirstLaunchTime() {
        return preferences.getLong(KEY_FIRST_LAUNCH_TIME, 0);
    }

    @Override
    public final boolean hasFirstLaunchTime() {
        // Same contains() check as hasServerTime, applied to the first launch time.
        return preferences.contains(KEY_FIRST_LAUNCH_TIME);
    }

    @Override
    public final void setRemoteConfigSuccessUpdateCount(int count) {
        preferences.edit().putInt(KEY_REMOTE_CONFIG_SUCCESS_UPDATE_COUNT, count).apply();
    }

    @Override
    public final int getRemoteConfigSuccessUpdateCount() {
        return preferences.getInt(KEY_REMOTE_CONFIG_SUCCESS_UPDATE_COUNT, 0);
    }

    @Override
    public final void setRemoteConfigFailUpdateCount(int count) {
        preferences.edit().putInt(KEY_REMOTE_CONFIG_FAIL_UPDATE_COUNT, count).apply();
    }

    @Override
    public final int getRemoteConfigFailUpdateCount() {
        return preferences.getInt(KEY_REMOTE_CONFIG_FAIL_UPDATE_COUNT, 0);
    }

    @Override
    public final String getSessionLifetime() {
        String sessionLifetimeKey = App.getInstance().getString(R.string.key_session_lifetime);
        // Session lifetime is stored as a string, and its default is a string resource, not a
        // number.
        String defaultSessionLifetime = App.getInstance().getResources().getString(R.string.session_lifetime_default_value);
        return preferences.getString(sessionLifetimeKey, defaultSessionLifetime);
    }

    @Override
    public final void setAppCloseTime(long appCloseTime) {
        preferences.edit().putLong(KEY_APP_CLOSE_TIME, appCloseTime).apply();
    }

    @Override
    public final long getAppCloseTime() {
        return preferences.getLong(KEY_APP_CLOSE_TIME, 0);
    }

    @Override
    public final void setReferrer(String referrer) {
        preferences.edit().putString(KEY_REFERRER, referrer).apply();
    }

    @Override
    public final String getReferrer() {
        return preferences.getString(KEY_REFERRER, null);
    }

    @Override
    public final void setReferrerEncodeMode(String referrerEncodeMode) {
        preferences.edit().putString(KEY_REFERRER_ENCODE_MODE, referrerEncodeMode).apply();
    }

    @Override
    public final String getReferrerEncodeMode() {
        return preferences.getString(KEY_REFERRER_ENCODE_MODE, null);
    }

    @Override
    public final void setAflt(String aflt) {
        preferences.edit().putString(KEY_AFLT, aflt).apply();
    }

    @Override
    public final String getAflt() {
        return preferences.getString(KEY_AFLT, null);
    }

    @Override
    public final boolean isAfltChangedByReferrer() {
        // Defaults to true, so the flag reads as changed until resetAfltChangedByReferrer stores
        // false. Nothing in this class sets it back to true.
        return preferences.getBoolean(KEY_AFLT_CHANGED_BY_REFERRER, true);
    }

    @Override
    public final void resetAfltChangedByReferrer() {
        preferences.edit().putBoolean(KEY_AFLT_CHANGED_BY_REFERRER, false).apply();
    }

    @Override
    public final void setInstallReportSent() {
        // A one-way flag: this class only ever writes true, and isInstallReportSent reads false
        // until then.
        preferences.edit().putBoolean(KEY_INSTALL_REPORT_SENT, true).apply();
    }

    @Override
    public final boolean isInstallReportSent() {
        return preferences.getBoolean(KEY_INSTALL_REPORT_SENT, false);
    }

    @Override
    public final void setInstallReportCount(int count) {
        preferences.edit().putInt(KEY_INSTALL_REPORT_COUNTER, count).apply();
    }

    @Override
    public final int getInstallReportCount() {
        return preferences.getInt(KEY_INSTALL_REPORT_COUNTER, 0);
    }

    @Override
    public final boolean isInstallReferrerAnalytics() {
        return preferences.getBoolean(KEY_INSTALL_REFERRER_ANALYTICS, false);
    }

    @Override
    public final void setInstallReferrerAnalytics() {
        // Like setInstallReportSent, this only ever stores true.
        preferences.edit().putBoolean(KEY_INSTALL_REFERRER_ANALYTICS, true).apply();
    }

    @Override
    public final void setTrackingId(String trackingId) {
        preferences.edit().putString(TRACKING_ID, trackingId).apply();
    }

    @Override
    public final String getTrackingId() {
        // Unlike referrer and aflt, an absent tracking id reads as an empty string, not null.
        return preferences.getString(TRACKING_ID, "");
    }

    @Override
    public final void setShowSetDefaultBrowser(boolean showSetDefaultBrowser) {
        preferences.edit().putBoolean(KEY_SHOW_SET_DEFALUT_BROWSER, showSetDefaultBrowser).apply();
    }

    @Override
    public final boolean isShowSetDefaultBrowser() {
        // Reads false when absent; hasShowSetDefaultBrowser tells that apart from a stored false.
        return preferences.getBoolean(KEY_SHOW_SET_DEFALUT_BROWSER, false);
    }

    @Override
    public final boolean hasShowSetDefaultBrowser() {
        return preferences.contains(KEY_SHOW_SET_DEFALUT_BROWSER);
    }

    @Override
    public final void setWaitingForDefaultBrowserProtocol(int protocolId) {
        preferences.edit().putInt(KEY_WAITING_FOR_DEFAULT_BROWSER_PROTOCOL, protocolId).apply();
    }

    @Override
    public final int getWaitingForDefaultBrowserProtocol() {
        // -1 means no protocol id has been stored.
        return preferences.getInt(KEY_WAITING_FOR_DEFAULT_BROWSER_PROTOCOL, -1);
    }

    @Override
    public final boolean isAllowThirdPartyCookies() {
        // This class has no setter for this key; it reads true when the key is absent.
        return preferences.getBoolean(KEY_ALLOW_THIRD_PARTY_COOKIES, true);
    }

    /**
     * Builds a fresh map on each call; the constructor reads it once, before the file is opened.
     * Each entry pairs an integer id with a key name and value type used in this file. The names
     * match the constants above and the two install keys of hasInstallationDate. An override can
     * call super and add entries to the returned HashMap.
     */
    protected Map<Integer, MigrationHelper.KeyMigrationDesc> getKeyMigrationDescs() {
        Map<Integer, MigrationHelper.KeyMigrationDesc> descs = new HashMap<>();
        // Each value class agrees with the getter used for its key: Integer with getInt, Long with
        // getLong, String with getString.
        descs.put(453990216, new MigrationHelper.KeyMigrationDesc("key_restore_session_reminder", Integer.class));
        descs.put(691553814, new MigrationHelper.KeyMigrationDesc("key_last_update_time", Long.class));
        descs.put(1108775931, new MigrationHelper.KeyMigrationDesc("key_last_update_dialog_time", Long.class));
        descs.put(1222139406, new MigrationHelper.KeyMigrationDesc("key_last_update_dialog_counter", Integer.class));
        descs.put(-1197470426, new MigrationHelper.KeyMigrationDesc("key_last_update_result", String.class));
        descs.put(-1580263686, new MigrationHelper.KeyMigrationDesc("key_last_tracked_version", String.class));
        descs.put(252101835, new MigrationHelper.KeyMigrationDesc("key_installation_date_time", Long.class));
        descs.put(-1601327605, new MigrationHelper.KeyMigrationDesc("key_num_of_days_since_install", Integer.class));
        return descs;
    }
}
