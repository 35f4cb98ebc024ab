/*
 * Fetches the remote configuration on a schedule and applies it to the app, and decides when to
 * show an update prompt. updateRemoteConfig builds the config URL from a decrypted string resource
 * and encrypted report parameters, downloads the config on an IO thread, then on the main thread
 * stores it and passes it to the session, search, scheme, analytics and logging components. The
 * configSubscription field keeps a second download from starting while one is running. The refresh
 * interval and the update-prompt rules both read values from the config currently held by
 * sessionManager.
 */
package com.web.browser.managers;

import android.net.Uri;
import android.text.TextUtils;

import com.web.browser.App;
import com.web.browser.db.DBStorage;
import com.web.browser.network.ApiService;
import com.web.browser.network.models.RemoteConfig;
import com.web.browser.network.models.TopSiteItem;
import com.web.browser.network.models.TopSitesConfig;
import com.web.browser.utils.AnalyticsEventKey;
import com.web.browser.utils.AnalyticsEventValue;
import com.web.browser.utils.DeviceUtils;
import com.web.browser.utils.SecureUtils;
import com.web.browser.utils.SimpleSubscriber;
import com.web.browser.utils.TimeUtils;

import iron.web.jalepano.browser.R;

import java.net.UnknownHostException;
import java.text.ParseException;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import okhttp3.HttpUrl;

import retrofit2.adapter.rxjava.HttpException;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class UpdateTaskManagerBaseImpl implements UpdateTaskManager {
    @Inject
    protected LogsHolder logsHolder;
    @Inject
    protected Preferences preferences;
    @Inject
    protected ApiService apiService;
    @Inject
    protected SessionManager sessionManager;
    @Inject
    protected SearchManager searchManager;
    @Inject
    protected Analytics analytics;
    @Inject
    protected ReportManager reportManager;
    @Inject
    protected DBStorage dbStorage;
    @Inject
    protected SchemeManager schemeManager;
    protected Subscription configSubscription;

    /**
     * Dependencies are injected first because the log statement below already reads preferences
     * and sessionManager. With no stored update time, the planned time is counted from now instead
     * of from zero.
     */
    public UpdateTaskManagerBaseImpl() {
        injectDependencies();

        long lastConfigUpdate = preferences.getLastUpdateTime();
        Logger.debug("Last remoteConfig update was at:" + (lastConfigUpdate == 0 ? "" : TimeUtils.formatTime(lastConfigUpdate))
                        + ", next update planned at:"
                        + TimeUtils.formatTime(calculateNextUpdateTime(lastConfigUpdate == 0 ? System.currentTimeMillis() : lastConfigUpdate))
        );
    }

    /**
     * Subclasses can override this to supply their own injection.
     */
    protected void injectDependencies() {
        App.getInstance().appComponent.inject(this);
    }

    @Override
    public final void updateRemoteConfig() {
        // The early returns below skip the load when the interval has not yet passed, and also
        // when an earlier subscription is still active.
        long lastConfigUpdate = preferences.getLastUpdateTime();
        long nextUpdateTime = calculateNextUpdateTime(lastConfigUpdate);

        if (TimeUtils.getCurrentTime() >= nextUpdateTime)
        {
            //already in progress we should not go anymore
            if (configSubscription != null && !configSubscription.isUnsubscribed()) {
                Logger.info("Loading of config is already run", "CONFIGS");
                return;
            }
        }
        else
        {
            return;
        }

        Logger.info("Loading remote config", "CONFIGS");

        // The first item is delayed by one second and dropped when there is no network, so nothing
        // is fetched offline. The URL keeps the scheme, host and path of the decrypted resource
        // and adds the package name, fixed version markers, the affiliate id and the encrypted
        // report parameters.
        final Observable<String> configOnlyObservable = Observable.just(1000L)
                .delay(1000L, TimeUnit.MILLISECONDS)
                //check if internet connection available
                .filter(o -> DeviceUtils.isNetworkConnectedOrConnecting())
                .flatMap(o ->
                        Observable.just(App.getInstance().getString(R.string.config_url))
                                .map(urlFormat -> SecureUtils.decrypt(urlFormat))
                                .map(url -> Uri.parse(url))
                                .flatMap(uri ->
                                        reportManager.sendReport(null)
                                                .map(params -> SecureUtils.encryptParams(params))
                                                .map(params -> new HttpUrl.Builder().scheme(uri.getScheme())
                                                        .host(uri.getHost())
                                                        .encodedPath(uri.getEncodedPath())
                                                        .addQueryParameter("pkg", App.getInstance().getPackageName())
                                                        .addQueryParameter("v", "3.6.13")
                                                        .addQueryParameter("pv", "1")
                                                        .addQueryParameter("params", params)
                                                        .addQueryParameter("aflt", sessionManager.getAffiliateId())
                                                        .build()
                                                        .toString()
                                                )
                                )
                )
                .doOnNext(url -> {
                    long previousUpdateTime = preferences.getLastUpdateTime();
                    String lastUpdate = previousUpdateTime == 0 ? "" : TimeUtils.formatTime(previousUpdateTime);
                    if (!TextUtils.isEmpty(lastUpdate)) {
                        Logger.info("Last remoteConfig update was at: " + lastUpdate + ",going to retrieve an update now", "CONFIGS");
                    }
                    Logger.debug("Update url for RemoteConfig is " + url, "CONFIGS");
                })
                .flatMap(url -> apiService.fetchUPConfiguration(url,
                        headers -> {
                            if (!preferences.hasServerTime()) {
                                String srcDate = headers.get("Date");
                                try {
                                    long serverTime = TimeUtils.parseTime(srcDate);
                                    preferences.setServerTime(serverTime);
                                } catch (ParseException e) {
                                    Logger.error(new LogException("Error parsing time of server srcDate: " + srcDate, e));
                                }
                            }
                        })
                        .subscribeOn(Schedulers.io())
                );


        // retry(3) resubscribes to the whole chain after an error, so up to four attempts are
        // made. Each attempt repeats the delay, the network check, the report and the fetch.
        // Results are handed to the main thread, so the subscriber below runs there.
        final Observable<String> configObservable = configOnlyObservable.retry(3L)
                .filter(config -> config != null)
                .observeOn(AndroidSchedulers.mainThread());

        configSubscription = configObservable.subscribe(new SimpleSubscriber<String>() {
                    @Override
                    public void onNext(String configBody) {
                        // Clearing the field right away lets a later call start a new load without
                        // waiting for the stream to finish.
                        configSubscription = null;
                        Logger.debug("remoteConfig download complete", "CONFIGS");

                        // A stored percent of zero or less means none has been drawn yet. The draw
                        // happens once, and the same value is then reused across config loads.
                        int devicePercent = preferences.getRandomDevicePercent();
                        if (devicePercent <= 0) {
                            devicePercent = new Random().nextInt(99) + 1; // 1..99
                            preferences.setRandomDevicePercent(devicePercent);
                        }

                        // The top sites version must be seeded from the config still held by the
                        // session, before updateRemoteConfig below replaces it. Otherwise the new
                        // config's version would be compared with itself and no download would
                        // start.
                        if (!preferences.hasTopSitesVersion()) {
                            preferences.setTopSitesVersion(sessionManager.getRemoteConfig().getInteger("homepage/topSitesVersion"));
                        }
                        // This is the version that was stored before the new config was applied.
                        // It is compared after the update below to decide whether the top sites
                        // must be downloaded again.
                        int topSitesVersion = preferences.getTopSitesVersion();

                        // The raw body is stored encrypted together with the time of the load.
                        // calculateNextUpdateTime uses that time to plan the next refresh.
                        preferences.setLastUpdateTime(TimeUtils.getCurrentTime());
                        preferences.setLastUpdateResult(SecureUtils.encrypt(configBody));
                        preferences.setRemoteConfigSuccessUpdateCount(preferences.getRemoteConfigSuccessUpdateCount() + 1);
                        sessionManager.updateRemoteConfig(configBody);
                        analytics.reloadReactionLevel();
                        analytics.logEvent(AnalyticsEventKey.MISC, AnalyticsEventValue.REMOTE_CONFIG_LOADED);

                        // Referrer processing runs after sessionManager holds the new config.
                        TrackingManager.processReferrer(preferences, sessionManager, analytics, apiService);

                        // Logs are collected into logsHolder only when the new config allows
                        // problem reports. Otherwise the holder is released.
                        if (sessionManager.getRemoteConfig().getBoolean("settings/allowReportProblem", false))
                            Logger.setHolder(logsHolder);
                        else
                            Logger.release();

                        //init searchEngine and update
                        searchManager.updateFromConfig(sessionManager.getRemoteConfig());
                        schemeManager.updateFromConfig(sessionManager.getRemoteConfig());

                        resetPromptCount(sessionManager.getRemoteConfig());

                        // Example: the stored version is 4 and the new config says 5. The file is
                        // downloaded, decrypted and saved. A missing or empty topSitesUrl skips
                        // the download, and the stored version stays as it was.
                        if (sessionManager.getRemoteConfig().getInteger("homepage/topSitesVersion") > topSitesVersion) {
                            String topSitesUrl = sessionManager.getRemoteConfig().getString("homepage/topSitesUrl", "");

                            if (!TextUtils.isEmpty(topSitesUrl)) {
                                Observable<List<TopSiteItem>> topSitesSub = DownloadFileManager.downloadFile(topSitesUrl, apiService)
                                        .map(bytes -> SecureUtils.decryptBytes(bytes))
                                        .filter(data -> !TextUtils.isEmpty(data))
                                        .flatMap(data -> dbStorage.saveTopSites(new TopSitesConfig(data).getTopSites()));

                                SimpleSubscriber<List<TopSiteItem>> subscriber = new SimpleSubscriber<List<TopSiteItem>>() {
                                    @Override
                                    public void onNext(List<TopSiteItem> sites) {
                                        super.onNext(sites);
                                        Logger.info("New top sites are saved, size:" + sites.size(), "CONFIGS");
                                        // The version is raised only after the sites are saved.
                                        // After a failed download the old version remains, so the
                                        // next config load tries again.
                                        preferences.setTopSitesVersion(sessionManager.getRemoteConfig().getInteger("homepage/topSitesVersion"));
                                    }

                                    @Override
                                    public void onError(Throwable error) {
                                        super.onError(error);
                                        Logger.error(new LogException("error in download top sites", error), "CONFIGS");
                                    }
                                };

                                topSitesSub.subscribe(subscriber);
                            }
                        }

                        int abRatio = sessionManager.getRemoteConfig().getInteger("settings/searchABRatio");
                        Logger.debug("Random number of device is: " + preferences.getRandomDevicePercent() + " searchABratio: " + abRatio, "SEARCH");
                    }

                    @Override
                    public void onError(Throwable error) {
                        // HTTP status errors and unknown-host errors are logged as warnings. Any
                        // other error is logged as an error. Every failure also clears the
                        // subscription and increments the failure counter.
                        if (error instanceof HttpException) {
                            HttpException e1 = (HttpException) error;
                            Logger.warn("Failure getting Remote config httpErrorCode:" + e1.code() + " message:" + e1.message(), "CONFIGS");
                        } else if (error instanceof UnknownHostException) {
                            Logger.warn(error, "Failure getting Remote config Connection problem", "CONFIGS");
                        } else {
                            Logger.error(new LogException("Failure getting Remote config", error), "CONFIGS");
                        }

                        configSubscription = null;

                        preferences.setRemoteConfigFailUpdateCount(preferences.getRemoteConfigFailUpdateCount() + 1);
                        analytics.logEvent(AnalyticsEventKey.MISC, AnalyticsEventValue.REMOTE_CONFIG_FAILED);
                    }
                });
    }

    /**
     * The interval comes from the current config, in hours. A value of 0, or one above 168 (a
     * week), falls back to 24. Example: a last update at 10:00 with an interval of 6 gives 16:00.
     * An interval of 200 gives 10:00 on the next day.
     */
    private long calculateNextUpdateTime(long lastUpdateTime) {
        int interval = sessionManager.getRemoteConfig().getInteger("settings/configUpdateInterval");     //number of hours
        if (interval == 0 || interval > 7 * 24) {
            interval = 24;
        }
        return lastUpdateTime + TimeUtils.hoursToMillis(interval);
    }

    protected void resetPromptCount(RemoteConfig config) {
        // This runs on each config load when the config's latestVerCode is above 306013. A counter
        // that has reached 3 is reset to 0, so isUpdateRequired treats it as empty and can prompt
        // again.
        if (config.getInteger("app/latestVerCode") > 306013) {
            final int lastUpdateDialogCounter = preferences.getLastUpdateDialogCounter();

            //A newer version is available: reset the prompt counter once it reached the maximum
            if (lastUpdateDialogCounter >= 3) {
                preferences.setLastUpdateDialogCounter(0);
            }
        }
    }

    @Override
    public final boolean isUpdateRequired() {
        // This returns false whenever latestVerCode is not above the constant 306013.
        int newVersionCode = sessionManager.getRemoteConfig().getInteger("app/latestVerCode");
        if (newVersionCode > 306013) {
            final int lastUpdateDialogCounter = preferences.getLastUpdateDialogCounter();
            final long lastUpdateDialogTime = preferences.getLastUpdateDialogTime();
            final long now = TimeUtils.getCurrentTime();

            //prompt again a day after the first prompt or a week after the last one
            boolean isCounterEmpty = lastUpdateDialogCounter == 0;
            // The day rule applies only after exactly one prompt. The week rule applies at any
            // counter value.
            boolean dayAfterFirstPrompt = lastUpdateDialogCounter == 1 && now > lastUpdateDialogTime + TimeUnit.DAYS.toMillis(1);
            boolean weekAfterPrompt = now > lastUpdateDialogTime + TimeUnit.DAYS.toMillis(7);
            // Each flag is true when 306013 is at or above the configured threshold. That is the
            // case for updateFromVer and for mandatoryFromVer alike.
            boolean reachedUpdateFrom = 306013 >= sessionManager.getRemoteConfig().getInteger("app/updateFromVer");
            boolean isMandatory = 306013 >= sessionManager.getRemoteConfig().getInteger("app/mandatoryFromVer");

            // Because && binds tighter than ||, a mandatory update prompts on every call, whatever
            // the counter or timing. Otherwise updateFromVer must be reached and one of the three
            // timing rules must hold. Example: the counter is 1, the last prompt was 30 hours ago
            // and updateFromVer is 306000, so the result is true and the counter becomes 2.
            if (isMandatory || reachedUpdateFrom && ((isCounterEmpty || dayAfterFirstPrompt || weekAfterPrompt))) {
                preferences.setLastUpdateDialogTime(now);
                // The counter stops at 3. From there only the week rule, or a mandatory update,
                // brings another prompt until resetPromptCount clears it.
                if (lastUpdateDialogCounter < 3) {
                    preferences.setLastUpdateDialogCounter(lastUpdateDialogCounter + 1);
                }
                return true;
            }
        }

        return false;
    }
}
