/*
 * Sorts URLs by scheme and opens non-web ones in other apps. The constructor and updateFromConfig
 * fill the set of known app schemes from the remote config. getSchemeType compares a URL's scheme
 * against that set and the fixed web schemes. handleScheme turns the URL into an intent marked
 * with that type, then either sends it on or shows the app-missing dialog.
 */
package com.web.browser.managers;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.web.browser.network.models.RemoteConfig;
import com.web.browser.ui.activity.BaseActivity;
import com.web.browser.ui.dialogs.DialogButtonListener;
import com.web.browser.utils.DeviceUtils;
import com.web.browser.utils.IntentUtils;
import com.web.browser.utils.UrlUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Tells which URL schemes are opened by other apps. The config's settings/appSchemes lists the
 * schemes of known apps; any other scheme a web page cannot show is an unknown app's. The type
 * names are the intent extras BaseActionBroadcastReceiver tracks when the app is opened.
 */
public class SchemeManager {
    /**
     * Also used as intent extra names in handleScheme, so renaming these changes what the
     * receiving broadcast sees.
     */
    public static final String EXTERNAL_APP = "external_app";
    public static final String UNKNOWN_EXTERNAL_APP = "unknown_external_app";

    /**
     * Schemes the web view shows itself.
     */
    private static final List<String> WEB_SCHEMES = Arrays.asList(
            "http", "https", "about", "javascript", "data", "file", "blob");

    /**
     * Used only to build the dialog shown when no app handles a URL.
     */
    private DialogManager dialogManager;
    /**
     * Lower-case schemes from the config, replaced as a whole by each updateFromConfig.
     */
    private final Set<String> appSchemes = new HashSet<>();

    public SchemeManager(RemoteConfig config, DialogManager dialogManager) {
        this.dialogManager = dialogManager;
        // The set is filled before the constructor returns, so getSchemeType works straight away.
        updateFromConfig(config);
    }

    public final void updateFromConfig(RemoteConfig config) {
        // Clearing first means a scheme removed from the config stops counting as known after the
        // next update.
        appSchemes.clear();
        // getInt gives the length of the schemes array, -1 when there is none
        int count = config.getInt("settings/appSchemes");
        // With a count of -1 or 0 the loop does not run and the set stays empty, so every non-web
        // scheme then counts as an unknown app's.
        for (int i = 0; i < count; i++) {
            String scheme = config.getString(String.format("settings/appSchemes/%s", i), "");
            if (!TextUtils.isEmpty(scheme)) {
                // Stored in lower case, so a lookup with a lower-case scheme matches whatever case
                // the config used.
                appSchemes.add(scheme.toLowerCase(Locale.US));
            }
        }
        Logger.debug("App schemes: " + appSchemes, "SCHEME");
    }

    /**
     * EXTERNAL_APP for a scheme of the config's list, UNKNOWN_EXTERNAL_APP for another scheme the
     * web view cannot show, null for web schemes and text without a scheme.
     */
    public final String getSchemeType(String url) {
        String scheme = UrlUtils.getScheme(url);
        // If the scheme is "mailto" and the config lists it, the result is EXTERNAL_APP; if the
        // scheme is "foo" and not listed, it is UNKNOWN_EXTERNAL_APP.
        if (TextUtils.isEmpty(scheme) || WEB_SCHEMES.contains(scheme)) {
            return null;
        }
        return appSchemes.contains(scheme) ? EXTERNAL_APP : UNKNOWN_EXTERNAL_APP;
    }

    public static boolean isSupportedScheme(String type) {
        // True for either type getSchemeType returns for a non-web URL, and false for null.
        return EXTERNAL_APP.equals(type) || UNKNOWN_EXTERNAL_APP.equals(type);
    }

    /**
     * Hands the URL to an app through the external-app broadcast, which applies the user's
     * external-apps setting. Without an app for it, offers a Play search or copying the URL.
     */
    public final void handleScheme(BaseActivity activity, String url) {
        Intent intent = IntentUtils.getExternalAppIntent(url);
        // A null intent means the URL could not be turned into one; it is logged as an error and
        // nothing opens.
        if (intent == null) {
            Logger.error(new LogException("Bad intent url: " + url), "SCHEME");
            return;
        }
        // CATEGORY_BROWSABLE limits the match to activities that accept being opened from a
        // browser link.
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        // The type becomes a boolean extra named EXTERNAL_APP or UNKNOWN_EXTERNAL_APP, which lets
        // the receiver tell a known app from an unknown one.
        intent.putExtra(getSchemeType(url), true);

        // Resolvability is checked first, so a URL with no app leads to the dialog instead of a
        // failed launch.
        if (DeviceUtils.isIntentResolvable(intent)) {
            Logger.info("Open url with external app: " + UrlUtils.truncateUrl(url), "SCHEME");
            DeviceUtils.sendToExternalApp(activity, intent, false);
        } else {
            Logger.info("No app for url: " + UrlUtils.truncateUrl(url), "SCHEME");
            // Read before the dialog so the listener captures the package the intent named, which
            // may be null.
            final String appPackage = intent.getPackage();
            activity.showDialog(dialogManager.createAppMissingDialog(activity, url, new DialogButtonListener() {
                @Override
                public void onPositive(DialogInterface dialog) {
                    dialog.dismiss();
                    // search Google Play for the app's package, or for the scheme
                    String query = !TextUtils.isEmpty(appPackage) ? appPackage : UrlUtils.getScheme(url);
                    // The market: URI opens a store search for the encoded query.
                    DeviceUtils.startActivitySafely(activity, new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://search?q=" + UrlUtils.urlEncode(query))));
                }

                @Override
                public void onNegative(DialogInterface dialog) {
                    dialog.dismiss();
                    // The negative choice copies the full URL, so the user can paste it elsewhere.
                    DeviceUtils.copyToClipboard(url);
                }
            }));
        }
    }
}
