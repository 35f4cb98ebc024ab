/*
 * Matches the stored install referrer against tracking rules read from remote config and reports
 * the install through a postback URL. processReferrer is the only entry point. It acts only while
 * no report is marked sent and both the referrer and the last update result are present. It then
 * builds one Rx chain that picks a rule, stores its id, encoding and any aflt change, logs an
 * analytics event once, and sends the postback. Preferences keep all progress across runs, attempt
 * count included, while one shared instance holds the running subscription so overlapping calls
 * are skipped.
 */
package com.web.browser.managers;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.web.browser.App;
import com.web.browser.network.ApiService;
import com.web.browser.network.models.TrackingRuleItem;
import com.web.browser.utils.AnalyticsEventKey;
import com.web.browser.utils.AnalyticsEventValue;
import com.web.browser.utils.DeviceUtils;
import com.web.browser.utils.SimpleSubscriber;
import com.web.browser.utils.StringUtils;

import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class TrackingManager {
    /**
     * Set only by the first getInstance call; the postback step reads them through the instance.
     */
    Preferences preferences;
    SessionManager sessionManager;
    ApiService apiService;

    private static TrackingManager instance;
    /**
     * Set when a run is subscribed and cleared on its first result or error. A run that ends with
     * no result stays here, but RxJava's subscribe wrapper unsubscribes it on completion, so the
     * in-progress check still lets the next call through.
     */
    private Subscription subscription;

    private TrackingManager(Preferences preferences, SessionManager sessionManager, ApiService apiService) {
        this.preferences = preferences;
        this.sessionManager = sessionManager;
        this.apiService = apiService;
    }

    /**
     * Arguments after the first call are ignored, because the existing instance is returned
     * unchanged.
     */
    private static TrackingManager getInstance(Preferences preferences, SessionManager sessionManager, ApiService apiService) {
        synchronized (TrackingManager.class) {
            if (instance == null) {
                instance = new TrackingManager(preferences, sessionManager, apiService);
            }
            return instance;
        }
    }

    /**
     * Synchronized so two callers cannot both pass the in-progress check before the subscription
     * is stored; the callbacks that clear it run on the main thread outside this lock.
     */
    public static synchronized void processReferrer(final Preferences preferences, final SessionManager sessionManager, final Analytics analytics, final ApiService apiService) {
        final String referrer = preferences.getReferrer();

        // Once any outcome below calls setInstallReportSent, later calls do nothing.
        if (!preferences.isInstallReportSent()
                && !TextUtils.isEmpty(referrer)
                && !TextUtils.isEmpty(preferences.getLastUpdateResult())) {

            final TrackingManager trackingManager = getInstance(preferences, sessionManager, apiService);

            // A run that is still in progress is not started again
            if (trackingManager.subscription != null && !trackingManager.subscription.isUnsubscribed()) {
                return;
            }

            Logger.info("Processing referrer: " + referrer, "TRACKING");

            // The rule count is read right away on the calling thread; the rest runs on an io
            // thread once subscribed, and results come back on the main thread.
            Observable<Boolean> referrerObservable = Observable.just(sessionManager.getRemoteConfig().getInt("tracking/rules"))
                    .flatMap(trackingManager::getList)
                    .flatMap(rules -> {
                        // Get the first TrackingRule from list that matches the referrer
                        return Observable.from(rules)
                                .filter((TrackingRuleItem trackingRuleItem) -> StringUtils.decodeChain(referrer, trackingRuleItem.encoding).toLowerCase()
                                        .contains(trackingRuleItem.referrerToken.toLowerCase()))
                                .toList()
                                .map(matches -> !matches.isEmpty() ? matches.get(0) : null)
                                // If not found - get the first rule marked with $DEFAULT$
                                .flatMap((TrackingRuleItem trackingRuleItem) -> {
                                    Observable<TrackingRuleItem> observable;
                                    // Both the decoded referrer and the token are lowercased and
                                    // tested for containment, so a rule with an empty token
                                    // matches any referrer; the first match in config order wins,
                                    // and only a directly matched rule can trigger the prompt.
                                    if (trackingRuleItem != null) {
                                        // Ask to show the set-default-browser prompt
                                        if (TextUtils.equals("supersonic", trackingRuleItem.id) && !preferences.hasShowSetDefaultBrowser()) {
                                            // The show count is reset before the broadcast, and
                                            // the flag set next keeps the prompt from being
                                            // requested again.
                                            sessionManager.setDefaultBrowserDialogShowCount(0);
                                            preferences.setShowSetDefaultBrowser(true);
                                            Intent intent = new Intent("show_set_default_browser");
                                            LocalBroadcastManager.getInstance(App.getInstance()).sendBroadcast(intent);
                                        }
                                        observable = Observable.just(trackingRuleItem);
                                    } else {
                                        // Fallback takes the first rule whose token is exactly
                                        // $DEFAULT$, compared case-sensitively; with none, null
                                        // flows on to the filter below.
                                        observable = Observable.from(rules)
                                                .filter((TrackingRuleItem rule) -> rule.referrerToken.equals("$DEFAULT$"))
                                                .toList()
                                                .map(defaultRules -> {
                                                    if (!defaultRules.isEmpty()) {
                                                        return defaultRules.get(0);
                                                    }
                                                    return null;
                                                });
                                    }
                                    return observable;
                                });
                    })
                    .filter((TrackingRuleItem trackingRuleItem) -> {
                        // If not found - mark the report as done and stop here
                        // If found - save the rule encoding in preferences
                        if (trackingRuleItem == null) {
                            // Without a rule nothing can be reported, so the run ends for good and
                            // emits no result.
                            preferences.setInstallReportSent();
                            return false;
                        }
                        if (!TextUtils.isEmpty(trackingRuleItem.encoding)) {
                            preferences.setReferrerEncodeMode(trackingRuleItem.encoding);
                        }
                        return true;
                    })
                    .doOnNext((TrackingRuleItem trackingRuleItem) -> preferences.setTrackingId(trackingRuleItem.id))
                    .doOnNext((TrackingRuleItem trackingRuleItem) -> {
                        // If current rule supplies aflt - recreate aflt
                        if (!TextUtils.isEmpty(trackingRuleItem.afltKey) &&
                                preferences.isAfltChangedByReferrer()) {
                            // Replaces the _org_ segment of the affiliate id with the rule's key,
                            // e.g. abc_org_1 with afltKey x becomes abc_x_1; an id without _org_
                            // is stored unchanged.
                            String newAflt = sessionManager.getAffiliateId().replace("_org_", "_" + trackingRuleItem.afltKey + "_");
                            preferences.setAflt(newAflt);
                            preferences.resetAfltChangedByReferrer();
                            Logger.info("Aflt was changed according to Tracking rule to: " + newAflt, "TRACKING");
                        }
                    })
                    .doOnNext(rule -> {
                        // send Analytics if not sent
                        if (!preferences.isInstallReferrerAnalytics()) {
                            // The flag below is set even when the key is missing, so the install
                            // event is attempted only once.
                            if (!TextUtils.isEmpty(rule.analyticsKey)) {
                                analytics.logEventWithSuffix(AnalyticsEventKey.INSTALL, AnalyticsEventValue.REFERRER_, rule.analyticsKey);
                            } else {
                                Logger.warn("There is not AnalyticsKey for current rule", "TRACKING");
                            }
                            preferences.setInstallReferrerAnalytics();
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .flatMap((TrackingRuleItem trackingRuleItem) -> {
                        // Send the postback url while attempts are left
                        Observable<Boolean> result;
                        // With no postback URL, or 10 attempts already stored, the report is
                        // marked sent and true is emitted with no request; a count of 10 left by
                        // earlier errors ends here.
                        if (!TextUtils.isEmpty(trackingRuleItem.postBackUrl)
                                && preferences.getInstallReportCount() < 10) {
                            // With no network the filter drops the URL, so the run completes with
                            // no result, nothing is marked, and a later call tries again.
                            result = Observable.just(trackingRuleItem.postBackUrl)
                                    .filter((String url) -> DeviceUtils.isNetworkConnectedOrConnecting())
                                    // replace placeholders with real values
                                    .map(url -> StringUtils.replacePlaceholders(
                                            url,
                                            trackingManager.sessionManager::resolveMacro))
                                    .doOnNext(url -> {
                                        Logger.info("Final tracking url: " + url, "TRACKING");
                                    })
                                    // send request, retry up to 2 times
                                    .flatMap(trackingManager.apiService::reportInstall)
                                    .retry(2)
                                    .map(response -> {
                                        // retry resubscribes from the URL after an error, so one
                                        // run makes at most three requests; only a code of exactly
                                        // 200 is success, and any other code takes the failure
                                        // branch.
                                        boolean isSuccess = response.code() == 200;
                                        if (isSuccess) {
                                            Logger.debug("Succeed sending tracking postback on attempt: " + (trackingManager.preferences.getInstallReportCount() + 1) + "/10", "TRACKING");
                                            trackingManager.preferences.setInstallReportSent();
                                        } else {
                                            // Attempts persist across runs; e.g. a stored count of
                                            // 9 gives attempt 10, which marks the report sent and
                                            // stops further runs.
                                            int attempt = trackingManager.preferences.getInstallReportCount() + 1;
                                            Logger.warn("Failed sending tracking postback on attempt: " + attempt + "/10, httpCode: " + response.code(), "TRACKING");
                                            trackingManager.preferences.setInstallReportCount(attempt);

                                            // On failure - save attempts count to try again later
                                            // If exceeds max number of attempts, set flag that we send postback
                                            if (attempt >= 10) {
                                                Logger.error(new LogException("Sending tracking postback failed on all attempts, aborting further retries"), "TRACKING");
                                                trackingManager.preferences.setInstallReportSent();
                                            }
                                        }
                                        return isSuccess;
                                    });
                        } else {
                            preferences.setInstallReportSent();
                            result = Observable.just(true);
                        }
                        return result;
                    })
                    .observeOn(AndroidSchedulers.mainThread());

            trackingManager.subscription = referrerObservable.subscribe(new SimpleSubscriber<Boolean>() {
                @Override
                public void onError(Throwable throwable) {
                    trackingManager.subscription = null;
                    // An error that outlasts the retries also uses an attempt but does not mark
                    // the report sent even at 10; the next call then reaches the limit check and
                    // marks it there.
                    preferences.setInstallReportCount(preferences.getInstallReportCount() + 1);
                    Logger.warn(throwable, "Fail to report install referrer", "TRACKING");
                }

                @Override
                public void onNext(Boolean success) {
                    // Receives true, false, or true with no request made; in each case the run is
                    // over, so the field is cleared.
                    trackingManager.subscription = null;
                    Logger.debug("Install referrer sending is success", "TRACKING");
                }
            });
        }
    }

    /**
     * Reads rules at indices 0 to rulesCount - 1; missing keys become empty strings, and a count
     * of 0, or -1 for a config without tracking/rules, yields an empty list.
     */
    private Observable<List<TrackingRuleItem>> getList(int rulesCount) {
        // Convert Remote config to rules
        return Observable.range(0, Math.max(rulesCount, 0))
                .map(i -> new TrackingRuleItem(
                        sessionManager.getRemoteConfig().getString(String.format("tracking/rules/%s/id", i), ""),
                        sessionManager.getRemoteConfig().getString(String.format("tracking/rules/%s/encoding", i), ""),
                        sessionManager.getRemoteConfig().getString(String.format("tracking/rules/%s/referrerToken", i), ""),
                        sessionManager.getRemoteConfig().getString(String.format("tracking/rules/%s/postBackUrl", i), ""),
                        sessionManager.getRemoteConfig().getString(String.format("tracking/rules/%s/analyticsKey", i), ""),
                        sessionManager.getRemoteConfig().getString(String.format("tracking/rules/%s/afltKey", i), "")))
                .toList();
    }
}
