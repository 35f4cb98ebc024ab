package com.web.browser.utils;

import android.content.Intent;
import android.os.Build;

import com.web.browser.managers.Analytics;
import com.web.browser.managers.Preferences;
import com.web.browser.managers.SessionManager;

import static com.web.browser.utils.AnalyticsEventKey.DEF_BRW;
import static com.web.browser.utils.AnalyticsEventKey.INSTALL;
import static com.web.browser.utils.AnalyticsEventValue.DEF_BRW_SET_DISMISSED_;
import static com.web.browser.utils.AnalyticsEventValue.DEF_BRW_SET_OTHER_ALWAYS_;
import static com.web.browser.utils.AnalyticsEventValue.DEF_BRW_SET_OURS_ALWAYS_;
import static com.web.browser.utils.AnalyticsEventValue.DEF_BRW_SET_OURS_ONCE_;
import static com.web.browser.utils.AnalyticsEventValue.INSTALL_FRESH;
import static com.web.browser.utils.AnalyticsEventValue.UPDATE_V;

/**
 * Static helpers only. All state lives in the passed Preferences and Analytics.
 */
public class AnalyticsUtils {

    /**
     * Track what we consider a proper "default browser" for the given WebProtocol.
     * <ul>
     * <li> When the app was opened with intent data, we track whether it is the default browser
     * for the associated WebProtocol or was chosen just once. </li>
     * <li> When the user has default browser for the given WebProtocol, we track whether it is
     * this app or another one. </li>
     * <li> When the user has no default browser for the given WebProtocol, we track the dismissing. </li>
     * </ul>
     * On Android M and up, the opposite WebProtocol is tracked as well when this app is its default browser.
     */
    public static void trackDefaultBrowser(DefWebProtocolType defaultType, Analytics analytics, Intent intent, SessionManager sessionManager) {
        // The requested protocol is always tracked. The opposite one is tracked only on API 23 and
        // up, and only when this app is its default.
        trackDefaultBrowserFor(defaultType, analytics, intent, sessionManager);

        // HTTP maps to HTTPS. Any other value, HTTPS included, maps to HTTP.
        DefWebProtocolType opposite = defaultType == DefWebProtocolType.HTTP ? DefWebProtocolType.HTTPS : DefWebProtocolType.HTTP;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && DefaultBrowserHelper.isAppDefaultBrowser(opposite)) {
            trackDefaultBrowserFor(opposite, analytics, intent, sessionManager);
        }
    }

    /**
     * Sends exactly one DEF_BRW event, with the lower-cased protocol name ("http" or "https") as
     * its extra.
     */
    private static void trackDefaultBrowserFor(DefWebProtocolType protocol, Analytics analytics, Intent intent, SessionManager sessionManager) {

        // Counts as opened by link only for an external intent that carries data. Otherwise the
        // current system default is reported.
        if (intent != null && intent.getData() != null && IntentUtils.isExternalIntent(intent, sessionManager)) {

            // the app was opened with the intent data
            if (DefaultBrowserHelper.isAppDefaultBrowser(protocol)) {
                analytics.logEventWithSuffix(DEF_BRW, DEF_BRW_SET_OURS_ALWAYS_, protocol.name().toLowerCase());
            } else {
                // not the default for that protocol, so it is logged as "just once" opening
                analytics.logEventWithSuffix(DEF_BRW, DEF_BRW_SET_OURS_ONCE_, protocol.name().toLowerCase());
            }

        } else {

            // With no default set for the protocol, the event is recorded as dismissed.
            boolean defaultBrowserWasSet = DefaultBrowserHelper.hasDefaultBrowser(protocol);
            if (defaultBrowserWasSet) {
                boolean isOurs = DefaultBrowserHelper.isAppDefaultBrowser(protocol);
                if (isOurs) {
                    analytics.logEventWithSuffix(DEF_BRW, DEF_BRW_SET_OURS_ALWAYS_, protocol.name().toLowerCase());
                } else {
                    analytics.logEventWithSuffix(DEF_BRW, DEF_BRW_SET_OTHER_ALWAYS_, protocol.name().toLowerCase());
                }
            } else {
                analytics.logEventWithSuffix(DEF_BRW, DEF_BRW_SET_DISMISSED_, protocol.name().toLowerCase());
            }

        }
    }

    /**
     * Tracks an install or update at most once per version string. Later calls with the same
     * stored version only ensure the first launch time exists.
     */
    public static void trackVersion(Preferences preferences, Analytics analytics) {

        // set the first launch time if necessary
        if (!preferences.hasFirstLaunchTime()) {
            // Written once. Later launches keep the first value.
            preferences.setFirstLaunchTime(TimeUtils.getCurrentTime());
        }

        // track the versions
        final String trackableVersion = "3.6.13";
        // Null means no version has been tracked yet.
        String lastVersion = preferences.getLastTrackedVersion();

        if (!trackableVersion.equalsIgnoreCase(lastVersion)) {
            // installation of any new version, which can be update or any downgrade, but not reinstall

            if (preferences.hasInstallationDate() && lastVersion == null) {
                // update from pre v3 version
                analytics.logEventWithSuffix(INSTALL, UPDATE_V, "2.x");
            } else {
                if (lastVersion == null) {
                    // fresh install
                    analytics.logEvent(INSTALL, INSTALL_FRESH);
                } else {
                    // not a fresh install, so check the major versions and track update if they are different

                    boolean versionsDifferInNumber = true;

                    // If either string lacks a dot, the versions count as different and an update
                    // is always tracked.
                    if (lastVersion.contains(".") && trackableVersion.contains(".")) {
                        // consider only the MAJOR_SIGNIFICANT version part, we don't care much about anything
                        // below this level
                        String lastMajorVersion = lastVersion.substring(0, lastVersion.lastIndexOf("."));
                        // Drops the last dot segment, so "3.6.13" becomes "3.6". A stored "3.6.9"
                        // also gives "3.6" and is not reported. A stored "3.5.2" gives "3.5" and
                        // is reported.
                        String currentVersion = trackableVersion.substring(0, trackableVersion.lastIndexOf("."));

                        versionsDifferInNumber = !lastMajorVersion.equals(currentVersion);
                    }

                    if (versionsDifferInNumber) {
                        // The extra is the previous version with its last segment replaced by "x",
                        // so "3.5.2" becomes "3.5.x". A version without a dot is sent unchanged.
                        analytics.logEventWithSuffix(INSTALL, UPDATE_V, lastVersion.contains(".") ? lastVersion.substring(0, lastVersion.lastIndexOf(".")) + ".x" : lastVersion);
                    }

                    // Reset on every change from a previously tracked version, even when no
                    // UPDATE_V event was sent.
                    preferences.setLastUpdateTime(0L);
                }
            }
            // Stored in every branch, so the same version is never tracked twice.
            preferences.setLastTrackedVersion(trackableVersion);
        }
    }
}
