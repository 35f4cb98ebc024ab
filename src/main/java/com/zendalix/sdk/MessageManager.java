package com.zendalix.sdk;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.zendalix.sdk.activities.Foreground;
import com.zendalix.sdk.messaging.ActionManager;
import com.zendalix.sdk.messaging.Html;
import com.zendalix.sdk.messaging.Notification;
import com.zendalix.sdk.messaging.Pref;
import com.zendalix.sdk.utils.AtomUtils;
import com.zendalix.sdk.utils.DateUtils;
import com.zendalix.sdk.utils.DeviceUtils;
import com.zendalix.sdk.utils.JsonUtils;
import com.zendalix.sdk.utils.PreferencesUtils;
import com.zendalix.sdk.utils.Utils;

import java.util.Date;

/**
 * Routes received push bundles by "app_status" and "type", and keeps the usage, launch, delivery
 * and shown timestamps that the day limits compare against.
 */
public class MessageManager {

    public static Application application;
    public static Context context;

    private static SharedPreferences preferences;
    static SharedPreferences.Editor editor;
    public static Foreground foreground;

    /**
     * Must run before handleReceivedMessage, since context and the shared editor are set only
     * here. onForeground writes through the static editor, which is assigned a few lines below the
     * listener registration.
     */
    public static void initialize(Application application) {
        MessageManager.application = application;
        context = application.getBaseContext();

        foreground = new Foreground();

        Foreground.Listener callbacks = new Foreground.Listener() {
            @Override
            public void onForeground() {
                String now = DateUtils.format(new Date());
                editor.putString("com.zendalix.sdk.last_time_app_use", now);
                editor.apply();
            }

            @Override
            public void onBackground() {
            }
        };

        Foreground.init(MessageManager.application);
        Foreground.addListener(callbacks);

        preferences = PreferenceManager.getDefaultSharedPreferences(MessageManager.application);
        editor = preferences.edit();

        // A message stored while the app was not running is handled now.
        final Bundle bundle = PreferencesUtils.getBundle(context, "com.zendalix.sdk.bundle_data");
        // A bundle saved by the "4" branch is removed before it is handled, so it runs once. Its
        // app_status becomes "-1", which hits the default branch, so it is not stored again.
        if (!bundle.isEmpty()) {
            PreferencesUtils.remove(context, "com.zendalix.sdk.bundle_data");
            bundle.remove("app_status");
            bundle.putString("app_status", "-1");
            // Handling runs on an AsyncTask worker thread, not the calling thread.
            new BridgeAsyncTask().execute(bundle);
        }

        // Update the last time app use and launch.
        String now = DateUtils.format(new Date());
        // Usage and launch get the same timestamp on every initialize.
        editor.putString("com.zendalix.sdk.last_time_app_use", now);
        editor.putString("com.zendalix.sdk.last_time_app_launch", now);
        editor.apply();
    }

    /**
     * Steps run in order: enabled flag, app_status gate, three day limits, custom-keys broadcast,
     * type dispatch, then impression and timestamps. Any gate that fails drops the message
     * silently.
     */
    public static void handleReceivedMessage(Bundle bundle) {
        DeviceUtils.isScreenOn(context);

        //Check if messages are enabled
        boolean disabled = !PreferencesUtils.getPreferences(context).getBoolean("com.zendalix.sdk.enabled", true);
        if (disabled) return;

        String status = bundle.getString("app_status");
        // Without app_status there is no gate. An unknown status hits the default branch and keeps
        // res true.
        if (status != null) {
            boolean res = true;
            switch (status) {
                case "1":
                    // Display only on foreground
                    res = foreground != null && Foreground.isForeground();
                    break;

                case "2":
                    // Display only on background
                    res = foreground != null && Foreground.isBackground();
                    break;

                case "3":
                    // Show message even in the killed state
                    res = foreground == null;
                    break;

                case "4":
                    // We store the data in the app_preferences so then we can grab it when the app
                    // start
                    PreferencesUtils.putBundle(context, "com.zendalix.sdk.bundle_data", bundle);
                    res = false;
                    break;

                case "5":
                    // We store the data in the app_preferences so then we can grab it later when
                    // users set the placement in the application or in web view
                    String placementId = bundle.getString("placement_id", "");
                    // Without a placement id the message is dropped and nothing is stored.
                    if (!placementId.equals("")) {
                        bundle.remove("app_status");
                        final String preferenceName = "com.zendalix.sdk.bundle_data_" + placementId;
                        PreferencesUtils.putBundle(context, preferenceName, bundle);
                    }
                    res = false;
                    break;

                default:
                    break;
            }

            if (!res) {
                return;
            }
        }

        // Notification filter by usage time and last time message
        if (!checkDayLimit(bundle, "app_used", "com.zendalix.sdk.last_time_app_use", true)) return;
        if (!checkDayLimit(bundle, "app_not_used", "com.zendalix.sdk.last_time_app_use", false))
            return;
        if (!checkDayLimit(bundle, "last_time_message", "com.zendalix.sdk.last_time_app_shown", false)) return;

        SharedPreferences.Editor editor =
                PreferenceManager.getDefaultSharedPreferences(context).edit();

        // Missing custom_keys give an empty bundle.
        Bundle customKeysBundle = JsonUtils.toBundle(bundle.getString("custom_keys"), "k", "v");

        // Sent for every message past the gates, with an empty bundle when custom_keys is absent.
        // "type" defaults to "", so receivers never get null.
        Intent i = new Intent("custom-keys-event");
        i.putExtra("type", bundle.getString("type", ""));
        i.putExtra("customKeysBundle", customKeysBundle);
        LocalBroadcastManager.getInstance(context).sendBroadcast(i);

        String messageType = bundle.getString("type");
        boolean messageShown = false; // Control variable used to track what message has been display
        // in order to update the last message display.
        if (messageType != null) {
            // "url" does not count as shown, so it leaves last_time_app_shown alone. "log" returns
            // before the impression and timestamps. Unknown types still report an impression and a
            // delivery time.
            switch (messageType) {

                case "url":
                    final String uri = bundle.getString("url");
                    ActionManager.openUrl(context, uri);
                    break;

                case "html":
                    messageShown = true;
                    Html.show(context, bundle);
                    break;

                case "pref":
                    messageShown = true;
                    Pref.apply(context, bundle);
                    break;

                case "log":
                    String message = bundle.getString("msg");
                    // Avoid sending a null message.
                    message = message == null ? "" : message;
                    AtomUtils.logMessage(context, message);
                    return;

                case "message":
                    messageShown = true;
                    new Notification().show(context, bundle);
                    break;

                default:
                    break;
            }

            // Report the impression.
            String id = bundle.getString("id");
            String variantId = bundle.getString("variant_id", "");
            String lang = bundle.getString("lang", "");
            // An impression is reported only when the bundle has an id.
            if (id != null) AtomUtils.reportImpression(context, id, variantId,
                    lang, "ironlabs.gcm.impressions");

            // Updates the last delivery time, and the last shown time when a message was
            // displayed.
            String lastTimeStamp = DateUtils.format(new Date());
            editor.putString("com.zendalix.sdk.last_time_message_delivery", lastTimeStamp);
            if (messageShown) {
                editor.putString("com.zendalix.sdk.last_time_app_shown", lastTimeStamp);
            }

            // Timestamps are written only for messages that have a type.
            editor.apply();
        }
    }

    /**
     * Returns true if the value is not required by the message or the value satisfy the condition.
     *
     * @param bundle           containing a push message with the key field
     * @param typeKey          "app_used", "app_not_used" or "last_time_message"
     * @param sharedPrefKey    "com.zendalix.sdk.last_time_app_use" or
     *                         "com.zendalix.sdk.last_time_app_shown"
     * @param mustBeRecent     true if the stored date must exist and be at most the given number of
     *                         days old, false if more than the given number of days must have
     *                         passed since it.
     * @return whether the message passes the limit
     */
    private static boolean checkDayLimit(Bundle bundle, String typeKey, String sharedPrefKey,
                                         boolean mustBeRecent) {
        // Returns true when the field is missing, not numeric, or not above 0. With no stored
        // date, it fails only when mustBeRecent is true. For example, value 2 and a date 3
        // days old fail when true and pass when false.
        String days = bundle.getString(typeKey);
        if (Utils.isNumeric(days)) {
            SharedPreferences sharedPrefs =
                    PreferenceManager.getDefaultSharedPreferences(context);
            String lastDate = sharedPrefs.getString(sharedPrefKey, "");
            Date date = DateUtils.parse(lastDate);
            int value = Integer.parseInt(days);
            if (value > 0) {
                if (date == null) {
                    if (mustBeRecent) {
                        return false;
                    }
                } else {
                    int diff = DateUtils.daysSince(date);
                    if (mustBeRecent) {
                        if (diff > value) {
                            return false;
                        }
                    } else {
                        if (diff <= value) {
                            return false;
                        }
                    }
                }
            }
        }

        return true;
    }

    /**
     * AsyncTask Class to handle a received message in the background.
     */
    private static class BridgeAsyncTask extends AsyncTask<Bundle, Void, Void> {
        @Override
        protected Void doInBackground(Bundle... params) {
            MessageManager.handleReceivedMessage(params[0]);
            return null;
        }
    }

}
