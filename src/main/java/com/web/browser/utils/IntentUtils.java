/*
 * Builds the outgoing intents for opening files, downloads, store pages and external urls, and
 * classifies incoming intents. The file, downloads and store intents all carry
 * FLAG_ACTIVITY_NEW_TASK, so they can be started from a context that is not an activity.
 * getExternalAppIntent returns null instead of throwing, and callers must check for that.
 * isSessionIntent and trackIntentSource inspect an intent the app received: the first by its data
 * string, the second by the package that sent it.
 */
package com.web.browser.utils;

import android.app.DownloadManager;
import android.content.Intent;
import android.net.Uri;
import android.provider.Browser;
import android.text.TextUtils;

import com.web.browser.managers.Analytics;
import com.web.browser.managers.SessionManager;

import java.io.File;
import java.net.URISyntaxException;

/**
 * Builds the intents the app sends to other apps and tells where received intents come from.
 */
public class IntentUtils {

    private static final String YOUTUBE_PACKAGE = "com.google.android.youtube";

    /** Opens a file with an app that can view its type. */
    public static Intent createOpenFileIntent(String fileName, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The type is taken from the file name, not the uri, so a uri without an extension still
        // opens with the right app.
        intent.setDataAndType(uri, FileUtils.getMimeType(fileName));
        // The read grant lets the receiving app open a content uri that belongs to this app.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    public static Intent createOpenFileIntent(String fileName, String filePath) {
        // A plain path becomes a file uri before the shared builder is used.
        return createOpenFileIntent(fileName, Uri.fromFile(new File(filePath)));
    }

    /** Opens the system list of downloads; started from the application context. */
    public static Intent createDownloadsIntent() {
        Intent intent = new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /** Opens the store page of the given package. */
    public static Intent createMarketIntent(String packageName) {
        // The market scheme is handled by the app store; the package name is appended without
        // escaping.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * An intent for another app that can open the url: an "intent:" url is parsed as such, any
     * other url is viewed. Null for an empty or unparsable url.
     */
    public static Intent getExternalAppIntent(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        try {
            if (url.startsWith("intent:")) {
                // parseUri reads the action, data, package and extras encoded in the url.
                Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                // Adding CATEGORY_BROWSABLE and clearing any component named in the url limits the
                // match to activities that accept being opened from a browser.
                intent.setComponent(null);
                return intent;
            }
            // Any other scheme, for example mailto:, becomes a plain VIEW intent; Uri.parse does
            // not throw, so only the intent: branch can fail.
            return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        } catch (URISyntaxException e) {
            return null;
        }
    }

    /**
     * True for the intent the app sent itself to let the user choose the default browser
     * (DefaultBrowserHelper.promptDefaultBrowserChange): its data is a bare "http://" or
     * "https://" with nothing to open.
     */
    public static boolean isSessionIntent(Intent intent, SessionManager sessionManager) {
        // getDataString may be null; equalsIgnoreCase returns false for null, so an intent without
        // data is never a session intent.
        String data = intent.getDataString();
        for (DefWebProtocolType type : DefWebProtocolType.values()) {
            // The whole data string must equal a scheme value, so any url with a host or path
            // after the scheme does not match.
            if (type.scheme.equalsIgnoreCase(data)) {
                return true;
            }
        }
        return false;
    }

    /** True for an intent sent by another app, not by this app's default-browser prompt. */
    public static boolean isExternalIntent(Intent intent, SessionManager sessionManager) {
        return !isSessionIntent(intent, sessionManager);
    }

    /**
     * Tracks a new tab opened from an app with an event of its own (YouTube). Returns false when
     * the source has no event of its own, so the caller tracks a plain external tab.
     */
    public static boolean trackIntentSource(Intent intent, Analytics analytics) {
        // EXTRA_APPLICATION_ID holds the package of the app that sent the intent; calling equals
        // on the constant handles a missing extra, which gives false.
        if (YOUTUBE_PACKAGE.equals(intent.getStringExtra(Browser.EXTRA_APPLICATION_ID))) {
            analytics.logEvent(AnalyticsEventKey.TABS, AnalyticsEventValue.NEW_TAB_YOUTUBE);
            return true;
        }
        return false;
    }
}
