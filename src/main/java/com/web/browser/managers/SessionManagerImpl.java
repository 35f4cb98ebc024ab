/*
 * Holds the browser's session state for one run of the app, backed by DBStorage for sessions and
 * tabs and by Preferences for values kept across runs. Construction starts two background jobs:
 * one trims stored sessions and deletes their tab cache files, the other builds the checksummed
 * user data query kept in userId. observeSessionState must complete before loadLastSession, which
 * reads session.id; it records the previous session's tab count, which hasTabsInLastSession and
 * shouldRestoreSession read and loadLastSession resets to zero. resolveMacro maps placeholder keys
 * onto these values, the device and the stored referrer.
 */
package com.web.browser.managers;

import android.os.Build;
import android.text.TextUtils;
import android.util.Pair;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.web.browser.App;
import com.web.browser.db.DBStorage;
import com.web.browser.network.models.BaseRemoteConfig;
import com.web.browser.network.models.RemoteConfig;
import com.web.browser.ui.models.Session;
import com.web.browser.utils.DeviceUtils;
import com.web.browser.utils.FileUtils;
import com.web.browser.utils.LocaleUtils;
import com.web.browser.utils.LoggerUtils;
import com.web.browser.utils.SimpleSubscriber;
import com.web.browser.utils.StringUtils;
import com.web.browser.utils.TimeUtils;
import com.web.browser.utils.UrlUtils;

import iron.web.jalepano.browser.R;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.zip.CRC32;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SessionManagerImpl implements SessionManager {
    /**
     * Stays null until the user data query chain started in the constructor delivers its result on
     * the main thread.
     */
    String userId;
    DBStorage db;
    /**
     * Null until observeSessionState stores a newly inserted session; it is written inside Rx
     * callbacks and read by plain getters, and volatile makes the latest write visible to other
     * threads.
     */
    volatile Session session;
    Preferences preferences;
    private int selectedTab;
    /**
     * Tab count of the session that was current before this run's session was inserted; zero both
     * when there was none and after loadLastSession merges it.
     */
    int lastSessionTabCount;
    private long sessionTime;
    /**
     * Starts empty and falls back to an empty string on any failure, so getAdvertisingId and the
     * gaid macro never return the null default of a field.
     */
    private String advertisingId = "";
    private long creationTime = TimeUtils.getCurrentTime();
    private RemoteConfig remoteConfig;
    private int defaultBrowserDialogShowCount;
    private long defaultBrowserPromptTime;

    public SessionManagerImpl(DBStorage db, Preferences preferences) {
        this.db = db;
        this.preferences = preferences;

        final String lastUpdateResult = preferences.getLastUpdateResult();
        if (!TextUtils.isEmpty(lastUpdateResult)) {
            Logger.info("Get remote config from preferences", "CONFIGS");
        }
        // A RemoteConfig is built even when no result was stored, so getRemoteConfig and
        // updateRemoteConfig always have an object to work with.
        this.remoteConfig = new RemoteConfig(lastUpdateResult);

        // With more than 14 stored sessions, drop the oldest ones and delete the cache files of their tabs
        final Observable<Boolean> clearSessionsAndTabs = this.db.getSessionCount()
                .filter(count -> count > 14)
                .flatMap(count -> this.db.removeOldestSessions(count - 14 + 4))
                .filter(sessionIds -> sessionIds != null)
                // The tab ids are read before the tabs are deleted, not in parallel with it
                .flatMap(sessionIds -> this.db.getTabIdsBySessionIds(sessionIds).flatMap(tabIds ->
                        this.db.deleteTabsBySessionIds(sessionIds).map(
                        removedCount -> {
                            // removeOldestSessions is asked for count - 14 + 4 sessions, so 20
                            // stored sessions lose the 10 oldest and keep 10; the ids read before
                            // deletion are passed on for the file cleanup.
                            Logger.debug("Trim tabs to limit, " + removedCount + " tabs removed from DB", "DB");
                            return tabIds;
                        })))
                .filter(tabIds -> tabIds != null)
                .flatMap(tabIds -> Observable.from(tabIds)
                        .map(tabId -> {
                            // Each tab id is stored as a string and parsed back to the long used
                            // to name its WebView file; the result is false when the file is
                            // absent or cannot be deleted.
                            final File file = FileUtils.getWebViewFile(Long.parseLong(tabId));
                            return file.exists() && file.delete();
                        }));
        // The subscription is not kept, so the cleanup runs to completion or error with nothing to
        // cancel it.
        clearSessionsAndTabs.subscribe(new SimpleSubscriber<Boolean>() {
            @Override
            public void onNext(Boolean status) {
                Logger.debug("Remove tab cache files status:" + status.toString(), "DB");
            }

            @Override
            public void onError(Throwable e) {
                Logger.error(new LogException("Try to remove cache files of tabs", e), "DB");
            }
        });

        // Builds the user data query string, signed with a CRC32 checksum
        Observable.fromCallable(this::fetchAdvertisingId)
                .flatMap(gaid -> Observable.create((Observable.OnSubscribe<Pair<String, String>>) subscriber -> {
                    // Pairs are emitted in a fixed order, which fixes the order of the joined
                    // query and therefore its checksum.
                    subscriber.onNext(new Pair<>("uid", gaid));
                    subscriber.onNext(new Pair<>("phone_model", Build.MODEL));
                    subscriber.onNext(new Pair<>("os_ver", Build.VERSION.RELEASE));
                    subscriber.onNext(new Pair<>("bv", "3.6.13"));
                    subscriber.onNext(new Pair<>("inst_time", String.valueOf(DeviceUtils.getInstallTime() / 1000L)));
                    subscriber.onNext(new Pair<>("elng", LocaleUtils.getEffectiveLanguage()));
                    subscriber.onNext(new Pair<>("ulng", this.preferences.getLanguage()));
                    // The installation id is generated once and saved, so later runs reuse it and
                    // the query stays stable for the device.
                    String insGuid = this.preferences.getUuidDevice();
                    if (TextUtils.isEmpty(insGuid)) {
                        insGuid = DeviceUtils.generateUuid();
                        this.preferences.setUuidDevice(insGuid);
                    }
                    subscriber.onNext(new Pair<>("ins_guid", insGuid));
                    subscriber.onCompleted();
                }))
                .map(pair -> pair.first + "=" + UrlUtils.urlEncode(pair.second))
                .toList()
                .map(params -> TextUtils.join("&", params))
                .map(query -> {
                    // The CRC32 covers the whole joined query in the platform default charset, and
                    // %08X renders it as eight upper case hex digits, zero padded.
                    final CRC32 crc = new CRC32();
                    crc.update(query.getBytes());
                    return query + "&c=" + String.format(Locale.US, "%08X", crc.getValue());
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(query -> {
                    // Assigned on the main thread; resolveMacro reads this value for the ud key
                    // and gets null until this has run.
                    userId = query;
                });
    }

    /**
     * Blocks while Google Play services is queried, which is why it is only called from the io
     * scheduler chain; any failure is logged and turned into an empty id rather than an error.
     */
    final String fetchAdvertisingId() throws Exception {
        try {
            final AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(App.getInstance());
            // A null result keeps whatever id the field already held.
            if (adInfo != null) {
                advertisingId = adInfo.getId();
            }
        } catch (GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException e) {
            Logger.warn("Error of getting gaId we have problem with GooglePlayServices", "SESSION");
            advertisingId = "";
        } catch (Exception e) {
            Logger.warn("Error of getting gaId", "SESSION");
            advertisingId = "";
        }
        return advertisingId;
    }

    @Override
    public final void setSessionTime(long time) {
        sessionTime = time;
    }

    @Override
    public final long getSessionTime() {
        return sessionTime;
    }

    @Override
    public final int getTotalPagesCount() {
        return preferences.getTotalPagesCount();
    }

    @Override
    public final int getTotalSessionsCount() {
        return preferences.getTotalSessionsCount();
    }

    @Override
    public final void incrementTotalPagesCount() {
        // Read, add one and write back through Preferences.
        preferences.setTotalPagesCount(preferences.getTotalPagesCount() + 1);
    }

    @Override
    public final String getAdvertisingId() {
        return advertisingId;
    }

    @Override
    public final Session getSession() {
        return session;
    }

    @Override
    public final RemoteConfig getRemoteConfig() {
        return remoteConfig;
    }

    @Override
    public final long getCreationTime() {
        return creationTime;
    }

    @Override
    public final void updateRemoteConfig(String json) {
        // Replaces only the inner parsed config, so holders of the object returned by
        // getRemoteConfig see the new values.
        remoteConfig.remoteConfig = BaseRemoteConfig.parseJson(json);
    }

    @Override
    public final int getLastSessionTabCount() {
        return lastSessionTabCount;
    }

    @Override
    public final boolean hasTabsInLastSession() {
        return lastSessionTabCount != 0;
    }

    @Override
    public final int getSelectedTab() {
        return selectedTab;
    }

    @Override
    public final void setSelectedTab(int value) {
        selectedTab = value;
    }

    @Override
    public final Observable<Boolean> observeSessionState() {
        // Emits false when a session already exists. Otherwise it drops the stored sessions that
        // have no tabs, records the previous session's tab count, stores a new session and emits
        // true.
        return Observable.just(session)
                .flatMap(current -> current != null ? Observable.just(false)
                        : db.removeOrphanSessions().flatMap(removed -> db.getCurrentSession()).doOnNext(lastSession -> {
                    // The previous session is read after orphan sessions are removed, so a session
                    // without tabs is never counted here.
                    lastSessionTabCount = (lastSession != null ? lastSession.tabs.size() : 0);
                    if (lastSessionTabCount > 0) {
                        Logger.debug("We have " + lastSession.tabs.size() + " tabs in last session id: " + lastSession.id, "SESSION");
                    } else {
                        Logger.debug("We don't have tabs in last session", "SESSION");
                    }
                }).flatMap(lastSession -> db.insertSession(new Session(TimeUtils.getCurrentTime()))
                        .doOnNext(created -> {
                            // Stored before the first emission reaches subscribers, so getSession
                            // is already set when true is observed.
                            session = created;
                        })
                        .doOnNext(created -> {
                            Logger.debug("New session created id: " + created.id, "SESSION");
                        }))
                        .map(created -> true))
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public final int getDefaultBrowserDialogShowCount() {
        return defaultBrowserDialogShowCount;
    }

    @Override
    public final void setDefaultBrowserDialogShowCount(int count) {
        defaultBrowserDialogShowCount = count;
    }

    @Override
    public final void setDefaultBrowserPromptTime(long time) {
        defaultBrowserPromptTime = time;
    }

    @Override
    public final boolean shouldRestoreSession() {
        // The stored lifetime is either one of two named setting values or a number of
        // milliseconds as text.
        final String lifetime = preferences.getSessionLifetime();
        final boolean validLifetime = isSessionLifetimeValid(lifetime);
        Logger.info(String.format("Session restore %s: settings set to \"%s\"",
                validLifetime ? "required" : "unnecessary",
                LoggerUtils.formatForLog(lifetime)), "SESSION");
        // Both conditions must hold; once loadLastSession has reset the tab count this returns
        // false whatever the setting.
        return hasTabsInLastSession() && validLifetime;
    }

    /**
     * The "until application dies" value always yields false and "never expires" always true; any
     * other value is compared with the time since the app last closed.
     */
    private boolean isSessionLifetimeValid(String lifetime) {
        final long lastAppCloseTime = preferences.getAppCloseTime();
        if (TextUtils.equals(lifetime,
                App.getInstance().getString(R.string.session_lifetime_until_application_dies_value))) {
            return false;
        } else if (TextUtils.equals(lifetime,
                App.getInstance().getString(R.string.session_lifetime_never_expires_value))) {
            return true;
        } else if (lastAppCloseTime != 0){
            long dt = System.currentTimeMillis() - lastAppCloseTime;
            try {
                // With lifetime "3600000" and the app closed ten minutes ago, dt is 600000, which
                // is below the limit, so the result is true; a value that does not parse is logged
                // and yields false.
                return dt < Integer.parseInt(lifetime);
            } catch (Exception e) {
                Logger.error(new LogException("sessionLifetime=" + lifetime, e));
            }
        }
        return false;
    }

    @Override
    public final Observable<Session> loadLastSession() {
        // Needs the session created by observeSessionState; when the database returns a previous
        // session it replaces the current one.
        return db.mergeSession(session.id)
                .map(previous -> {
                    if (previous != null) {
                        Logger.debug("Current session is merged with previous, id: " + previous.id + ", tab count:" + previous.tabs.size(), "SESSION");
                        session = previous;
                    }
                    // Reset whether or not a merge happened, so the previous run's tabs are only
                    // offered once.
                    lastSessionTabCount = 0;
                    return session;
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public final String getAffiliateId() {
        // Computed on the first call and saved, so the id keeps the week of the affiliate base
        // time.
        String affiliateId = preferences.getAflt();
        if (TextUtils.isEmpty(affiliateId)) {
            final Calendar cl = new GregorianCalendar();
            final long fltTime = TimeUtils.getAffiliateBaseTime(preferences);
            final Date date = new Date(fltTime);
            // Days since Monday of the current week
            final int dayNr = (date.getDay() + 6) % 7;
            // Moves to the Thursday of the current week, whose year is the year of the ISO week
            date.setDate(date.getDate() - dayNr + 3);
            cl.setTime(date);
            // Keeps the last two digits of the ISO week year of that Thursday, which can differ
            // from the calendar year near its turn.
            final String year = String.valueOf(cl.get(Calendar.YEAR) % 100);
            final long date2time = date.getTime();
            // Moves to the first Thursday of the year
            date.setMonth(0);
            date.setDate(1);
            // When January 1 falls on a Monday, getDay is 1 and the date becomes (4 - 1 + 7) % 7 +
            // 1 = 4, the first Thursday.
            if (date.getDay() != 4) {
                date.setMonth(0);
                date.setDate((4 - date.getDay() + 7) % 7 + 1);
            }

            // Week number, 604800000 is the number of milliseconds in one week. Rounded, as a
            // daylight saving change between the two Thursdays leaves the difference an hour off.
            final int week = (int) Math.round((date2time - date.getTime()) / 604800000d) + 1;
            // Single digit weeks are zero padded, so week 3 becomes "03".
            final String weekString = (week < 10 ? "0" : "") + week;

            final List<String> aflt = new ArrayList<>();
            aflt.add(App.getInstance().getString(R.string.project_name));
            aflt.add("org");
            aflt.add(year);
            aflt.add(weekString);

            // The result has the form project name, "org", year and week joined by underscores.
            affiliateId = TextUtils.join("_", aflt);
            preferences.setAflt(affiliateId);
        }
        return affiliateId;
    }

    @Override
    public final String resolveMacro(String key) {
        // Keys are matched case insensitively, so "GAID" and "gaid" resolve the same.
        switch (key.toLowerCase()) {
            case "ud":
                return UrlUtils.urlEncode(userId);
            case "brw_code":
                return UrlUtils.urlEncode(App.getInstance().getString(R.string.app_name)
                        .replace(" ", "_")
                        .toLowerCase());
            case "lang":
                return UrlUtils.urlEncode(Locale.getDefault().getLanguage());
            case "gaid":
                // Returned without URL encoding, unlike the ud, brw_code and lang values.
                return advertisingId;
            case "device_model":
                return Build.MODEL;
            case "os_ver":
                return String.valueOf(Build.VERSION.SDK_INT);
            case "pkg_id":
                return App.getInstance().getPackageName();
            case "aflt":
                return getAffiliateId();
        }
        if (key.toLowerCase().startsWith("referrer.")) {
            final String referrer = preferences.getReferrer();
            if (!TextUtils.isEmpty(referrer)) {
                // Only the prefix is removed, and the rest keeps its original case when used as
                // the parameter name.
                key = key.substring("referrer.".length());
                // A stored encode mode chooses a chain of decodings; without one, a single URL
                // decode is applied.
                final String encodeMode = preferences.getReferrerEncodeMode();
                String escapedReferrer;
                if (!TextUtils.isEmpty(encodeMode)) {
                    escapedReferrer = StringUtils.decodeChain(referrer, encodeMode);
                } else {
                    escapedReferrer = URLDecoder.decode(referrer);
                }
                // The referrer is either a full URL or a bare query string
                String value;
                if (UrlUtils.isValidWebUrl(escapedReferrer)) {
                    value = UrlUtils.getQueryParam(escapedReferrer, key);
                } else {
                    value = StringUtils.extractParamValue(escapedReferrer, "&", key);
                }
                if (!TextUtils.isEmpty(value)) {
                    return value;
                }
            }
        }
        // Unknown keys, an empty stored referrer and a missing or empty parameter all end here
        // with null.
        return null;
    }
}
